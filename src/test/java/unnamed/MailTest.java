package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Mail in the player MIDlet against the stand-in portal: push, folders, read, attachments, compose, send, accounts. */
public class MailTest
{
	// player List ids of the hub
	static final int INBOX = 9010, SENT = 9011, DRAFTS = 9012, ARCHIVE = 9013, ACCOUNTS = 9014, PUSH_START = 9016, PUSH_STOP = 9017;
	// the stand-in's oldest seed mail for the demo account (data/mail.xml), with an attachment
	static final String JANE = "Inspection times, 12 Liversidge St";

	/**
	 * Shared by the static helpers; start() replaces both, so a helper always drives the newest
	 * hub.
	 */
	static ScrollmizPlayerMidlet hub;
	static Display display;

	@BeforeClass
	public static void emulator() throws Exception
	{
		Emulator.start();
	}

	/** Account select saved SM_CFG and a restart loaded it as ConfigSettings' static source: leave a first run. */
	@AfterClass
	public static void firstRunConfig() throws Exception
	{
		// SM_CFG outlives each test. Deleting it and reloading leaves the next test class a first
		// run rather than the account chosen here.
		ConfigTest.deleteStore("SM_CFG");
		ConfigSettings.reload();
	}

	/** The player MIDlet on the stand-in with the demo account (accounts.xml index 0) chosen. */
	@Before
	public void player() throws Exception
	{
		// A fresh hub per test, always on account 0, so tests do not depend on the account a
		// previous test left selected.
		start();
		chooseAccount(0);
	}

	static void start() throws Exception
	{
		// Cleared so the display read back after startApp is the one this start set, not a
		// previous hub's.
		ScrollmizPlayerMidlet.display = null;
		hub = new ScrollmizPlayerMidlet();
		hub.startApp();
		display = ScrollmizPlayerMidlet.display;
		// The player List marks the end of startup; the portal is switched only after it.
		Emulator.waitFor(display, List.class);
		Emulator.usePortal();
	}

	// ---- the jobs ----

	@Test
	public void pushPollStoresNewMailAndTheInboxListsIt() throws Exception
	{
		// Both the header and the message store are emptied, so the inbox holds only what this
		// poll brings.
		new DocumentStore("SME_IN_HDR").clearStore();
		new DocumentStore("SME_IN_MSG").clearStore();
		hub.saveRecord(null);   // nothing received yet: the poll asks from time 0
		pushUntil(2, "Carlton townhouse");   // the seed mail received after Jane's
		hub.showScreen(INBOX);
		EmailListCanvas inbox = (EmailListCanvas) Emulator.waitFor(display, EmailListCanvas.class);
		select(inbox, JANE);
		RecordData row = inbox.getSelectedMessage();
		// The row's value holds the sender and its index holds the attachment count.
		assertEquals("Jane Wilson <jane@capitalhomes.example>", row.value);
		assertEquals("1 attachment", 1, row.index);
	}

	@Test
	public void downloadContactsShowsItsAlertThenTheList() throws Exception
	{
		Emulator.settle(display);
		// 200 is the main menu, the List titled "Scrollmiz".
		hub.showScreen(200);
		List menu = (List) waitForTitle("Scrollmiz");
		// Selected by label, so the test does not depend on the menu's order.
		for (int i = 0; i < menu.size(); i++)
			if (menu.getString(i).equals("Download Contacts"))
				menu.setSelectedIndex(i, true);
		Emulator.listener(menu).commandAction(List.SELECT_COMMAND, menu);
		Alert alert = (Alert) Emulator.waitFor(display, Alert.class);
		// Settling first makes sure a screen change queued earlier cannot replace the alert after
		// the check.
		Emulator.settle(display);   // the screen changes queued before the alert are done
		assertSame("the alert is not covered", alert, display.getCurrent());
		assertEquals("Contacts downloaded", alert.getString());
		Emulator.listener(alert).commandAction(Alert.DISMISS_COMMAND, alert);
		assertSame("dismissed, it returns to the List", menu, Emulator.waitFor(display, List.class));
	}

	@Test
	public void aContactWithoutAnEmailLeavesTheOthersInTheAddressBook() throws Exception
	{
		// the portal's contact list (RQ_C_CONTACTS) with one contact that has only a phone number
		assertTrue(new AddressBook().importContacts("<collections><collection n='CONTACTS'><group n='HEADER'><object n='INFO'><f n='CNT'>2</f></object></group>"
				+ "<group n='DATA'><object n='1'><f n='NAME'>Alex Brown</f><f n='PHONE'>0400 555 123</f></object>"
				+ "<object n='2'><f n='NAME'>Jane Wilson</f><f n='EMAIL'>jane[AT]capitalhomes.example</f><f n='PHONE'>02 5550 1102</f></object></group></collection></collections>"));
		// 23000 is the composer ("Edit Email"); its Address command opens the address book.
		hub.showScreen(23000);
		Emulator.press(waitForTitle("Edit Email"), "Address");
		List book = (List) waitForTitle("Address Book");
		ArrayList names = new ArrayList();
		for (int i = 0; i < book.size(); i++)
			names.add(book.getString(i));
		assertTrue(names.toString(), names.contains("Jane Wilson") && !names.contains("Alex Brown"));
	}

	@Test
	public void readingAMailShowsItsTextAndSavesTheReadFlag() throws Exception
	{
		String text = openInboxMail(JANE, "The floor plan is attached");
		assertTrue(text, text.indexOf("Jane Wilson") >= 0);
		assertTrue(text, text.indexOf("SUBJECT:") >= 0 && text.indexOf(JANE) >= 0);
		assertTrue(ScrollmizPlayerMidlet.currentFileName.endsWith(".pem"));
		// The read flag is saved after the mail is shown. This polls the stored row for up to 300
		// × 50 ms = 15 s.
		for (int i = 0; i < 300 && !"Y".equals(row(2, JANE).key); i++)
			Thread.sleep(50);
		assertEquals("read flag", "Y", row(2, JANE).key);
	}

	@Test
	public void theAttachmentListOpensTheAttachmentText() throws Exception
	{
		openInboxMail(JANE, "The floor plan is attached");
		Emulator.press(waitForCommand(ScrollmizPlayerMidlet.playerScreen, "Attachments"), "Attachments");
		AttachmentScreen list = (AttachmentScreen) Emulator.waitFor(display, AttachmentScreen.class);
		// Taken once the attachment list is shown, so playerText below waits for a player other
		// than the mail's.
		Object mail = ScrollmizPlayerMidlet.playerScreen;
		// KEY_NUM3 switches the list to the large font, which the following paint must use.
		list.keyReleased(Canvas.KEY_NUM3);   // large text
		Graphics g = Image.createImage(list.getWidth(), list.getHeight()).getGraphics();
		list.paint(g);
		assertEquals("the rows are drawn in the large font", Font.SIZE_LARGE, g.getFont().getSize());
		// FIRE opens the row under the cursor, which is the first one.
		list.keyReleased(list.getKeyCode(Canvas.FIRE));   // the first row
		assertEquals("floorplan.txt", list.currentAttachment);
		playerText(mail, "Ground floor: living 5.2 x 4.1");
	}

	@Test
	public void theMailOptionsArchiveAndDeleteAMail() throws Exception
	{
		// With drafts emptied, archiving this draft leaves the folder with no rows.
		new DocumentStore("SME_DRAFT_MSG").clearStore();   // the draft below is the folder's last
		String subject = "Old " + System.nanoTime();
		Emulator.press(compose(subject, "priya@yarraproperty.example", "", "To be archived."), "Save");
		mailOption(DRAFTS, subject, "Archive");
		EmailListCanvas drafts = (EmailListCanvas) Emulator.waitFor(display, EmailListCanvas.class);
		try
		{
			throw new AssertionError("the emptied folder still holds " + drafts.getSelectedMessage().tag);
		}
		catch (RuntimeException noRow) { }
		// Folder 8 is drafts and folder 9 is the archive.
		assertFalse(subjects(8).contains(subject));
		assertTrue("moved to the archive", subjects(9).contains(subject));
		mailOption(ARCHIVE, subject, "Delete");
		assertFalse("deleted", subjects(9).contains(subject));
	}

	@Test
	public void aStoredMailWithoutAnAttachmentCountLeavesTheOthersListed() throws Exception
	{
		new DocumentStore("SME_DRAFT_MSG").clearStore();
		String subject = "Kept " + System.nanoTime();
		Emulator.press(compose(subject, "priya@yarraproperty.example", "", "Listed."), "Save");
		// a stored draft whose envelope has no AT_C: loadMessage shows an alert and returns null for it
		MailMessage broken = new MailMessage();
		broken.clear();
		broken.setField("TEXT", "HEADER", "NAME", "broken.dem");
		// The composer's envelope template with its AT_C field cut out.
		broken.setField("TEXT", "BODY", "DATA", new EmailXmlRequest().template.replace("<f n='AT_C'>0</f>", ""));
		DocumentStore drafts = new DocumentStore("SME_DRAFT_MSG");
		drafts.openStore();
		assertTrue(drafts.addDocument(broken) > 0);
		drafts.isOpen();
		// The broken draft loads as a null row, which subjects() leaves out.
		ArrayList subjects = subjects(8);
		Emulator.settle(display);
		// The alert that loadMessage shows for the broken draft must be dismissed, or it stays
		// over the next test's screens.
		Alert alert = (Alert) Emulator.waitFor(display, Alert.class);
		Emulator.listener(alert).commandAction(Alert.DISMISS_COMMAND, alert);
		// Emptied before the assert, so a failure does not leave the broken draft for the other
		// tests.
		new DocumentStore("SME_DRAFT_MSG").clearStore();
		assertEquals(java.util.Arrays.asList(new String[] {subject}), subjects);
	}

	/** Opens the folder, selects the mail and runs one entry of the mail options (23200). */
	static void mailOption(int folder, String subject, String option) throws Exception
	{
		// Options are picked by label, so the option list's order does not matter.
		select(openFolder(folder), subject);
		hub.showScreen(23200);
		List options = (List) Emulator.waitFor(display, List.class);
		for (int i = 0; i < options.size(); i++)
			if (options.getString(i).equals(option))
				options.setSelectedIndex(i, true);
		Emulator.listener(options).commandAction(List.SELECT_COMMAND, options);
	}

	@Test
	public void archivedMailDoesNotComeBackAfterARestartAndPush() throws Exception
	{
		new DocumentStore("SME_IN_HDR").clearStore();
		new DocumentStore("SME_IN_MSG").clearStore();
		new DocumentStore("SME_DRAFT_MSG").clearStore();
		hub.saveRecord(null);
		pushUntil(2, "Carlton townhouse");
		// The newest row by timestamp is the last seed mail. Null rows are mails that failed to
		// load and are skipped.
		RecordData newest = null;
		ArrayList inbox = rows(2);
		for (int i = 0; i < inbox.size(); i++)
			if (inbox.get(i) != null && (newest == null || ((RecordData) inbox.get(i)).timestamp > newest.timestamp))
				newest = (RecordData) inbox.get(i);
		mailOption(INBOX, JANE, "Archive");
		mailOption(INBOX, newest.tag, "Archive");
		// Drafts was emptied above, so this shows an empty folder.
		openFolder(DRAFTS);   // an empty folder
		// a restart: a new hub over the same record stores, none of the old one's memory (its static RecordData)
		Field[] fields = ScrollmizPlayerMidlet.class.getDeclaredFields();
		for (int i = 0; i < fields.length; i++)
			if (fields[i].getType() == RecordData.class && Modifier.isStatic(fields[i].getModifiers()))
			{
				fields[i].setAccessible(true);
				fields[i].set(null, null);
			}
		start();
		String subject = "Later " + System.nanoTime();
		Form form = compose(subject, "demo@mail.example", "", "After the restart.");
		Emulator.press(form, "Save");
		// Sent to the account's own address, so the push after the restart has a new mail to
		// fetch.
		Emulator.press(form, "Send and Wait");
		pushUntil(2, subject);
		ArrayList subjects = subjects(2);
		assertFalse("the archived mail came back", subjects.contains(JANE) || subjects.contains(newest.tag));
		// Each subject appearing once shows that the restart did not make push fetch any mail a
		// second time.
		for (int i = 0; i < subjects.size(); i++)
			assertEquals("fetched once: " + subjects.get(i), 1, count(subjects, subjects.get(i)));
	}

	@Test
	public void selectAllMarksEveryRow() throws Exception
	{
		String subject = "Mark " + System.nanoTime();
		Emulator.press(compose(subject, "priya@yarraproperty.example", "", "To be marked."), "Save");
		mailOption(DRAFTS, subject, "Select all");
		EmailListCanvas drafts = (EmailListCanvas) Emulator.waitFor(display, EmailListCanvas.class);
		// Rows are numbered from 1, so 1..size covers every listed row.
		for (int i = 1; i <= subjects(8).size(); i++)
		{
			drafts.selectedIndex = i;
			assertTrue("row " + i + " marked", drafts.getSelectedMessage().selected);
		}
	}

	@Test
	public void aSavedDraftReopensWithItsFields() throws Exception
	{
		String subject = "Draft " + System.nanoTime();
		Form form = compose(subject, "priya@yarraproperty.example", "sam@capitalhomes.example", "Please send the strata report.");
		Emulator.press(form, "Save");
		Form reopened = reopenDraft(form, subject);
		// Form items: 1 subject, 2 To, 4 CC. A reopened address field ends in ", ".
		assertEquals(subject, ((TextField) reopened.get(1)).getString());
		assertEquals("priya@yarraproperty.example, ", ((TextField) reopened.get(2)).getString());
		assertEquals("sam@capitalhomes.example, ", ((TextField) reopened.get(4)).getString());
		Emulator.press(reopened, "Content");
		TextBox content = (TextBox) Emulator.waitFor(display, TextBox.class);
		assertEquals("Please send the strata report.", content.getString());
		Emulator.press(content, "Save");
		// Saving a reopened draft must replace it, not add a second copy.
		assertEquals("saving the reopened draft updates it", 1, count(subjects(8), subject));
		((TextField) reopened.get(4)).setString("");
		Emulator.press(reopened, "Save");
		assertEquals("the cleared CC stays cleared", "", ((TextField) reopenDraft(reopened, subject).get(4)).getString());
	}

	@Test
	public void aDraftWithAPhotoSavedTwiceKeepsOneImageEntry() throws Exception
	{
		// The photo the draft refers to must exist under the image root before the draft is saved.
		ImageLoader.saveImage(ScrollmizPlayerMidlet.imageRootDir, "PHOTO_SMZ_mail1.jpg", Files.readAllBytes(new File("src/main/resources/leaf.jpg").toPath()));
		String subject = "Photo " + System.nanoTime();
		Form form = compose(subject, "priya@yarraproperty.example", "", "The front garden.");
		// selectedPhotos is static and is read when the draft is saved. It is reset after the
		// saves so later drafts carry no photo.
		PhotoListView.selectedPhotos = new Vector();
		PhotoListView.selectedPhotos.addElement("PHOTO_SMZ_mail1.jpg");
		Emulator.press(form, "Save");
		Emulator.press(form, "Save");
		PhotoListView.selectedPhotos = new Vector();
		EmailListCanvas drafts = openFolder(DRAFTS);
		select(drafts, subject);
		String envelope = drafts.loadMessageBody(drafts.getSelectedMessage().name);
		// The first and last positions of IM_1 agree, so the second save did not write the image
		// entry again.
		assertEquals(envelope, envelope.indexOf("IM_1"), envelope.lastIndexOf("IM_1"));
	}

	/** Drafts, the draft `subject` opened in the composer (22800); returns its form, once other than `before`. */
	static Form reopenDraft(Form before, String subject) throws Exception
	{
		EmailListCanvas drafts = openFolder(DRAFTS);
		select(drafts, subject);
		// FIRE on a draft opens it in the composer (22800).
		drafts.keyReleased(drafts.getKeyCode(Canvas.FIRE));
		// The composer may still show the old form for a while, so this waits for a Form that is
		// not `before`.
		return waitForOther(before);
	}

	@Test
	public void sendMovesTheMailToSentAndThePortalDeliversIt() throws Exception
	{
		String subject = "Sent " + System.nanoTime();
		Form form = compose(subject, "demo@mail.example", "sam@capitalhomes.example", "Offer accepted.");
		Emulator.press(form, "Save");
		assertTrue(subjects(8).contains(subject));
		Emulator.press(form, "Send and Wait");   // 23100: RQ_SEM, then handleSendResult(true)
		// Sending runs in the background. This waits up to 600 × 50 ms = 30 s for the mail to
		// reach Sent.
		for (int i = 0; i < 600 && !subjects(7).contains(subject); i++)
			Thread.sleep(50);
		assertTrue("in Sent", subjects(7).contains(subject));
		assertFalse("draft removed", subjects(8).contains(subject));
		pushUntil(2, subject);   // sent to the account's own address: push brings it to the inbox
	}

	@Test
	public void emptyToKeepsTheCheckAndSendsNothing() throws Exception
	{
		String subject = "NoTo " + System.nanoTime();
		Form form = compose(subject, "", "sam@capitalhomes.example", "No recipient.");
		Emulator.press(form, "Send and Wait");
		Alert alert = (Alert) Emulator.waitFor(display, Alert.class);
		assertEquals("please input the correct email address!", alert.getString());
		Emulator.press(form, "Send to Queue");
		// Gives the queue time to act before the absence is checked.
		Thread.sleep(1000);
		assertFalse("not sent", subjects(7).contains(subject));
		assertFalse("not even stored as a draft", subjects(8).contains(subject));
	}

	@Test
	public void selectingAnAccountSavesItToTheConfig() throws Exception
	{
		Form form = chooseAccount(1);
		ChoiceGroup accounts = (ChoiceGroup) form.get(0);
		assertEquals(2, accounts.size());
		assertEquals("Work mail", accounts.getString(1));
		assertEquals("work", ScrollmizPlayerMidlet.e_userId);
		assertEquals("sam@capitalhomes.example", ScrollmizPlayerMidlet.emailAddress);
		// SM_CFG is written by Select, so a new start must find the work account without choosing
		// again.
		start();   // a new start reads the account back from SM_CFG
		assertEquals("work", ScrollmizPlayerMidlet.e_userId);
		assertEquals("sam@capitalhomes.example", ScrollmizPlayerMidlet.emailAddress);
		// Back on the demo account; SM_CFG keeps the choice until the class ends.
		chooseAccount(0);
		assertEquals("demo", ScrollmizPlayerMidlet.e_userId);
	}

	@Test
	public void noOnTheDeleteQuestionKeepsTheAccount() throws Exception
	{
		Form form = deleteWorkMail("No");
		assertSame(form, display.getCurrent());
		assertEquals("Work mail", ((ChoiceGroup) form.get(0)).getString(1));
	}

	@Test
	public void aDeletedAccountStaysDeleted() throws Exception
	{
		Form form = deleteWorkMail("Yes");
		start();
		hub.showScreen(ACCOUNTS);
		ChoiceGroup accounts = (ChoiceGroup) waitForOther(form).get(0);
		assertEquals(1, accounts.size());
		assertEquals("Demo mail", accounts.getString(0));
		ScrollmizPlayerMidlet.dataStore.setValue("USER", "MAIN", "EMAIL_YML", "");   // the downloaded list again for the other tests
		chooseAccount(0);
	}

	// ---- driving the hub ----

	/** Email Accounts (downloading the account list first if SM_C_EMAIL has none): picks account i, Select. */
	static Form chooseAccount(int i) throws Exception
	{
		// The account list is downloaded only when SM_C_EMAIL has no record for this client.
		if (RecordStoreUtil.loadRecord("SM_C_EMAIL", ScrollmizPlayerMidlet.clientId) == null)
		{
			final DownloadSettingsForm download = ScrollmizPlayerMidlet.downloadForm;
			// Only the first of the two download choices.
			download.selectedFlags = new boolean[] {true, false};
			// downloadSettings blocks on a MessageBox, so it runs on its own thread while this
			// thread answers Ok. The join waits at most 10 s.
			Thread t = new Thread() { public void run() { download.downloadSettings(); } };
			t.start();
			Emulator.press(Emulator.waitFor(display, MessageBox.class), "Ok");
			t.join(10000);
			Emulator.settle(display);   // the download ends with showScreen(200) on a thread of its own
		}
		hub.showScreen(ACCOUNTS);
		Form form = (Form) waitForTitle("Email Accounts");
		((ChoiceGroup) form.get(0)).setSelectedIndex(i, true);
		Emulator.press(form, "Select");
		Emulator.settle(display);   // Select queues the form again (hideWaitScreen), then the menu
		return form;
	}

	/** Email Accounts: Work mail (index 1), Delete, answered with `answer`; returns the accounts form. */
	static Form deleteWorkMail(String answer) throws Exception
	{
		hub.showScreen(ACCOUNTS);
		Form form = (Form) waitForTitle("Email Accounts");
		((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
		Emulator.press(form, "Delete");
		// `answer` is the button label, "Yes" or "No".
		Emulator.press(Emulator.waitFor(display, MessageBox.class), answer);
		Emulator.settle(display);
		return form;
	}

	/** Compose Email (23000) with the given fields; returns the compose form. */
	static Form compose(String subject, String to, String cc, String content) throws Exception
	{
		hub.showScreen(23000);
		Form form = (Form) waitForTitle("Edit Email");
		((TextField) form.get(1)).setString(subject);
		((TextField) form.get(2)).setString(to);
		((TextField) form.get(4)).setString(cc);
		Emulator.press(form, "Content");
		TextBox box = (TextBox) Emulator.waitFor(display, TextBox.class);
		box.setString(content);
		// Header leaves the content box and returns to the form, which Save and Send act on.
		Emulator.press(box, "Header");
		return form;
	}

	/**
	 * Starts push mail (polls 1 s apart, so that it stops soon), waits until folder `type` lists
	 * `subject`, stops push and waits for its threads to end.
	 */
	static void pushUntil(int type, String subject) throws Exception
	{
		// no inbox limit (selection 5), so the mail a long-running stand-in has kept does not push the seed mail out
		ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "EMAIL_MAX_NUMBER", "5");
		// A one-second poll and server wait mean PUSH_STOP takes effect within about a second.
		ScrollmizPlayerMidlet.pollDelaySeconds = 1;
		ScrollmizPlayerMidlet.serverWaitSeconds = 1;
		hub.showScreen(PUSH_START);
		try
		{
			// Up to 60 × 500 ms = 30 s for the subject to appear.
			for (int i = 0; i < 60; i++)
			{
				Thread.sleep(500);
				if (subjects(type).contains(subject))
					break;
			}
		}
		finally
		{
			// Stopped in finally, so push is never left running into the next test. Its threads
			// are joined for up to 10 s each, so none writes the stores later.
			hub.showScreen(PUSH_STOP);
			Thread.sleep(200);
			Thread[] threads = Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
			for (int i = 0; i < threads.length; i++)
				if (threads[i] instanceof PushMailSyncer || threads[i] instanceof PushTerminationThread)
					threads[i].join(10000);
		}
		// The message lists the folder's subjects, to show what push brought instead.
		assertTrue("push brought " + subject + "; folder has " + subjects(type), subjects(type).contains(subject));
	}

	/** Opens a folder through the hub; returns its screen once shown. */
	static EmailListCanvas openFolder(int folder) throws Exception
	{
		// Settling first keeps a screen change that is still queued from covering the folder.
		Emulator.settle(display);
		return (EmailListCanvas) Emulator.showScreen(folder, EmailListCanvas.class);
	}

	/** Opens the inbox, pushing the seed mail in first if it is not there, and opens `subject` (24000); returns its text. */
	static String openInboxMail(String subject, String part) throws Exception
	{
		// Pushes only when the mail is missing; saveRecord(null) makes the poll ask from time 0
		// again.
		if (row(2, subject) == null)
		{
			hub.saveRecord(null);
			pushUntil(2, subject);
		}
		hub.showScreen(INBOX);
		EmailListCanvas inbox = (EmailListCanvas) Emulator.waitFor(display, EmailListCanvas.class);
		select(inbox, subject);
		// Recorded before FIRE, so playerText waits for the player this mail opens.
		Object before = ScrollmizPlayerMidlet.playerScreen;
		inbox.keyReleased(inbox.getKeyCode(Canvas.FIRE));
		return playerText(before, part);
	}

	static void select(EmailListCanvas folder, String subject)
	{
		// Rows are numbered from 1. When no row has the subject, getSelectedMessage throws past
		// the last row and ends the search.
		for (int i = 1; ; i++)
		{
			folder.selectedIndex = i;
			if (subject.equals(folder.getSelectedMessage().tag))
				return;
		}
	}

	/** The rows of a folder (2 inbox, 7 sent, 8 drafts), as the folder screen loads them. */
	static ArrayList rows(int type)
	{
		// A canvas of its own reads the stores directly, whatever screen is showing.
		EmailListCanvas folder = new EmailListCanvas();
		folder.reloadMailbox(hub, ScrollmizPlayerMidlet.configScreen, "", "", true, type);
		ArrayList rows = new ArrayList();
		try
		{
			// Stops at the first index getSelectedMessage rejects. Rows that failed to load are
			// kept as null.
			for (int i = 1; ; i++)
			{
				folder.selectedIndex = i;
				rows.add(folder.getSelectedMessage());
			}
		}
		catch (RuntimeException end) { }
		return rows;
	}

	static ArrayList subjects(int type)
	{
		ArrayList subjects = new ArrayList();
		ArrayList rows = rows(type);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i) != null)
				subjects.add(((RecordData) rows.get(i)).tag);
		return subjects;
	}

	static RecordData row(int type, String subject)
	{
		ArrayList rows = rows(type);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i) != null && subject.equals(((RecordData) rows.get(i)).tag))
				return (RecordData) rows.get(i);
		return null;
	}

	static int count(ArrayList list, Object value)
	{
		int n = 0;
		for (int i = 0; i < list.size(); i++)
			if (value.equals(list.get(i)))
				n++;
		return n;
	}

	/** Waits for a text player other than `before` to hold text containing `part`; returns that text. */
	static String playerText(Object before, String part) throws Exception
	{
		String text = null;
		// Up to 600 × 50 ms = 30 s. The player must be new, shown and holding `part`; the last
		// text read goes into the failure.
		for (int i = 0; i < 600; i++)
		{
			if (ScrollmizPlayerMidlet.playerScreen != before && display.getCurrent() == ScrollmizPlayerMidlet.playerScreen)
			{
				text = ScrollmizPlayerMidlet.playerStore.read();
				if (text != null && text.indexOf(part) >= 0)
					return text;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the player does not show \"" + part + "\"; it shows " + text);
	}

	static Displayable waitForTitle(String title) throws Exception
	{
		for (int i = 0; i < 600; i++)
		{
			Displayable d = display.getCurrent();
			if (d != null && title.equals(d.getTitle()))
				return d;
			Thread.sleep(50);
		}
		throw new AssertionError("no \"" + title + "\" shown; showing " + display.getCurrent());
	}

	static Form waitForOther(Form old) throws Exception
	{
		for (int i = 0; i < 600; i++)
		{
			Displayable d = display.getCurrent();
			// Any Form other than `old` counts, whatever its title.
			if (d instanceof Form && d != old)
				return (Form) d;
			Thread.sleep(50);
		}
		throw new AssertionError("no new form shown; showing " + display.getCurrent());
	}

	static Displayable waitForCommand(Displayable d, String label) throws Exception
	{
		// Returns `d` even if the command never came; the press that follows then fails on it.
		for (int i = 0; i < 600 && Emulator.command(d, label) == null; i++)
			Thread.sleep(50);
		return d;
	}

}
