package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormevan.scrollmiz.ui.ScrollMizAHMidlet;
import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start of the Property Search MIDlet to its menu grid, and the menu's keys. */
public class MainMenuTest
{
	@BeforeClass
	public static void emulator() throws Exception
	{
		Emulator.start();
	}

	static MainMenuScreen startPropertySearch() throws Exception
	{
		// Cleared so the wait below reads the display this MIDlet sets.
		ScrollmizPlayerMidlet.display = null;
		ScrollMizAHMidlet midlet = new ScrollMizAHMidlet();
		midlet.startApp();
		return (MainMenuScreen) Emulator.waitFor(ScrollmizPlayerMidlet.display, MainMenuScreen.class);
	}

	static String label(MainMenuScreen menu, int index)
	{
		// Menu items are StringHolders whose value is the label drawn.
		return ((StringHolder) menu.items.elementAt(index)).value;
	}

	@Test
	public void startShowsTheMainGrid() throws Exception
	{
		MainMenuScreen menu = startPropertySearch();
		assertEquals(200, menu.menuId);
		assertEquals(4, menu.items.size());
		assertEquals("1 Last Search", label(menu, 0));
		assertEquals("4 User Guide", label(menu, 3));
	}

	@Test
	public void digitsOpenSubmenusAndZeroGoesBack() throws Exception
	{
		MainMenuScreen menu = startPropertySearch();
		// Digits are passed as characters. '3' opens 300, '4' opens 500 and '0' returns to 200.
		menu.keyReleased('3');
		assertEquals(300, menu.menuId);
		assertEquals("1 Change Operational Setting", label(menu, 0));
		menu.keyReleased('0');
		assertEquals(200, menu.menuId);
		menu.keyReleased('4');
		assertEquals(500, menu.menuId);
		assertEquals("3 Terms and Conditions", label(menu, 2));
		menu.keyReleased('0');
		// '*' moves the next digit to items 10 and on, which the grid does not have
		menu.keyReleased('*');
		menu.keyReleased('3');
		assertEquals(200, menu.menuId);
	}

	@Test
	public void homeLeavesTheGridWorking() throws Exception
	{
		MainMenuScreen menu = startPropertySearch();
		menu.keyReleased('4');
		// Home from a submenu must leave digit keys working on the grid.
		Emulator.press(menu, "Home");
		menu.keyReleased('3');
		assertEquals(300, menu.menuId);
		assertEquals("1 Change Operational Setting", label(menu, 0));
	}

	@Test
	public void zeroLeavesTheInfoView() throws Exception
	{
		MainMenuScreen menu = startPropertySearch();
		menu.keyReleased('3');
		menu.keyReleased('3');   // Check Product Versions (24210)
		// The info view appears in the background; this waits up to 100 × 50 ms = 5 s.
		for (int i = 0; i < 100 && !menu.showInfo; i++)
			Thread.sleep(50);
		assertTrue(menu.showInfo);
		menu.keyReleased('0');
		assertFalse("the grid is drawn again", menu.showInfo);
		assertEquals(200, menu.menuId);
	}

	@Test
	public void playerStartsWithItsList() throws Exception
	{
		ScrollmizPlayerMidlet.display = null;
		new ScrollmizPlayerMidlet().startApp();
		List list = (List) Emulator.waitFor(ScrollmizPlayerMidlet.display, List.class);
		assertEquals("Player", list.getString(0));
	}
}
