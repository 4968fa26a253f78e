package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** New Search, the results, the listing detail and its photo gallery against the stand-in portal. */
public class SearchTest
{
	/**
	 * Set again before each test from the MIDlet, so every helper waits on the display of the
	 * current start.
	 */
	static Display display;

	@BeforeClass
	public static void emulator() throws Exception
	{
		Emulator.start();
	}

	/** The Property Search MIDlet on the stand-in with fresh client settings downloaded (page size 5, all criteria ANY). */
	@Before
	public void downloaded() throws Exception
	{
		MainMenuTest.startPropertySearch();
		display = ScrollmizPlayerMidlet.display;
		Emulator.usePortal();
		// Cleared so the next New Search builds its form from the freshly downloaded config and
		// not from a form left by an earlier test.
		ScrollmizPlayerMidlet.searchForm = null;
		assertEquals("Client setting downloaded successfully from the Portal", PortalTest.download(true, true));
		Emulator.settle(display);   // the download ends with showScreen(200) on a thread of its own
	}

	/** New Search (24230) with the suburb and postcode filled in as the suburb picker does. */
	static ListingSearchForm newSearch(String suburb, String postcode) throws Exception
	{
		// newSearch reads searchForm only after a Form is current, so by then showScreen must have
		// set it.
		ScrollmizPlayerMidlet.instance.showScreen(24230);
		Emulator.waitFor(display, Form.class);
		ListingSearchForm form = ScrollmizPlayerMidlet.searchForm;
		// The values go straight into the form without the picker, the way the picker's OK leaves
		// them.
		form.storeValue(suburb, postcode);
		return form;
	}

	/** The form's suburb picker: a state, then one of its suburbs, then OK, each choice reported as a device does. */
	static void pickSuburb(ListingSearchForm search, String state, String suburb) throws Exception
	{
		Form picker = picker(search);
		choose(picker, "State: ", state);
		choose(picker, "Suburbs: ", suburb);
		Emulator.press(picker, "OK");
		Emulator.waitFor(display, Form.class);
	}

	/**
	 * Polls up to 600 times at 50 ms, about 30 s, for a Form titled Suburbs Listing. Returns null
	 * if that form never appears.
	 */
	static Form picker(ListingSearchForm search) throws Exception
	{
		Emulator.press(search.form, "Select Suburb");
		Form picker = null;
		// The title test matters because the search form is also a Form and stays current until
		// the picker replaces it.
		for (int i = 0; i < 600 && (picker == null || !"Suburbs Listing".equals(picker.getTitle())); i++)
		{
			Thread.sleep(50);
			picker = display.getCurrent() instanceof Form ? (Form) display.getCurrent() : null;
		}
		return picker;
	}

	static void choose(Form form, String label, String value) throws Exception
	{
		// Every entry whose text equals value is selected. With no match the selection is
		// unchanged, but the change is still reported.
		ChoiceGroup group = (ChoiceGroup) ConfigTest.item(form, label);
		for (int i = 0; i < group.size(); i++)
			if (group.getString(i).equals(value))
				group.setSelectedIndex(i, true);
		changed(form, group);
	}

	static void changed(Form form, Item item) throws Exception
	{
		// MIDP calls no ItemStateListener for changes the application makes itself, so the
		// device's callback is invoked by reflection. getDeclaredMethod finds it only if Form
		// itself declares it.
		Method changed = Form.class.getDeclaredMethod("fireItemStateListener", Item.class);
		changed.setAccessible(true);
		changed.invoke(form, item);
	}

	static ListingsScreen search(ListingSearchForm form) throws Exception
	{
		Emulator.press(form.form, "Search");
		return (ListingsScreen) Emulator.waitFor(display, ListingsScreen.class);
	}

	static String id(ListingsScreen list, int row)
	{
		// Each row of items is a Hashtable whose "id" key holds the listing id, e.g. L1002.
		return (String) ((Hashtable) list.items.elementAt(row)).get("id");
	}

	static String link(ListingsScreen list)
	{
		// The last row of itemList is the paging link, and its first element is the label text.
		ItemContainer last = (ItemContainer) list.itemList.elementAt(list.itemList.size() - 1);
		return ((FontLabel) last.elementAt(0)).text;
	}

	static ScrollView openFirstListing() throws Exception
	{
		// With ANY for both criteria the first result is L1001, which every detail test here
		// relies on.
		search(newSearch("ANY", "ANY")).onItemSelected(0);
		assertEquals("L1001", ListCanvas.currentTitle);
		return (ScrollView) Emulator.waitFor(display, ScrollView.class);
	}

	static String web(String key)
	{
		// Reads key from object D of group 1 of the saved SM_C_WEB record, where Save and Menu
		// stores the criteria.
		return new ConfigReader(RecordStoreUtil.loadRecord("SM_C_WEB", ScrollmizPlayerMidlet.clientId)).getValue("1", "D", key);
	}

	@Test
	public void searchFormSavesTheCriteria() throws Exception
	{
		ListingSearchForm form = newSearch("Braddon", "2612");
		// Index 0 and 1 are the suburb and postcode items, index 3 the minimum price.
		assertEquals(11, form.items.size());
		((ChoiceGroup) form.items.elementAt(3)).setSelectedIndex(1, true);   // Min price 300000
		Emulator.press(form.form, "Save and Menu");
		Emulator.waitFor(display, MainMenuScreen.class);
		assertEquals("Braddon", web("1"));
		assertEquals("2612", web("2"));
		assertEquals("300000", web("3"));

		// A new form reads the saved criteria back, so the price choice must still be index 1.
		form = newSearch("Braddon", "2612");
		assertEquals(1, ((ChoiceGroup) form.items.elementAt(3)).getSelectedIndex());
	}

	/** A query config with an image section (no selected items, its picture missing) and a lowercase multiple choice builds and saves. */
	@Test
	public void anImageSectionAndALowercaseMultipleChoiceBuildAndSave() throws Exception
	{
		String query = new ConfigReader(RecordStoreUtil.loadRecord("SM_C_QUERY", ScrollmizPlayerMidlet.clientId)).serialize();
		// Edits the downloaded query record: ST lowered to m, C raised from 11 to 12, and a
		// twelfth group of type IMG added before the closing tag.
		query = query.replace("<f n=\"ST\">M</f>", "<f n=\"ST\">m</f>").replace("<f n=\"C\">11</f>", "<f n=\"C\">12</f>")
				.replace("</collection>", "<group n=\"12\"><object n=\"H\"><f n=\"N\">Floor plan</f><f n=\"S\">IMG</f><f n=\"C\">2</f></object>"
						+ "<object n=\"D\"><f n=\"1\">Floor plan</f><f n=\"2\">/images/allhomes/floor_plan.png</f></object></group></collection>");
		assertTrue(RecordStoreUtil.saveRecord("SM_C_QUERY", ScrollmizPlayerMidlet.clientId, query));
		// Forces the form to be rebuilt from the edited record.
		ScrollmizPlayerMidlet.searchForm = null;
		ListingSearchForm form = newSearch("ANY", "ANY");
		assertTrue(ConfigTest.item(form.form, "Floor plan") instanceof ImageItem);
		ChoiceGroup types = (ChoiceGroup) ConfigTest.item(form.form, "Property type");
		types.setSelectedFlags(new boolean[] {true, false, true, false});   // House and Townhouse
		Emulator.press(form.form, "Save and Menu");
		Emulator.waitFor(display, MainMenuScreen.class);
		// Each type flag is saved as Y or N under its own key, 10 to 13, in choice order.
		assertEquals("Y N Y N", web("10") + " " + web("11") + " " + web("12") + " " + web("13"));
	}

	/** A postcode that moves the picker to another state, then the first state chosen again: that state's suburbs. */
	@Test
	public void theFirstStateChosenAgainAfterAPostcodeListsItsSuburbs() throws Exception
	{
		ScrollmizPlayerMidlet.instance.showScreen(24230);
		Emulator.waitFor(display, Form.class);
		Form picker = picker(ScrollmizPlayerMidlet.searchForm);
		TextField postcode = (TextField) ConfigTest.item(picker, "Postcode (Optional)");
		postcode.setString("2204");   // Marrickville NSW
		// Reporting the postcode moves the picker to NSW.
		changed(picker, postcode);
		assertEquals("Marrickville", ((ChoiceGroup) ConfigTest.item(picker, "Suburbs: ")).getString(0));
		// ACT must bring back its own suburbs after the postcode listed NSW ones.
		choose(picker, "State: ", "ACT");
		assertEquals("Acton", ((ChoiceGroup) ConfigTest.item(picker, "Suburbs: ")).getString(0));
	}

	@Test
	public void searchListsTheMatchingListingsWithThumbnails() throws Exception
	{
		ScrollmizPlayerMidlet.instance.showScreen(24230);
		Emulator.waitFor(display, Form.class);
		pickSuburb(ScrollmizPlayerMidlet.searchForm, "ACT", "Braddon");
		ListingsScreen list = search(ScrollmizPlayerMidlet.searchForm);
		assertEquals("the picker's postcode went into the web config", "2612", web("2"));
		assertEquals(1, list.items.size());
		assertEquals("L1002", id(list, 0));
		ItemContainer row = (ItemContainer) list.itemList.elementAt(0);
		assertEquals("4/27 Lonsdale Street, Braddon ACT 2612", ((FontLabel) row.elementAt(1)).text);
		LoaderSprite thumbnail = (LoaderSprite) row.elementAt(0);
		// The thumbnail loads on its own thread, so the test waits up to 15 s for it.
		for (int i = 0; i < 300 && thumbnail.cachedImage == null; i++)
			Thread.sleep(50);
		assertNotNull(thumbnail.cachedImage);
	}

	/** The suburbs text as a portal may send it: a blank line between the states, with Unix or Windows line ends. */
	@Test
	public void thePickerReadsTheStatesAfterABlankLine() throws Exception
	{
		ListingSearchForm form = newSearch("ANY", "ANY");
		String[] ends = {"\n", "\r\n"};
		for (int i = 0; i < ends.length; i++)
		{
			String n = ends[i];
			// Two states with a blank line between them. Each suburb line is name, tab, postcode.
			RecordStoreUtil.saveRecord("SM_C_SUB", ScrollmizPlayerMidlet.clientId,
					"====ACT" + n + "Acton\t2601" + n + n + "====NSW" + n + "Glebe\t2037" + n + "Newtown\t2042" + n);
			// The same form serves both line endings, so the second round overwrites the first
			// pick.
			pickSuburb(form, "NSW", "Newtown");
			assertEquals("Newtown", ((StringItem) form.items.elementAt(0)).getText());
			assertEquals("2042", ((StringItem) form.items.elementAt(1)).getText());
		}
	}

	/**
	 * A postcode of NSW typed while ACT is chosen lists Glebe; ACT chosen again in MicroEmulator's popup, which reports
	 * the change as it opens, before the choice, so the list stays on Glebe; Glebe then keeps its postcode, not an ACT one.
	 */
	@Test
	public void aSuburbNotInTheChosenStateKeepsItsPostcode() throws Exception
	{
		ListingSearchForm form = newSearch("ANY", "ANY");
		Form picker = picker(form);
		TextField postcode = (TextField) ConfigTest.item(picker, "Postcode (Optional)");
		postcode.setString("2037");
		changed(picker, postcode);
		ChoiceGroup state = (ChoiceGroup) ConfigTest.item(picker, "State: ");
		changed(picker, state);   // the popup opens on NSW
		assertEquals("ACT", state.getString(0));
		state.setSelectedIndex(0, true);   // ACT, reported only when the popup opens again
		choose(picker, "Suburbs: ", "Glebe");
		// With ACT selected but not yet reported, choosing Glebe must leave the typed 2037.
		assertEquals("2037", postcode.getString());
		Emulator.press(picker, "OK");
		Emulator.waitFor(display, Form.class);
		assertEquals("Glebe", ((StringItem) form.items.elementAt(0)).getText());
		assertEquals("2037", ((StringItem) form.items.elementAt(1)).getText());
	}

	@Test
	public void showNextAddsTheNextPageOfResults() throws Exception
	{
		ListingsScreen list = search(newSearch("ANY", "ANY"));   // five rows a page
		// 8 matches at 5 a page gives 5 listing rows plus the link, so itemCount is 6 and the link
		// offers the remaining 3.
		assertEquals(8, list.items.size());
		assertEquals(6, list.itemCount);
		assertEquals("Show Next 3 Search Results", link(list));
		list.onItemSelected(list.itemCount - 1);
		// Selecting the link appends the second page, so entry 7 is a listing from it.
		assertEquals(9, list.itemList.size());
		assertEquals("3/41 Victoria Road, Marrickville NSW 2204", ((FontLabel) ((ItemContainer) list.itemList.elementAt(7)).elementAt(1)).text);
	}

	@Test
	public void lastSearchWorksRightAfterTheFirstDownload() throws Exception
	{
		ConfigTest.deleteStore("SM_C_QUERY");   // as before the first download
		MainMenuScreen menu = (MainMenuScreen) display.getCurrent();
		menu.keyReleased('1');   // Last Search: nothing to search with yet
		Emulator.settle(display);
		// With no query config the key must leave the menu showing.
		assertTrue(display.getCurrent() == menu);
		assertEquals("Client setting downloaded successfully from the Portal", PortalTest.download(true, false));
		Emulator.settle(display);
		menu.keyReleased('1');
		assertEquals(8, ((ListingsScreen) Emulator.waitFor(display, ListingsScreen.class)).items.size());
	}

	@Test
	public void aSearchThatMatchesNothingSaysSoAndReturnsToTheForm() throws Exception
	{
		final ListingSearchForm form = newSearch("Nowhere", "9999");
		String shown = PortalTest.message(new Runnable() {
			public void run() {
				try {
					// Wrapped because Runnable.run cannot throw checked exceptions.
					Emulator.press(form.form, "Search");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals("No listing found for this search", shown);
		Form again = (Form) Emulator.waitFor(display, Form.class);
		assertEquals("Nowhere", ((StringItem) ScrollmizPlayerMidlet.searchForm.items.elementAt(0)).getText());
		// The same form object comes back with its criteria, not a rebuilt one.
		assertTrue(again == ScrollmizPlayerMidlet.searchForm.form);
	}

	@Test
	public void aRowOpensTheListingDetailBackReturnsToTheResultsAndHomeToTheGrid() throws Exception
	{
		ScrollView detail = openFirstListing();
		final ArrayList drawn = new ArrayList();
		// Records every string drawn so the painted text can be searched. The other calls do
		// nothing.
		detail.paint(new Graphics() {
			public void drawString(String s, int x, int y, int anchor) { drawn.add(s); }
			public void drawSubstring(String s, int o, int n, int x, int y, int anchor) { drawn.add(s.substring(o, o + n)); }
			public void drawChars(char[] c, int o, int n, int x, int y, int anchor) { drawn.add(new String(c, o, n)); }
			public void drawImage(Image image, int x, int y, int anchor) { }
			public void setColor(int r, int g, int b) { }
			public void setColor(int rgb) { }
			public void fillRect(int x, int y, int w, int h) { }
			public void setFont(Font font) { }
			public Font getFont() { return Font.getDefaultFont(); }
		});
		assertTrue(drawn.toString(), drawn.toString().indexOf("12 Liversidge Street") >= 0);
		Emulator.press(detail, "Back");
		((ListingsScreen) Emulator.waitFor(display, ListingsScreen.class)).onItemSelected(0);
		Emulator.press(Emulator.waitFor(display, ScrollView.class), "Home");
		Emulator.waitFor(display, MainMenuScreen.class);
	}

	/** Each part keeps its position as its id, and each break of the page, the last too, is laid out. */
	static void assertLaidOut()
	{
		// Counts each BreakItem in the cache and subtracts each BreakLayoutItem pending. Zero
		// means every break, the last included, was laid out.
		int breaks = 0;
		for (int i = 0; i < ScreenLayout.cacheList.size(); i++)
		{
			BaseItem part = (BaseItem) ScreenLayout.cacheList.elementAt(i);
			assertEquals(i, part.id);
			if (part instanceof BreakItem)
				breaks++;
		}
		for (int i = 0; i < ScreenLayout.pendingList.size(); i++)
			if (ScreenLayout.pendingList.elementAt(i) instanceof BreakLayoutItem)
				breaks--;
		assertEquals(0, breaks);
	}

	@Test
	public void theListingDetailLaysOutEveryPartOfItsPage() throws Exception
	{
		openFirstListing();   // photo, address, price, three icons with their counts, description, agent link
		assertLaidOut();

		// a page that the portal starts with an icon
		Vector page = new Vector();
		// The page opens with an icon tag, so the first pending part must be an image sprite.
		page.addElement("<icon>href=\"MOBILE_BEDROOM_ICON\" 3 <icon>href=\"MOBILE_GARAGE_ICON\" 1");
		page.addElement("Close to the shops.");
		ScrollmizPlayerMidlet.scrollController.register(page, "L9999", new ContentLoader());
		ScrollmizPlayerMidlet.scrollController.selectTokens("L9999");
		assertTrue(ScreenLayout.pendingList.firstElement() instanceof ImageSprite);
		assertLaidOut();
	}

	/** A second speed key while the detail scrolls: the first scroll loop has ended when the key returns. */
	@Test
	public void aSecondSpeedKeyLeavesOneScrollLoop() throws Exception
	{
		ScrollView detail = openFirstListing();
		detail.keyReleased('1');   // fast: the scroll starts
		Thread first = ScrollmizPlayerMidlet.scrollController.worker;
		// the key comes just as the loop starts its 100 ms wait between steps
		while (first.getState() == Thread.State.TIMED_WAITING)
			Thread.yield();
		// After any current wait ends, spin until the loop enters its next one or the thread ends.
		while (first.isAlive() && first.getState() != Thread.State.TIMED_WAITING)
			Thread.yield();
		detail.keyReleased('1');
		// The second key must have ended the first worker by the time it returns, not left it
		// running beside a new one.
		assertFalse(first.isAlive());
		// Stops the scroll the second key started so it does not outlive the test.
		ScrollmizPlayerMidlet.scrollController.stopRefresh();
	}

	@Test
	public void theGalleryCachesEachPhotoUnderItsOwnIndex() throws Exception
	{
		// Deleted so that only this gallery's fetches fill the cache.
		ConfigTest.deleteStore("SM_C_IMAGE");
		ScrollView detail = openFirstListing();
		Emulator.press(detail, "Show Images");
		PhotoGalleryCanvas gallery = (PhotoGalleryCanvas) Emulator.waitFor(display, PhotoGalleryCanvas.class);
		Vector urls = ScrollmizPlayerMidlet.scrollController.getImageUrls("L1001");
		assertEquals(3, urls.size());
		// Two Next presses ask for photos 1 and 2 after photo 0.
		Emulator.press(gallery, "Next");
		Emulator.press(gallery, "Next");
		// the three fetches run on the gallery's loader thread, in the order they were asked for
		for (int n = 0; n < 3; n++)
			for (int i = 0; i < 600 && ImageStore.loadImage("IMAGE", "" + n, 10, 10) == null; i++)
				Thread.sleep(50);
		// Each cached photo must match a fresh fetch at the cached size, pixel for pixel.
		for (int i = 0; i < urls.size(); i++)
		{
			Image cached = ImageStore.loadImage("IMAGE", "" + i, 10, 10);
			int w = cached.getWidth(), h = cached.getHeight();
			byte[] bytes = new ImageDownloader((String) urls.elementAt(i), w, h, "20").fetchBytes();
			assertTrue("photo " + i, Arrays.equals(pixels(cached), pixels(Image.createImage(bytes, 0, bytes.length))));
		}
		// Photos 0 and 1 differ, so the three were not all cached under one index.
		assertFalse(Arrays.equals(pixels(ImageStore.loadImage("IMAGE", "0", 10, 10)), pixels(ImageStore.loadImage("IMAGE", "1", 10, 10))));
		Emulator.press(gallery, "Back");
		Emulator.waitFor(display, ScrollView.class);
	}

	static int[] pixels(Image image)
	{
		// With scanlength equal to the width, the rows are packed back to back.
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}
}
