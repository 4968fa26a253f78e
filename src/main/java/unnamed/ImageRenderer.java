/*
 * Two render callbacks for an Image, one also taking a scale type.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface ImageRenderer {
    void render(Image image);

    void render(Image bg, int scaleType);
}
