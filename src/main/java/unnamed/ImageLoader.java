/*
 * Loads, saves, lists and deletes images kept in record stores through RecordImageStore, and reads
 * thumbnails from the current portal message. Each store-based method opens a store, does one
 * operation and closes it. Exceptions become null, false or a list, so callers test the result
 * instead of catching. scaleImage resizes a loaded image to the width and height passed in.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader {

    /**
     * Returns null, not an empty list, when the folder cannot be listed.
     */
    public static Vector listNokiaImages(String filter) {
        String dir = "c:///nokia/images";

        try {
            return FileStore.listFiles(dir, filter);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean saveImage(String name, String storeName, byte[] data) {
        RecordImageStore store = null;

        // Each store is opened, used and then closed before returning, on both
        // the success and the failure path.
        try {
            // name is the record type (and header, as every reader looks it up); storeName names
            // the store and the record, as the callers pass them.
            (store = new RecordImageStore(storeName, name)).openStore();
            store.save(FeedListScreen.bodyWidth, FeedListScreen.bodyHeight, name, storeName, data);
            store.close();
            return true;
        } catch (Exception e) {
            StringBuffer message = new StringBuffer("SAVE IMAGE EXCEPTION: ");
            message.append(e.toString());
            message.toString();
            store.close();
            return false;
        }
    }

    /**
     * Reads the names in the store 'DIR_' + prefix and keeps those that begin with prefix or
     * altPrefix. On any failure it returns the list as gathered so far.
     */
    public static Vector listDirPrefixes(String prefix, String altPrefix) {
        Vector names = new Vector();

        try {
            RecordImageStore dirStore;
            (dirStore = new RecordImageStore(new StringBuffer("DIR_").append(prefix).toString(), new StringBuffer("DIR_").append(prefix).toString())).openStore();
            String[] entries;
            // An empty store returns before it is closed.
            if((entries = dirStore.store.listNames()).length <= 0) {
                return names;
            }

            for(int i = 0; i < entries.length; ++i) {
                if(entries[i].startsWith(prefix) || entries[i].startsWith(altPrefix)) {
                    names.addElement(entries[i]);
                }
            }

            dirStore.close();
            return names;
        } catch (Exception e) {
            return names;
        }
    }

    /**
     * Works like the prefix listing, but filters the 'DIR_' + dirName store by a single prefix.
     */
    public static Vector listDirStartingWith(String dirName, String prefix) {
        Vector names = new Vector();

        try {
            RecordImageStore dirStore;
            (dirStore = new RecordImageStore(new StringBuffer("DIR_").append(dirName).toString(), new StringBuffer("DIR_").append(dirName).toString())).openStore();
            String[] entries;
            if((entries = dirStore.store.listNames()).length <= 0) {
                return names;
            }

            for(int i = 0; i < entries.length; ++i) {
                if(entries[i].startsWith(prefix)) {
                    names.addElement(entries[i]);
                }
            }

            dirStore.close();
            return names;
        } catch (Exception e) {
            return names;
        }
    }

    public static Image loadThumbnail(int width, int height, String name, boolean scale) {
        byte[] data = null;
        Image image = null;

        try {
            MessageBuilder builder = ScrollmizPlayerMidlet.messageBuilder;
            PortalMessage message = ScrollmizPlayerMidlet.portalMessage;
            // IC holds the image count as text. A missing or non-numeric value becomes 0, and the
            // search loop is then skipped.
            String countText = builder.getField("BODY", "IC");
            int count = 0;
            if(countText != null) {
                try {
                    count = Integer.valueOf(countText).intValue();
                } catch (Exception e) {
                    count = 0;
                }
            }

            if(count > 0) {
                for(int i = 0; i < count; ++i) {
                    // Entries are numbered from 1. With IC '3' and the name found under MIN_2,
                    // message part 2 is decoded. A missing MIN_ field gives a null entryName,
                    // whose equals call throws, so the method returns null.
                    String entryName = builder.getField("BODY", new StringBuffer("MIN_").append(i + 1).toString());
                    // A matching name whose part is null does not stop the search; later entries
                    // are still checked.
                    if(entryName.equals(name) && (data = message.getPart(i + 1)) != null) {
                        image = Image.createImage(data, 0, data.length);
                        break;
                    }
                }
            }

            // With scale set and no match, scaleImage gets a null image and throws, so the result
            // is null.
            return scale ? scaleImage(image, width, height) : image;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the record through readImage and scales it only when asked. Any exception closes the
     * store and returns null.
     */
    public static Image loadCachedImage(int width, int height, String name, String storeName, boolean scale) {
        RecordImageStore store = null;

        try {
            (store = new RecordImageStore(name, storeName)).openStore();
            Image image = store.readImage(storeName, name);
            if(scale) {
                image = scaleImage(image, width, height);
            }

            store.close();
            return image;
        } catch (Exception e) {
            store.close();
            return null;
        }
    }

    /**
     * Returns the raw stored bytes without building an image.
     */
    public static byte[] loadCachedBytes(int width, int height, String name, String storeName) {
        byte[] data = null;
        RecordImageStore store = null;

        try {
            (store = new RecordImageStore(name, storeName)).openStore();
            data = store.readBytes(storeName, name);
            store.close();
            return data;
        } catch (Exception e) {
            store.close();
            return null;
        }
    }

    /**
     * True only when the image's store was deleted; a construction failure gives false.
     */
    public static boolean deleteImage(String name, String storeName) {
        try {
            if(new RecordImageStore(name, storeName).deleteStore()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    // Resamples the source to the given size, drawing it through a one-pixel clip for each target pixel.
    public static Image scaleImage(Image source, int width, int height) {
        // A null source throws here, before any drawing. For target pixel (x, y) the source is
        // shifted so that its pixel (x*sourceWidth/width, y*sourceHeight/height) lands there. For
        // example, scaling 100 wide to 50, x = 10 draws at offset 10 - 20 = -10, which shows
        // source column 20.
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        Image target = Image.createImage(width, height);
        Graphics graphics = target.getGraphics();

        for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {
                graphics.setClip(x, y, 1, 1);
                graphics.drawImage(source,
                    x - x * sourceWidth / width,
                    y - y * sourceHeight / height,
                    Graphics.TOP | Graphics.LEFT);
            }
        }

        // Image.createImage(Image) returns an immutable image of the drawn target.
        return Image.createImage(target);
    }
}
