package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The settings screens save to SM_CFG and show the values again after a restart. */
public class SettingsTest
{
	@BeforeClass
	public static void emulator() throws Exception
	{
		Emulator.start();
	}

	@Before
	@After
	public void firstRunConfig() throws Exception
	{
		// Runs before and after each test so no saved setting leaks into the next test or another
		// class.
		new ConfigTest().firstRunConfig();
	}

	/**
	 * Saves Operational Settings, checks the grid now and after a restart, then reopens the form
	 * so callers can read the saved values back.
	 */
	private static Form saveOperational(String phone, String password, String server) throws Exception
	{
		Form form = ConfigTest.openForm(24220);
		((TextField) ConfigTest.item(form, "* Phone")).setString(phone);
		((TextField) ConfigTest.item(form, "* Password (6 digits)")).setString(password);
		ChoiceGroup servers = (ChoiceGroup) ConfigTest.item(form, "Select Server");
		for (int i = 0; i < servers.size(); i++)
			if (servers.getString(i).equals(server))
				servers.setSelectedIndex(i, true);
		((ChoiceGroup) ConfigTest.item(form, "Menu background color")).setSelectedIndex(2, true);
		((ChoiceGroup) ConfigTest.item(form, "Number of columns (menu-icons)")).setSelectedIndex(2, true);
		Emulator.press(form, "Save");
		assertEquals(phone, ScrollmizPlayerMidlet.userName);   // applyConfig ran
		assertGridInStyle3With4Columns((MainMenuScreen) Emulator.waitFor(ScrollmizPlayerMidlet.display, MainMenuScreen.class));
		// startPropertySearch starts again, so style 3 and 4 columns must come from the saved
		// record.
		assertGridInStyle3With4Columns(MainMenuTest.startPropertySearch());
		return ConfigTest.openForm(24220);
	}

	/** Style 3's gradient starts at grey 90 in the top left corner, where style 5 fills dark grey; 4 columns by 2 rows give a page of 8. */
	private static void assertGridInStyle3With4Columns(MainMenuScreen grid)
	{
		// 0x5a is 90, so 0x5a5a5a is grey 90 in every channel.
		assertEquals(0x5a5a5a, pixel(grid, 0, 0));
		assertEquals(8, grid.pageSize);
	}

	private static int pixel(MainMenuScreen grid, int x, int y)
	{
		Image screen = Image.createImage(grid.getWidth(), grid.getHeight());
		grid.paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so pixels compare as 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void operationalSettingsSurviveRestartWithThePasswordEncrypted() throws Exception
	{
		MainMenuTest.startPropertySearch();
		assertEquals("D", ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "PATHS", "P_S_A"));
		Form form = saveOperational("0412000111", "123456", "L");
		assertEquals("0412000111", ((TextField) ConfigTest.item(form, "* Phone")).getString());
		assertEquals("123456", ((TextField) ConfigTest.item(form, "* Password (6 digits)")).getString());
		ChoiceGroup servers = (ChoiceGroup) ConfigTest.item(form, "Select Server");
		assertEquals("L", servers.getString(servers.getSelectedIndex()));
		assertEquals("L", ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "PATHS", "P_E_A"));
		String stored = ScrollmizPlayerMidlet.dataStore.getValue("USER", "MAIN", "PASSWORD");
		// Longer than the 6 digits typed, so it is not the typed password.
		assertTrue(stored.length() > 6);
		String record = (String) ConfigTest.records("SM_CFG").get(0);
		assertTrue(record.contains("0412000111"));
		assertTrue(record.contains(stored));
		// The record holds only the encrypted form, never the typed digits.
		assertFalse(record.contains("123456"));

		// An empty password is saved as empty, matching encrypt("") returning "".
		form = saveOperational("0412000111", "", "L");
		assertEquals("", ((TextField) ConfigTest.item(form, "* Password (6 digits)")).getString());
		assertEquals("", ScrollmizPlayerMidlet.dataStore.getValue("USER", "MAIN", "PASSWORD"));
	}

	/** A Save that adds a row, made after the grid scrolled, draws the second row below the first, and Down frames it there. */
	@Test
	public void aSaveThatAddsARowAfterTheGridScrolledDrawsBothRows() throws Exception
	{
		MainMenuTest.startPropertySearch();
		Form form = ConfigTest.openForm(24220);
		((ChoiceGroup) ConfigTest.item(form, "Number of rows (menu-icons)")).setSelectedIndex(0, true);
		Emulator.press(form, "Save");
		MainMenuScreen grid = (MainMenuScreen) Emulator.waitFor(ScrollmizPlayerMidlet.display, MainMenuScreen.class);
		Emulator.settle(ScrollmizPlayerMidlet.display);
		grid.keyReleased(grid.getKeyCode(Canvas.RIGHT));
		grid.keyReleased(grid.getKeyCode(Canvas.RIGHT));   // "3 Settings": the one-row grid scrolls
		grid.keyReleased(grid.getKeyCode(Canvas.FIRE));
		grid.keyReleased('1');
		form = (Form) Emulator.waitFor(ScrollmizPlayerMidlet.display, Form.class);
		((ChoiceGroup) ConfigTest.item(form, "Number of rows (menu-icons)")).setSelectedIndex(1, true);
		Emulator.press(form, "Save");
		Emulator.waitFor(ScrollmizPlayerMidlet.display, MainMenuScreen.class);
		// a 2 by 2 grid: the second row starts at y 140, 65 px below the first
		assertFalse("the second row's tiles are drawn", pixel(grid, 40, 150) == pixel(grid, 0, 0));
		grid.keyReleased(grid.getKeyCode(Canvas.DOWN));
		assertEquals("the frame is on the second row", 0xfdb747, pixel(grid, 8, 170));
	}

	/** Restarts the player MIDlet and opens Comms Settings as the hub does (9001). */
	private static Form openCommsSettings() throws Exception
	{
		// Cleared so startApp must set it again before the wait below reads it.
		ScrollmizPlayerMidlet.display = null;
		new ScrollmizPlayerMidlet().startApp();
		Emulator.waitFor(ScrollmizPlayerMidlet.display, List.class);
		CommSettingsScreen screen = new CommSettingsScreen();
		screen.show(ScrollmizPlayerMidlet.instance, ScrollmizPlayerMidlet.display, "Comms Settings");
		// show() builds the form but does not display it; the hub's 9001 then calls showMainForm, as here
		screen.showMainForm();
		return (Form) Emulator.waitFor(ScrollmizPlayerMidlet.display, Form.class);
	}

	@Test
	public void commsTimesSurviveRestartAndBluetoothStaysOff() throws Exception
	{
		Form form = openCommsSettings();
		// Differs from run to run, so a pass cannot come from an earlier run's saved record.
		String seconds = String.valueOf(300 + System.nanoTime() % 600);
		((TextField) ConfigTest.item(form, "My connection session time: ")).setString(seconds);
		((ChoiceGroup) ConfigTest.item(form, "Select Communication Type")).setSelectedIndex(0, true);
		Emulator.press(form, "Save");
		assertEquals(Integer.parseInt(seconds), ScrollmizPlayerMidlet.pushSessionSeconds);
		assertEquals("WAP", ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONNECTION", "DEFAULT_COMMS_TYPE"));
		Emulator.waitFor(ScrollmizPlayerMidlet.display, List.class);

		form = openCommsSettings();
		assertEquals(seconds, ((TextField) ConfigTest.item(form, "My connection session time: ")).getString());
		assertEquals(Integer.parseInt(seconds), ScrollmizPlayerMidlet.pushSessionSeconds);
	}

	@Test
	public void anEmptiedNumberFieldKeepsTheDefaultAndBothMidletsStart() throws Exception
	{
		Form form = openCommsSettings();
		((TextField) ConfigTest.item(form, "My connection session time: ")).setString("");
		Emulator.press(form, "Save");
		// An emptied field falls back to 120 seconds instead of failing to parse.
		assertEquals(120, ScrollmizPlayerMidlet.pushSessionSeconds);
		Emulator.waitFor(ScrollmizPlayerMidlet.display, List.class);

		MainMenuTest.startPropertySearch();
		openCommsSettings();
		// The empty text is what gets saved; the 120 default applies when it is read.
		assertEquals("", ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONNECTION", "C_CT"));
		assertEquals(120, ScrollmizPlayerMidlet.pushSessionSeconds);

		// the menu columns emptied in Profile Settings: Operational Settings opens on the default 2
		form = ConfigTest.openForm(3060);
		((TextField) ConfigTest.item(form, "Menu icons columns")).setString("");
		Emulator.press(form, "Save");
		Emulator.settle(ScrollmizPlayerMidlet.display);
		MainMenuTest.startPropertySearch();
		form = ConfigTest.openForm(24220);
		// Index 0 is the default of 2 columns.
		assertEquals(0, ((ChoiceGroup) ConfigTest.item(form, "Number of columns (menu-icons)")).getSelectedIndex());
	}

	@Test
	public void theTouchChoiceSurvivesRestart() throws Exception
	{
		MainMenuTest.startPropertySearch();
		assertEquals("the first run enables touch", "1", ScrollmizPlayerMidlet.touchMode);
		Form form = ConfigTest.openForm(24220);
		((ChoiceGroup) ConfigTest.item(form, "Enable Touch Screen")).setSelectedIndex(1, true);
		Emulator.press(form, "Save");
		Emulator.waitFor(ScrollmizPlayerMidlet.display, MainMenuScreen.class);
		Emulator.settle(ScrollmizPlayerMidlet.display);
		MainMenuTest.startPropertySearch();
		assertEquals("2", ScrollmizPlayerMidlet.touchMode);
		form = ConfigTest.openForm(24220);
		assertEquals(1, ((ChoiceGroup) ConfigTest.item(form, "Enable Touch Screen")).getSelectedIndex());
	}

	@Test
	public void securityRoundTripAndEmptyInput()
	{
		SMSecurity security = new SMSecurity();
		String hex = security.encrypt("123456");
		// The ciphertext is hex text of at least 32 digits.
		assertTrue(hex, hex.matches("[0-9a-fA-F]{32,}"));
		// A new instance decrypts it, so no state carries over between calls.
		assertEquals("123456", new SMSecurity().decrypt(hex));
		assertEquals("", security.encrypt(""));
		// null encrypts to empty, the same as "".
		assertEquals("", security.encrypt((String) null));
		assertEquals("", security.decrypt(""));
	}
}
