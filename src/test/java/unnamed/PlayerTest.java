package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The text player, the feeds (read, edit, reload) and the help pages, as the hub runs them. */
public class PlayerTest
{
	@BeforeClass
	public static void emulator() throws Exception
	{
		Emulator.start();
	}

	/** Starts the player MIDlet on the stand-in portal; returns its List. */
	static List startPlayer() throws Exception
	{
		// Cleared before startApp so this run does not reuse the display an earlier test left
		// behind.
		ScrollmizPlayerMidlet.display = null;
		new ScrollmizPlayerMidlet().startApp();
		Emulator.usePortal();
		// Every later helper reads ScrollmizPlayerMidlet.display, so it must be the one set up
		// here.
		return (List) Emulator.waitFor(ScrollmizPlayerMidlet.display, List.class);
	}

	/** Selects entry index of a List as the user would (SELECT through the List's own listener). */
	static void select(List list, int index) throws Exception
	{
		list.setSelectedIndex(index, true);
		Emulator.listener(list).commandAction(List.SELECT_COMMAND, list);
	}

	/**
	 * Polls done for at most 600 × 50 ms, about 30 s. A RuntimeException from done counts as "not
	 * yet", so the condition may read state that is still being built. On timeout, the message
	 * names the screen then showing.
	 */
	static void await(String what, Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 600; i++)
		{
			try { if (done.call().booleanValue()) return; } catch (RuntimeException e) { }
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what + "; showing " + ScrollmizPlayerMidlet.display.getCurrent());
	}

	/** Waits until the player shows text containing part (the player and its store are rebuilt per text). */
	static void awaitPlayer(final String part) throws Exception
	{
		// The screen check comes first, because the store alone may still hold the previous text
		// until the player screen is current.
		await("the player with \"" + part + "\"", new Callable<Boolean>() { public Boolean call() {
			return ScrollmizPlayerMidlet.display.getCurrent() == ScrollmizPlayerMidlet.playerScreen
					&& ScrollmizPlayerMidlet.playerStore.read().indexOf(part) >= 0; } });
	}

	/**
	 * Sends cmd through submitCommand with a one-entry table under "cmd". The tests also call
	 * dispatchCommand directly, so both paths get exercised.
	 */
	static void command(int cmd)
	{
		KeyValueTable values = new KeyValueTable();
		values.store("cmd", new Integer(cmd));
		ScrollmizPlayerMidlet.instance.submitCommand(0, values);
	}

	@Test
	public void feedOpensInThePlayerAndItsItemKeysFollowTheItems() throws Exception
	{
		List menu = startPlayer();
		ScrollmizPlayerMidlet.feedStore = null;   // read from SM_FEEDS_CFG or the defaults, as at start
		select(menu, 1);   // Feeds
		await("the feed list", new Callable<Boolean>() { public Boolean call() { return "Feeds".equals(ScrollmizPlayerMidlet.display.getCurrent().getTitle()); } });
		List list = (List) ScrollmizPlayerMidlet.display.getCurrent();
		select(list, 0);   // feed 1: L_URL feeds/rss_bbc_news.xml on the stand-in
		awaitPlayer("Canberra rents steady this quarter");
		String text = ScrollmizPlayerMidlet.playerStore.read();
		assertTrue(text, text.indexOf("Rents for houses in Canberra held steady") > 0);
		assertTrue(text, text.indexOf("What to ask at an open house") > 0);
		assertFalse(text, text.indexOf("<item>") >= 0 || text.indexOf("ScrollMiz Property News") >= 0);
		// The fixture feed has three items, and getLink is indexed from 0.
		assertEquals(3, ScrollmizPlayerMidlet.feedParser.itemLinks.size());
		assertEquals("http://localhost:8080/ScrollmizServer/content/", ScrollmizPlayerMidlet.feedParser.getLink(2));

		// DOWN/UP: next and previous item, stopping at the last and the first
		ScrollmizPlayerMidlet player = ScrollmizPlayerMidlet.instance;
		assertEquals(0, player.getReadPosition());
		// Three DOWN presses from item 0 end on item 2, not 3.
		player.dispatchCommand(780);
		assertEquals(1, player.getReadPosition());
		long second = ScrollmizPlayerMidlet.playerStore.pager.scrollOffset;
		assertTrue(second > 0);
		player.dispatchCommand(780);
		player.dispatchCommand(780);
		assertEquals(2, player.getReadPosition());
		player.dispatchCommand(790);
		assertEquals(1, player.getReadPosition());
		// Going back to item 1 restores the same offset, so the item keys jump to where each item
		// starts rather than scrolling by a fixed amount.
		assertEquals(second, ScrollmizPlayerMidlet.playerStore.pager.scrollOffset);
		player.dispatchCommand(790);
		player.dispatchCommand(790);
		assertEquals(0, player.getReadPosition());
		assertEquals(0, ScrollmizPlayerMidlet.playerStore.pager.scrollOffset);
	}

	@Test
	public void pagingMovesByStepsAndPagesAndStopsAtTheEnds() throws Exception
	{
		startPlayer();
		StringBuffer text = new StringBuffer();
		for (int i = 1; i <= 60; i++)
			text.append("Paragraph ").append(i).append(" of the long text.\n\n");
		ScrollmizPlayerMidlet.instance.showText("Long", text.toString(), "L2R", false);
		awaitPlayer("Paragraph 60");
		TextPager pager = ScrollmizPlayerMidlet.playerStore.pager;
		FontLayout layout = ScrollmizPlayerMidlet.playerLayout;
		assertTrue(layout.cellPadding > 0 && layout.rowsPerPanel > 0);
		// The text must be taller than one screen, or paging would have nowhere to go.
		assertTrue("longer than a screen", pager.contentHeight > layout.rowsPerPanel * layout.lineHeight);
		assertEquals(0, pager.scrollOffset);

		command(30);
		// One step moves by exactly cellPadding.
		assertEquals(layout.cellPadding, pager.scrollOffset);
		command(40);
		command(40);
		// Two steps up after one step down clamp at 0 instead of going negative.
		assertEquals("stops at the top", 0, pager.scrollOffset);

		// A page is rows times (line height plus gap), rounded down to whole steps. For example,
		// 10 rows of 14 + 2 give 160, which with a padding of 6 becomes 156.
		int page = layout.rowsPerPanel * (layout.lineHeight + layout.charGap);
		command(10);   // '#'
		assertEquals(page / layout.cellPadding * layout.cellPadding, pager.scrollOffset);
		long last = -1;
		// Presses '#' until a press leaves the offset unchanged, with a cap of 300 presses so a
		// pager that never stops still ends the loop.
		for (int i = 0; i < 300 && last != pager.scrollOffset; i++)
		{
			last = pager.scrollOffset;
			command(10);
		}
		assertEquals("stops at the end", last, pager.scrollOffset);
		// The end lies past the first page but never past the content height.
		assertTrue(pager.scrollOffset > page && pager.scrollOffset <= pager.contentHeight);
		for (int i = 0; i < 300 && pager.scrollOffset > 0; i++)
			ScrollmizPlayerMidlet.instance.dispatchCommand(5);   // '*'
		assertEquals(0, pager.scrollOffset);
	}

	@Test
	public void fontKeysWrapTheTextAgain() throws Exception
	{
		startPlayer();
		ScrollmizPlayerMidlet.instance.showText("Fonts", "One two three.\n\nFour five six.\n\nSeven.", "L2R", false);
		awaitPlayer("Seven");
		// The line height after command 50 is the baseline. The move to item 1 then checks that
		// the re-wrap after command 70 puts the read position back to 0.
		command(50);
		int small = ScrollmizPlayerMidlet.playerLayout.lineHeight;
		ScrollmizPlayerMidlet.instance.dispatchCommand(780);
		command(70);
		assertTrue(ScrollmizPlayerMidlet.playerLayout.lineHeight > small);
		assertEquals(0, ScrollmizPlayerMidlet.instance.getReadPosition());
	}

	@Test
	public void htmlToTextDetectsTheStyle()
	{
		HtmlTextParser parser = new HtmlTextParser();
		assertEquals(1, parser.parse("<html><body><h1>Guide</h1><p>First part.</p><p>Second part.</p></body></html>", 99));
		assertTrue(parser.content, parser.content.indexOf("First part.") >= 0 && parser.content.indexOf("Second part.") >= 0);
		assertFalse(parser.content, parser.content.indexOf('<') >= 0);

		parser = new HtmlTextParser();
		assertEquals(12, parser.parse("<HTML><BODY><P>Upper case page.</P></BODY></HTML>", 99));
		assertTrue(parser.content, parser.content.indexOf("Upper case page.") >= 0);
		assertFalse(parser.content, parser.content.indexOf("<P>") >= 0);

		parser = new HtmlTextParser();
		parser.parse("<html><body><div>No known tags</div></body></html>", 99);
		// A page with none of the known tags gives an empty string, not null.
		assertEquals("", parser.content);
	}

	@Test
	public void htmlDetectionOfASecondPageIgnoresTheFirst()
	{
		// The same parser is reused. Each parse must detect its own style and replace content,
		// whatever the previous page was.
		HtmlTextParser parser = new HtmlTextParser();
		assertEquals(12, parser.parse("<HTML><BODY><P>Upper case page.</P></BODY></HTML>", 99));
		// and a closing DIV alone makes no content box
		assertEquals(1, parser.parse("<HTML><BODY><DIV><p>First part.</p></DIV></BODY></HTML>", 99));
		assertEquals("First part.\n", parser.content);
		parser.parse("<html><body><div>No known tags</div></body></html>", 99);
		assertEquals("", parser.content);
	}

	/** The text of html, whose detected style must be style. */
	static String pageText(int style, String html)
	{
		HtmlTextParser parser = new HtmlTextParser();
		assertEquals(style, parser.parse(html, 99));
		return parser.content;
	}

	@Test
	public void htmlOfEachStyleKeepsItsTextAndApostrophes()
	{
		// "Don?t": an apostrophe that the page's encoding lost
		assertEquals("First part.Second part.", pageText(0, "<HTML><BODY><P>First part.<P>Second part.</BODY></HTML>"));
		// Style 0 joins paragraphs with no separator and turns "?" into an apostrophe.
		assertEquals("GuideDon't miss it.Second part.", pageText(0, "<HTML><BODY><B>Guide</B><P>Don?t miss it.<P>Second part.</BODY></HTML>"));
		assertEquals("First part.\nDon't miss the second part.\n", pageText(1, "<html><body><p>First part.</p><p>Don?t miss the second part.</body></html>"));
		assertEquals("Don't miss the first part of the guide.\n", pageText(11, "<html><body><span class=\"t13\">News</span><p class=\"intro\">Don?t miss the first part of the guide.</body></html>"));
		assertEquals("Don't miss it.", pageText(12, "<HTML><BODY><P>Don?t miss it.</P></BODY></HTML>"));

		// style 3 drops apostrophes; its lines come after each BR, or the box is one line
		assertEquals("Line two\nDont miss line three\n", pageText(3, "<HTML><BODY><DIV class=contentbox>Intro<BR>Line two<BR>Don?t miss line three</DIV></BODY></HTML>"));
		assertEquals("Just text\n", pageText(3, "<HTML><BODY><DIV class=contentbox>Just text</DIV></BODY></HTML>"));
		// A nested left DIV inside the box still yields its text.
		String left = pageText(3, "<HTML><BODY><DIV class=contentbox>Intro<BR><DIV class=left>Some long text here<BR>Line three</DIV></BODY></HTML>");
		assertTrue(left, left.indexOf("Some long text") > 0);

		// style 4: a cell's text up to the cell end, a last span with no cell end, a page ending in its closing tag
		assertEquals("Open house\nDon't miss this one\nCall Jane\n", pageText(4, "<html><body><table><tr><td><span class=\"t18B\">Open house</span></td></tr>"
				+ "<tr><td><span class=\"t15B\">Don?t miss <b>this</b> one</td></tr></table><span class=\"t15B\">Call Jane</html>"));
		// Asked for style 4 rather than 99, a page without style 4's spans yields no text.
		HtmlTextParser parser = new HtmlTextParser();
		parser.parse("<html><body><p>Plain page.</p></body></html>\n", 4);
		assertEquals("", parser.content);
	}

	@Test
	public void aFeedWithoutWhitespaceAndAnItemPageWithoutTextOpenInThePlayer() throws Exception
	{
		startPlayer();
		RssFeedParser feed = new RssFeedParser();
		// Tags with no whitespace between them still split into items. The channel title after the
		// item is not taken as item text.
		StringBuffer text = feed.decodeText("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><item><title>Hobart prices rise</title>"
				+ "<link>http://localhost/a</link><description>Up again.</description></item><title>News</title></channel></rss>", "UTF-8");
		assertEquals("Hobart prices rise\nUp again.\n\n", text.toString());
		assertEquals("http://localhost/a", feed.getLink(0));
		ScrollmizPlayerMidlet.instance.showText("News", text.toString(), "L2R", false);
		awaitPlayer("Hobart prices rise");

		// the item's page has none of the known tags, so its text is empty (as openItem shows it)
		HtmlTextParser page = new HtmlTextParser();
		page.parse("<html><body><div><img src=\"a.png\"></div></body></html>", 99);
		ScrollmizPlayerMidlet.instance.showText(feed.getLink(0), page.content, "L2R", false);
		assertEquals("", ScrollmizPlayerMidlet.playerStore.read());
		// An empty part matches any text, since indexOf("") is 0, so this waits only for the
		// player screen.
		awaitPlayer("");
	}

	@Test
	public void editedFeedNameIsSavedAndReadBackAfterRestart() throws Exception
	{
		List menu = startPlayer();
		// The time suffix makes the name differ from one saved by an earlier run, so the read-back
		// proves this save.
		final String name = "Edited feed " + System.nanoTime();
		select(menu, 2);   // Edit Feeds
		Form form = (Form) Emulator.waitFor(ScrollmizPlayerMidlet.display, Form.class);
		int names = 0;
		// The second Name field belongs to feed 2.
		for (int i = 0; i < form.size(); i++)
			if (form.get(i) instanceof TextField && ((TextField) form.get(i)).getLabel().equals("Name") && ++names == 2)
				((TextField) form.get(i)).setString(name);
		Emulator.press(form, "Save");
		// the save's report (24250) shows on a thread of its own; let it pass before going on
		Emulator.settle(ScrollmizPlayerMidlet.display);
		assertEquals(name, ScrollmizPlayerMidlet.feedStore.queryValue("FEEDS", "2", "NAME"));

		// a restart: defaults in memory, then the hub reads SM_FEEDS_CFG
		ConfigDocument.reloadXml();
		FeedsForm.initStore();
		assertEquals("BBC Sport News", ScrollmizPlayerMidlet.feedStore.queryValue("FEEDS", "2", "NAME"));
		assertTrue(new FeedsForm(ScrollmizPlayerMidlet.instance, "Feeds").loadFromStore());
		assertEquals(name, ScrollmizPlayerMidlet.feedStore.queryValue("FEEDS", "2", "NAME"));
		assertEquals("feeds/rss_bbc_news.xml", ScrollmizPlayerMidlet.feedStore.queryValue("FEEDS", "1", "L_URL"));

		ScrollmizPlayerMidlet.feedStore = null;
		ScrollmizPlayerMidlet.instance.showFeedList();
		await("the feed list", new Callable<Boolean>() { public Boolean call() { return "Feeds".equals(ScrollmizPlayerMidlet.display.getCurrent().getTitle()); } });
		// List entry 1 is feed 2.
		assertEquals(name, ((List) ScrollmizPlayerMidlet.display.getCurrent()).getString(1));
	}

	@Test
	public void chineseFeedIsReadInItsGb2312Encoding() throws Exception
	{
		List menu = startPlayer();
		select(menu, 1);   // Feeds
		await("the feed list", new Callable<Boolean>() { public Boolean call() { return "Feeds".equals(ScrollmizPlayerMidlet.display.getCurrent().getTitle()); } });
		select((List) ScrollmizPlayerMidlet.display.getCurrent(), 7);   // feed 8: feeds/rss_chinese_politics.xml, ENCODE GB2312
		awaitPlayer("\u58a8\u5c14\u672c\u623f\u4ef7\u4e0a\u6da8");   // its first title
	}

	@Test
	public void helpPagesShowTheirText() throws Exception
	{
		startPlayer();
		String terms = "Terms " + System.nanoTime() + ": use the listings for your own search only.";
		// The terms are stored under the client id, where screen 24460 reads them.
		assertTrue(RecordStoreUtil.saveRecord("SM_C_TERMS", ScrollmizPlayerMidlet.clientId, terms));
		ScrollmizPlayerMidlet.instance.showScreen(24460);
		awaitPlayer(terms.substring(0, 12));

		ScrollmizPlayerMidlet.instance.showScreen(24400);   // content/ on the stand-in
		awaitPlayer("Start with Settings");
		// The page's HTML tags must not reach the player text.
		assertFalse(ScrollmizPlayerMidlet.playerStore.read().indexOf("<p>") >= 0);

		ScrollmizPlayerMidlet.instance.showScreen(24450);   // production/content/
		awaitPlayer("Find houses, units and townhouses");
	}

	/** A new touch drags from where it starts: a pixel down, then further down a pixel up, leave the text where it was. */
	@Test
	public void aNewTouchDragsFromWhereItStarts() throws Exception
	{
		startPlayer();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 200; i++)
			text.append("Line ").append(i).append(" of a long text\n");
		ScrollmizPlayerMidlet.instance.showText("Drag", text.toString(), "L2R", false);
		// touchMode is saved and put back, so other tests keep their own mode.
		String touch = ScrollmizPlayerMidlet.touchMode;
		ScrollmizPlayerMidlet.touchMode = "1";
		TextPager pager = ScrollmizPlayerMidlet.playerStore.pager;
		ScrollmizPlayerMidlet.playerScreen.pointerPressed(10, 20);
		ScrollmizPlayerMidlet.playerScreen.pointerDragged(10, 21);
		assertTrue(pager.scrollOffset > 0);
		ScrollmizPlayerMidlet.playerScreen.pointerPressed(10, 120);   // above the key strip (the bottom 32 px)
		ScrollmizPlayerMidlet.playerScreen.pointerDragged(10, 119);
		ScrollmizPlayerMidlet.touchMode = touch;
		// The second drag measures from its own press at 120, not from 21. Its one pixel up
		// therefore cancels the first drag's one pixel down.
		assertEquals(0, pager.scrollOffset);
	}

	@Test
	public void agentDetailsShowTheAgentsText() throws Exception
	{
		startPlayer();
		ScrollmizPlayerMidlet.searchForm = null;   // as at a start
		// The settings download comes first, so the Last Search screen has listings to show.
		assertEquals("Client setting downloaded successfully from the Portal", PortalTest.download(true, false));
		Emulator.settle(ScrollmizPlayerMidlet.display);
		ScrollmizPlayerMidlet.instance.showScreen(24235);   // Last Search: every listing of the stand-in
		ListingsScreen list = (ListingsScreen) Emulator.waitFor(ScrollmizPlayerMidlet.display, ListingsScreen.class);
		// L1001 with a second contact, L3001 without
		String[] rows = {"0", "Capital Homes", "Jane Wilson", "Tom Nguyen", "4", "Harbour Realty", "Mia Lee", ""};
		for (int i = 0; i < rows.length; i += 4)
		{
			list.onItemSelected(Integer.parseInt(rows[i]));
			Emulator.press(Emulator.waitFor(ScrollmizPlayerMidlet.display, ScrollView.class), "View Agent Details");
			// The spaces around the agency name keep it from matching inside a longer word.
			awaitPlayer(" " + rows[i + 1] + " ");
			String text = ScrollmizPlayerMidlet.playerStore.read();
			assertTrue(text, text.indexOf("Name: " + rows[i + 2]) > 0);
			// With no second contact, this expects "Name:" followed by two spaces.
			assertTrue(text, text.indexOf("secondary_contact_label.png Name: " + rows[i + 3] + " ") > 0);
		}
		assertTrue(ScrollmizPlayerMidlet.itemCount > 0);
	}
}
