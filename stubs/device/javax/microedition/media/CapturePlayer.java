/*
 * Stand-in for the device's camera: the capture player that a phone's Manager gives for
 * "capture://video" or "capture://image". It is its own VideoControl. Its snapshot is
 * a picture it draws itself (a scene with the capture time written on it), encoded in the
 * requested format; nothing is read from a file. The viewfinder shows no live video.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

final class CapturePlayer implements Player, VideoControl {
    private static final int SOURCE_WIDTH = 320;
    private static final int SOURCE_HEIGHT = 240;

    private final String locator;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private boolean visible = false;
    private int displayX = 0;
    private int displayY = 0;
    private int displayWidth = SOURCE_WIDTH;
    private int displayHeight = SOURCE_HEIGHT;

    CapturePlayer(String locator) {
        this.locator = locator;
    }

    // Player

    public void realize() throws MediaException {
        checkClosed();
        if (state < REALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state < PREFETCHED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        prefetch();
        if (state != STARTED) {
            state = STARTED;
            notifyListeners(PlayerListener.STARTED, new Long(0));
        }
    }

    public void stop() throws MediaException {
        checkClosed();
        if (state == STARTED) {
            state = PREFETCHED;
            notifyListeners(PlayerListener.STOPPED, new Long(0));
        }
    }

    public void deallocate() {
        if (state == PREFETCHED || state == STARTED) {
            state = REALIZED;
        }
    }

    public void close() {
        if (state != CLOSED) {
            state = CLOSED;
            notifyListeners(PlayerListener.CLOSED, null);
        }
    }

    public long setMediaTime(long now) throws MediaException {
        checkClosed();
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return locator.startsWith("capture://video") ? "video/x-capture" : "image/x-capture";
    }

    /**
     * Ignores every count, unlike JSR-135, which throws IllegalArgumentException for 0 and
     * IllegalStateException while started.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        if (listener != null) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * This and getControl answer in any state; JSR-135 throws IllegalStateException when
     * unrealized or closed.
     */
    public Control[] getControls() {
        return new Control[] { this };
    }

    public Control getControl(String type) {
        if ("VideoControl".equals(type) || "javax.microedition.media.control.VideoControl".equals(type)) {
            return this;
        }
        return null;
    }

    // VideoControl

    public Object initDisplayMode(int mode, Object arg) {
        // Always null; under JSR-135, USE_GUI_PRIMITIVE returns a GUI object (an Item on MIDP) and
        // a second call throws IllegalStateException.
        return null;
    }

    public void setDisplayLocation(int x, int y) {
        displayX = x;
        displayY = y;
    }

    public int getDisplayX() {
        return displayX;
    }

    public int getDisplayY() {
        return displayY;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDisplaySize(int width, int height) throws MediaException {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("display size");
        }
        displayWidth = width;
        displayHeight = height;
    }

    public void setDisplayFullScreen(boolean fullScreenMode) throws MediaException {
    }

    public int getSourceWidth() {
        return SOURCE_WIDTH;
    }

    public int getSourceHeight() {
        return SOURCE_HEIGHT;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    /**
     * imageType is null (PNG) or "encoding=<format>[&width=<w>&height=<h>]", as JSR-135 gives it.
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        if (state == UNREALIZED || state == CLOSED) {
            throw new IllegalStateException("player not realized");
        }
        String format = "png";
        int width = SOURCE_WIDTH;
        int height = SOURCE_HEIGHT;
        if (imageType != null) {
            String encoding = parameter(imageType, "encoding");
            if (encoding != null && encoding.length() > 0) {
                format = encoding.toLowerCase();
                if (format.startsWith("image/")) {
                    format = format.substring(6);
                }
                if (format.equals("jpg")) {
                    format = "jpeg";
                }
            }
            try {
                String w = parameter(imageType, "width");
                String h = parameter(imageType, "height");
                if (w != null && h != null) {
                    width = Integer.parseInt(w.trim());
                    height = Integer.parseInt(h.trim());
                }
            } catch (NumberFormatException e) {
                throw new MediaException("bad snapshot size: " + imageType);
            }
            if (width <= 0 || height <= 0) {
                throw new MediaException("bad snapshot size: " + imageType);
            }
        }
        BufferedImage picture = drawPicture(width, height);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(picture, format, out)) {
                throw new MediaException("unsupported snapshot encoding: " + format);
            }
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new MediaException(e.toString());
        }
    }

    private static String parameter(String text, String name) {
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('&', start);
            if (end < 0) {
                end = text.length();
            }
            String pair = text.substring(start, end);
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                return pair.substring(eq + 1);
            }
            start = end + 1;
        }
        return null;
    }

    /**
     * A small outdoor scene (sky, sun, hills) with the capture time written across it.
     */
    private BufferedImage drawPicture(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, new Color(70, 130, 220), 0, height * 2 / 3, new Color(190, 220, 250)));
        g.fillRect(0, 0, width, height);
        int sun = Math.max(8, Math.min(width, height) / 5);
        g.setColor(new Color(255, 210, 60));
        g.fillOval(width - sun - sun / 2, sun / 2, sun, sun);
        g.setColor(new Color(60, 150, 70));
        g.fillOval(-width / 4, height * 3 / 5, width, height);
        g.setColor(new Color(40, 120, 55));
        g.fillOval(width / 3, height * 2 / 3, width, height);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        int size = Math.max(8, Math.min(width / 14, height / 8));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
        int textWidth = g.getFontMetrics().stringWidth(time);
        int x = Math.max(2, (width - textWidth) / 2);
        int y = height - size;
        g.setColor(Color.BLACK);
        g.drawString(time, x + 1, y + 1);
        g.setColor(Color.WHITE);
        g.drawString(time, x, y);
        g.dispose();
        return image;
    }

    private void checkClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }

    private void notifyListeners(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener)listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }
}
