package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormevan.scrollmiz.ui.ScrollmizCleanMidlet;
import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.ArrayList;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** SM_CFG save and reload through ConfigScreen, Check Product Versions, the Clean MIDlet. */
public class ConfigTest
{
	@BeforeClass
	public static void emulator() throws Exception
	{
		Emulator.start();
	}

	/** Each test starts from the first-run defaults and leaves them for the other tests. */
	@Before
	@After
	public void firstRunConfig() throws Exception
	{
		// Deleting the store alone leaves the old values in memory. reload resets them too.
		deleteStore("SM_CFG");
		// the built-in defaults, not the text an earlier start loaded
		ConfigSettings.reload();
	}

	static void deleteStore(String name) throws Exception
	{
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreNotFoundException e) {
		}
	}

	/** The records of a store as text (an absent store has none). */
	static ArrayList records(String name) throws Exception
	{
		ArrayList texts = new ArrayList();
		RecordStore store;
		try {
			store = RecordStore.openRecordStore(name, false);
		} catch (RecordStoreNotFoundException e) {
			return texts;
		}
		// Record ids start at 1. Deleted ids throw and are skipped, so gaps don't end the loop.
		for (int id = 1; id < store.getNextRecordID(); id++)
			try {
				// ISO-8859-1 maps each byte to one char, so any record bytes can be read back.
				texts.add(new String(store.getRecord(id), "ISO-8859-1"));
			} catch (javax.microedition.rms.InvalidRecordIDException e) {
			}
		store.closeRecordStore();
		return texts;
	}

	/**
	 * Throws when no item has the label, so a renamed field fails the test here.
	 */
	static Item item(Form form, String label)
	{
		for (int i = 0; i < form.size(); i++)
			if (label.equals(form.get(i).getLabel()))
				return form.get(i);
		throw new AssertionError("no item " + label);
	}

	/** The hub shows form id (3060 ...), as the menus do. */
	static Form openForm(int id) throws Exception
	{
		return (Form) Emulator.showScreen(id, Form.class);
	}

	private static String saveDocName(String value) throws Exception
	{
		Form form = openForm(3060);
		((TextField) item(form, "Doc Name")).setString(value);
		Emulator.press(form, "Save");
		// the "Settings saved" alert of 24250 comes from a thread of its own: let it pass, so that it
		// can't cover the menu of the restart, where a new MIDlet reads SM_CFG
		Emulator.settle(ScrollmizPlayerMidlet.display);
		// The form is read after the restart, so the value returned is the one loaded from SM_CFG.
		MainMenuTest.startPropertySearch();
		return ((TextField) item(openForm(3060), "Doc Name")).getString();
	}

	@Test
	public void profileFieldWithMarkupSurvivesSaveAndRestart() throws Exception
	{
		MainMenuTest.startPropertySearch();
		// nanoTime makes the value new on each run. The ampersand, angle brackets and quote check
		// that markup survives the saved config.
		String marked = "T1 a&b<c>\"d " + System.nanoTime();
		assertEquals(marked, saveDocName(marked));
		assertEquals(marked, ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "DEFAULT_DOC_NAME"));
		// Saving keeps a single record rather than adding one per save.
		assertEquals(1, records("SM_CFG").size());
		// a second save over the reloaded value replaces all of it
		assertEquals("plain.rss", saveDocName("plain.rss"));
	}

	@Test
	public void checkProductVersionsShowsTheConfigInfo() throws Exception
	{
		MainMenuScreen menu = MainMenuTest.startPropertySearch();
		String release = "T1-REL-" + System.nanoTime();
		ScrollmizPlayerMidlet.dataStore.setValue("CONFIG", "INFO", "REL", release);
		ScrollmizPlayerMidlet.instance.showScreen(24210);
		// showInfo is set on another thread. 300 polls 50 ms apart allow 15 seconds.
		for (int i = 0; i < 300 && !menu.showInfo; i++)
			Thread.sleep(50);
		assertTrue(menu.showInfo);
		final ArrayList drawn = new ArrayList();
		// A Graphics that only records drawn strings, so the text can be checked without a screen.
		menu.paint(new Graphics() {
			public void drawString(String s, int x, int y, int anchor) { drawn.add(s); }
			public void drawImage(javax.microedition.lcdui.Image image, int x, int y, int anchor) { }
			public void setColor(int r, int g, int b) { }
			public void fillRect(int x, int y, int w, int h) { }
			public void setFont(javax.microedition.lcdui.Font font) { }
		});
		assertTrue(drawn.toString(), drawn.contains(ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "INFO", "APP")));
		assertTrue(drawn.toString(), drawn.contains("Release: " + release));
		assertTrue(drawn.toString(), drawn.contains("Version: " + ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "INFO", "VER")));
	}

	@Test
	public void cleanMidletEmptiesTheStoresTheProgramWrote() throws Exception
	{
		MainMenuTest.startPropertySearch();
		String uid = "T1U" + System.nanoTime();
		ScrollmizPlayerMidlet.dataStore.setValue("USER", "MAIN", "EMAIL_UID", uid);
		assertTrue(ScrollmizPlayerMidlet.configScreen.saveConfig());
		ScrollmizPlayerMidlet.instance.applyConfig(ScrollmizPlayerMidlet.configScreen);
		ScrollmizPlayerMidlet.errorLog.send("T1 log entry");
		MailMessage mail = new MailMessage();
		mail.clear();
		mail.setField("TEXT", "HEADER", "NAME", "T1 mail");
		mail.setField("TEXT", "BODY", "DATA", "T1 body");
		DocumentStore inbox = new DocumentStore("SME_IN_MSG");
		inbox.openStore();
		assertTrue(inbox.addDocument(mail) > 0);
		inbox.isOpen();
		// The inbox store's name starts with the account id, so the clean must find that id to
		// empty it.
		assertEquals(1, records(uid + "_SME_IN_MSG").size());
		assertTrue(records("SM_LOG").size() > 0);
		assertEquals(1, records("SM_CFG").size());

		// the Clean MIDlet finds the account prefix in SM_CFG itself
		ScrollmizPlayerMidlet.e_userId = "";
		new ScrollmizCleanMidlet().startApp();
		// A new MIDlet context is started after the Clean MIDlet has run, before the stores are
		// read again.
		Emulator.restart();
		assertEquals(0, records(uid + "_SME_IN_MSG").size());
		assertEquals(0, records("SM_LOG").size());
		assertEquals(0, records("SM_CFG").size());
	}
}
