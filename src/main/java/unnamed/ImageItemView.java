/*
 * Shows one image inside a FontLayout owner, holding it in image once loadImage succeeds.
 * loadImage chooses where to read from by the type given at construction, and reports success only
 * when an image was made. isVisible and getImageHeight both read that image, so they need a
 * successful load first or they throw.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Image;

/**
 * A placement that shows one image, loaded by a rule picked from the type field.
 */
public final class ImageItemView extends Placement {

    public Image image = null;

    public ImageItemView(FontLayout layout, int type) {
        super(layout, type);
    }

    public final boolean isVisible() {
        // Counts as visible while any part may overlap the panel. With marginTop 20, image height
        // 50 and panelHeight 200, any y from -30 to 220 is visible.
        if(this.y < this.owner.marginTop - this.image.getHeight()) {
            return false;
        } else {
            return this.y > this.owner.marginTop + this.owner.panelHeight ? false : true;
        }
    }

    public final boolean loadImage(String name) {
        try {
            // The type acts as a source code: 6 reads the language folder, 4 and 3 read hex-encoded
            // names, 5 the record cache, others a resource.
            if(this.type == 6) {
                String path = FileStore.getRootPath();
                path = new StringBuffer(String.valueOf(path)).append(ScrollmizPlayerMidlet.languageCode.toLowerCase()).append("/").append(name).toString();
                byte[] data = FileStore.readFile(path);
                int length = data.length;
                this.image = Image.createImage(data, 0, length);
            } else if(this.type == 4) {
                name = StringUtil.hexToText(name);
                int marker;
                // The '^^' marker must follow at least one character, and the text between it and
                // the next '^^' is the thumbnail name. A missing closing marker makes substring
                // throw, which ends in false.
                if((marker = name.indexOf("^^")) > 0) {
                    int end = name.indexOf("^^", marker + 2);
                    name = name.substring(marker + 2, end);
                    this.image = ImageLoader.loadThumbnail(FeedListScreen.bodyWidth, FeedListScreen.bodyHeight, name, false);
                } else {
                    this.image = ImageLoader.loadCachedImage(FeedListScreen.bodyWidth, FeedListScreen.bodyHeight, name, ScrollmizPlayerMidlet.languageCode, true);
                }
            } else {
                if(this.type == 3) {
                    int marker;
                    // Here the name is split before decoding, and only the middle segment is
                    // decoded and loaded, unscaled.
                    if((marker = name.indexOf("^^")) > 0) {
                        String label = name.substring(0, marker);
                        StringUtil.hexToText(label);
                        int end = name.indexOf("^^", marker + 2);
                        name = name.substring(marker + 2, end);
                        name = StringUtil.hexToText(name);
                        this.image = ImageLoader.loadCachedImage(FeedListScreen.bodyWidth, FeedListScreen.bodyHeight, name, ScrollmizPlayerMidlet.languageCode, false);
                    } else {
                        this.image = ImageLoader.loadCachedImage(FeedListScreen.bodyWidth, FeedListScreen.bodyHeight, name, ScrollmizPlayerMidlet.languageCode, true);
                    }
                } else if(this.type == 5) {
                    this.image = ImageLoader.loadCachedImage(FeedListScreen.bodyWidth, FeedListScreen.bodyHeight, name, ScrollmizPlayerMidlet.languageCode, true);
                } else {
                    this.image = Image.createImage(name);
                }
            }

            // Every source, and any exception, ends in this boolean. The shown loaders return null
            // on failure, which also gives false.
            return this.image != null;
        } catch (Exception e) {
            return false;
        }
    }

    public final int getImageHeight() {
        return this.image.getHeight();
    }
}
