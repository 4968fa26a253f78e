package unnamed;

/**
 * The document of one stored record: SCROLLMIZ/TEXT with a HEADER (NAME, DATE, SIZE) and a BODY
 * whose DATA holds the text (a mail's EMAIL XML, a page, ...).
 */
public final class MailMessage {
    public String template = "<?xml version='1.0' encoding='ISO-8859-1'?><collections><collection n='SCROLLMIZ'><group n='TEXT'><object n='HEADER'><f n='NAME'></f><f n='DATE'></f><f n='SIZE'></f></object><object n='BODY'><f n='DATA'></f></object></group></collection></collections>";

    public static final String[] tagNames = {"collections", "collection", "group", "object", "f" };

    public static final String[] attributeNames = {"n" };

    /**
     * Static and built once, by the first clear or parse, then shared by every message.
     */
    public static TagSchema schema = null;

    public TokenAdapter document = null;

    /**
     * Reused by both getField and setField, so each call overwrites the path of the last; the
     * first element matches the template's collection name.
     */
    private String[] keyPath = { "SCROLLMIZ", "", "", "" };

    private static void initSchema() {
        if (schema == null) {
            schema = new TagSchema(tagNames[0]);
            schema.addItem(tagNames[1], attributeNames, false);
            schema.addItem(tagNames[2], attributeNames, false);
            schema.addItem(tagNames[3], attributeNames, false);
            schema.addItem(tagNames[4], attributeNames, true);
        }
    }

    /**
     * Starts a new, empty document.
     */
    public final void clear() {
        initSchema();
        // Built from the template, so every HEADER and BODY field starts empty.
        document = new TokenAdapter(schema, template);
    }

    /**
     * Reads a stored document.
     */
    public final void parse(String xml) {
        initSchema();
        document = new TokenAdapter(schema, xml);
    }

    /**
     * Needs clear or parse first, because document starts null.
     */
    public final String getField(String[] path) {
        return document.getValues(path);
    }

    public final String getField(String group, String object, String field) {
        keyPath[1] = group;
        keyPath[2] = object;
        keyPath[3] = field;
        return document.getValues(keyPath);
    }

    public final void setField(String group, String object, String field, String value) {
        keyPath[1] = group;
        keyPath[2] = object;
        keyPath[3] = field;
        document.putValues(keyPath, value);
    }

    public final void release() {
        // A second release finds document null and closes nothing.
        if (document != null) {
            document.close();
            document = null;
        }
    }
}
