/*
 * Drives the client-settings download form and the portal calls behind it. showOptions shows two
 * checkboxes; on OK, commandAction copies their state into selectedFlags and runs downloadSettings
 * on a new thread. confirmDownload instead sets both flags and runs the download on the calling
 * thread. downloadSettings fetches each item through requestPortal and saves it to the record
 * store under the client id. search uses the same requestPortal path to fill a ListingsScreen that
 * refreshList and showList later page through and redisplay.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class DownloadSettingsForm 
					implements CommandListener
{

	private ScrollmizPlayerMidlet midlet = null;
	private ConfigScreen configScreen = null;

	/**
	 * Parser for the last successful search, replaced on each search that returns data.
	 */
	public ResultsParser searchResults = null;
	/**
	 * Set only by a search that finds results and cleared by clearResults; refreshList and
	 * showList use it without a null check, so a successful search must come first.
	 */
	private ListingsScreen resultList = null;

	private Display display;	
	private Form form = null;
	private ChoiceGroup optionGroup = null;

	/**
	 * Checkbox states read by downloadSettings: index 0 is the client setting, index 1 is suburbs
	 * and postcodes.
	 */
	public boolean[] selectedFlags = null;


		private Command		backCommand = new Command("Back", Command.BACK, 2);
		private Command		okCommand = new Command("OK", Command.OK, 2);


	public DownloadSettingsForm(ScrollmizPlayerMidlet midlet, 
								ConfigScreen configScreen,
								Display display)
	{
		this.midlet = midlet;
		this.configScreen = configScreen;
		this.display = display;
	}

	public final void clearResults()
	{
		resultList = null;
	}

	/**
	 * Adds the next page of results to the existing list and shows it again.
	 */
	public final void refreshList()
	{
		resultList.appendNextPage();
		resultList.show();
	}

	public final void showList()
	{
		resultList.show();
	}

	/**
	 * Returns the parsed results and shows them in a new list when the portal answers with at
	 * least one entry. An empty reply, a null reply or zero parsed results all fall through to the
	 * "No listing found" message and return null.
	 */
	public final Vector search(String param)
	{
		Vector _rtn = null;

		midlet.prepareRequest();
		midlet.showWaitScreen();

		String str = requestPortal("RQ_C_SERACH", param);

		if (str != null)
		{
			if (str.length() > 0)
			{
				searchResults = new ResultsParser(str, false);

				_rtn = searchResults.parseResults();

				if ((_rtn != null) && (_rtn.size() > 0))
				{
		  			resultList = new ListingsScreen(this);
					resultList.start(midlet, display, _rtn);

					// The wait screen is hidden before the active screen is recorded and the list
					// is shown.
					midlet.hideWaitScreen();
					ScrollmizPlayerMidlet.setActiveScreen(22);
					ScreenStack.push(22, 3);

					resultList.show();
					return _rtn;
				}
			}
		}

		midlet.hideWaitScreen();
		midlet.showMessage("No listing found for this search");
		return null;
	}

	/**
	 * Shows the form before the choice group is appended, with both options unticked.
	 */
	public final void showOptions()
	{
		// -init the form
		form = new Form("Download Client Setting");
		form.addCommand(backCommand);
		form.addCommand(okCommand);
		form.setCommandListener(this);


		midlet.getDisplay().setCurrent(form);

		String[] options = { "Download Client Setting from Portal", // 0
								"Download Suburbs and Postcodes" }; // 1

		optionGroup = new ChoiceGroup("Download Setting Options", 
										Choice.MULTIPLE,
										options,
										null);

		selectedFlags = new boolean[2];
		selectedFlags[0] = false;
		selectedFlags[1] = false;
		optionGroup.setSelectedFlags(selectedFlags);

		form.append(optionGroup);
	}

	/**
	 * Any command other than OK returns to screen 200. OK copies the ticked states into a fresh
	 * array and starts the download on its own thread, because the download makes network calls
	 * and the wait screen must stay live while it runs.
	 */
	public final void commandAction(
			  Command command,
			  Displayable screen)
	{
		if (command == backCommand || command != okCommand)
		{
			midlet.showScreen(200);
			return;
		}
		else
		if (command == okCommand)
		{
			selectedFlags = new boolean[2];
			optionGroup.getSelectedFlags(selectedFlags);

			Runnable runnable = new Runnable()
			{
				public void run()
				{
					downloadSettings();
				}
			};
			new Thread(runnable).start();
			return ;
		}

	}

	/**
	 * Answer 1 goes to screen 230. Any other answer ticks both options and downloads at once on
	 * the calling thread.
	 */
	public final void confirmDownload()
	{

		int _option = midlet.confirm("You need to download the Client Setting from Portal.  "+
							" Would you like to download the Client Setting now?",
							midlet.getDisplay().getCurrent());

		if (_option == 1)
		{
			midlet.showScreen(230);
		}
		else
		{
			selectedFlags = new boolean[2];
			selectedFlags[0] = true;
			selectedFlags[1] = true;
			downloadSettings();
		}
	}

	/**
	 * success stays 0 when no option is ticked, becomes 1 after a completed step and becomes 2 on
	 * the first null reply. The client setting is fetched in four chained requests that stop at
	 * the first failure, and records saved before that point stay saved. For example, with both
	 * flags set, a null reply for RQ_C_WEB leaves SM_C_QUERY saved, skips the rest and also skips
	 * the suburbs step, and the user sees the error message.
	 */
	public final void downloadSettings()
	{
		byte success = 0;

		midlet.prepareRequest();
		midlet.showWaitScreen();

		if (selectedFlags[0] == true)
		{
			// -call my portal to get the client setting then save
			String str = requestPortal("RQ_C_QUERY", "YML");

			if (str == null) 
			{
				success = 2;
			}
			else
			{

				RecordStoreUtil.saveRecord("SM_C_QUERY", ScrollmizPlayerMidlet.clientId, str);

				str = requestPortal("RQ_C_WEB", "YML");
				if (str == null) 
				{
					success = 2;
				}
				else
				{
					RecordStoreUtil.saveRecord("SM_C_WEB", ScrollmizPlayerMidlet.clientId, str);

					str = requestPortal("RQ_C_TERMS", "STR");
					if (str == null) 
					{
						success = 2;
					}
					else
					{
						RecordStoreUtil.saveRecord("SM_C_TERMS", ScrollmizPlayerMidlet.clientId, str);

						str = requestPortal("RQ_C_EMAIL", "STR");
						if (str == null) 
						{
							success = 2;
						}
						else
						{
							RecordStoreUtil.saveRecord("SM_C_EMAIL", ScrollmizPlayerMidlet.clientId, str);
							success = 1;
							ScrollmizPlayerMidlet.controlDownloaded = true;
						}
					}
				}
			}

		}

		if (selectedFlags[1] == true)
		{
			// Suburbs are fetched only if the client-setting step did not fail; when only index 1
			// is ticked, success is still 0 here, so the fetch goes ahead.
			if (success != 2)
			{
				// -call my portal to get the suburbs and postcodes then save
				String str = requestPortal("RQ_C_SUB", "STR");

				if (str == null) 
				{
					success = 2;
				}
				else
				{
					RecordStoreUtil.saveRecord("SM_C_SUB", ScrollmizPlayerMidlet.clientId, str);
					success = 1;
				}
			}
		}

		// The wait screen is hidden before the result message, and screen 200 is shown in every
		// case.
		midlet.hideWaitScreen();

		if (success == 0)
		{
			midlet.showMessage("Client setting download option was not selected");
		}
		else
		if (success == 1)
		{
			midlet.showMessage("Client setting downloaded successfully from the Portal");
		}
		else
		{
			midlet.showMessage("Client setting download error");
		}

		midlet.showScreen(200);


		return ;
	}


	/**
	 * Sends command to the service id with "_AOMC" appended, after building the request from the
	 * stored credentials and ids plus tag as the sixth value, and returns the BODY/DATA field of
	 * the reply. It returns null and shows an alert for no reply, a null or "NULL" status, or an
	 * "ERR" status, compared case-insensitively. For "ERR", the alert text comes from BODY/DATA,
	 * or falls back to a generic message when that field is missing.
	 */
	private String requestPortal(String command,
											String tag)
	{
		try
		{
			String tag_params[] = {"UPN", "PWD", "URL", "CID", "CVER", "YML"};
			String data_params[] = {ScrollmizPlayerMidlet.userName, ScrollmizPlayerMidlet.password, ScrollmizPlayerMidlet.serviceId, ScrollmizPlayerMidlet.clientId, ScrollmizPlayerMidlet.clientVersion, tag};
			String cmd = ConfigRequests.buildRequest(configScreen, command, tag_params, data_params);

			ServerRequest servReq = new ServerRequest();
			PortalMessage outgoing = new  PortalMessage();

			outgoing.command = command; 
			outgoing.status = "ALPHA"; 
			outgoing.userName = ScrollmizPlayerMidlet.userName;
			outgoing.setPart(0, cmd.getBytes());

			String url = ScrollmizPlayerMidlet.serviceId + "_AOMC";
			PortalMessage incoming = servReq.sendRequestTo(url, outgoing);

			if (incoming == null)
			{
				midlet.setAlertMessage("No data received from Portal");
				midlet.showAlert(230);
				return null;
			}
			else
			if ((incoming.status == null) || (incoming.status.equals("NULL")))
			{
				midlet.setAlertMessage("My Portal connection error");
				midlet.showAlert(230);
				return null;
			}
			else
			if (incoming.status.toUpperCase().equals("ERR"))
			{
				// The reply bytes are turned into text with the platform's default character
				// encoding.
				String str = new String(incoming.getPart(0));
				MessageBuilder msg = new MessageBuilder(str);

				String error = msg.getField("BODY", "DATA");
				if (error == null)
				{
					error = "Unknown my portal error";
				}
				midlet.setAlertMessage(error);
				midlet.showAlert(230);
				return null;
			}
			else
			{
				String str = new String(incoming.getPart(0));
				MessageBuilder msg = new MessageBuilder(str);

				return msg.getField("BODY", "DATA");
			}


		}
		catch (Exception e)
		{
			midlet.hideWaitScreen();
			midlet.setAlertMessage("My Portal exception: "+e.toString());
			midlet.showScreen(230);
			return null;
		}

	}

}
