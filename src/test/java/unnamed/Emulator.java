package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: starts MicroEmulator headless once per JVM (memory RMS, the system class loader, so
 * the tests and the MIDlets share their classes), and waits for what a screen shows.
 */
public final class Emulator
{
	private static Common common = null;

	/** A MIDlet that does nothing, so that the emulator's MIDlet context exists for the tests. */
	public static final class Idle extends javax.microedition.midlet.MIDlet
	{
		protected void startApp() {}
		protected void pauseApp() {}
		protected void destroyApp(boolean unconditional) {}
	}

	public static synchronized void start() throws Exception
	{
		// Only the first call starts the emulator, so every test class can call this.
		if (common != null)
			return;
		Headless headless = new Headless();
		// Headless keeps its Common in a private field. Reflection reaches it so the tests can
		// pass their own parameters.
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		common = (Common) field.get(headless);
		// Memory RMS keeps record stores only for this JVM. Idle is the MIDlet that gets started.
		common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--appclassloader", "system", Idle.class.getName()})),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		common.initMIDlet(true);
	}

	/** After a MIDlet called notifyDestroyed (which ends the emulator's MIDlet context), starts a new one. */
	public static synchronized void restart()
	{
		common.initMIDlet(true);
	}

	/**
	 * Points the running hub's settings at the stand-in portal on this machine: server "L" and its
	 * L_PATH on the port of -Dportal.port (8080, where .ci/run starts it).
	 */
	public static void usePortal() throws Exception
	{
		startPortal();
		ConfigSettings settings = com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet.dataStore;
		settings.setValue("CONFIG", "PATHS", "L_PATH", "http://localhost:" + System.getProperty("portal.port", "8080") + "/ScrollmizServer/");
		String[] paths = {"I_A", "P_W_A", "P_S_A", "P_E_A"};
		for (int i = 0; i < paths.length; i++)
			settings.setValue("CONFIG", "PATHS", paths[i], "L");
		// applyConfig runs after the values change, so the running hub picks them up.
		com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet.instance.applyConfig(com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet.configScreen);
	}

	private static Process portal = null;

	/** Starts the stand-in portal (stubs/portal) when nothing answers on its port; it stops with the tests. */
	private static synchronized void startPortal() throws Exception
	{
		int port = Integer.parseInt(System.getProperty("portal.port", "8080"));
		// 600 tries 50 ms apart give the portal about 30 seconds to answer.
		for (int i = 0; i < 600; i++)
		{
			try {
				// If a connection opens, something already answers on the port and no process is
				// started.
				new java.net.Socket("127.0.0.1", port).close();
				return;
			} catch (java.io.IOException e) {
			}
			// The process is started once. Later tries only wait for it to listen.
			if (portal == null)
			{
				// java runs the source file directly, which needs a launcher that supports
				// single-file programs. Output and errors go to target/portal.log.
				portal = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/portal/PortalServer.java", String.valueOf(port))
						.redirectErrorStream(true).redirectOutput(new java.io.File("target/portal.log")).start();
				// The hook ends the process when the JVM exits.
				Runtime.getRuntime().addShutdownHook(new Thread() {
					public void run() {
						portal.destroy();
					}
				});
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the stand-in portal did not start on port " + port);
	}

	/** The command labelled label on screen d, or null. */
	public static Command command(Displayable d, String label) throws Exception
	{
		// getCommands is not public on Displayable, so it is reached by reflection.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector all = (Vector) commands.invoke(d);
		for (int i = 0; i < all.size(); i++)
			if (label.equals(((Command) all.elementAt(i)).getLabel()))
				return (Command) all.elementAt(i);
		return null;
	}

	/** Runs the command labelled label of screen d through its listener, as a soft key does. */
	public static void press(Displayable d, String label) throws Exception
	{
		Command c = command(d, label);
		if (c == null)
			throw new AssertionError("no command " + label + " on " + d);
		// The listener runs on the test thread, not through the display.
		listener(d).commandAction(c, d);
	}

	public static CommandListener listener(Displayable d) throws Exception
	{
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		return (CommandListener) listener.invoke(d);
	}

	/**
	 * Waits until no thread of the hub's dispatcher (showScreen) runs, then until the display has
	 * done the setCurrent calls it queued: an alert such a thread shows comes before the next step.
	 */
	public static void settle(Display display) throws InterruptedException
	{
		for (int i = 0; i < 600 && dispatching(); i++)
			Thread.sleep(50);
		final boolean[] done = {false};
		display.callSerially(new Runnable() { public void run() { done[0] = true; } });
		for (int i = 0; i < 600 && !done[0]; i++)
			Thread.sleep(50);
	}

	private static boolean dispatching()
	{
		// A thread counts as dispatching while runScreen is on its stack.
		java.util.Iterator stacks = Thread.getAllStackTraces().values().iterator();
		while (stacks.hasNext())
		{
			StackTraceElement[] stack = (StackTraceElement[]) stacks.next();
			for (int i = 0; i < stack.length; i++)
				if (stack[i].getMethodName().equals("runScreen"))
					return true;
		}
		return false;
	}

	/** Waits up to thirty seconds for the display to show a screen of the given class. */
	public static Displayable waitFor(Display display, Class type) throws InterruptedException
	{
		for (int i = 0; i < 600; i++)
		{
			Displayable current = display.getCurrent();
			if (current != null && type.isInstance(current))
				return current;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getName() + " shown; showing " + display.getCurrent());
	}

	/** The hub shows screen id, as the menus do; returns it once the display has left the screen before. */
	public static Displayable showScreen(int id, Class type) throws InterruptedException
	{
		Display display = com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet.display;
		Displayable before = display.getCurrent();
		com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet.instance.showScreen(id);
		// Waits for the current screen to change first, so the screen shown before the call isn't
		// returned when it has the same class.
		for (int i = 0; i < 600 && display.getCurrent() == before; i++)
			Thread.sleep(50);
		return waitFor(display, type);
	}
}
