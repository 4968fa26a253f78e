package com.tormevan.scrollmiz.ui;

import com.tormevan.common.icfme.meicfui.MeIcfMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import unnamed.AttachmentScreen;
import unnamed.CommSettingsScreen;
import unnamed.ConfigDocument;
import unnamed.ScrollController;
import unnamed.ConfigRequests;
import unnamed.ConfigScreen;
import unnamed.ConfigSettings;
import unnamed.ListingSearchForm;
import unnamed.AddressBook;
import unnamed.ContentLoader;
import unnamed.DownloadSettingsForm;
import unnamed.EmailAccountForm;
import unnamed.EmailComposer;
import unnamed.EmailListCanvas;
import unnamed.EmailXmlRequest;
import unnamed.FacebookController;
import unnamed.FeedListScreen;
import unnamed.FeedsForm;
import unnamed.FontLayout;
import unnamed.HtmlTextParser;
import unnamed.ImageLoader;
import unnamed.KeyValueTable;
import unnamed.ListCanvas;
import unnamed.LogStore;
import unnamed.MainMenuScreen;
import unnamed.PlayerCanvas;
import unnamed.MenuFactory;
import unnamed.MessageBox;
import unnamed.MessageBuilder;
import unnamed.MidletCommands;
import unnamed.NamedStore;
import unnamed.PageStore;
import unnamed.PhotoGalleryCanvas;
import unnamed.PhotoListView;
import unnamed.PortalMessage;
import unnamed.RecordData;
import unnamed.RecordStoreUtil;
import unnamed.RequestMenuListener;
import unnamed.RssFeedParser;
import unnamed.WaitScreen;
import unnamed.ScreenNavigator;
import unnamed.ScreenStack;
import unnamed.ScrollView;
import unnamed.ScrollmizCanvas;
import unnamed.ServerRequest;
import unnamed.SettingsForm;
import unnamed.SnapshotForm;
import unnamed.StringUtil;
import unnamed.TextPager;
import unnamed.TouchScreenSetup;
import unnamed.UpdateManager;

/**
 * The hub of the suite: it holds the settings, the stores, the log, the wait screen and the alerts,
 * and one dispatcher, showScreen(id), that every screen and action goes through. Each job runs on
 * its own thread, since message boxes block and requests wait on the network. Run as its own
 * MIDlet (no menu grid), it shows a List of the functions that only the hub opens.
 */
public class ScrollmizPlayerMidlet extends MeIcfMidlet
{
	public static ScrollmizPlayerMidlet instance = null;
	public static Display display = null;

	// stores and documents
	public static ConfigSettings dataStore = null;
	public static ConfigDocument feedStore = null;
	public static ConfigScreen configScreen = null;
	public static MessageBuilder emailYml = null;
	public static ScrollController scrollController = null;
	public static ContentLoader contentLoader = null;
	public static ListingSearchForm searchForm = null;
	public static DownloadSettingsForm downloadForm = null;
	public static LogStore errorLog = null;
	public static StringBuffer m_warnLog = new StringBuffer();
	public static MessageBuilder messageBuilder = null;
	public static PortalMessage portalMessage = null;
	public MainMenuScreen mainMenu = null;
	public MidletCommands commands = null;
	public ScreenNavigator navigator = null;
	private boolean started = false;

	// settings, filled from dataStore by applyConfig; the defaults let the screens be built first
	public static String userName = "";
	public static String password = "";
	public static String userId = "";
	public static String e_userId = "";
	public static String emailAddress = "";
	public static String userAddress = "";
	public static String serviceId = "";
	public static String mailServerUrl = "";
	public static String clientId = "";
	public static String clientVersion = "";
	public static String touchMode = "2";
	public static String portalEnabled = "1";
	public static String emailEnabled = "1";
	public static String autoLoad = "1";
	public static int colorSetting = 5;
	public static int columnSetting = 2;
	public static int rowSetting = 2;
	public static String imageQuality = "50";
	public static String logoPath = "/images/allhomes/no_picture.png";
	public static String languageCode = "PHOTO";
	public static String imageRootDir = "PHOTO";
	public static String imageStoreName = "SM_C_IMAGE";
	public static String mediaStore = "SME_IMG";
	public static String imageCache = "PHOTO";
	public static String photoPrefix = "PHOTO";
	public static String photoDirectory = "";
	public static int photosPerPage = 5;
	public static String photoFilePrefix = "PHOTO_SMZ_";
	public static int storageMode = 0;
	public static int photoStorageMode = 0;
	public static String snapshotEncoding = "jpeg";
	public static String useDefaultSnapshotSize = "Y";
	public static String snapshotWidth = "320";
	public static String snapshotHeight = "240";
	public static String attachmentsEnabled = "Y";
	public static String imagesEnabled = "Y";
	public static int pollDelaySeconds = 12;
	public static int serverWaitSeconds = 28;
	public static int pushSessionSeconds = 120;
	public static String sortOrder = "0";
	public static String messagePrefix = "MSG";
	public static String mailKeyPrefix = "HDR";
	public static boolean online = false;
	public static boolean controlDownloaded = false;
	public static boolean feedsDownloaded = false;
	public static boolean contactsDownloaded = false;
	public static int screenMode = 0;

	// UI state
	public static int currentScreen = 0;
	public static int playerState = 0;
	public static int lastPaintedIndex = 0;
	public static String currentFileName = null;
	public static Displayable currentDisplayable = null;
	public static String padmizSearchText = null;
	public static String requestText = null;
	public static String twitterSearchText = null;
	public static String lastError = null;
	private static String lastSelection = null;
	private static int menuLevel = 0;
	private static int readPosition = 0;
	private static RecordData latestMessage = null;
	private static PhotoListView photoListView = null;
	private static PhotoGalleryCanvas gallery = null;
	private static Displayable waitReturn = null;
	private static List playerMenu = null;

	// The player List: labels and the ids showScreen runs for them.
	private static final int COMMS_SETTINGS = 9001;
	private static final int PLAYER = 9002;
	private static final int FEEDS = 9003;
	private static final int EDIT_FEEDS = 9004;
	private static final int PLAYER_SCREEN = 9005;
	private static final int INBOX = 9010;
	private static final int SENT = 9011;
	private static final int DRAFTS = 9012;
	private static final int ARCHIVE = 9013;
	private static final int ACCOUNTS = 9014;
	private static final int CONTACTS = 9015;
	private static final int PUSH_START = 9016;
	private static final int PUSH_STOP = 9017;
	private static final int PHOTOS = 9020;
	private static final int CAMERA = 9021;
	private static final int FB_NOTIFICATIONS = 9022;
	private static final int FB_ALBUM = 9023;
	private static final int FB_EVENTS = 9024;
	private static final int PADMIZ_REQUEST = 9030;
	private static final int PADMIZ_SEARCH = 9031;
	private static final int TWITTER_SEARCH = 9032;
	private static final String[] PLAYER_ITEMS = {"Player", "Feeds", "Edit Feeds", "Inbox", "Sent", "Drafts", "Archive", "Compose Email",
			"Email Accounts", "Download Contacts", "Start Push Mail", "Stop Push Mail", "Photos", "Camera",
			"Facebook Profile", "Facebook Notifications", "Facebook Album", "Facebook Events",
			"PadMiz Request", "PadMiz Search", "Twitter Search",
			"My Profile", "Profile Settings", "System Settings", "All Settings", "Comms Settings"};
	/**
	 * Entry i of PLAYER_ITEMS runs PLAYER_IDS[i], so both arrays must keep the same length and
	 * order. Both hold 26 entries now. The 90xx ids are cases of runScreen alone; the other
	 * numbers are ids that other screens dispatch too.
	 */
	private static final int[] PLAYER_IDS = {PLAYER, FEEDS, EDIT_FEEDS, INBOX, SENT, DRAFTS, ARCHIVE, 23000,
			ACCOUNTS, CONTACTS, PUSH_START, PUSH_STOP, PHOTOS, CAMERA,
			24700, FB_NOTIFICATIONS, FB_ALBUM, FB_EVENTS,
			PADMIZ_REQUEST, PADMIZ_SEARCH, TWITTER_SEARCH,
			3045, 3060, 3066, 3055, COMMS_SETTINGS};

	public ScrollmizPlayerMidlet()
	{
		instance = this;
	}

	public void startApp()
	{
		// startApp runs again on every resume after pauseApp. Without this flag the stores, forms
		// and screens would be built a second time. A resume only shows the current screen again.
		if (started)
		{
			// resumed after a pause
			display.setCurrent(display.getCurrent());
			return;
		}
		started = true;
		display = Display.getDisplay(this);
		ScreenStack.init(this);
		configScreen = new ConfigScreen(this, "Settings");
		ConfigScreen.initConfig();
		// A false result from loadConfig counts as the first run, and only then does the touch
		// screen setup come before the grid.
		boolean firstRun = !configScreen.loadConfig();
		errorLog = new LogStore("SM_LOG", "Scrollmiz Store");
		// applyConfig reads the static dataStore, not its argument, so it must run after the
		// settings are loaded.
		applyConfig(configScreen);
		commands = new MidletCommands(this);
		downloadForm = new DownloadSettingsForm(this, configScreen, display);
		navigator = new ScreenNavigator();
		// sets the view sizes that the image screens read
		new FeedListScreen(this, this);
		if (mainMenu != null)
		{
			if (firstRun)
				TouchScreenSetup.enableTouchScreen(this, mainMenu);
			navigator.show(this, mainMenu, display, 200);
		}
		else
		{
			showMenu();
		}
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		WaitScreen.close();
		stopPushService();
	}

	/**
	 * Copies the settings document's values into the static settings.
	 */
	public final void applyConfig(ConfigScreen config)
	{
		ConfigSettings s = dataStore;
		userName = s.getValue("USER", "MAIN", "PHONE");
		password = s.getValue("USER", "MAIN", "PASSWORD");
		userId = s.getValue("USER", "MAIN", "ID");
		e_userId = s.getValue("USER", "MAIN", "EMAIL_UID");
		// Both addresses are set to the same value.
		emailAddress = userAddress = s.getValue("USER", "MAIN", "EMAIL");
		serviceId = s.getPath(s.getValue("CONFIG", "PATHS", "P_S_URL"), s.getValue("CONFIG", "PATHS", "P_S_A"));
		mailServerUrl = s.getPath(s.getValue("CONFIG", "PATHS", "P_E_URL"), s.getValue("CONFIG", "PATHS", "P_E_A"));
		clientId = s.getValue("CONFIG", "INFO", "APP");
		clientVersion = s.getValue("CONFIG", "INFO", "VER");
		touchMode = s.getValue("USER", "CONTROL", "ENABLE_TOUCH_SCREEN");
		portalEnabled = s.getValue("USER", "CONTROL", "DISPLAY_LOGO");
		colorSetting = number(s.getValue("USER", "MENU", "BGC"), 5);
		columnSetting = number(s.getValue("USER", "MENU", "COLS"), 2);
		rowSetting = number(s.getValue("USER", "MENU", "ROWS"), 2);
		imageQuality = s.getValue("USER", "CONTROL", "L_IQ");
		// All four names are set to the same value.
		photoPrefix = languageCode = imageCache = imageRootDir = s.getValue("CONFIG", "P_PATHS", "KEY");
		photoDirectory = s.getValue("CONFIG", "P_PATHS", "P");
		photosPerPage = number(s.getValue("USER", "CONTROL", "IMG_C"), 5);
		// Only "P" selects mode 1. Any other value, or a missing one, gives 0.
		storageMode = photoStorageMode = "P".equals(s.getValue("CONFIG", "P_PATHS", "TARGET")) ? 1 : 0;
		snapshotEncoding = s.getValue("USER", "CONTROL", "PI_T");
		useDefaultSnapshotSize = s.getValue("USER", "CONTROL", "PR_YN");
		snapshotWidth = s.getValue("USER", "CONTROL", "PR_W");
		snapshotHeight = s.getValue("USER", "CONTROL", "PR_H");
		attachmentsEnabled = s.getValue("USER", "CONTROL", "E_AF");
		imagesEnabled = s.getValue("USER", "CONTROL", "E_IF");
		pollDelaySeconds = number(s.getValue("USER", "CONNECTION", "C_PWT"), 12);
		serverWaitSeconds = number(s.getValue("USER", "CONNECTION", "C_SLT"), 28);
		pushSessionSeconds = number(s.getValue("USER", "CONNECTION", "C_CT"), 120);
		sortOrder = s.getValue("USER", "CONTROL", "E_LD");
		if (mainMenu != null)
			mainMenu.initLayout();   // the grid takes the saved colour and shape at the start and on every Save
	}

	/** A number setting; an empty or non-numeric value, which the forms let a user save, keeps the default document's value. */
	private static int number(String value, int defaultValue)
	{
		try
		{
			// A missing (null) value also throws NumberFormatException and keeps the default.
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public final int getCommsType()
	{
		// Only "NONE" gives 0. Any other value, or a missing one, gives 1.
		return "NONE".equals(dataStore.getValue("USER", "CONNECTION", "DEFAULT_COMMS_TYPE")) ? 0 : 1;
	}

	public final Display getDisplay()
	{
		return display;
	}

	public final ConfigScreen getConfigScreen()
	{
		return configScreen;
	}

	// ---- the dispatcher ----

	/**
	 * Runs screen or action id on a thread of its own.
	 */
	public final void showScreen(final int id)
	{
		// Every id gets a fresh thread, because message boxes block and requests wait on the
		// network. An exception thrown by a screen becomes an error alert with its text.
		new Thread(new Runnable() {
			public void run() {
				try {
					runScreen(id);
				} catch (Exception e) {
					e.printStackTrace();
					showError(e.toString());
				}
			}
		}).start();
	}

	final void runScreen(int id) throws Exception
	{
		switch (id)
		{
		case 200:
			showListScreen(200);
			break;
		case 230:
			// back to the screen the error came from
			showAlert("Error", lastError == null ? "Error" : lastError, shownScreen());
			break;
		case 24250:
			showAlert("Settings", "Settings saved", shownScreen());
			break;
		case 24260:
			showAlert("Settings", "Error saving the settings", shownScreen());
			break;
		case 24235:
			commands.loadListing();
			break;
		case 24230:
			commands.startSearch();
			break;
		case 24236:
			commands.loadPortalItems();
			break;
		case 24210:
			mainMenu.showInfo = true;
			mainMenu.repaint();
			break;
		case 24220:
			SettingsForm settings = new SettingsForm();
			settings.open(this, display, "Operational Settings");
			settings.showForm();
			break;
		case 24670:
			downloadForm.showOptions();
			break;
		case 3045:
		case 3055:
		case 3060:
		case 3066:
			// Only 3045 is titled "My Profile". buildForm picks the fields for each of the four
			// ids.
			ConfigScreen form = new ConfigScreen(this, id == 3045 ? "My Profile" : "Settings");
			form.buildForm(id);
			display.setCurrent(form.form);
			break;
		case PLAYER:
			String doc = dataStore.getValue("USER", "CONTROL", "DEFAULT_DOC_NAME");
			// The default document is resolved on the same server letter as the service path.
			showDocument(doc, dataStore.getPath(doc, dataStore.getValue("CONFIG", "PATHS", "P_S_A")),
					dataStore.getValue("USER", "CONTROL", "DEFAULT_ENCODE"), dataStore.getValue("USER", "CONTROL", "DEFAULT_LINE_MODE"), "99");
			break;
		case FEEDS:
			showFeedList();
			break;
		case EDIT_FEEDS:
			showFeedsForm();
			break;
		case INBOX:
			openMailbox("Inbox", 2);
			break;
		case SENT:
			openMailbox("Sent", 7);
			break;
		case DRAFTS:
			openMailbox("Drafts", 8);
			break;
		case ARCHIVE:
			openMailbox("Archive", 9);
			break;
		case 24000:
		case 22500:
		case 22920:
			// Each of these three ids opens the selected mail, using currentFileName as its title.
			readMail(ScrollmizPlayerMidlet.currentFileName);
			break;
		case 24100:
			readAttachment();
			break;
		case 22800:
			composer = new EmailComposer();
			composer.openExistingMessage(this, display, "Edit Email", mailbox.loadMessageBody(mailbox.getSelectedMessage().name));
			break;
		case 23000:
			composer = new EmailComposer();
			composer.startNewMessage(this, display, "Edit Email", StringUtil.encodeAngles(emailAddress));
			break;
		case 23100:
		case 23150:
			sendMail();
			break;
		case 23200:
			showMailOptions();
			break;
		case ACCOUNTS:
			// the list the user saved (hex, under EMAIL_YML), else the downloaded one, else the download form
			String accounts = dataStore.getValue("USER", "MAIN", "EMAIL_YML");
			// An empty EMAIL_YML counts as unsaved. When neither source has a list, the download
			// form is offered.
			accounts = accounts != null && accounts.length() > 0 ? StringUtil.hexToText(accounts) : RecordStoreUtil.loadRecord("SM_C_EMAIL", clientId);
			if (accounts == null)
			{
				downloadForm.showOptions();
				break;
			}
			emailYml = new MessageBuilder(accounts);
			accountForm = new EmailAccountForm();
			accountForm.open(this, display, "Email Accounts", false);
			break;
		case 24455:
			accountForm.deleteAccount();
			break;
		case CONTACTS:
			// The wait screen shows during the download, and requestPortal closes it.
			showWaitScreen();
			downloadContacts();
			break;
		case PUSH_START:
			startPushMail();
			break;
		case PUSH_STOP:
			stopPushService();
			showAlert("Push Mail", "Push mail stopped", null);
			break;
		case PLAYER_SCREEN:
			display.setCurrent(playerScreen);
			break;
		case 24460:
			String terms = RecordStoreUtil.loadRecord("SM_C_TERMS", clientId);
			// Terms that were never downloaded are offered for download instead.
			if (terms == null)
				downloadForm.confirmDownload();
			else
				showText("Terms and Conditions", terms, "L2R", false);
			break;
		case 24400:
			showPage("User Guide", "I_URL", "I_A");
			break;
		case 24450:
			showPage("Home Page", "P_W_URL", "P_W_A");
			break;
		case 25951:
			gallery = new PhotoGalleryCanvas(display, scrollController.getImageUrls(ListCanvas.currentTitle), new MidletCommands.Lookup().agentName);
			// The gallery is pushed before it is shown, so Back from it finds its entry.
			ScreenStack.push(25951, 1);
			gallery.showScreen();
			gallery.loadCurrentPhoto();
			break;
		case 25950:
			showText("Agent Details", new MidletCommands.Lookup().signature, "L2R", true);
			break;
		case PHOTOS:
			// The shared list state is reset before a new photo list opens.
			PhotoListView.state = 0;
			PhotoListView photos = new PhotoListView("ScrollMiz Photos");
			photos.open(this, null, photoDirectory, 0);
			setPhotoListView(photos);
			ScreenStack.push(PHOTOS, 1);
			photos.showPhotos();
			break;
		case 24360:
			showText(photoListView.currentPhoto, photoListView.buildPhotoText(photoListView.currentPhoto).toString(), "L2R", true);
			break;
		case CAMERA:
			new SnapshotForm("Camera").start(this, dataStore.getValue("USER", "CONTROL", "V_OR_I"), photoPrefix);
			break;
		case 24700:
			new FacebookController(this).loadProfile(configScreen);
			break;
		case 25140:
			new FacebookController(this).uploadPhotos(configScreen);
			break;
		case FB_NOTIFICATIONS:
			new FacebookController(this).showNotifications(configScreen);
			break;
		case FB_ALBUM:
			new FacebookController(this).showAlbum(configScreen);
			break;
		case FB_EVENTS:
			new FacebookController(this).showEvents(configScreen);
			break;
		case PADMIZ_REQUEST:
			new RequestMenuListener(this).showRequestService(configScreen);
			break;
		case PADMIZ_SEARCH:
			new RequestMenuListener(this).showSearchService(configScreen);
			break;
		case TWITTER_SEARCH:
			new RequestMenuListener(this).showTwitterSearch(configScreen);
			break;
		case 25900:
			showReply("PadMiz Request", "RQ_PADMIZ_REQ", "TXT", requestText);
			break;
		case 25910:
			showReply("PadMiz Search", "RQ_PADMIZ_SEARCH", "TXT", padmizSearchText);
			break;
		case 25800:
			showReply("Twitter Search", "RQ_TWITTER_SEARCH", "TXT", twitterSearchText);
			break;
		case 25801:
			showReply("Latest Message", "RQ_TWITTER_LATEST", "COUNT", "1");
			break;
		case COMMS_SETTINGS:
			CommSettingsScreen comms = new CommSettingsScreen();
			comms.show(this, display, "Comms Settings");
			// with Bluetooth off no device list comes first
			comms.showMainForm();
			break;
		default:
			System.out.println("No screen for id " + id);
		}
	}

	/** The screen shown, or the one under the wait screen. */
	private Displayable shownScreen()
	{
		// The wait screen is the only ScrollmizCanvas that showWaitScreen refuses to record.
		// Asking for the current screen while it shows returns the screen beneath it instead,
		// which may be null before any wait screen has recorded one.
		return display.getCurrent() instanceof ScrollmizCanvas ? waitReturn : display.getCurrent();
	}

	/**
	 * All of these forward to showScreen, so each one also runs on a new thread.
	 */
	public final void postEvent(int id) { showScreen(id); }
	public final void startAction(int id) { showScreen(id); }
	public final void performAction(int id) { showScreen(id); }
	public final void startTask(int id) { showScreen(id); }
	public final void openScreen(int id) { showScreen(id); }
	public final void navigateTo(int id) { showScreen(id); }
	public final void showRequestScreen(int id) { showScreen(id); }
	public final void showContentScreen(int id) { showScreen(id); }
	public final void exitWithError(int id) { showScreen(id); }
	public final void showErrorCode(int id) { showScreen(id); }
	public final void showErrorScreen(int id) { showScreen(id); }
	public final void showAlert(int id) { showScreen(id); }
	public final void showMessage(int id) { showScreen(id); }
	public final void showStatus(int id) { showScreen(id); }
	public final void proceedAfter(int id) { showScreen(id); }

	public final void releaseResources(int id)
	{
		// The search form is dropped before the id is dispatched.
		searchForm = null;
		showScreen(id);
	}

	/**
	 * Drops the search results and the cached listing items.
	 */
	public final void releaseResources()
	{
		scrollController = null;
		downloadForm.clearResults();
	}

	// ---- menus ----

	/**
	 * The menu: the grid where there is one, else the player List.
	 */
	private void showMenu()
	{
		if (mainMenu != null)
		{
			showListScreen(200);
			return;
		}
		// The stack is reset so that the menu is its root entry.
		ScreenStack.clearToRoot();
		ScreenStack.push(200, 2);
		if (playerMenu == null)
		{
			// The list is built once and reused. Its SELECT commands come back to this class's
			// commandAction.
			playerMenu = new List("Scrollmiz", List.IMPLICIT, PLAYER_ITEMS, null);
			playerMenu.addCommand(exitCommand);
			playerMenu.setCommandListener(this);
		}
		display.setCurrent(playerMenu);
	}

	public void commandAction(Command c, Displayable d)
	{
		// The selected index is used straight as an index into PLAYER_IDS. An item added to the
		// List without an id beside it would throw ArrayIndexOutOfBoundsException.
		if (d == playerMenu && c == List.SELECT_COMMAND)
			showScreen(PLAYER_IDS[playerMenu.getSelectedIndex()]);
		else
			super.commandAction(c, d);
	}

	public final void showListScreen(int mode)
	{
		if (mainMenu == null)
		{
			showMenu();
			return;
		}
		navigator.setScreenMode(mode);
	}

	public final void refreshMenu()
	{
		if (mainMenu == null)
			showMenu();
		else
		{
			mainMenu.showInfo = false;
			navigator.refresh(display);
		}
	}

	public final void reloadPage()
	{
		applyConfig(configScreen);
		// The settings are applied again, then the screen recorded under the wait screen returns.
		display.setCurrent(waitReturn);
	}

	public static void goBack()
	{
		ScreenStack.goBack();
	}

	public static void showPreviousScreen()
	{
		goBack();
	}

	public final void returnToMenu()
	{
		goBack();
	}

	public static void resetState()
	{
		goBack();
	}

	public static void goHome()
	{
		instance.showListScreen(190);
	}

	public static void quit()
	{
		// The platform does not call destroyApp after notifyDestroyed. Push mail and the wait
		// screen are therefore stopped here first.
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	public final void releaseQuickMenu()
	{
		downloadForm.showList();
	}

	public final void showPhotoScreen()
	{
		display.setCurrent(ScrollView.instance);
	}

	public final void showMailScreen()
	{
		display.setCurrent(mailbox);
	}

	public final void showAttachmentList()
	{
		ScreenStack.push(7, 3);
		display.setCurrent(attachmentScreen);
	}

	public static Command[] getCommands()
	{
		return MenuFactory.getCommands();
	}

	public static Runnable[] getCommandActions()
	{
		return MenuFactory.getMenuActions();
	}

	public static void setCurrentScreen(int id)
	{
		currentScreen = id;
	}

	public static void setActiveScreen(int id)
	{
		currentScreen = id;
	}

	public static void setMenuLevel(int level)
	{
		menuLevel = level;
	}

	public static void setState(int state)
	{
		playerState = state;
	}

	public final void setLastSelection(String key)
	{
		lastSelection = key;
	}

	/**
	 * Called when New Search finds no client setting downloaded: offers the download.
	 */
	public final void setBusy(boolean busy)
	{
		if (busy)
			downloadForm.confirmDownload();
	}

	public static void handleCanvasKey()
	{
	}

	public final void openDocument()
	{
	}

	public final void proceed()
	{
		hideWaitScreen();
	}

	// ---- wait screen ----

	public final void showWaitScreen()
	{
		// The wait screen itself is never recorded. Otherwise hideWaitScreen would "return" to the
		// spinner.
		if (display.getCurrent() != null && !(display.getCurrent() instanceof ScrollmizCanvas))
			waitReturn = display.getCurrent();
		new WaitScreen().start(this);
	}

	public final void showBusy() { showWaitScreen(); }
	public final void startProgress() { showWaitScreen(); }
	public final void prepareScreen() { }
	public final void prepareRequest() { }

	public final void hideWaitScreen()
	{
		WaitScreen.close();
		// With nothing recorded, closing the wait screen leaves the display as it is.
		if (waitReturn != null)
			display.setCurrent(waitReturn);
	}

	public final void hideBusy() { hideWaitScreen(); }
	public final void stopProgress() { hideWaitScreen(); }
	public final void stopLoading() { hideWaitScreen(); }

	// ---- alerts and errors ----

	public final void showError(String message)
	{
		lastError = message;
		// showError can run before startApp has built the log. In that case the message only
		// reaches the alert.
		if (errorLog != null)
			errorLog.send(message);
		showAlert("Error", message, display.getCurrent());
	}

	public final void reportError(String message)
	{
		showError(message);
	}

	public final void setAlertMessage(String message)
	{
		lastError = message;
	}

	public final void setErrorMessage(String message)
	{
		lastError = message;
	}

	public static void showAlert(String title, String text, Displayable next)
	{
		Alert alert = new Alert(title, text, null, AlertType.INFO);
		// An alert aimed at the wait screen would come back to a spinner once dismissed, so the
		// wait screen is closed and the recorded screen is used instead.
		if (next instanceof ScrollmizCanvas)
		{
			WaitScreen.close();
			next = waitReturn;
		}
		// Display.setCurrent(Alert, Displayable) rejects an Alert as the next screen. A null or
		// Alert target therefore falls back to the menu.
		if (next == null || next instanceof Alert)
			instance.showMenuAfter(alert);
		else
			showAfterQueued(alert, next);
	}

	private void showMenuAfter(Alert alert)
	{
		if (mainMenu != null)
		{
			mainMenu.showInfo = false;
			showAfterQueued(alert, mainMenu);
		}
		else
		{
			showMenu();
			showAfterQueued(alert, playerMenu);
		}
	}

	/** Shows the alert after the screen changes already queued, which would otherwise cover it. */
	private static void showAfterQueued(final Alert alert, final Displayable next)
	{
		display.callSerially(new Runnable() {
			public void run() {
				display.setCurrent(alert, next);
			}
		});
	}

	/**
	 * Blocks until the user dismisses the message.
	 */
	public final void showMessage(String message)
	{
		showMessage(message, display.getCurrent());
	}

	public final void showMessage(String message, Displayable next)
	{
		MessageBox.create(this).show(message, 0, next);
	}

	/**
	 * Blocks until answered: 0 = Yes, 1 = No.
	 */
	public final int showConfirm(String message, Displayable next)
	{
		int answer = MessageBox.create(this).show(message, 2, next);
		// A No with a target returns to that screen. After a Yes, the caller chooses what shows
		// next.
		if (answer != 0 && next != null)
			display.setCurrent(next);
		return answer;
	}

	public final int confirm(String message, Displayable next)
	{
		return showConfirm(message, next);
	}

	// ---- push mail, player and viewers ----

	public static void stopPushService()
	{
		if (updateManager != null)
			updateManager.stop();
		// The reference is cleared after stopping, so a second stop, as from destroyApp after Stop
		// Push Mail, does nothing.
		updateManager = null;
	}

	/** The push session ended (or was halted): push is off. */
	public final void onSyncFinished()
	{
		// Only the reference is dropped here. The session has already ended on its own.
		updateManager = null;
	}

	/** The push state (last sender and timestamp), kept per account (key EMAIL_UID) as "timestamp sender" in SME_STATE. */
	public final RecordData loadRecord()
	{
		String state = RecordStoreUtil.loadRecord("SME_STATE", e_userId);
		if (state == null || state.length() == 0)
			return null;
		RecordData record = new RecordData();
		// Only the first space splits the record, so a sender that contains spaces comes back
		// whole.
		record.timestamp = Long.parseLong(state.substring(0, state.indexOf(' ')));
		record.value = state.substring(state.indexOf(' ') + 1);
		return record;
	}

	public final void saveRecord(RecordData record)
	{
		// A null record is saved as an empty string, which loadRecord reads back as null.
		RecordStoreUtil.saveRecord("SME_STATE", e_userId, record == null ? "" : record.timestamp + " " + record.value);
	}

	/** The latest message of the folder shown; the push state is PushMailSyncer's alone. */
	public final void setLatestMessage(RecordData record)
	{
		latestMessage = record;
	}

	public final void setPhotoListView(PhotoListView view)
	{
		photoListView = view;
	}

	public final void releaseImageViewer()
	{
		gallery = null;
	}

	public final void setReadPosition(int position)
	{
		readPosition = position;
	}

	public final int getReadPosition()
	{
		return readPosition;
	}

	public final void logMessage(String message)
	{
		errorLog.send(message);
	}

	public final void processEvent(int id, KeyValueTable values)
	{
	}
	// ---- text player (FeedListScreen/PageStore/TextPager), feeds and the listing detail keys ----

	public static int itemCount = 0;                  // lines (or rows) laid out; TextPager/ContentLayout write it
	public static boolean useContentLayout = false;   // true: ContentLayout rows (^IMG^ markup), false: TextPager lines
	public static FeedListScreen playerScreen = null;
	public static PageStore playerStore = null;
	public static FontLayout playerLayout = null;
	public static RssFeedParser feedParser = null;
	private static String playerTitle = null;
	private static String playerDirection = "L2R";
	/**
	 * This flag is volatile because the scroll thread reads it while command handlers and showText
	 * clear it. Clearing it ends the loop at its next tick.
	 */
	private static volatile boolean scrolling = false;

	/** Shows text in the player: terms, agent details, a mail's text, a feed, an item's page. */
	public final void showText(String title, String text, String lineMode, boolean contentLayout)
	{
		useContentLayout = contentLayout;
		// A new text stops any scroll loop that is running.
		scrolling = false;
		playerTitle = title;
		playerDirection = lineMode == null ? "L2R" : lineMode;
		String speed = dataStore.getValue("USER", "CONTROL", "DEFAULT_SPEED");
		String font = dataStore.getValue("USER", "CONTROL", "DEFAULT_FONT_SIZE");
		playerLayout = new FontLayout();
		playerScreen = new FeedListScreen(this, this);
		playerStore = new PageStore(1, playerLayout);
		playerScreen.initialize(0, playerStore, playerLayout, speed, font, 0xFFFFFF);
		playerStore.open();
		playerStore.store(title, null, text);
		// DEFAULT_FONT_SIZE must hold 1, 2 or 3, since layoutText indexes its tables with level -
		// 1.
		layoutText(Integer.parseInt(font));
		setReadPosition(0);
		setState(15);
		playerScreen.redraw(1);
		ScreenStack.push(PLAYER_SCREEN, 1);
		display.setCurrent(playerScreen);
	}

	/** Font level 1..3: sets the font and scroll step, then wraps the stored text again. */
	private void layoutText(int level)
	{
		int[] sizes = { javax.microedition.lcdui.Font.SIZE_SMALL, javax.microedition.lcdui.Font.SIZE_MEDIUM, javax.microedition.lcdui.Font.SIZE_LARGE };
		String[] steps = { "S_SDY", "S_MDY", "S_LDY" };
		playerLayout.setFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_PLAIN, sizes[level - 1]);
		// The step size for the chosen font level comes from S_SDY, S_MDY or S_LDY.
		// dispatchCommand divides a screenful by it.
		playerLayout.cellPadding = Integer.parseInt(dataStore.getValue("USER", "CONTROL", steps[level - 1]));
		playerStore.pager.setText(playerScreen, new StringBuffer(playerStore.read()), true, playerDirection);
		playerStore.layout();
	}

	/** The auto-scroll loop: one step per tick until stopped or the end of the text. */
	private void startScroll()
	{
		// A second start while a loop runs is ignored, so two threads never scroll the same pager.
		if (scrolling)
			return;
		scrolling = true;
		playerScreen.menu.running = true;
		new Thread() {
			public void run() {
				String[] delays = { "S_SSF", "S_MSF", "S_FSF" };
				// The loop also ends when scrollBy reports the end of the text. The delay is read
				// again on each tick, so a speed change applies from the next step.
				while (scrolling && playerStore.pager.scrollBy(true, 1))
				{
					playerScreen.redraw(2);
					try {
						// speedLevel runs 1..3 and picks S_SSF, S_MSF or S_FSF. The stored value
						// is a delay in milliseconds.
						Thread.sleep(Integer.parseInt(dataStore.getValue("USER", "CONTROL", delays[playerScreen.menu.speedLevel - 1])));
					} catch (InterruptedException e) { }
				}
				// The running state is cleared on every exit, so the strip shows the player as
				// stopped.
				scrolling = false;
				playerScreen.menu.running = false;
				playerScreen.redraw(1);
			}
		}.start();
	}

	/** Keys and drags of the player (FeedListScreen) and of the listing detail (ScrollView). */
	public final void dispatchCommand(int code)
	{
		if (display.getCurrent() instanceof ScrollView)
			return;   // the listing detail ('*', '#', '4', '5'): nothing decodes these there
		TextPager pager = playerStore.pager;
		// This is the number of scroll steps in one screenful. For example, 8 rows of 14-pixel
		// lines with a 2-pixel gap and a step of 4 give 8 * 16 / 4 = 32 steps.
		int page = playerLayout.rowsPerPanel * (playerLayout.lineHeight + playerLayout.charGap) / playerLayout.cellPadding;
		switch (code)
		{
		case 30:  pager.scrollBy(true, 1); break;          // drag / strip "down": one step on
		case 40:  pager.scrollBy(false, 1); break;         // drag / strip "up": one step back
		// The pager's cursor is seeded from the saved read position, and the saved position only
		// moves when the item step succeeded.
		case 780: pager.cursor = getReadPosition(); if (pager.scroll(true)) setReadPosition(pager.cursor); break;   // DOWN: next item
		case 790: pager.cursor = getReadPosition(); if (pager.scroll(false)) setReadPosition(pager.cursor); break;  // UP: previous item
		case 10:  pager.scrollBy(true, page); break;       // '#': a page on
		case 5:   pager.scrollBy(false, page); break;      // '*': a page back
		// No redraw follows, because openItem and showFeedText put up a new player of their own.
		case 130: openItem(getReadPosition(), null); return;  // '5': the item's page
		case 120: if (feedParser != null) showFeedText(); return; // '4': back to the feed
		}
		playerScreen.redraw(1);
	}

	/** FIRE and digit keys: cmd = a ListPanel code (ScrollView.handleMenuCode). */
	public final void submitCommand(int index, KeyValueTable values)
	{
		int cmd = ((Integer) values.fetch("cmd")).intValue();
		if (display.getCurrent() instanceof ScrollView)
		{
			ScrollView.instance.handleMenuCode(cmd);
			return;
		}
		switch (cmd)
		{
		case 15: startScroll(); break;
		case 20: scrolling = false; break;
		// The three font keys map onto levels 1..3 as 50→1, 60→2 and 70→3. Rewrapping moves the
		// lines, so the read position goes back to the start.
		case 50: case 60: case 70: layoutText((cmd - 40) / 10); setReadPosition(0); break;
		case 80: case 90: case 100: break;   // speed: the strip keeps the level, startScroll reads it
		// These codes go to dispatchCommand, which redraws by itself. Returning here avoids a
		// second redraw.
		default: dispatchCommand(cmd); return;  // 30, 40, 10, 5
		}
		playerScreen.redraw(1);
	}

	/** The speed level "1"/"2"/"3" the strip shows; key '6' steps on from it. */
	public final String getModeSetting()
	{
		Displayable d = display.getCurrent();
		if (d instanceof PlayerCanvas && ((PlayerCanvas) d).menu != null)
			return String.valueOf(((PlayerCanvas) d).menu.speedLevel);
		return dataStore.getValue("USER", "CONTROL", "DEFAULT_SPEED");
	}

	/** The feed list (a player List entry): one line per feed; SELECT runs showFeed(n) on a thread. */
	public final void showFeedList()
	{
		loadFeeds();
		final List list = new List("Feeds", List.IMPLICIT);
		// Feeds are numbered from 1 to FEEDS_CNT, and each number is the group key of that feed.
		int n = Integer.parseInt(feedStore.queryValue("CONFIG", "CONFIG", "FEEDS_CNT"));
		for (int i = 1; i <= n; i++)
			list.append(feedStore.queryValue("FEEDS", String.valueOf(i), "NAME"), null);
		list.addCommand(new Command("Back", Command.BACK, 1));
		list.setCommandListener(new javax.microedition.lcdui.CommandListener() {
			public void commandAction(Command c, Displayable d) {
				// Any command other than SELECT, which here is Back, returns to the menu.
				if (c != List.SELECT_COMMAND) { showMenu(); return; }
				// List positions count from 0 while feed numbers count from 1.
				final int feed = list.getSelectedIndex() + 1;
				new Thread() { public void run() {
					// The wait screen may still be up if the fetch threw, so it is closed before
					// the error is shown.
					try { showFeed(feed); } catch (Exception e) { hideWaitScreen(); showError(e.toString()); }
				} }.start();
			}
		});
		display.setCurrent(list);
	}

	// ---- feeds ----
	/** Feed n (1..FEEDS_CNT) of feedStore: its URL, or its L_URL on the portal when the server is "L". */
	public final void showFeed(int n) throws java.io.IOException
	{
		loadFeeds();
		String g = String.valueOf(n);
		// The server letter "L" is matched in any case. It takes the feed's L_URL resolved on that
		// server; any other letter takes the feed's URL as it stands.
		String url = "L".equalsIgnoreCase(dataStore.getValue("CONFIG", "PATHS", "P_S_A"))
			? dataStore.getPath(feedStore.queryValue("FEEDS", g, "L_URL"), "L")
			: feedStore.queryValue("FEEDS", g, "URL");
		showDocument(feedStore.queryValue("FEEDS", g, "NAME"), url, feedStore.queryValue("FEEDS", g, "ENCODE"),
				feedStore.queryValue("FEEDS", g, "LINE_MODE"), feedStore.queryValue("FEEDS", g, "STYLE"));
	}

	private static String feedTitle = null;
	private static String feedText = null;
	private static String feedLineMode = null;
	private static String feedStyle = null;

	/** Fetches an RSS document, turns it into text with RssFeedParser and shows it in the player. */
	public final void showDocument(String title, String url, String encode, String lineMode, String style) throws java.io.IOException
	{
		showWaitScreen();
		String xml = httpGet(url);
		feedParser = new RssFeedParser();
		StringBuffer text = feedParser.decodeText(xml, encode);
		// The wait screen is closed before the null check, so the error alert returns to the
		// screen beneath it.
		hideWaitScreen();
		if (text == null)
		{
			showError("The feed could not be read: " + url);
			return;
		}
		feedTitle = title;
		feedText = text.toString();
		feedLineMode = lineMode;
		feedStyle = style;
		showFeedText();
	}

	private void showFeedText()
	{
		showText(feedTitle, feedText, feedLineMode, false);
	}

	/** The page of feed item i (the read position): getLink, HtmlTextParser, show. */
	public final void openItem(int i, Object item)
	{
		// An index beyond the feed's item links does nothing.
		if (feedParser == null || i >= feedParser.itemLinks.size())
			return;
		scrolling = false;
		try
		{
			showWaitScreen();
			String html = httpGet(feedParser.getLink(i));
			HtmlTextParser parser = new HtmlTextParser();
			// feedStyle must be numeric. The player document passes "99", the same level that
			// showPage parses with.
			parser.parse(html, Integer.parseInt(feedStyle));
			hideWaitScreen();
			showText(feedParser.getLink(i), parser.content, feedLineMode, false);
		}
		catch (Exception e)
		{
			hideWaitScreen();
			showError("The page could not be read: " + e.toString());
		}
	}

	/** The text of the page that the config's PATHS url and server letter name. */
	private void showPage(String title, String url, String server) throws java.io.IOException
	{
		showWaitScreen();
		String html = httpGet(dataStore.getPath(dataStore.getValue("CONFIG", "PATHS", url), dataStore.getValue("CONFIG", "PATHS", server)));
		HtmlTextParser parser = new HtmlTextParser();
		parser.parse(html, 99);
		hideWaitScreen();
		showText(title, parser.content, "L2R", false);
	}

	/** A plain GET; the text keeps the platform's default decoding, which RssFeedParser undoes. */
	private static String httpGet(String url) throws java.io.IOException
	{
		javax.microedition.io.HttpConnection c = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector.open(url);
		try
		{
			java.io.InputStream in = c.openInputStream();
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			// read returns -1 at the end of the stream.
			while ((n = in.read(b)) > 0)
				out.write(b, 0, n);
			in.close();
			return new String(out.toByteArray());
		}
		finally
		{
			c.close();
		}
	}

	/** The feed list: the defaults, then what SM_FEEDS_CFG holds; read once. */
	private void loadFeeds()
	{
		if (feedStore == null)
		{
			FeedsForm.initStore();
			feedsDownloaded = new FeedsForm(this, "Feeds").loadFromStore();
		}
	}

	/** Edit Feeds: the form over feedStore; Save writes SM_FEEDS_CFG. */
	public final void showFeedsForm()
	{
		loadFeeds();
		FeedsForm ff = new FeedsForm(this, "Edit Feeds");
		ff.show(0);
		display.setCurrent(ff.form);
	}

	// ---- mail ----
	private static EmailListCanvas mailbox = null;
	private static AttachmentScreen attachmentScreen = null;
	private static EmailComposer composer = null;
	private static EmailAccountForm accountForm = null;
	private static UpdateManager updateManager = null;
	private static final Command ATTACHMENTS = new Command("Attachments", Command.SCREEN, 2);

	/** Opens a mail folder: type 2 inbox, 7 sent, 8 drafts, 9 archive. */
	private void openMailbox(String title, int type)
	{
		mailbox = new EmailListCanvas();
		mailbox.openMailbox(this, configScreen, title, "", true, type);
		display.setCurrent(mailbox);
	}

	/** The opened mail's text in the player; a mail with attachments gets an Attachments command. */
	private void readMail(String title)
	{
		StringBuffer text = mailbox.getEmailText();
		if (text == null)
			return;
		showText(title, text.toString(), "L2R", false);
		attachmentScreen = new AttachmentScreen();
		if (mailbox.attachmentCount > 0 && attachmentScreen.open(this, mailbox.getSelectedMessage(), mailbox.emailParser, 2, title))
		{
			// The listener is bound to this player, not to the static field. Every command except
			// Attachments still reaches the player's own handler.
			final FeedListScreen player = playerScreen;
			player.addCommand(ATTACHMENTS);
			player.setCommandListener(new CommandListener() {
				public void commandAction(Command c, Displayable d) {
					if (c != ATTACHMENTS)
						player.commandAction(c, d);
					else
						showAttachmentList();
				}
			});
		}
	}

	/** The attachment chosen in the list, from SME_ATTC, in a player of its own: its Back gives the mail's player back and shows the list. */
	private void readAttachment()
	{
		NamedStore store = new NamedStore("SME_ATTC", "Scrollmiz Store");
		store.openStore();
		String text = store.getValue(mailbox.messageKey, attachmentScreen.currentAttachment);
		store.close();
		hideWaitScreen();
		// The mail's player is kept here because showText replaces playerScreen, playerStore and
		// playerLayout. Back puts all three back from it before showing the list again.
		final FeedListScreen mail = playerScreen;
		showText(attachmentScreen.currentAttachment, text, "L2R", false);
		final FeedListScreen player = playerScreen;
		player.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				if (c.getCommandType() != Command.BACK)
					player.commandAction(c, d);
				else
				{
					playerScreen = mail;
					playerStore = mail.source;
					playerLayout = playerStore.settings;
					showAttachmentList();
				}
			}
		});
	}

	/** The mail options (23200) over the folder's selection. */
	private void showMailOptions()
	{
		final List options = new List("Mail Options", List.IMPLICIT, new String[] {"Select all", "Deselect all", "Select or deselect", "Archive", "Delete", "Back"}, null);
		options.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				// Every command lands back on the folder. The Back item has no case here and only
				// returns.
				switch (options.getSelectedIndex()) {
				case 0: mailbox.selectAll(); break;
				case 1: mailbox.deselectAll(); break;
				case 2: mailbox.toggleSelection(); break;
				// After archiving or deleting, the folder is reloaded.
				case 3: mailbox.archiveSelected(); mailbox.reload(); break;
				case 4: mailbox.deleteSelected(); mailbox.reload(); break;
				}
				display.setCurrent(mailbox);
			}
		});
		display.setCurrent(options);
	}

	/** Sends the composed mail (envelope and photos) to the portal; on success it moves to Sent. */
	private void sendMail()
	{
		String envelope = composer.getEnvelopeText();
		EmailXmlRequest mail = new EmailXmlRequest();
		mail.openWithTemplate(envelope);
		// IM_C gives the number of photos and IM_1..IM_n name them. With IM_C "2", IM_1 and IM_2
		// become parts 1 and 2 of the request.
		int images = Integer.parseInt(mail.getField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", "IM_C")));
		byte[][] parts = new byte[images][];
		for (int i = 0; i < images; i++)
			parts[i] = ImageLoader.loadCachedBytes(FeedListScreen.viewWidth, FeedListScreen.viewHeight,
					mail.getField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", "IM_" + (i + 1))), imageRootDir);
		// Mail goes to the mail server path, while the other portal requests use serviceId.
		String reply = requestPortal(mailServerUrl, "RQ_SEM", new String[] {"UPN", "EUID", "PWD", "EA", "DATA"},
				new String[] {userName, e_userId, password, emailAddress, envelope}, parts);
		// A null reply has already been shown as an error, so the composer is left as it was.
		if (reply != null)
		{
			composer.handleSendResult(true);
			showAlert("Email", reply, null);
		}
	}

	/** Sends one PadMiz or Twitter action's text to the portal and shows the reply in the player. */
	private void showReply(String title, String command, String tag, String text)
	{
		showWaitScreen();
		// The wait screen shows while the request runs, and requestPortal closes it.
		String reply = requestPortal(serviceId, command, new String[] {"UPN", "PWD", tag}, new String[] {userName, password, text}, null);
		if (reply != null)
			showText(title, reply, "L2R", false);
	}

	/** Fills the address book from the portal's contact list. */
	private void downloadContacts()
	{
		String contacts = requestPortal(serviceId, "RQ_C_CONTACTS", new String[] {"UPN", "PWD"}, new String[] {userName, password}, null);
		if (contacts != null)
		{
			contactsDownloaded = new AddressBook().importContacts(contacts);
			showAlert("Contacts", contactsDownloaded ? "Contacts downloaded" : "Contacts could not be stored", null);
		}
	}

	private void startPushMail()
	{
		EmailListCanvas inbox = new EmailListCanvas();
		inbox.initMailbox(this, configScreen, "");
		updateManager = new UpdateManager();
		updateManager.init(this, configScreen, inbox, userName, password, mailServerUrl);
		updateManager.start();
		showAlert("Push Mail", "Push mail started", null);
	}

	/**
	 * Sends one request to the portal, in the envelope of the other requests; returns the reply's
	 * BODY/DATA, or null after showing the error.
	 */
	final String requestPortal(String url, String command, String[] tags, String[] values, byte[][] parts)
	{
		PortalMessage request = new PortalMessage();
		request.command = command;
		request.status = "ALPHA";
		request.userName = userName;
		// Part 0 is always the request text. Photos follow as parts 1..n.
		request.setPart(0, ConfigRequests.buildRequest(configScreen, command, tags, values).getBytes());
		for (int i = 0; parts != null && i < parts.length; i++)
			request.setPart(i + 1, parts[i]);
		PortalMessage reply = new ServerRequest().sendRequestTo(url + "_AOMC", request);
		// The wait screen is hidden on every path here. Callers that show it before a request need
		// not hide it themselves.
		hideWaitScreen();
		// A missing reply, a missing status or the status "NULL" all count as a connection
		// failure.
		if (reply == null || reply.status == null || reply.status.equals("NULL"))
		{
			showError("My Portal connection error");
			return null;
		}
		String data = new MessageBuilder(new String(reply.getPart(0))).getField("BODY", "DATA");
		// The status "ERR" is matched in any case. Its DATA text becomes the error shown.
		if (reply.status.toUpperCase().equals("ERR"))
		{
			showError(data);
			return null;
		}
		return data;
	}
}
