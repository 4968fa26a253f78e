package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The utilities no screen calls yet: compression streams, stores, tasks and helpers. */
public class UtilitiesTest
{
	/**
	 * Tests here use the MIDlet instance, its display and RMS, which need the emulator started
	 * first.
	 */
	@BeforeClass
	public static void emulator() throws Exception
	{
		Emulator.start();
	}

	// ---- compression streams ----

	static byte[] compress(byte[] data, Model model) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		EncodingOutputStream encoder = new EncodingOutputStream(out, model);
		// Writes of at most 10 bytes make the encoder carry state across calls: 880 bytes take 88
		// writes.
		for (int off = 0; off < data.length; off += 10)
			encoder.write(data, off, Math.min(10, data.length - off));
		encoder.close();
		return out.toByteArray();
	}

	static byte[] expand(byte[] packed, Model model) throws IOException
	{
		UnigramInputStream in = new UnigramInputStream(new ByteArrayInputStream(packed), model);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[10];
		for (int n; (n = in.read(buffer)) != -1;)
		{
			// A 0-byte read before the end would spin this loop, so read must give at least one
			// byte, or -1 at the end.
			assertTrue(n > 0);
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void compressionRoundTripsTextAndBinaryAndEmptyInput() throws IOException
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 20; i++)
			text.append("Scrollmiz player: feeds, mail and listings. ");
		byte[] plain = text.toString().getBytes("UTF-8");
		// 20 copies of a 44-byte sentence give 880 bytes, which must pack smaller.
		byte[] packed = compress(plain, new FrequencyModel());
		assertTrue(packed.length < plain.length);
		// The decoder gets its own new model, never the one the encoder used.
		assertArrayEquals(plain, expand(packed, new FrequencyModel()));

		byte[] binary = new byte[1024];
		for (int i = 0; i < binary.length; i++)
			binary[i] = (byte) (i * 37 ^ i >> 3);
		assertArrayEquals(binary, expand(compress(binary, new FrequencyModel()), new FrequencyModel()));

		byte[] empty = compress(new byte[0], new FrequencyModel());
		// Empty input still packs to at least one byte, which decodes back to nothing.
		assertTrue(empty.length > 0);
		assertEquals(0, expand(empty, new FrequencyModel()).length);
	}

	/**
	 * Fixed model, total 2^27: symbol 0 is [0, 2^25 + 1), symbol 1 is [2^25 + 1, 3 * 2^25 + 1) and
	 * EOF (-1) the rest. Symbol 1 first narrows the full range to [2^25 + 1, 3 * 2^25], ending exactly
	 * on the three-quarter mark, where the encoder stops renormalizing; a decoder that takes one more
	 * step there rounds the next boundary differently, which the run of zeros then lays bare.
	 */
	static final class BoundaryModel implements Model
	{
		static final int[] LOW = {0, 0x02000001, 0x06000001, 0x08000000};

		public boolean needsEscape(int symbol) { return false; }

		public void getRange(int symbol, int[] range)
		{
			int i = symbol < 0 ? 2 : symbol;
			range[0] = LOW[i];
			range[1] = LOW[i + 1];
			range[2] = LOW[3];
		}

		public int decode(int count)
		{
			// Scans down from the EOF slot: counts from 0x06000001 up are EOF, from 0x02000001
			// symbol 1, below that symbol 0.
			int i = 2;
			while (count < LOW[i])
				i--;
			return i == 2 ? -1 : i;
		}

		public int total() { return LOW[3]; }
	}

	@Test
	public void decoderStopsAtTheThreeQuarterMarkLikeTheEncoder() throws IOException
	{
		byte[] data = new byte[18];
		// Only bytes 0 and 1 have ranges in this model, so the data holds just those: two 1s, then
		// 16 zeros.
		data[0] = data[1] = 1;
		assertArrayEquals(data, expand(compress(data, new BoundaryModel()), new BoundaryModel()));
	}

	// ---- small helpers ----

	static Vector vector(Object[] items)
	{
		return new Vector(Arrays.asList(items));
	}

	@Test
	public void sortParallelOrdersTimesAscendingOrDescendingWithTheirValues()
	{
		for (int order = 1; order <= 2; order++)
		{
			SortedVector times = new SortedVector();
			times.addElement(new ElapsedTime(30));
			times.addElement(new ElapsedTime(10));
			times.addElement(new ElapsedTime(20));
			Vector sorted = times.sortParallel(order, vector(new Object[] {"m30", "m10", "m20"}));
			assertEquals(order == 1 ? vector(new Object[] {"m10", "m20", "m30"}) : vector(new Object[] {"m30", "m20", "m10"}), sorted);
			assertEquals(order == 1 ? 10L : 30L, ((ElapsedTime) times.elementAt(0)).time);
		}
	}

	@Test
	public void helpersCompareAtTheirBoundaries()
	{
		// 172800000 ms is exactly two days of 86400000 ms; one millisecond less is not enough.
		assertTrue(DateUtils.isAtLeastDaysApart(new Date(0), new Date(172800000L), 2));
		assertFalse(DateUtils.isAtLeastDaysApart(new Date(0), new Date(172799999L), 2));
		// containsFrom looks from the given index on, so starting at 1 misses the tag at 0.
		assertTrue(StringUtil.containsFrom("<br>text", "<br>", 0));
		assertFalse(StringUtil.containsFrom("<br>text", "<br>", 1));
		assertEquals(new LongKey(), new LongKey());
		// equals compares LongKeys by content but rejects a Long, even one of 0.
		assertFalse(new LongKey().equals(new Long(0)));
	}

	/** A From line whose name is the address itself: every [AT], [OB] and [CB] comes back, not only the first of each. */
	@Test
	public void anglesComeBackForEveryMarker()
	{
		String from = "jane@capitalhomes.example <jane@capitalhomes.example>";
		assertEquals(from, StringUtil.decodeAngles(StringUtil.encodeAngles(from)));
	}

	@Test
	public void securityBytesComeBackWithoutThePadding()
	{
		byte[] data = "0412 555 123".getBytes();
		// Separate instances encrypt and decrypt; 12 bytes in must give exactly 12 back.
		assertArrayEquals(data, new SMSecurity().decrypt(new SMSecurity().encrypt(data)));
	}

	@Test
	public void sharedLockBlocksASecondThreadUntilReleased() throws Exception
	{
		new SharedHolder();
		final Lock lock = SharedHolder.shared;
		// Constructing again must leave the static lock as it was, or the two threads would not
		// share it.
		new SharedHolder();
		assertTrue(lock == SharedHolder.shared);
		lock.acquire();
		Thread second = new Thread(new Runnable()
		{
			public void run()
			{
				lock.acquire();
				lock.release();
			}
		});
		second.start();
		second.join(200);
		assertTrue(second.isAlive());
		lock.release();
		second.join(2000);
		assertFalse(second.isAlive());
	}

	// ---- classes joined to the hub, the emulator and RMS ----

	static boolean running(ClockTimer timer) throws Exception
	{
		// Reads the private field by name, so renaming it in ClockTimer breaks this helper.
		Field field = ClockTimer.class.getDeclaredField("running");
		field.setAccessible(true);
		return field.getBoolean(timer);
	}

	/**
	 * ScrollmizPlayerMidlet.processEvent is final and empty, so the call cannot be recorded: a tick
	 * that fails stops the timer, so a timer with no hub shows that start and resume tick, and one
	 * on the hub that its ticks reach processEvent without failing until stop.
	 */
	@Test
	public void clockTimerTicksFromStartAndResumeUntilStop() throws Exception
	{
		ClockTimer broken = new ClockTimer();
		broken.start(7, null, null, 20);
		// Polls every 20 ms, at most 100 times (about 2 s), for the failing tick to stop the
		// timer.
		for (int i = 0; i < 100 && running(broken); i++)
			Thread.sleep(20);
		assertFalse(running(broken));
		broken.resume();
		for (int i = 0; i < 100 && running(broken); i++)
			Thread.sleep(20);
		assertFalse(running(broken));

		// Constructing a midlet may replace the static instance; restoring it keeps the started
		// one for later tests.
		ScrollmizPlayerMidlet started = ScrollmizPlayerMidlet.instance;
		ScrollmizPlayerMidlet hub = new ScrollmizPlayerMidlet();
		ScrollmizPlayerMidlet.instance = started;
		ClockTimer timer = new ClockTimer();
		timer.start(7, hub, null, 20);
		Thread.sleep(200);
		assertTrue(running(timer));
		timer.stop();
		Thread.sleep(200);
		assertFalse(running(timer));
	}

	/** Bluetooth stays off in the app; on the stand-in stack a searcher made with modeAll starts its search with the one key. */
	@Test
	public void serviceSearcherStartsInModeAll()
	{
		ServiceSearcher searcher = new ServiceSearcher(ScrollmizPlayerMidlet.instance, null, ServiceSearcher.modeAll);
		ServiceUuid key = searcher.keys[0];
		searcher.startSearch();
		assertEquals(1, searcher.keys.length);
		assertTrue(key == searcher.keys[0]);
	}

	@Test
	public void dataStoreWritesReadsAndUpdatesAPortalMessage() throws Exception
	{
		// The nanoTime suffix gives each run a new store that earlier runs left nothing in.
		DataStore store = new DataStore("t2data" + System.nanoTime(), "MSG");
		assertEquals(0, store.size());
		PortalMessage message = new PortalMessage();
		message.command = "GET";
		message.userName = "ann";
		message.setPart(0, "<x/>".getBytes());
		message.setPart(2, new byte[] {0, -1, 7});
		message.items.addElement("item");
		int id = store.write("android", "2026-12-12", message);
		assertTrue(id > 0);

		PortalMessage back = store.read("android", "2026-12-12");
		assertEquals("GET", back.command);
		assertNull(back.status);
		assertEquals("ann", back.userName);
		assertArrayEquals("<x/>".getBytes(), back.getPart(0));
		assertNull(back.getPart(1));
		assertArrayEquals(new byte[] {0, -1, 7}, back.getPart(2));
		assertEquals(vector(new Object[] {"item"}), back.items);

		message.status = "OK";
		// Writing the same keys again updates in place: same id, and size stays 1.
		assertEquals(id, store.write("android", "2026-12-12", message));
		assertEquals("OK", store.read("android", "2026-12-12").status);
		assertEquals(1, store.size());
		assertNull(store.read("android", "2026-12-13"));
		assertEquals(-1, store.write("android", "2026-12-13", null));
	}

	@Test
	public void messageStoreReadOfAMissingTextLeavesNoResult()
	{
		MessageStore store = new MessageStore("t2msg" + System.nanoTime());
		// On a new, empty store, operation 730 must leave result null without throwing.
		store.operation = 730;
		store.run();
		assertNull(store.result);
	}

	@Test
	public void xmlParseTaskSerializesWhatItParses()
	{
		XmlParseTask task = new XmlParseTask(null, 1);
		String xml = task.getBuffer("<a n='1'><b>text</b></a>").toString();
		// indexOf > 0 also needs text before the match; the single-quoted attribute must come back
		// double-quoted.
		assertTrue(xml, xml.indexOf("<b>text</b>") > 0);
		assertTrue(xml, xml.indexOf("n=\"1\"") > 0);
		assertNull(task.execute(new Integer(1)));
	}

	/** A path step with an offset looks from that child to the last one, and no further. */
	@Test
	public void aPathStepFromAnOffsetStopsAtTheLastChild()
	{
		ConfigNode root = new ParsedXmlDocument("<c><f n='x'>1</f><f n='y'>2</f></c>").root;
		TokenParam step = new TokenParam("y");
		step.flags = 1;
		assertEquals("2", NodeUtil.findValue(root, new TokenParam[] {step}));
		// No child from the offset on is named z, so the search stops at the last child.
		step.value = "z";
		assertNull(NodeUtil.findNode(root, new TokenParam[] {step}));
	}

	@Test
	public void recordCommandsRunAgainstTheDocumentStore()
	{
		RecordCommandHandler handler = new RecordCommandHandler(null, "t2cmd" + System.nanoTime());
		assertEquals(0, handler.store.openStore());
		assertTrue(handler.execute("GET").toString().startsWith("ERROR: "));
		MailMessage doc = new MailMessage();
		doc.parse("<collections><collection n='SCROLLMIZ'><group n='TEXT'><object n='HEADER'><f n='NAME'>1</f></object>"
				+ "<object n='BODY'><f n='DATA'>hello</f></object></group></collection></collections>");
		assertTrue(handler.store.addDocument(doc) > 0);
		assertEquals("OK", handler.execute("GET").toString());
		assertEquals("OK", handler.execute("DEL").toString());
		// The only record is gone, so a second DEL fails; ADD fails with no request set.
		assertTrue(handler.execute("DEL").toString().startsWith("ERROR: "));
		assertTrue(handler.execute("ADD").toString().startsWith("ERROR: "));
		assertEquals("ERROR: UNKNOWN", handler.execute("PUT").toString());
	}

	static MailMessage textDocument(String name, String data)
	{
		MailMessage doc = new MailMessage();
		// name and data go in unescaped, so they must hold no markup characters such as < or &.
		doc.parse("<collections><collection n='SCROLLMIZ'><group n='TEXT'><object n='HEADER'><f n='NAME'>" + name + "</f></object>"
				+ "<object n='BODY'><f n='DATA'>" + data + "</f></object></group></collection></collections>");
		return doc;
	}

	@Test
	public void recordCommandsWorkOnTheKeyAndRequestSet()
	{
		RecordCommandHandler handler = new RecordCommandHandler(null, "t2key" + System.nanoTime());
		assertEquals(0, handler.store.openStore());
		handler.request = textDocument("1", "one");
		assertEquals("OK", handler.execute("ADD").toString());
		handler.request = textDocument("2", "two");
		assertEquals("OK", handler.execute("ADD").toString());
		handler.request = textDocument("2", "two again");
		assertEquals("OK", handler.execute("SET").toString());
		handler.key = "2";
		assertEquals("OK", handler.execute("GET").toString());
		assertTrue(handler.value, handler.value.indexOf("two again") > 0);
		assertEquals("OK", handler.execute("DEL").toString());
		assertTrue(handler.execute("GET").toString().startsWith("ERROR: "));
		handler.key = "1";
		assertEquals("OK", handler.execute("GET").toString());
		assertTrue(handler.value, handler.value.indexOf("one") > 0);
	}

	/** The screen on top before a trim can be pushed again, as back navigation needs. */
	@Test
	public void aScreenTrimmedOffTheStackIsPushedAgain()
	{
		ScreenStack.init(ScrollmizPlayerMidlet.instance);
		ScreenStack.push(20, 4);
		ScreenStack.push(21, 1);
		ScreenStack.trimToDepth2();
		ScreenStack.push(21, 1);
		assertEquals(3, ScreenStack.getScreens().size());
	}

	/** switchScreen before any settings canvas was built shows the screen asked for. */
	@Test
	public void switchScreenShowsTheScreenWhileNoSettingsCanvasIsBuilt() throws Exception
	{
		MainMenuScreen menu = MainMenuTest.startPropertySearch();
		ScrollmizPlayerMidlet.display.setCurrent(new javax.microedition.lcdui.Form("Other"));
		Emulator.settle(ScrollmizPlayerMidlet.display);
		new ScreenNavigator().switchScreen(ScrollmizPlayerMidlet.instance, menu, ScrollmizPlayerMidlet.display, 200);
		Emulator.settle(ScrollmizPlayerMidlet.display);
		assertTrue(ScrollmizPlayerMidlet.display.getCurrent() == menu);
	}

	@Test
	public void menuCanvasArrowsScrollByFiftyPixels()
	{
		MenuCanvas canvas = new MenuCanvas();
		// From 0, each arrow moves 50: x = 50 - 50 - 50 = -50, y = 50 + 50 - 50 = 50; FIRE moves
		// nothing.
		canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
		canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		assertEquals(-50, canvas.offsetX);
		assertEquals(50, canvas.offsetY);
	}
}
