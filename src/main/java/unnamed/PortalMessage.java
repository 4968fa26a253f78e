package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The envelope of every portal request and reply: command, status, user name, numbered byte
 * parts (part 0 is the XML message) and text items. getPayload/setPayload give and read its
 * bytes: three UTF strings, the part count, each part as a length (-1 = absent) and its bytes,
 * then the item count and each item as a UTF string.
 */
public final class PortalMessage {

    public String command = null;

    public String status = null;

    public String userName = null;

    public Vector items = new Vector();

    private Vector parts = new Vector();

    public PortalMessage() {
    }

    /**
     * Pads with null parts up to index, so setting part 3 on an empty message leaves parts 0 to 2
     * null. A negative index throws.
     */
    public final void setPart(int index, byte[] data) {
        while (this.parts.size() <= index) {
            this.parts.addElement(null);
        }

        this.parts.setElementAt(data, index);
    }

    /**
     * An index out of range gives null, the same as a part stored as null.
     */
    public final byte[] getPart(int index) {
        if (index < 0 || index >= this.parts.size()) {
            return null;
        }

        return (byte[])this.parts.elementAt(index);
    }

    public final byte[] getPayload() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // A null field is written as an empty string, and setPayload turns an empty string back
        // into null.
        out.writeUTF(this.command == null ? "" : this.command);
        out.writeUTF(this.status == null ? "" : this.status);
        out.writeUTF(this.userName == null ? "" : this.userName);
        // With one absent part and no items, the ints after the strings are 1, -1, 0.
        out.writeInt(this.parts.size());
        for (int i = 0; i < this.parts.size(); i++) {
            byte[] part = (byte[])this.parts.elementAt(i);
            if (part == null) {
                out.writeInt(-1);
            } else {
                out.writeInt(part.length);
                out.write(part);
            }
        }

        int count = this.items == null ? 0 : this.items.size();
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            // Items are written through toString, so they read back as Strings.
            out.writeUTF(this.items.elementAt(i).toString());
        }

        out.flush();
        return bytes.toByteArray();
    }

    /**
     * Throws when the bytes are not exactly one message, so the sender can retry.
     */
    public final void setPayload(byte[] data) throws IOException {
        ByteArrayInputStream bytes = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bytes);
        String newCommand = in.readUTF();
        String newStatus = in.readUTF();
        String newUserName = in.readUTF();
        int count = in.readInt();
        if (count < 0) {
            throw new IOException("bad part count");
        }

        Vector newParts = new Vector();
        for (int i = 0; i < count; i++) {
            int length = in.readInt();
            // The length is checked against the bytes left before allocating, so a corrupt length
            // can't ask for a huge array.
            if (length < -1 || length > bytes.available()) {
                throw new IOException("bad part length");
            }

            byte[] part = null;
            if (length >= 0) {
                part = new byte[length];
                in.readFully(part);
            }

            newParts.addElement(part);
        }

        count = in.readInt();
        if (count < 0) {
            throw new IOException("bad item count");
        }

        Vector newItems = new Vector();
        for (int i = 0; i < count; i++) {
            newItems.addElement(in.readUTF());
        }

        if (bytes.available() != 0) {
            throw new IOException("trailing bytes");
        }

        // Fields change only after the whole payload has parsed, so a failure leaves the message
        // as it was.
        this.command = newCommand.length() == 0 ? null : newCommand;
        this.status = newStatus.length() == 0 ? null : newStatus;
        this.userName = newUserName.length() == 0 ? null : newUserName;
        this.parts = newParts;
        this.items = newItems;
    }
}
