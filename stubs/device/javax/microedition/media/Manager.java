/*
 * Stand-in for the device's camera access through javax.microedition.media.Manager.
 * It replaces MicroEmulator 2.0.4's Manager, whose createPlayer(String) always returns null, and
 * must come before the MicroEmulator jar on the emulator's class path (MicroEmulator loads javax.*
 * classes from its parent class loader, never from the MIDlet jar).
 * createPlayer("capture://...") gives the camera stand-in, CapturePlayer; everything else does
 * what MicroEmulator 2.0.4's own Manager does.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    /**
     * Other locators give null here, where JSR-135 throws MediaException.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator != null && locator.startsWith("capture://")) {
            return new CapturePlayer(locator);
        }
        // MicroEmulator 2.0.4 plays no locator.
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        // JSR-135 throws MediaException here instead of returning null.
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
