/*
 * Holds one XML contact document in a TokenAdapter and reads or writes single field values through
 * a four-level key path of collection, group, object and field. The shared TagSchema is built
 * lazily by open or openXml, and one of them must run before query or update, since both call into
 * document. The collection level stays CONTACTS, and the other three entries of keyPath are
 * overwritten on every query and update.
 */
package unnamed;

public final class ContactStore {
    public String defaultXml = "<?xml version='1.0' encoding='ISO-8859-1'?><collections><collection n='CONTACTS'><group n='HEADER'><object n='INFO'><f n='CNT'>1</f>\n</object>\n</group><group n='DATA'><object n='1'><f n='NAME'>helpdesk</f>\n<f n='EMAIL'>helpdesk[AT]mail.example</f>\n<f n='PHONE'>5550100</f>\n</object>\n</group></collection></collections>";

    public static final String[] tagNames = {"collections", "collection", "group", "object", "f" };

    public static final String[] attributeNames = {"n" };

    public static TagSchema schema = null;

    public TokenAdapter document = null;

    /**
     * One array serves every query and update on this store; only its first entry keeps its
     * initial value.
     */
    private String[] keyPath = { "CONTACTS", "", "", "" };

    /**
     * The schema is static and built once for all stores; only the innermost tag, f, is added with
     * true, the enclosing levels with false.
     */
    private static void initSchema() {
        if (schema == null) {
            schema = new TagSchema(tagNames[0]);
            schema.addItem(tagNames[1], attributeNames, false);
            schema.addItem(tagNames[2], attributeNames, false);
            schema.addItem(tagNames[3], attributeNames, false);
            schema.addItem(tagNames[4], attributeNames, true);
        }
    }

    public final void open() {
        initSchema();
        // open loads the built-in default document and replaces any document opened before.
        document = new TokenAdapter(schema, defaultXml);
    }

    public final void openXml(String xml) {
        initSchema();
        document = new TokenAdapter(schema, xml);
    }

    public final String query(String group, String object, String field) {
        keyPath[1] = group;
        keyPath[2] = object;
        keyPath[3] = field;
        return document.getValues(keyPath);
    }

    public final void update(String group, String object, String field, String value) {
        keyPath[1] = group;
        keyPath[2] = object;
        keyPath[3] = field;
        document.putValues(keyPath, value);
    }
}
