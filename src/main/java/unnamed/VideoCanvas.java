package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

/**
 * The camera viewfinder: the player draws its video straight onto this canvas, and FIRE takes
 * the picture through the owner's capture().
 */
public final class VideoCanvas extends Canvas {
    private SnapshotForm owner;

    public VideoCanvas(SnapshotForm owner, VideoControl videoControl) {
        this.owner = owner;
        int width = getWidth();
        int height = getHeight();
        // The display mode is set before location and size, which the video control requires.
        videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
        try {
            // video inside a 2 px frame
            videoControl.setDisplayLocation(2, 2);
            // On a 240 by 320 canvas the video is 236 by 316 at (2, 2).
            videoControl.setDisplaySize(width - 4, height - 4);
        } catch (MediaException me) {
            try {
                // Full screen is the fallback. If that fails too, the player keeps its default
                // size.
                videoControl.setDisplayFullScreen(true);
            } catch (MediaException me2) {
            }
        }
        videoControl.setVisible(true);
    }

    public void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.setColor(0x00FF00);
        // Two 1 px rectangles form the 2 px frame the video is inset by.
        g.drawRect(0, 0, width - 1, height - 1);
        g.drawRect(1, 1, width - 3, height - 3);
    }

    public void keyPressed(int keyCode) {
        if (getGameAction(keyCode) == FIRE) {
            this.owner.capture();
        }
    }
}
