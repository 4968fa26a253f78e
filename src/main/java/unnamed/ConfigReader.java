/*
 * Reads and edits a text config through a TokenAdapter, with the layout given by a TagSchema that
 * every reader shares. getValue and setValue address a value by a four-part path made of the fixed
 * root "C", a group, an object and a field. The path array is one instance field that each call
 * overwrites, so calls on one reader must not overlap.
 */
package unnamed;

public final class ConfigReader {
    public static final String[] collectionNames = new String[]{"collections", "collection", "group", "object", "f"};
    public static final String[] fieldNames = new String[]{"n"};
    public static TagSchema collectionStore = null;

    public TokenAdapter searchCollection = null;
    private String[] path = {"C", "", "", ""};

    public ConfigReader(String source) {
        (new String[1])[0] = "C";
        String[] emptyPair = new String[]{"", ""};
        String[] emptyTriple = new String[]{"", "", ""};
        String[] emptyQuad = new String[]{"", "", "", ""};
        open(source);
    }

    /**
     * The schema is built on the first open and then reused by every later reader. Its items are
     * group, object and field tags under the root tag, and only the last item is added with true.
     */
    private static void initStore() {
        if ((collectionStore == null)) {
            collectionStore = new TagSchema(collectionNames[0]);
            collectionStore.addItem(collectionNames[1], fieldNames, false);
            collectionStore.addItem(collectionNames[2], fieldNames, false);
            collectionStore.addItem(collectionNames[3], fieldNames, false);
            collectionStore.addItem(collectionNames[4], fieldNames, true);
        }

    }

    /**
     * open can be called again to swap in new source text, and the old adapter is dropped.
     */
    public final void open(String source) {
        initStore();
        this.searchCollection = new TokenAdapter(collectionStore, source);
    }

    /**
     * The value of field f in object o of group g of collection "C".
     */
    public final String getValue(String g, String o, String f) {
        path[1] = g;
        path[2] = o;
        path[3] = f;
        // For example, getValue("USER", "MAIN", "EMAIL") looks up the path {"C", "USER", "MAIN",
        // "EMAIL"}.
        return this.searchCollection.getValues(path);
    }

    public final void setValue(String g, String o, String f, String value) {
        path[1] = g;
        path[2] = o;
        path[3] = f;
        this.searchCollection.putValues(path, value);
    }

    public final String serialize() {
        return this.searchCollection.serialize();
    }

    /**
     * The whole config as text, as it is sent in a search request.
     */
    public final String readValue() {
        // This gives the same text as serialize.
        return serialize();
    }
}
