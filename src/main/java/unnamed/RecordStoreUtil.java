/*
 * Opens a NamedStore with a fixed label for each single read or write and closes it afterwards.
 * Failures are reported through PlayerCanvas.setPendingAction.
 */
package unnamed;

public final class RecordStoreUtil {

    /**
     * Returns true only when open, write and close all finish without an exception.
     */
    public static boolean saveRecord(String recordName, String key, String value) {
        NamedStore recordDB = null;

        boolean save = false;
        try {
            recordDB = new NamedStore(recordName, "Scrollmiz Store");

            recordDB.openStore();
            recordDB.setValue(recordName, key, value);
            recordDB.close();

            save = true;
        } catch (Exception e) {
            PlayerCanvas.setPendingAction("Save Query Exception: " + e.toString(), 0);
            recordDB.close();
        }
        return save;
    }

    /**
     * Returns the stored value, or null after an exception.
     */
    public static String loadRecord(String recordName, String key) {

        NamedStore recordDB = null;

        try {
            recordDB = new NamedStore(recordName, "Scrollmiz Store");

            recordDB.openStore();
            String value = recordDB.getValue(recordName, key);
            recordDB.close();
            return value;

        } catch (Exception e) {
            PlayerCanvas.setPendingAction("Get Query Exception: " + e.toString(), 0);
            recordDB.close();
        }
        return null;
    }

}
