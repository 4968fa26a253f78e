package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormevan.common.image.ImageStorage;
import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Camera (SnapshotForm with the capture stand-in), the photo list, FileStore and the Image Storage MIDlet. */
public class PhotoTest
{
	/**
	 * Read once at class load, so tests that point user.home at a temporary directory can put it
	 * back.
	 */
	static final String HOME = System.getProperty("user.home");
	static Display display;
	static List menu;

	@BeforeClass
	public static void emulator() throws Exception
	{
		Emulator.start();
	}

	/** The player MIDlet with no photos in the record store and storage mode 0 (its default). */
	@Before
	public void player() throws Exception
	{
		menu = PlayerTest.startPlayer();
		display = ScrollmizPlayerMidlet.display;
		// Photos are record stores named after the photo. Deleting every store with the photo
		// prefix lets takePhoto tell the new one apart. listRecordStores gives null when no store
		// exists.
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++)
			if (stores[i].startsWith(ScrollmizPlayerMidlet.photoPrefix))
				RecordStore.deleteRecordStore(stores[i]);
		// PhotoListView.state is static and survives from the previous test.
		PhotoListView.state = 0;
	}

	@After
	public void restore()
	{
		System.setProperty("user.home", HOME);
		ScrollmizPlayerMidlet.storageMode = ScrollmizPlayerMidlet.photoStorageMode = 0;
		ScrollmizPlayerMidlet.snapshotEncoding = "jpeg";
	}

	/** The saved photos where the storage mode puts them: record stores, or files under the file root. */
	static ArrayList saved() throws Exception
	{
		if (ScrollmizPlayerMidlet.photoStorageMode == 1)
			return new ArrayList(FileStore.listFiles("c:///nokia/images", "PHOTO"));
		return new ArrayList(Arrays.asList(RecordStore.listRecordStores()));
	}

	/** Camera from the player List: Capture shows the preview, Save stores it and the viewfinder comes back; returns the photo's name. */
	static String takePhoto() throws Exception
	{
		PlayerTest.select(menu, 13);   // Camera
		VideoCanvas viewfinder = (VideoCanvas) Emulator.waitFor(display, VideoCanvas.class);
		Thread.sleep(5);   // names are made of the time in milliseconds
		Emulator.press(viewfinder, "Capture");
		Form preview = (Form) Emulator.waitFor(display, Form.class);
		assertEquals(1, preview.size());
		assertNotNull(((ImageItem) preview.get(0)).getImage());
		// The difference of the name lists before and after Save must be exactly the one new
		// photo.
		ArrayList before = saved();
		Emulator.press(preview, "Save");
		Emulator.waitFor(display, VideoCanvas.class);
		// Save empties the preview form.
		assertEquals(0, preview.size());
		ArrayList added = saved();
		added.removeAll(before);
		assertEquals(1, added.size());
		return (String) added.get(0);
	}

	/** Photos from the player List: the form of thumbnails, once it holds count items. */
	static Form photoList(int count) throws Exception
	{
		PlayerTest.select(menu, 12);   // Photos
		Form list = waitForTitle("ScrollMiz Photos");
		// Thumbnails are added in the background; waits up to 30 s for `count` items.
		for (int i = 0; i < 600 && list.size() < count; i++)
			Thread.sleep(50);
		return list;
	}

	static Form waitForTitle(String title) throws Exception
	{
		// Waits for a Form with this title. The assert then reports what is shown if it never
		// came.
		for (int i = 0; i < 600 && !(display.getCurrent() instanceof Form && title.equals(display.getCurrent().getTitle())); i++)
			Thread.sleep(50);
		assertEquals(title, display.getCurrent().getTitle());
		return (Form) display.getCurrent();
	}

	/** The photo names of the list's items, sorted. */
	static java.util.List names(Form list)
	{
		ArrayList names = new ArrayList();
		for (int i = 0; i < list.size(); i++)
			names.add(((ImageItem) list.get(i)).getAltText());
		// Sorted because the list loads in no fixed order. Names of equal length made from
		// milliseconds sort in capture order.
		java.util.Collections.sort(names);
		return names;
	}

	/** Runs the item command labelled label of an item, as its soft key does. */
	static void fire(Item item, String label) throws Exception
	{
		// MIDP has no public way to run an item command, so the Item's private commands Vector and
		// listener are reached by reflection.
		java.lang.reflect.Field field = Item.class.getDeclaredField("commands");
		field.setAccessible(true);
		Vector commands = (Vector) field.get(item);
		for (int i = 0; i < commands.size(); i++)
			if (((Command) commands.elementAt(i)).getLabel().equals(label))
			{
				java.lang.reflect.Method listener = Item.class.getDeclaredMethod("getItemCommandListener");
				listener.setAccessible(true);
				((javax.microedition.lcdui.ItemCommandListener) listener.invoke(item)).commandAction((Command) commands.elementAt(i), item);
				return;
			}
		throw new AssertionError("no item command " + label + " on " + item);
	}

	/** Delete Photo on a list item; returns the enlarged photo it shows with Confirm. */
	static Form delete(Item item) throws Exception
	{
		fire(item, "Delete Photo");
		return waitForTitle("Enlarge Photo");
	}

	@Test
	public void twoCameraPhotosAreListedEnlargedAndScrolled() throws Exception
	{
		String first = takePhoto();
		String second = takePhoto();
		assertTrue(first, first.matches("PHOTO_SMZ_\\d+\\.jpg"));
		byte[] jpeg = ImageLoader.loadCachedBytes(0, 0, first, ScrollmizPlayerMidlet.imageCache);
		// Bytes FF D8 open every JPEG, so the photo is stored as JPEG.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		Form list = photoList(2);
		assertEquals(Arrays.asList(new String[] {first, second}), names(list));
		assertNotNull(((ImageItem) list.get(1)).getImage());

		fire(list.get(0), "Enlarge Photo");
		ImageItem enlarged = (ImageItem) waitForTitle("Enlarge Photo").get(0);
		assertEquals(((ImageItem) list.get(0)).getAltText(), enlarged.getAltText());
		// The enlarged photo is scaled to 10 pixels less than the view width.
		assertEquals(FeedListScreen.viewWidth - 10, enlarged.getImage().getWidth());

		fire(list.get(1), "Scroll Photos");   // 24360: the photos from this one on, in the player
		PlayerTest.awaitPlayer("^PHOTODB^" + ((ImageItem) list.get(1)).getAltText());
	}

	@Test
	public void deleteAfterConfirmRemovesThePhoto() throws Exception
	{
		byte[] jpeg = Files.readAllBytes(new File("src/main/resources/leaf.jpg").toPath());
		ImageLoader.saveImage("PHOTO", "PHOTO_SMZ_1.jpg", jpeg);
		ImageLoader.saveImage("PHOTO", "PHOTO_SMZ_2.jpg", jpeg);
		Form list = photoList(2);
		// List order is not fixed, so the index is found by alt text.
		int first = "PHOTO_SMZ_1.jpg".equals(((ImageItem) list.get(0)).getAltText()) ? 0 : 1;
		fire(delete(list.get(first)).get(0), "Confirm");
		waitForTitle("ScrollMiz Photos");
		assertEquals(Arrays.asList(new String[] {"PHOTO_SMZ_2.jpg"}), names(list));
		// Each photo is a record store of its own name, which Confirm deletes.
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("PHOTO_SMZ_1.jpg"));
		delete(list.get(0));   // the photo left keeps its commands
	}

	/** Delete Photo on the enlarged photo, then Back on the question: the list shows, and its Back returns to the player List. */
	@Test
	public void backAfterACancelledDeleteLeavesThePhotos() throws Exception
	{
		ImageLoader.saveImage("PHOTO", "PHOTO_SMZ_1.jpg", Files.readAllBytes(new File("src/main/resources/leaf.jpg").toPath()));
		Form list = photoList(1);
		fire(list.get(0), "Enlarge Photo");
		final Form enlarged = waitForTitle("Enlarge Photo");
		final Item photo = enlarged.get(0);
		fire(photo, "Delete Photo");
		// The question replaces item 0 of the enlarged form itself. Item 0 changing, while that
		// form is shown, is the sign the question is up.
		PlayerTest.await("the question", new java.util.concurrent.Callable<Boolean>() { public Boolean call() {
			return display.getCurrent() == enlarged && enlarged.get(0) != photo; } });
		Emulator.press(enlarged, "Back");
		waitForTitle("ScrollMiz Photos");
		Emulator.press(list, "Back");
		// The player List carries the title "Scrollmiz".
		assertEquals("Scrollmiz", Emulator.waitFor(display, List.class).getTitle());
	}

	/** Remove from List on the email list, then Back on the question: the email list shows again, not the photo list. */
	@Test
	public void backAfterACancelledRemoveLeavesTheEmailList() throws Exception
	{
		ImageLoader.saveImage("PHOTO", "PHOTO_SMZ_1.jpg", Files.readAllBytes(new File("src/main/resources/leaf.jpg").toPath()));
		// selectedPhotos is static; clearing it leaves no email list from an earlier test.
		PhotoListView.selectedPhotos = null;
		Form list = photoList(1);
		fire(list.get(0), "Add to List");
		fire(waitForTitle("Enlarge Photo").get(0), "Confirm");
		waitForTitle("ScrollMiz Photos");
		fire(list.get(0), "View List");
		Form email = waitForTitle("Email Photo List");
		fire(email.get(0), "Remove from List");
		Emulator.press(waitForTitle("Enlarge Photo"), "Back");
		// A wrong screen that is still queued would show only after settling.
		Emulator.settle(display);
		assertEquals("Email Photo List", display.getCurrent().getTitle());
		assertEquals(Arrays.asList(new String[] {"PHOTO_SMZ_1.jpg"}), names(email));
	}

	/**
	 * Captures that fail: an image type the camera cannot give (raw) returns to the viewfinder once the error is
	 * dismissed; one the handset cannot show (bmp) is reported, and Back on the viewfinder then leaves the camera.
	 */
	@Test
	public void failedCapturesKeepTheViewfinderAndBackLeaves() throws Exception
	{
		ScrollmizPlayerMidlet.snapshotEncoding = "raw";
		PlayerTest.select(menu, 13);   // Camera
		VideoCanvas viewfinder = (VideoCanvas) Emulator.waitFor(display, VideoCanvas.class);
		Emulator.press(viewfinder, "Capture");
		Alert alert = (Alert) Emulator.waitFor(display, Alert.class);
		Emulator.listener(alert).commandAction(Alert.DISMISS_COMMAND, alert);
		Emulator.settle(display);
		assertEquals(viewfinder, display.getCurrent());

		ScrollmizPlayerMidlet.snapshotEncoding = "bmp";
		Emulator.press(viewfinder, "Capture");
		Emulator.waitFor(display, Alert.class);
		Emulator.press(viewfinder, "Back");
		Emulator.settle(display);
		assertEquals("Scrollmiz", Emulator.waitFor(display, List.class).getTitle());
	}

	/** Storage mode 1: a file that is no picture is left out of the list, and a photo whose file has gone still enlarges. */
	@Test
	public void fileModeListSkipsAnUnreadableFileAndEnlargesAVanishedOne() throws Exception
	{
		File home = Files.createTempDirectory("t6home").toFile();
		System.setProperty("user.home", home.getPath());
		ScrollmizPlayerMidlet.storageMode = ScrollmizPlayerMidlet.photoStorageMode = 1;
		byte[] jpeg = Files.readAllBytes(new File("src/main/resources/leaf.jpg").toPath());
		FileStore.saveFile("c:///nokia/images", "PHOTO_SMZ_1.jpg", jpeg);
		FileStore.saveFile("c:///nokia/images", "PHOTO_SMZ_2.jpg", jpeg);
		Vector files = FileStore.listFiles("c:///nokia/images", "PHOTO");
		// Overwrites the first file in listing order with bytes that are no picture.
		FileStore.saveFile("c:///nokia/images", (String) files.elementAt(0), "not a picture".getBytes());   // the one the list reads first
		String good = (String) files.elementAt(1);

		Form list = photoList(1);
		assertEquals(Arrays.asList(new String[] {good}), names(list));
		// Removed after listing, so Enlarge meets a photo whose file is gone.
		assertTrue(new File(home, ".microemulator/filesystem/c/nokia/images/" + good).delete());
		fire(list.get(0), "Enlarge Photo");
		assertEquals(good, ((ImageItem) waitForTitle("Enlarge Photo").get(0)).getAltText());
	}

	/** Storage mode 1: the camera writes a file under the emulator's file root, the list reads it, a vanished file is reported on Delete. */
	@Test
	public void fileModePhotoIsAFileThatIsListed() throws Exception
	{
		File home = Files.createTempDirectory("t6home").toFile();
		System.setProperty("user.home", home.getPath());
		ScrollmizPlayerMidlet.storageMode = ScrollmizPlayerMidlet.photoStorageMode = 1;
		String name = takePhoto();
		File file = new File(home, ".microemulator/filesystem/c/nokia/images/" + name);
		assertTrue(file + " not written", file.length() > 0);

		Form list = photoList(1);
		assertEquals(Arrays.asList(new String[] {name}), names(list));
		Form confirm = delete(list.get(0));
		// The file goes between the question and Confirm, so the delete fails. The error
		// StringItem takes item 0 of the list.
		assertTrue(file.delete());
		fire(confirm.get(0), "Confirm");
		StringItem error = (StringItem) list.get(0);
		assertEquals("Error deleteing file: " + name, error.getLabel() + error.getText());
	}

	@Test
	public void fileStoreSavesListsReadsAndDeletes() throws Exception
	{
		File home = Files.createTempDirectory("t6home").toFile();
		System.setProperty("user.home", home.getPath());
		String dir = "c:///nokia/t6";
		// A directory that does not exist lists as an empty Vector.
		assertEquals(new Vector(), FileStore.listFiles(dir, "P"));   // no directory yet
		// saveFile returns null on success.
		assertNull(FileStore.saveFile(dir, "photo_a.jpg", new byte[] {1, 2, 3}));
		assertNull(FileStore.saveFile(dir, "photo_a.jpg", new byte[] {4}));   // replaces, not appends
		assertNull(FileStore.saveFile(dir, "other.jpg", new byte[] {5}));
		assertNull(FileStore.saveFile(dir + "/PHOTO_DIR", "x.jpg", new byte[] {6}));
		assertTrue(Arrays.equals(new byte[] {4}, FileStore.readFile(dir, "photo_a.jpg")));
		assertTrue(Arrays.equals(new byte[] {4}, FileStore.readFile(FileStore.getRootPath() + "nokia/t6/photo_a.jpg")));
		// Prefix matching ignores case and skips directories: PHOTO matches photo_a.jpg, but not
		// other.jpg or PHOTO_DIR.
		assertEquals(Arrays.asList(new String[] {"photo_a.jpg"}), FileStore.listFiles(dir, "PHOTO"));
		assertTrue(FileStore.deleteFile(dir, "photo_a.jpg"));
		assertFalse(FileStore.deleteFile(dir, "photo_a.jpg"));
		assertNull(FileStore.readFile(dir, "photo_a.jpg"));
		assertNull(FileStore.readFile(dir, "PHOTO_DIR"));   // a directory is not read as a file
	}

	@Test
	public void imageStorageSavesAndShowsItsImage() throws Exception
	{
		ImageStorage midlet = new ImageStorage();
		midlet.startApp();
		assertEquals(60, midlet.leafImage.getWidth());
		// The record store persists across runs, so growth is measured against the count before
		// Save.
		int records = midlet.recordStore.getNumRecords();
		Emulator.press(midlet.showForm, "Save");
		assertEquals("Success", ((Alert) Emulator.waitFor(Display.getDisplay(midlet), Alert.class)).getString());
		assertEquals(records + 1, midlet.recordStore.getNumRecords());

		Emulator.press(midlet.showForm, "Show");
		Display screen = Display.getDisplay(midlet);
		for (int i = 0; i < 600 && !"Image from DB".equals(screen.getCurrent().getTitle()); i++)
			Thread.sleep(50);
		Form shown = (Form) screen.getCurrent();
		Image image = ((ImageItem) shown.get(0)).getImage();
		// Pixel for pixel, the image read back from the store must equal the one saved.
		assertEquals(Arrays.toString(SearchTest.pixels(midlet.leafImage)), Arrays.toString(SearchTest.pixels(image)));
		midlet.destroyApp(true);
	}
}
