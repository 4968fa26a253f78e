/*
 * Stand-in for the device's JSR-135 (MMAPI) javax.microedition.media.control.VideoControl
 * interface, which the MicroEmulator 2.0.4 jar lacks. The camera stand-in player
 * (javax.microedition.media.CapturePlayer) implements it. The constants and members are those of
 * JSR-135 (GUIControl's USE_GUI_PRIMITIVE and initDisplayMode are declared here directly).
 * Like the replacement Manager, this must be on the emulator's class path: MicroEmulator loads
 * javax.* classes from its parent class loader.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Unlike the JSR-135 VideoControl, this one is no GUIControl.
 */
public interface VideoControl extends Control {
    int USE_GUI_PRIMITIVE = 0;
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    int getDisplayX();

    int getDisplayY();

    void setVisible(boolean visible);

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    int getSourceWidth();

    int getSourceHeight();

    int getDisplayWidth();

    int getDisplayHeight();

    byte[] getSnapshot(String imageType) throws MediaException;
}
