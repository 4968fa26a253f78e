/*
 * Imports contacts from an XML document into a record-management (RMS) store and lists them back
 * as a name-to-email table. importContacts reads the entry count, then re-encodes each entry on
 * its own as a one-entry document under DATA/1 and saves it keyed by the contact name.
 * listContacts enumerates every stored record, parses each document the same way and reads NAME
 * and EMAIL from DATA/1. saveContact and listContacts each open and close their own store per
 * call; on an exception they record a message in lastError and pass it to
 * PlayerCanvas.setPendingAction.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;

public final class AddressBook {
    /**
     * Holds the text of the most recent save or list failure; it is set only in the exception
     * handlers and never cleared on success.
     */
    private String lastError = null;

    /**
     * Reads a count from HEADER/INFO/CNT and saves each entry from DATA/1 to DATA/count; returns
     * false if the count is missing, zero, non-numeric, or any save fails.
     */
    public final boolean importContacts(String vCardXml) {
        ContactStore contacts = new ContactStore();
        contacts.openXml(vCardXml);
        String countStr = contacts.query("HEADER", "INFO", "CNT");
        boolean success = false;

        if (countStr != null) {
            int count = 0;

            try {
                count = Integer.parseInt(countStr);
            } catch (Exception e) {
                return false;
            }

            if (count > 0) {
                try {
                    for (int i = 1; i <= count; i++) {
                        // Entry keys are the decimal strings "1" through count, so a CNT of 3
                        // reads DATA/1, DATA/2 and DATA/3.
                        String name = contacts.query("DATA", new StringBuffer().append(i).toString(), "NAME");
                        String email = contacts.query("DATA", new StringBuffer().append(i).toString(), "EMAIL");
                        String phone = contacts.query("DATA", new StringBuffer().append(i).toString(), "PHONE");
                        String encoded = encodeContact(name, email, phone);
                        // Stops at the first failed save, so entries before it stay stored while
                        // later ones are never attempted.
                        if (!this.saveContact("CONTACTS", name, encoded))
                            return false;
                    }
                    success = true;
                } catch (Exception e) {
                    return false;
                }
            }
        }

        return success;
    }

    private static String encodeContact(String name, String email, String phone) {
        ContactStore store = new ContactStore();
        store.open();
        store.update("DATA", "1", "NAME", name);
        store.update("DATA", "1", "EMAIL", email);
        store.update("DATA", "1", "PHONE", phone);
        return store.document.serialize();
    }

    private boolean saveContact(String index, String key, String value) {
        NamedStore storage = null;
        try {
            storage = new NamedStore("SM_CONTACT", "Scrollmiz Store");
            storage.openStore();
            // Only a record id above zero counts as success; any other value makes saveContact
            // return false.
            int recordId = storage.setValue(index, key, value);
            storage.close();
            return recordId > 0;
        } catch (Exception e) {
            this.lastError = new StringBuffer("SAVE CONTACT EXCEPTION: ")
                .append(e.toString())
                .toString();
            PlayerCanvas.setPendingAction(this.lastError, 0);
            storage.close();
            return false;
        }
    }

    public final Hashtable listContacts() {
        NamedStore storage = null;
        Hashtable result = new Hashtable();

        try {
            storage = new NamedStore("SM_CONTACT", "Scrollmiz Store");
            storage.openStore();
            RecordEnumeration records = storage.enumerateRecords();
            String data = NamedStore.readNextValue(records);

            while (data != null) {
                ContactStore store = new ContactStore();
                store.openXml(data);
                String name = store.query("DATA", "1", "NAME");
                String email = store.query("DATA", "1", "EMAIL");
                // Hashtable rejects null keys and values, so a record missing NAME or EMAIL is
                // left out.
                if (name != null && email != null)
                    result.put(name, email);
                data = NamedStore.readNextValue(records);
            }

            storage.close();
            return result;
        } catch (Exception ex) {
            this.lastError = new StringBuffer("LIST CONTACTS EXCEPTION: ")
                .append(ex.toString())
                .toString();
            PlayerCanvas.setPendingAction(this.lastError, 0);
            storage.close();
            // Null, unlike an empty table, signals that listing failed rather than that no
            // contacts are stored.
            return null;
        }
    }
}
