package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

public final class ScrollmizCanvas extends SearchScreen implements Runnable {
    public final void onBackPressed() {
        repaint();
    }

    public final void startAnimation() {
        super.startAnimation();
        super.repaint();
    }

    public final void stopAnimation() {
        super.stopAnimation();
        super.repaint();
    }

    // keys are handled on release
    public final void keyPressed(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
        // A positive result from handleBackKey means the key was consumed, so the midlet is told to
        // react to it; other keys are ignored.
        if (handleBackKey(keyCode) > 0)
            ScrollmizPlayerMidlet.handleCanvasKey();
    }
}
