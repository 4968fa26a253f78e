package unnamed;

public final class CollectionConfig {
    /**
     * Index 0 names the store; indexes 1 to 4 are its items, all with the same field list.
     */
    public static final String[] collectionNames = new String[]{"collections", "collection", "group", "object", "f"};
    public static final String[] fieldNames = new String[]{"n"};
    public static ChoiceList collectionStore = null;

    public TokenAdapter searchCollection = null;

    public CollectionConfig() {
        (new String[1])[0] = "C";
        String[] emptyPair = new String[]{"", ""};
        String[] emptyTriple = new String[]{"", "", ""};
        String[] emptyQuad = new String[]{"", "", "", ""};
    }

    private static void initStore() {
        // The store is built once and shared by every instance through the static field.
        if ((collectionStore == null)) {
            collectionStore = new ChoiceList(collectionNames[0]);
            collectionStore.addItem(collectionNames[1], fieldNames, false);
            collectionStore.addItem(collectionNames[2], fieldNames, false);
            collectionStore.addItem(collectionNames[3], fieldNames, false);
            // Only the last item is added with true; the others with false.
            collectionStore.addItem(collectionNames[4], fieldNames, true);
        }

    }

    public final void open(String source) {
        initStore();
        // Each open replaces the previous adapter, but they all share the same store.
        this.searchCollection = new TokenAdapter(collectionStore, source);
    }
}
