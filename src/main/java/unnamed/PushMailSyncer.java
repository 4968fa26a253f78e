/*
 * Runs a background polling loop that asks a push-mail server for the next new message, stores it
 * in two record stores, optionally downloads its images and attachments, and tells a listener.
 * Each pass of run calls syncOnce, which calls fetchPushEmail and, on new mail, saveEmail,
 * downloadImages, saveAttachments and notifyNewEmail in that order. saveEmail fills the key and
 * name lists that the downloads read. The last sender and receive timestamp are persisted through
 * the midlet and sent with the next request. Retry and empty-poll counters decide when halt clears
 * the running flag, which ends the loop and reports completion to the midlet.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Date;
import java.util.Vector;

public final class PushMailSyncer extends Thread {
	// last error message
	public static String lastError;
	// midlet
	private ScrollmizPlayerMidlet midlet;
	/**
	 * Read by the run loop on this thread and cleared by stopSync or halt; the loop checks it only
	 * between polls, so a stop takes effect after the current poll and any sleep in it.
	 */
	private boolean running;

    private ConfigScreen session;
	public EmailListCanvas notifier;

	private String userName;
	private String password;
	// svr profile id
	private String serverUrl;
	// status S on the first request, C afterwards
	private String status;

	// number of empty polls allowed within one push session
	private int maxIdlePolls;
	/**
	 * Counts consecutive failed polls and is reset to zero by an empty poll or a successful save;
	 * syncOnce ends the session when it reaches its limit.
	 */
	private int retries;
	// consecutive polls without new mail
	private int idlePolls;
	/**
	 * Sender of the newest saved mail: saveEmail sets it raw to build the key, then replaces it
	 * with the decoded form that saveState persists.
	 */
	private String lastSender;
	/**
	 * Receive timestamp text of the newest saved mail; saveState parses it as a long and falls
	 * back to 0.
	 */
	private String lastReceivedTimestamp;
	// attachment names
	private Vector attachmentNames;
	// image names
	private Vector imageNames;
	
	// email key
	private String emailKey;
	
	// record id of the saved header
	private int headerRecordId;

	public PushMailSyncer(ScrollmizPlayerMidlet midlet, ConfigScreen session, 
			EmailListCanvas notifier, String userName, String password, 
			String serverUrl) {
		this.midlet = null;
		this.running = true;
        this.session = null;
        this.notifier = null;
		this.userName = null;
		this.password = null;
		this.serverUrl = null;
		this.status = "S";
		this.retries = 0;
		this.lastSender = null;
		this.lastReceivedTimestamp = null;
		this.attachmentNames = null;
		this.imageNames = null;
		this.emailKey = null;
		this.headerRecordId = -1;
		
		this.midlet = midlet;
        this.session = session;
        this.notifier = notifier;
		this.userName = userName;
		this.password = password;
		this.serverUrl = serverUrl;
		try
		{
			// Number of empty polls that fit in one push session: a 300-second session with a
			// 20-second server wait and a 10-second delay gives 300 / 30 = 10 polls.
			this.maxIdlePolls = (ScrollmizPlayerMidlet.serverWaitSeconds + ScrollmizPlayerMidlet.pollDelaySeconds);
			this.maxIdlePolls = ScrollmizPlayerMidlet.pushSessionSeconds / this.maxIdlePolls;
		}
		catch (Exception ex)
		{
			// A zero divisor throws ArithmeticException and lands here with 3; the check below
			// also raises any smaller result, such as 300 / 200 = 1, to 3.
			this.maxIdlePolls = 3;
		}
		if (this.maxIdlePolls < 3)
            this.maxIdlePolls = 3;
	}

	/**
	 * start
	 */
	public final synchronized void startSync()
	{
		this.running = true;
		this.retries = 0;
		this.lastSender = null;
		// Thread.start may run only once per Thread object, so a second startSync on the same
		// instance throws IllegalThreadStateException.
		start();
	}

	/**
     * stop
	 */
	public final synchronized void stopSync()
	{
		// Only the flag is cleared; unlike halt, the push service is left running.
		if (this.running)
			this.running = false;
	}

	/**
	 * Ends the loop and also stops the midlet's push service; called on the failure paths and when
	 * a session has had too many empty polls.
	 */
	private synchronized void halt()
	{
		this.running = false;
		ScrollmizPlayerMidlet.stopPushService();
	}

	/**
	 * run
	 */
	public final void run()
	{
		this.status = "S";
		while (this.running)
		{
			syncOnce();
			this.status = "C";
		}
		this.midlet.onSyncFinished();
	}

	private void syncOnce()
	{
		try
		{
			// fetchPushEmail returns null on failure, the literal NNM when there is no mail, or
			// otherwise the mail content.
			String response = fetchPushEmail();
			if (response == null)
			{
				// no response from server
				this.idlePolls = 0;
				// A missing reply also resets the empty-poll count, so idle time only builds up
				// over an unbroken run of NNM replies.
				this.retries++;
				// The third consecutive failure reports lastError, sets the midlet state and
				// halts; earlier ones wait one poll delay and let run try again.
				if (this.retries >= 3)
				{
					this.midlet.showError(lastError);
					this.midlet.setState(20030);
					halt();
					return;
				}
				MathUtil.sleep(ScrollmizPlayerMidlet.pollDelaySeconds * 1000 );
				return;
			}
			if (response.equals("NNM"))
			{
				// no mails
				this.retries = 0;
				this.idlePolls += 1;
				// With maxIdlePolls = 3, empty polls 1 to 3 sleep and poll again, and the fourth
				// consecutive NNM halts the session.
				if (this.idlePolls <= this.maxIdlePolls) {
                    MathUtil.sleep(ScrollmizPlayerMidlet.pollDelaySeconds * 1000 );
					return; }
                halt();
				return;
			}
			// fetchPushEmail turns an ERR status into null, so this branch compares the returned
			// mail text itself with TER and ERR; here the session ends once retries exceeds 3, on
			// the fourth consecutive failure.
			if ((response.equals("TER")) || (response.equals("ERR")))
			{
				this.retries += 1;
				this.idlePolls = 0;
				if (this.retries > 3)
				{
					this.midlet.showError(lastError);
					this.midlet.setState(20030);
					halt();
					return;
				}
				MathUtil.sleep(ScrollmizPlayerMidlet.pollDelaySeconds * 1000 );
				return;
			}
			this.idlePolls = 0;
			// A failed save counts as a retry, like a failed fetch: the third in a row ends the
			// session, otherwise the next poll follows after the delay.
			if (!saveEmail(response))
			{
				// unable to save email
				this.retries += 1;
				if (this.retries >= 3)
				{
					this.midlet.showError(lastError);
					this.midlet.setState(20030);
					halt();
					return;
				}
				MathUtil.sleep(ScrollmizPlayerMidlet.pollDelaySeconds * 1000 );
				return;
			}
			// The save succeeded, so the failure count starts over before the optional downloads;
			// their own failures halt through their catch blocks rather than counting here.
			this.retries = 0;
			// Images and attachments are fetched only when the midlet's flag equals Y in any
			// letter case; a null flag means no download.
			if ((ScrollmizPlayerMidlet.imagesEnabled != null) && (ScrollmizPlayerMidlet.imagesEnabled.toUpperCase().equals("Y")))
			{
				// download images
                downloadImages();
			}
			if ((ScrollmizPlayerMidlet.attachmentsEnabled != null) && (ScrollmizPlayerMidlet.attachmentsEnabled.toUpperCase().equals("Y")))
			{
				// download attachments
                saveAttachments();
			}
			// A non-null result is an error from the listener: it becomes lastError and counts as
			// a failure, but run polls again at once, without the delay.
			String readError = notifyNewEmail(this.headerRecordId);
			if (readError != null)
			{
				lastError = readError;
				this.retries += 1;
				return;
			}
		}
		catch (Exception ex)
		{
			// An unexpected exception is shown to the user but leaves the counters and the running
			// flag alone, so run polls again at once.
			lastError = ex.toString();
			this.midlet.showError( new StringBuffer(lastError).append(ex.toString()).toString() );
		}
	}

	/**
	 * save mail attachments if any
	 */
	private void saveAttachments()
	{
		try
		{
			// attachmentNames is filled by a successful saveEmail, which syncOnce requires before
			// calling this method, so it is not null here.
			if (this.attachmentNames.size() <= 0) {
                return;
			}
			for (int i = 0; i < this.attachmentNames.size(); i++)
			{
				String attachmentName = (String)this.attachmentNames.elementAt(i);
				// fetch attachment data if any
				String attachmentData;
				// A name for which fetchAttachment returns null is skipped and the loop goes on to
				// the next one.
				if ((attachmentData = fetchAttachment(attachmentName)) != null)
				{
					// save the attachment data if attachment data is returned
					saveAttachmentFile(this.emailKey, attachmentName, attachmentData);
				}
			}
		}
		catch (Exception ex)
		{
			// Any exception stops the remaining attachments and halts the session, though syncOnce
			// still notifies the listener for this mail.
			lastError = ex.toString();
			this.midlet.showError(lastError);
			halt();
		}
	}

	/**
	 * download image if any
	 */
	private void downloadImages()
	{
		try
		{
			if (this.imageNames.size() <= 0) {
                return;
			}
			for (int i = 0; i < this.imageNames.size(); i++)
			{
				String imageName = (String)this.imageNames.elementAt(i);
				// fetch image data if any
				byte[] imageData;
				// Image bytes are stored under the image name in the midlet's image store, not
				// under the email key.
				if ((imageData = fetchImage(imageName)) != null)
				{
					// save the image data if image data is returned
					ImageLoader.saveImage(ScrollmizPlayerMidlet.imageStoreName, imageName, imageData);
				}
			}
		}
		catch (Exception ex)
		{
			lastError = ex.toString();
			this.midlet.showError(lastError);
			halt();
		}
	}

	/**
	 * get push mails from the server
	 */
	private String fetchPushEmail()
	{
		try
		{
			String response = null;
			
			// saved last sender/timestamp
			RecordData saved = loadState();
			// The saved sender and receive timestamp, an empty string and 0 when nothing is saved
			// yet, are sent as the LEF and LET values.
			String lastId = saved.value;
			String lastTimestamp = new StringBuffer().append(saved.timestamp).toString();
			
			System.out.println(new StringBuffer("getMostRecentEmailTimeStamp: ").append(saved.timestamp).toString());

			// Tags and values pair by index, so the two arrays must keep the same length and
			// order; SLT carries the server wait time in seconds.
			String requestTags1[] = { "UPN", "EUID", "PWD", "LEF", "LET", "EM", "URL", "EA", "SLT"};
			String requestTagValues1[] = { this.userName, ScrollmizPlayerMidlet.e_userId, this.password, lastId, lastTimestamp, this.status,ScrollmizPlayerMidlet.mailServerUrl, ScrollmizPlayerMidlet.emailAddress, new StringBuffer().append(ScrollmizPlayerMidlet.serverWaitSeconds).toString()};
			String requestStr = ConfigRequests.buildRequest(this.session, "RQ_PEM", requestTags1, requestTagValues1);
			
			ServerRequest svrConn = new ServerRequest();
			PortalMessage request = new PortalMessage();
			request.command = "RQ_PEM";
			request.status = "ALPHA";
			request.userName = userName;
			request.setPart(0, requestStr.getBytes());
			
			PortalMessage pemMsgResponse = null;
			// With comms type 0 no request is sent: pemMsgResponse stays null, reading its status
			// throws, and the catch returns null with an exception message in lastError.
			if (this.midlet.getCommsType() != 0)
				pemMsgResponse = svrConn.sendRequestTo(new StringBuffer(String.valueOf(this.serverUrl)).append("_AOMC").toString(), request);
			
            String respCode = pemMsgResponse.status;
			// A null or NULL status is a connection failure, NNM means no new mail, ERR carries
			// error text in BODY/DATA and NM the mail XML; any other status returns null without
			// changing lastError.
			if ((respCode == null) || (respCode.equals("NULL")))
			{
				lastError = "Push email connection error";
				return null;
			}
			if (respCode.equals("NNM")) // NO NEW MAILS
			{
				return "NNM";
			}
			
			// continue to process the response
			String replyXml = new String(pemMsgResponse.getPart(0));
			MessageBuilder reply;
			if (respCode.equals("ERR")) // ERROR
			{
				reply = new MessageBuilder(replyXml);
				lastError = reply.getField("BODY", "DATA");
				return null;
			}
			if (respCode.equals("NM")) // NEW MAIL
			{
				reply = new MessageBuilder(replyXml);
				String emailContent = reply.getField("BODY", "DATA");
				if (emailContent == null)
				{
					lastError = "No EMAIL data received from the server";
					return null;
				}
				response = emailContent;
			}
			return response;
		}
		catch (Exception ex)
		{
            lastError = new StringBuffer("GET PUSH EMAIL EXCEPTION: ").append(ex.toString()).toString();
		}
		return null;
	}

	/** 
	 * fetch the attachment data
	 * @param attachmentName
	 */
	private String fetchAttachment(String attachmentName)
	{
		try
		{
			String attachmentData = null;

            String requestTags[] = {"UPN", "EUID", "PWD", "AFN", "URL"};
            String requestTagValues[] = { this.userName, ScrollmizPlayerMidlet.e_userId, this.password, attachmentName, ScrollmizPlayerMidlet.mailServerUrl };
            String requestStr = ConfigRequests.buildRequest(this.session, "RQ_PEMA", requestTags, requestTagValues);
			
			ServerRequest svrConn = new ServerRequest();
			PortalMessage request = new PortalMessage();
			request.command = "RQ_PEMA";
			request.status = "ALPHA";
			request.userName = userName;
			request.setPart(0, requestStr.getBytes());
			PortalMessage pemMsgResponse = null;
			if (this.midlet.getCommsType() != 0)
				pemMsgResponse = svrConn.sendRequestTo(new StringBuffer(String.valueOf(this.serverUrl)).append("_AOMC").toString(), request);

            String respCode = pemMsgResponse.status;
			if ((respCode == null) || (respCode.equals("NULL")))
			{
				lastError = "Push email attc connection error";
				return null;
			}
			if (respCode.equals("NNM")){ // NO NEW MAILS
                return "NNM";
            }
			
			// continue to process the response
			String replyXml = new String(pemMsgResponse.getPart(0));
			MessageBuilder reply = new MessageBuilder(replyXml);
			if (respCode.equals("ERR")) // ERROR
			{
                lastError = reply.getField("BODY", "DATA");
				return null;
			}
			// Only NAM yields data; any other status returns null, which saveAttachments treats as
			// nothing to save.
			if (respCode.equals("NAM")) // NEW ATTACHMENT
			{
                attachmentData = reply.getField("BODY", "DATA");
				if (attachmentData == null)
				{
					lastError = "No EMAIL ATTC data received from the server";
					return null;
				}
			}
			return attachmentData;
		}
		catch (Exception ex)
		{
            lastError = new StringBuffer("GET PUSH EMAIL ATTC EXCEPTION: ").append(ex.toString()).toString();
		}
		return null;
	}

	/** 
	 * fetch the image data
	 * @param imageName
	 */
	private byte[] fetchImage(String imageName)
	{
		try
		{
			Object imageData = null;

            // Besides the credentials and file name, the request sends the body area width and
            // height from FeedListScreen and the configured image quality.
            String requestTags1[] = {"UPN", "EUID", "PWD", "IFN", "URL", "IW", "IH", "IQ"};
            String requestTagValues1[] = { this.userName, ScrollmizPlayerMidlet.e_userId, this.password, imageName, ScrollmizPlayerMidlet.mailServerUrl, new StringBuffer().append(FeedListScreen.bodyWidth).toString(), new StringBuffer().append(FeedListScreen.bodyHeight).toString(), new StringBuffer().append(ScrollmizPlayerMidlet.imageQuality).toString() };
            String requestStr = ConfigRequests.buildRequest(this.session, "RQ_PEMI", requestTags1, requestTagValues1);
			
			ServerRequest svrConn = new ServerRequest();
			PortalMessage request = new PortalMessage();
			request.command = "RQ_PEMI";
			request.status = "ALPHA";
			request.userName = userName;
			request.setPart(0, requestStr.getBytes());
			PortalMessage pemMsgResponse = null;
			if (this.midlet.getCommsType() != 0)
				pemMsgResponse = svrConn.sendRequestTo(new StringBuffer(String.valueOf(this.serverUrl)).append("_AOMC").toString(), request);

			String respCode = pemMsgResponse.status;
			if ((respCode == null) || (respCode.equals("NULL")))
			{
                lastError = "Push email attc connection error";
				return null;
			}
			
			// continue to process the response
			String replyXml = new String(pemMsgResponse.getPart(0));
			MessageBuilder reply = new MessageBuilder(replyXml);
			if (respCode.equals("ERR")) // ERROR
			{
				lastError = reply.getField("BODY", "DATA");
				return null;
			}
			if (respCode.equals("NIM")) // NEW IMAGE
			{
				// Image bytes come in the second message part, while the first part holds the
				// reply XML that supplies the ERR text.
				Object obj = pemMsgResponse.getPart(1);
				if (obj == null)
				{
                    lastError = "No EMAIL IMAGE data received from the server";
					return null;
				}
                imageData = obj;
			}
			return (byte[])imageData;
		}
		catch (Exception ex)
		{
            lastError = new StringBuffer("GET PUSH EMAIL IMAGE EXCEPTION: ").append(ex.toString()).toString();
		}
		return null;
	}
	
	/** 
	 * save the push mail
	 * @param mailData
	 */
	private boolean saveEmail(String mailData)
	{
		try
		{
			String headerKey = ScrollmizPlayerMidlet.mailKeyPrefix;
			// 1 - header part
			EmailXmlRequest xHeaderMailData = new EmailXmlRequest();
			// The same mail XML is parsed into two documents: the header copy keeps the content as
			// received, while the body copy has its part flags reset to NONE and is stored whole.
			xHeaderMailData.openWithTemplate(mailData);
			// 2 - body part
			EmailXmlRequest xEMailData = new EmailXmlRequest();
			xEMailData.openWithTemplate(mailData);
			xEMailData = resetBodyFlags(xEMailData);

            this.lastSender = xHeaderMailData.getField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", "FR"));
            xHeaderMailData.getField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", "SUB"));
            xHeaderMailData.getField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", "S_LTS"));
			this.lastReceivedTimestamp = xHeaderMailData.getField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", "R_LTS"));
			
			// construct email key and reset to default displayed name
			this.emailKey = StringUtil.joinTriple(headerKey, this.lastSender, this.lastReceivedTimestamp);
            // Decoding happens after the key above is built, so the key keeps the sender as
            // received, while lastSender, and with it the saved state, holds the decoded form.
            this.lastSender = StringUtil.decodeAngles(this.lastSender);
			
			// update key
            xEMailData.setField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", "NM"), this.emailKey);
            xEMailData.setEmail("BDG");
            xEMailData.setEmail("ATG");
            xEMailData.setEmail("ITG");
			
			// saving entire mail into rms
			// smail header
			String entireMailDataHeaders = xEMailData.getXml();
            int saveHeaderResult;
			// The full mail goes to SME_IN_HDR first, and the header copy goes to SME_IN_MSG only
			// if that succeeds; a positive result is a record id.
			if ((saveHeaderResult = saveHeaders("SME_IN_HDR", this.emailKey, entireMailDataHeaders)) > 0)
			{
				// This id is later passed to notifyNewEmail, which ignores it.
				this.headerRecordId = saveHeaderResult;
				// update header with key
                xHeaderMailData.setField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", "NM"), this.emailKey);
				String headerData = xHeaderMailData.getXml();
                // smail msg
                saveHeaderResult = saveHeaders("SME_IN_MSG", this.emailKey, headerData);
				// Only when both stores succeed are the name lists read and the last-seen sender
				// and timestamp persisted, so a failed save leaves the next request asking from
				// the same point.
				if (saveHeaderResult > 0)
				{
					// save attachment and image list
                    readAttachmentList(xEMailData);
                    readImageList(xEMailData);
					// save most recent keys
					saveState();
					return true;
				}
				else {
					return false;
                }
			}
			return false;
		}
		catch (Exception ex)
		{
            // The session halts here and false is still returned, so syncOnce also counts a retry.
            halt();
            lastError = new StringBuffer("SAVE EMAIL EXCEPTION: ").append(ex.toString()).toString();
			this.midlet.showError(lastError);
			return false;
		}
	}

    /**
     * save header
     * @param storeName
     * @param key
     * @param data
     */
	private int saveHeaders(String storeName, String key, String data)
	{
        DocumentStore dataStore = null;
        int saveHeaderResult;
		try
		{
			MailMessage rmsEntry = buildMessage(key, data);
			dataStore = new DocumentStore(storeName);
            dataStore.openStore();

			boolean keyExists;
			// Records are keyed by the email key: a new key is added and a known one updated, so a
			// mail fetched twice overwrites its earlier copy.
			if ((keyExists = dataStore.hasDocument(key)) == false) // add
			{
                saveHeaderResult = dataStore.addDocument(rmsEntry);
				// A result of zero or less is a failure; the store's error text becomes lastError
				// and is appended to the midlet's warning log.
				if (saveHeaderResult <= 0)
				{
					lastError = dataStore.error;
					ScrollmizPlayerMidlet.m_warnLog.append(lastError);
                    dataStore.isOpen();
					return saveHeaderResult;
				}
			}
			else // update
			{
                saveHeaderResult = dataStore.updateDocument(rmsEntry);
				if (saveHeaderResult <= 0)
				{
					lastError = dataStore.error;
					ScrollmizPlayerMidlet.m_warnLog.append(lastError);
                    dataStore.isOpen();
					return saveHeaderResult;
				}
			}
            dataStore.isOpen();
			return saveHeaderResult;
		}
		catch (Exception ex)
		{
            // On an exception the session halts and -1 is returned.
            halt();
			lastError = ex.toString();
			this.midlet.showError(lastError);
            dataStore.isOpen();
		}
		return -1;
	}

    /**
     * save attachment
     * @param emailKey
     * @param attachmentName
     * @param attachmentData
     */
	private boolean saveAttachmentFile(String emailKey, String attachmentName, String attachmentData)
	{
        NamedStore attachmentStore = null;
		try
		{
            // Each attachment is stored in SME_ATTC under the pair of email key and attachment
            // name.
            attachmentStore = new NamedStore("SME_ATTC", "Scrollmiz Store");
			attachmentStore.openStore();
            attachmentStore.setValue(emailKey, attachmentName, attachmentData);
            attachmentStore.close();
			return true;
		}
		catch (Exception ex)
		{
            halt();
			lastError = new StringBuffer("SAVE ATTACHMENT EXCEPTION: ").append(ex.toString()).toString();
			this.midlet.showError(lastError);
            attachmentStore.close();
		}
		return false;
	}

    /**
     * read the attachment names from the mail
     * @param xEMailData
     */
	private void readAttachmentList(EmailXmlRequest xEMailData)
	{
		this.attachmentNames = new Vector();
		// The count comes from AT_C, and a missing or non-numeric value leaves it 0 and the list
		// empty; with AT_C = 2, names are read from AT_1 and AT_2, and a missing name is skipped
		// rather than kept as a gap.
		String strAttachmentCount = xEMailData.getField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", "AT_C"));
		int attachmentCount = 0;
		try
		{
			attachmentCount = Integer.valueOf(strAttachmentCount).intValue();
		}
        catch (Exception ex)
        {
        }
        if (attachmentCount > 0)
		{
			for (int i = 0; i < attachmentCount; i++)
			{
				// get the attachment file and add it to the vector
                String attachmentName = xEMailData.getField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", new StringBuffer("AT_").append(i + 1).toString()));
				if (attachmentName != null)
				{
					this.attachmentNames.addElement(attachmentName);
				}
			}
			return;
		}
	}

	private void readImageList(EmailXmlRequest xEMailData)
	{
		this.imageNames = new Vector();
		// Same scheme as the attachment list, using IM_C and IM_1..IM_n.
		String strImageCount = xEMailData.getField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", "IM_C"));
		int imageCount = 0;
		try
		{
			imageCount = Integer.valueOf(strImageCount).intValue();
		}
        catch (Exception ex)
        {
        }
        if (imageCount > 0)
		{
			for (int i = 0; i < imageCount; i++)
			{
				// get the image file and add it to the vector
                String imageData = xEMailData.getField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", new StringBuffer("IM_").append(i + 1).toString()));
				if (imageData != null)
				{
					this.imageNames.addElement(imageData);
				}
			}
			return;
		}
	}

	/**
	 * reset body flags
	 * @param xEMailData
	 */
	private static EmailXmlRequest resetBodyFlags(EmailXmlRequest xEMailData)
	{
		try
		{
			// Each part's T field under BDG and ATG, numbered from 1, is set to NONE; the two
			// loops sit in separate try blocks, so a missing body count does not stop the
			// attachment flags.
			int bodyCount = Integer.parseInt(xEMailData.getField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", "BD_C")));
			for (int i = 1; i <= bodyCount; i++)
			{
                xEMailData.setField(StringUtil.quad("EMAIL", "BDG", new StringBuffer().append(i).toString(), "T"), "NONE");
			}
		}
        catch (Exception ignore) { }
		
		try
		{
			int attachmentTotalCount = Integer.parseInt(xEMailData.getField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", "AT_C")));
			for (int i = 1; i <= attachmentTotalCount; i++)
			{
				// set all to none
                xEMailData.setField(StringUtil.quad("EMAIL", "ATG", new StringBuffer().append(i).toString(), "T"), "NONE");
			}
			return xEMailData;
		}
        catch (Exception ignore) { }
		return xEMailData;
	}

	/**
	 * build the mail for save purpose
	 * @param emailKey
	 * @param emailData
	 */
	private static MailMessage buildMessage(String emailKey, String emailData)
	{
		// The saved record holds the key as NAME, the current time as DATE via Date.toString, and
		// the whole XML as DATA.
		MailMessage result = new MailMessage();
		result.clear();
		result.setField("TEXT", "HEADER", "NAME", emailKey);
		result.setField("TEXT", "HEADER", "DATE", new Date().toString());
		result.setField("TEXT", "BODY", "DATA", emailData);
		return result;
	}

	/**
	 * load state
	 */
	private RecordData loadState()
	{
        RecordData loadData;
        // With no saved record, the request starts from an empty sender and timestamp 0.
        if ((loadData = this.midlet.loadRecord()) == null)
        {
            loadData = new RecordData();
            loadData.value = "";
            loadData.timestamp = 0L;
        }
        return loadData;
	}

	/**
	 * save the state after the push mail save finished
	 */
	private void saveState()
	{
        RecordData loadData;
        // An existing record is updated before saving; a timestamp that does not parse as a long
        // is stored as 0.
        if ((loadData = this.midlet.loadRecord()) == null)
        {
            loadData = new RecordData();
        }
        loadData.value = this.lastSender;
        long timestamp = 0L;
		try
		{
			timestamp = Long.parseLong(this.lastReceivedTimestamp);
		}
		catch (Exception ex)
		{
			timestamp = 0L;
		}
        loadData.timestamp = timestamp;
        this.midlet.saveRecord(loadData);
	}

	private String notifyNewEmail(int recordId)
	{
		// Without a listener there is nothing to report, and no error is returned.
		if (this.notifier != null) {
            return this.notifier.notifyNewEmail();
        }
		return null;
	}
}
