package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Facebook (FacebookController), PadMiz and Twitter actions of the player List against the stand-in portal. */
public class SocialTest
{
	static Display display;
	static List menu;

	@BeforeClass
	public static void emulator() throws Exception
	{
		Emulator.start();
	}

	@Before
	public void player() throws Exception
	{
		menu = PlayerTest.startPlayer();
		display = ScrollmizPlayerMidlet.display;
	}

	static Displayable waitForTitle(String title) throws Exception
	{
		// 600 × 50 ms, about 30 s.
		for (int i = 0; i < 600 && (display.getCurrent() == null || !title.equals(display.getCurrent().getTitle())); i++)
			Thread.sleep(50);
		assertEquals(title, display.getCurrent().getTitle());
		return display.getCurrent();
	}

	/** Waits for the alert showing text and dismisses it (these alerts stay until dismissed). */
	static void awaitAlert(String text) throws Exception
	{
		// 1200 × 25 ms, about 30 s. Other screens or alerts are waited past.
		for (int i = 0; i < 1200; i++)
		{
			Displayable alert = display.getCurrent();
			if (alert instanceof Alert && text.equals(((Alert) alert).getString()))
			{
				// Dismissed through the alert's own listener, then up to 5 s for it to leave the
				// screen.
				Emulator.listener(alert).commandAction(Alert.DISMISS_COMMAND, alert);
				for (int j = 0; j < 200 && display.getCurrent() == alert; j++)
					Thread.sleep(25);
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no alert \"" + text + "\"; showing " + display.getCurrent());
	}

	/** Facebook Notifications from the List: the screen's menu text, painted once. */
	static String notifications() throws Exception
	{
		// Entry 15 of the player List.
		PlayerTest.select(menu, 15);
		WelcomeScreen screen = (WelcomeScreen) Emulator.waitFor(display, WelcomeScreen.class);
		// menuText is read only after a paint into an offscreen image.
		screen.paint(Image.createImage(screen.getWidth(), screen.getHeight()).getGraphics());
		return screen.menuText;
	}

	/** The number in "You have N <what>" of the notifications' menu text. */
	static int count(String menuText, String what)
	{
		// what goes into the pattern unquoted, so it must hold no regex characters.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("You have (\\d+) " + what).matcher(menuText);
		assertTrue(menuText, m.find());
		return Integer.parseInt(m.group(1));
	}

	/** Facebook Profile from the List, with friend i ticked. */
	static Form profile(int friend) throws Exception
	{
		PlayerTest.select(menu, 14);
		Form form = (Form) waitForTitle("My Profile");
		((ChoiceGroup) form.get(2)).setSelectedIndex(friend, true);
		return form;
	}

	static TextField input(Form form)
	{
		for (int i = 0; i < form.size(); i++)
			if (form.get(i) instanceof TextField)
				return (TextField) form.get(i);
		throw new AssertionError("no text field on " + form.getTitle());
	}

	@Test
	public void profileShowsFriendsAndSendsANotification() throws Exception
	{
		// Counted before and after, so earlier tests' messages do not matter.
		int messages = count(notifications(), "Messages");
		Form form = profile(1);
		assertNotNull(((ImageItem) form.get(0)).getImage());
		assertEquals("Sam Citizen", ((StringItem) form.get(1)).getText());
		ChoiceGroup friends = (ChoiceGroup) form.get(2);
		assertEquals(3, friends.size());
		assertEquals("Priya Shah", friends.getString(1));

		Emulator.press(form, "Send Notification");
		TextBox box = (TextBox) Emulator.waitFor(display, TextBox.class);
		box.setString("Open house on Saturday");
		Emulator.press(box, "Send");
		awaitAlert("Notification sent!");
		assertEquals(messages + 1, count(notifications(), "Messages"));
	}

	@Test
	public void selectedPhotosAreUploadedTaggedAndUntagged() throws Exception
	{
		byte[] jpeg = Files.readAllBytes(new File("src/main/resources/leaf.jpg").toPath());
		ImageLoader.saveImage("PHOTO", "PHOTO_SMZ_fb1.jpg", jpeg);
		ImageLoader.saveImage("PHOTO", "PHOTO_SMZ_fb2.jpg", jpeg);
		PhotoListView.selectedPhotos = new Vector();
		PhotoListView.selectedPhotos.addElement("PHOTO_SMZ_fb1.jpg");
		PhotoListView.selectedPhotos.addElement("PHOTO_SMZ_fb2.jpg");
		int shares = count(notifications(), "Share");   // the stand-in adds the photos it holds

		Emulator.press(profile(0), "Upload");
		awaitAlert("Photo Uploaded and Tagged!");
		ScrollmizPlayerMidlet.instance.showScreen(25140);   // Upload FB of the photo list: untagged
		awaitAlert("Photo Uploaded !");
		// Two photos, each uploaded tagged and then untagged, add 4 shares.
		assertEquals(shares + 4, count(notifications(), "Share"));

		PhotoListView.selectedPhotos = new Vector();
		ScrollmizPlayerMidlet.instance.showScreen(25140);
		awaitAlert("No photo selected");
	}

	@Test
	public void uploadWithNothingPickedSaysSo() throws Exception
	{
		PhotoListView.selectedPhotos = null;   // as at start: the photo list never opened
		Emulator.press(profile(0), "Upload");
		awaitAlert("No photo selected");
	}

	@Test
	public void uploadOnAProfileThatDidNotLoadLoadsItAgain() throws Exception
	{
		String portal = ScrollmizPlayerMidlet.serviceId;
		// Nothing listens on port 1 of the loopback, so the profile load fails and an empty form
		// stays.
		ScrollmizPlayerMidlet.serviceId = "http://127.0.0.1:1/ScrollmizServer/";   // no portal answers
		PlayerTest.select(menu, 14);
		Alert alert = (Alert) Emulator.waitFor(display, Alert.class);
		Emulator.listener(alert).commandAction(Alert.DISMISS_COMMAND, alert);
		Form failed = (Form) waitForTitle("My Profile");
		// Restored before Upload, which must load the profile again instead of using the failed
		// form.
		ScrollmizPlayerMidlet.serviceId = portal;
		Emulator.press(failed, "Upload");
		// Waits for a new My Profile form, not the failed one still current.
		for (int i = 0; i < 600 && (display.getCurrent() == failed || !"My Profile".equals(display.getCurrent().getTitle())); i++)
			Thread.sleep(50);
		// The reloaded form lists the three friends.
		assertEquals(3, ((ChoiceGroup) ((Form) display.getCurrent()).get(2)).size());
	}

	@Test
	public void notificationsAlbumAndEventsShow() throws Exception
	{
		String text = notifications();
		// The four counts are joined by |, in this order.
		assertTrue(text, text.matches("You have \\d+ Messages\\|You have 1 Poke\\|You have \\d+ Share\\|You have 1 Friend Request"));

		PlayerTest.select(menu, 16);   // Facebook Album
		Displayable notes = display.getCurrent();
		// The notifications screen is also a WelcomeScreen, so the wait also needs the current
		// screen to change.
		for (int i = 0; i < 600 && (display.getCurrent() == notes || !(display.getCurrent() instanceof WelcomeScreen)); i++)
			Thread.sleep(50);
		WelcomeScreen album = (WelcomeScreen) display.getCurrent();
		assertEquals("House hunting 2026", album.message);
		assertNotNull(album.logoImage);
		album.paint(Image.createImage(album.getWidth(), album.getHeight()).getGraphics());

		PlayerTest.select(menu, 17);   // Facebook Events
		Form events = (Form) waitForTitle("My Events");
		assertEquals(14, events.size());   // per event: its image and six lines
		assertNotNull(((ImageItem) events.get(7)).getImage());
		assertEquals("Name: House warming.", ((StringItem) events.get(8)).getText());
		assertEquals("ending after midnight, 8 hours back", "End:   Sun 27.12.2026 at 17:00", ((StringItem) events.get(10)).getText());
	}

	@Test
	public void padmizRequestIsFoundByAPadmizSearch() throws Exception
	{
		// The timestamp makes the word unique, so the search can match only this request.
		String word = "cottage" + System.currentTimeMillis();
		PlayerTest.select(menu, 18);   // PadMiz Request
		Form form = (Form) waitForTitle("PadMiz Request Service");
		input(form).setString("Wanted: a " + word + " near the beach");
		Emulator.press(form, "Send Request");
		PlayerTest.awaitPlayer("stored");

		PlayerTest.select(menu, 19);   // PadMiz Search
		form = (Form) waitForTitle("PadMiz Search Service");
		input(form).setString(word);
		Emulator.press(form, "Search");
		PlayerTest.awaitPlayer("Wanted: a " + word + " near the beach");
	}

	@Test
	public void twitterSearchShowsMatchesAndAnEmptySearchNothing() throws Exception
	{
		PlayerTest.select(menu, 20);   // Twitter Search
		Form form = (Form) waitForTitle("Twitter Search Service");
		// A known value shows that an empty search leaves it and the screen unchanged.
		ScrollmizPlayerMidlet.twitterSearchText = "before";
		Emulator.press(form, "Search");
		// A fixed pause, since nothing is expected to happen that could be waited for.
		Thread.sleep(300);
		assertSame(form, display.getCurrent());
		assertEquals("before", ScrollmizPlayerMidlet.twitterSearchText);

		input(form).setString("Melbourne");
		Emulator.press(form, "Search");
		PlayerTest.awaitPlayer("Carlton townhouse open Sunday");
		String text = ScrollmizPlayerMidlet.playerStore.read();
		assertTrue(text, text.indexOf("Just listed: restored Victorian house in Fitzroy") >= 0);
		// Results must not contain the entry that does not match Melbourne.
		assertFalse(text, text.indexOf("#sydney") >= 0);
	}
}
