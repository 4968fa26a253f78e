/*
 * Keeps three parsed MessageBuilder documents, for info, config and images, and reads fields from
 * their BODY section. Each setter must run before the matching reader, since the readers use the
 * stored document directly.
 */
package unnamed;

import java.util.Vector;

public final class ContentLoader {

    private MessageBuilder imageDoc;
    public Vector imageUrls;
    private MessageBuilder infoDoc;
    private MessageBuilder configDoc;

    public void setInfoSource(String markup) {
        infoDoc = new MessageBuilder(markup);
    }

    public void setConfigSource(String markup) {
        configDoc = new MessageBuilder(markup);
    }

    public void checkImageSource(String markup) {
        // The parsed document is not stored, so later reads are unaffected.
        new MessageBuilder(markup);
    }

    public void setImageSource(String markup) {
        imageDoc = new MessageBuilder(markup);
    }

    public String infoValue(String key) {
        String value;

        // A missing field comes back as the text N/A, never null.
        if ((value = infoDoc.getField("BODY", key)) == null) value = "N/A";

        return value;
    }

    public String configValue(String key) {
        String value;
        if ((value = configDoc.getField("BODY", key)) == null) value = "N/A";
        return value;
    }

    public Vector getImageUrls() {
        // IMAGE_COUNT must hold a decimal integer. A count of 3 returns the fields IMAGE1, IMAGE2
        // and IMAGE3 in that order, with null for any that is absent.
        int count = Integer.parseInt(imageDoc.getField("BODY", "IMAGE_COUNT"));
        Vector urlList = new Vector();
        for (int index = 1; index <= count; index++) {
            urlList.addElement(imageDoc.getField("BODY", "IMAGE" + index));
        }
        return urlList;
    }

}
