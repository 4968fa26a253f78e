/*
 * Stores PortalMessage payloads as records in an AttachmentStore, identified by the record name,
 * platform and date. Writes look the triple up with findRecord: when an id above zero comes back,
 * the new record bytes go to setRecord at that id, otherwise a new record is added. Reads use the
 * same lookup and return the bytes from RecordFormat.getPayloadBytes. Each public method turns
 * failures into -1 or null instead of throwing.
 */
package unnamed;

public final class DataStore implements ResultCallback {
    private AttachmentStore store = null;
    private String recordName = null;

    public DataStore(String storeName, String recordName) {
        this.recordName = recordName;
        this.store = new AttachmentStore(this, storeName);
    }

    /**
     * The store is opened with open(true) before counting; -1 means the open failed or threw, not
     * that the store is empty.
     */
    public final int size() {
        try {
            if (!this.store.open(true)) {
                return -1;
            }

            return this.store.getRecordCount();
        } catch (Exception e) {
            e.toString();
        }

        return -1;
    }

    public final boolean close() {
        return this.store.close();
    }

    private byte[] readRecord(String platform, String date) {
        int id = 0;
        byte[] data = null;

        try {
            // Only an id above zero counts as found; any other result falls through to return
            // null.
            if ((id = this.store.findRecord(this.recordName, platform, date)) > 0) {
                data = this.store.getRecord(id);
                return RecordFormat.getPayloadBytes(data);
            }
        } catch (Exception e) {
            e.getMessage().toString();
        }

        return null;
    }

    public final PortalMessage read(String platform, String date) {
        try {
            PortalMessage message = null;
            byte[] data;
            if ((data = this.readRecord(platform, date)) == null) {
                return null;
            }

            (message = new PortalMessage()).setPayload(data);
            return message;
        } catch (Exception e) {
            return null;
        }
    }

    public final int write(String platform, String date, PortalMessage data) {
        try {
            if (data == null) {
                return -1;
            }

            // A null message gives -1 before any lookup; otherwise its payload bytes are written
            // under the platform and date.
            return this.writeBytes(platform, date, data.getPayload());
        } catch (Exception e) {
            return -1;
        }
    }

    private int writeBytes(String platform, String date, byte[] data) {
        try {
            int index = 0;
            // Update-or-insert: repeated writes for the same name, platform and date reach the
            // update branch and reuse that record's id instead of adding another record.
            if ((index = this.store.findRecord(this.recordName, platform, date)) > 0) {
                return this.updateRecord(index, platform, date, data);
            }

            return this.addRecord(platform, date, data);
        } catch (Exception e) {
            e.toString();
            return -1;
        }
    }

    private int addRecord(String platform, String date, byte[] data) {
        try {
            byte[] record = RecordFormat.buildRecordBytes(this.recordName, platform, date, data);
            return this.store.addRecord(record);
        } catch (Exception e) {
            e.getMessage().toString();
            return -1;
        }
    }

    private int updateRecord(int index, String platform, String date, byte[] data) {
        try {
            byte[] record = RecordFormat.buildRecordBytes(this.recordName, platform, date, data);
            return this.store.setRecord(index, record);
        } catch (Exception e) {
            e.getMessage().toString();
            return -1;
        }
    }
}
