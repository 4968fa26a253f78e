package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The portal transport (ServerRequest, PortalMessage) and Download updates from the Portal (24670). */
public class PortalTest
{
	/**
	 * The five records Download must write under the client id.
	 */
	static final String[] SETTINGS = {"SM_C_QUERY", "SM_C_WEB", "SM_C_TERMS", "SM_C_EMAIL", "SM_C_SUB"};

	@BeforeClass
	public static void emulator() throws Exception
	{
		Emulator.start();
	}

	/** The Property Search MIDlet on the stand-in portal. */
	@Before
	public void propertySearch() throws Exception
	{
		MainMenuTest.startPropertySearch();
		Emulator.usePortal();
	}

	/** Runs a job that ends in a blocking MessageBox on its own thread; returns the box's text after pressing Ok. */
	static String message(Runnable job) throws Exception
	{
		// The job runs on its own thread, because the MessageBox blocks its caller until Ok is
		// pressed.
		Thread thread = new Thread(job);
		thread.start();
		MessageBox box = (MessageBox) Emulator.waitFor(ScrollmizPlayerMidlet.display, MessageBox.class);
		// The box's text is private, so it is read by reflection before Ok dismisses the box.
		Field text = MessageBox.class.getDeclaredField("text");
		text.setAccessible(true);
		String shown = (String) text.get(box);
		Emulator.press(box, "Ok");
		// After Ok, this waits up to 10 s for the job, then up to about 30 s for the box to leave
		// the screen.
		thread.join(10000);
		for (int i = 0; i < 600 && ScrollmizPlayerMidlet.display.getCurrent() == box; i++)
			Thread.sleep(50);
		return shown;
	}

	/** Download updates from the Portal with both options ticked, as after Download in the AH Settings menu. */
	static String download(final boolean settings, final boolean suburbs) throws Exception
	{
		return message(new Runnable() {
			public void run() {
				DownloadSettingsForm form = ScrollmizPlayerMidlet.downloadForm;
				// Index 0 ticks the settings and index 1 the suburbs.
				form.selectedFlags = new boolean[] {settings, suburbs};
				form.downloadSettings();
			}
		});
	}

	static PortalMessage request(String command)
	{
		PortalMessage out = new PortalMessage();
		out.command = command;
		out.status = "ALPHA";
		out.userName = ScrollmizPlayerMidlet.userName;
		// Part 0 carries the request built with the user name and client id.
		out.setPart(0, ConfigRequests.buildRequest(ScrollmizPlayerMidlet.configScreen, command,
				new String[] {"UPN", "CID"}, new String[] {ScrollmizPlayerMidlet.userName, ScrollmizPlayerMidlet.clientId}).getBytes());
		return out;
	}

	static String data(PortalMessage reply)
	{
		return new MessageBuilder(new String(reply.getPart(0))).getField("BODY", "DATA");
	}

	@Test
	public void aRequestAndItsReplyGoThroughServerRequest() throws Exception
	{
		// The portal URL is the service id with "_AOMC" appended.
		String url = ScrollmizPlayerMidlet.serviceId + "_AOMC";
		PortalMessage reply = new ServerRequest().sendRequestTo(url, request("RQ_C_TERMS"));
		assertEquals("OK", reply.status);
		assertEquals("RQ_C_TERMS", reply.command);
		assertTrue(data(reply), data(reply).length() > 100);

		// An unknown command still gets a reply, with status ERR and the reason in DATA.
		reply = new ServerRequest().sendRequestTo(url, request("RQ_NO_SUCH"));
		assertEquals("ERR", reply.status);
		assertEquals("Unknown portal command 'RQ_NO_SUCH'", data(reply));
	}

	@Test
	public void unreadableReplyBytesAreRefusedAndRetried() throws Exception
	{
		PortalMessage good = new PortalMessage();
		good.command = "RQ_X";
		good.status = "OK";
		good.setPart(1, new byte[] {1, 2, 3});
		good.items.addElement("L1001");
		final byte[] bytes = good.getPayload();
		// The bad payloads are a too-short header, the good payload less its last byte, the good
		// payload with one extra byte, and an HTML page. Each must raise IOException.
		byte[][] bad = {new byte[] {0, 3, 'a'}, new byte[bytes.length - 1], java.util.Arrays.copyOf(bytes, bytes.length + 1), "<html>".getBytes()};
		System.arraycopy(bytes, 0, bad[1], 0, bad[1].length);
		for (int i = 0; i < bad.length; i++)
			try {
				new PortalMessage().setPayload(bad[i]);
				fail("read bad bytes " + i);
			} catch (IOException expected) {
			}

		// a server whose first two replies are truncated: the third attempt's reply is the one returned
		final int[] calls = {0};
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The first two replies are cut to 7 bytes, so only the third call returns the
				// whole payload.
				byte[] body = ++calls[0] < 3 ? java.util.Arrays.copyOf(bytes, 7) : bytes;
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			PortalMessage reply = new ServerRequest().sendRequestTo("http://127.0.0.1:" + server.getAddress().getPort() + "/X_AOMC", request("RQ_X"));
			assertEquals(3, calls[0]);
			assertEquals("OK", reply.status);
			assertEquals(3, reply.getPart(1).length);
			assertEquals("L1001", reply.items.elementAt(0));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void downloadStoresTheFiveSettingsUnderTheClientId() throws Exception
	{
		// The records are deleted first, so assertNotNull proves that this download wrote them.
		for (int i = 0; i < SETTINGS.length; i++)
			ConfigTest.deleteStore(SETTINGS[i]);
		ScrollmizPlayerMidlet.instance.showScreen(24670);
		final Form form = (Form) Emulator.waitFor(ScrollmizPlayerMidlet.display, Form.class);
		// showOptions shows the form before it appends the options
		for (int i = 0; i < 600 && form.size() == 0; i++)
			Thread.sleep(50);
		ChoiceGroup options = (ChoiceGroup) form.get(0);
		options.setSelectedIndex(0, true);
		options.setSelectedIndex(1, true);
		String shown = message(new Runnable() {
			public void run() {
				try {
					Emulator.press(form, "OK");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals("Client setting downloaded successfully from the Portal", shown);
		for (int i = 0; i < SETTINGS.length; i++)
			assertNotNull(SETTINGS[i], RecordStoreUtil.loadRecord(SETTINGS[i], ScrollmizPlayerMidlet.clientId));
		assertTrue(RecordStoreUtil.loadRecord("SM_C_SUB", ScrollmizPlayerMidlet.clientId).indexOf("Braddon") >= 0);
		assertTrue("the info view shows online and downloaded", ScrollmizPlayerMidlet.online && ScrollmizPlayerMidlet.controlDownloaded);
		Emulator.waitFor(ScrollmizPlayerMidlet.display, MainMenuScreen.class);
	}

	@Test
	public void downloadErrorsAreShownAndTheProgramStaysUsable() throws Exception
	{
		assertEquals("Client setting download option was not selected", download(false, false));

		// A port is opened and closed again, so nothing listens on it and the connection is
		// refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		ScrollmizPlayerMidlet.dataStore.setValue("CONFIG", "PATHS", "L_PATH", "http://127.0.0.1:" + port + "/ScrollmizServer/");
		// The changed L_PATH takes effect only once the config is applied.
		ScrollmizPlayerMidlet.instance.applyConfig(ScrollmizPlayerMidlet.configScreen);
		// Cleared so the assertion below sees this download's error.
		ScrollmizPlayerMidlet.lastError = null;
		assertEquals("Client setting download error", download(true, true));
		assertTrue(ScrollmizPlayerMidlet.lastError, ScrollmizPlayerMidlet.lastError.startsWith("Communication Error: Can't connect to ScrollMiz Server"));
		assertFalse("the info view shows offline", ScrollmizPlayerMidlet.online);
		Emulator.waitFor(ScrollmizPlayerMidlet.display, MainMenuScreen.class);

		// Pointing back at the portal shows that a later download succeeds after the failure.
		Emulator.usePortal();
		assertEquals("Client setting downloaded successfully from the Portal", download(true, false));
	}
}
