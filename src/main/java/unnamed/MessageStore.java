/*
 * Keeps text messages as records in an AttachmentStore named at construction. Each record is
 * tagged with a fixed header, the title "TEXT" and the message name as its description. run
 * carries out the operation chosen by the public operation field, using the key and request
 * fields. readText, storeMessage and updateMessage each open the store, do one record operation
 * and close it. Errors are caught and become -1, null or false instead of being thrown.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;

public final class MessageStore implements ResultCallback, Runnable {
    public int operation;
    private BufferHolder dataHolder;
    private String key;
    public StringBuffer result;
    private MailMessage request;
    public AttachmentStore store;

    public MessageStore(String storeName) {
        this.operation = -1;
        this.dataHolder = null;
        this.key = null;
        this.result = null;
        this.request = null;
        this.store = null;
        new EmptyHolder();
        this.store = new AttachmentStore(this, storeName);
    }

    /**
     * Runs the operation chosen by the operation field: 730 read text, 760 store, 780 update.
     * Results from store and update are dropped; a read that finds no text leaves result null.
     */
    public final void run() {
        switch(this.operation) {
            case 730:
                // result is set only when text is found, so a caller must check for null after
                // run.
                String text = this.readText(this.key);
                if (text != null)
                    this.result = new StringBuffer(text);
                return;
            case 760:
                this.storeMessage(this.request);
                return;
            case 780:
                this.updateMessage(this.request);
                return;
            default:
        }
    }

    private String readText(String key) {
        String text = null;

        try {
            this.openStore();
            int recordId;
            // Only a positive id from findRecord counts as a found record.
            if ((recordId = this.store.findRecord("SCROLLMIZ", "TEXT", key)) > 0) {
                text = RecordFormat.getPayloadFromString(this.store.readRecord(recordId));
            }

            this.closeStore();
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        return text;
    }

    private int storeMessage(MailMessage message) {
        byte[] recordBytes = null;
        int recordId = -1;

        try {
            this.openStore();
            // The description comes from the message's TEXT/HEADER/NAME field. The payload is the
            // serialized document, encoded with the platform default charset.
            recordBytes = RecordFormat.buildRecordBytes("SCROLLMIZ", "TEXT", message.getField("TEXT", "HEADER", "NAME"), message.document.serialize().getBytes());
            recordId = this.store.addRecord(recordBytes);
            this.closeStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return recordId;
    }

    private int updateMessage(MailMessage message) {
        int recordId = -1;

        try {
            this.openStore();
            // The record to replace is found by the same name that the new bytes carry, so the
            // name cannot change through an update.
            recordId = this.store.findRecord("SCROLLMIZ", "TEXT", message.getField("TEXT", "HEADER", "NAME"));
            byte[] recordBytes = RecordFormat.buildRecordBytes("SCROLLMIZ", "TEXT", message.getField("TEXT", "HEADER", "NAME"), message.document.serialize().getBytes());
            this.store.setRecord(recordId, recordBytes);
            this.closeStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return recordId;
    }

    /**
     * Deletes the first record whose description matches. An exception in any step gives false.
     */
    private boolean deleteMatching(String storeName, String description) {
        boolean deleted = false;

        try {
            this.openStore();
            int recordId = this.findRecordId(description);
            deleted = this.store.deleteRecord(recordId);
            this.closeStore();
        } catch (Exception e) {
        }

        return deleted;
    }

    private int findRecordId(String description) {
        int recordId = -1;

        try {
            this.openStore();
            // Only the first matching id is taken from the enumeration.
            recordId = this.store.enumerateRecords("SCROLLMIZ", "TEXT", description).nextRecordId();
            this.openStore();
        } catch (Exception e) {
        }

        return recordId;
    }

    /**
     * Collects the descriptions of all non-empty records. An empty store gives an empty Vector,
     * and an exception gives null.
     */
    private Vector loadAllRecords() {
        Vector descriptions = new Vector();

        try {
            RecordEnumeration enumeration;
            if ((enumeration = this.store.enumerateRecords()).numRecords() <= 0) {
                this.closeStore();
                return descriptions;
            } else {
                while(enumeration.hasNextElement()) {
                    byte[] recordBytes;
                    if ((recordBytes = enumeration.nextRecord()).length > 0) {
                        descriptions.addElement(RecordFormat.getDescription(recordBytes));
                    }
                }

                return descriptions;
            }
        } catch (Exception e) {
            this.closeStore();
            return null;
        }
    }

    // Opens the store, creating it when it does not exist yet
    private int openStore() {
        if (!this.store.open(false)) {
            // Returns 0 when the store was just created and -1 when creation fails. Otherwise it
            // returns the store id.
            return this.store.open(true) ? 0 : -1;
        } else {
            return this.store.getStoreId();
        }
    }

    private boolean closeStore() {
        return this.store.close();
    }

    /**
     * Each record is first deleted by its description, and then deleteAll clears whatever remains.
     * If loadAllRecords returns null, the size call throws, and the method returns false.
     */
    public final boolean deleteMessagesFrom(String storeName) {
        try {
            this.openStore();
            Vector descriptions;
            if ((descriptions = this.loadAllRecords()).size() > 0) {
                for(int index = 0; index < descriptions.size(); ++index) {
                    String description = (String)descriptions.elementAt(index);
                    this.deleteMatching(storeName, description);
                }
            }

            this.store.deleteAll();
            this.closeStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
