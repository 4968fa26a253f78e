/*
 * Lays out a fixed-width record with the header at offset 0, the title at 10, the description at
 * 150 and the payload from 300 onward, padded with spaces. buildRecord and buildRecordBytes write
 * this layout from a String or a byte payload, and the get methods cut the fields back out at the
 * same offsets and trim the padding. buildRecord works in one static buffer that each call
 * replaces.
 */
package unnamed;

public final class RecordFormat {
    private static StringBuffer buffer = new StringBuffer();

    /**
     * The buffer gets exactly 300 spaces; capacity only presizes it for the payload.
     */
    private static void resetBuffer(int capacity) {
        buffer = new StringBuffer(capacity);
        for (int i = 0; i < 300; i++)
            buffer.insert(i, ' ');
    }

    private RecordFormat() {
    }

    /**
     * Insert shifts the padding right instead of replacing it, so the result is 300 plus all four
     * lengths long, with the surplus spaces after the payload. Example: header "AB", title "T",
     * empty description, payload "P" gives 304 characters: T at 10, P at 300, then three spaces,
     * which getPayloadString trims.
     */
    public static byte[] buildRecord(String header, String title, String description, String payload) {
        resetBuffer(300 + payload.length());
        buffer.insert(0, header);
        buffer.insert(10, title);
        buffer.insert(150, description);
        buffer.insert(300, payload);
        return buffer.toString().getBytes();
    }

    /**
     * Each field is copied over a space-filled array of 300 plus the payload length, and chars are
     * narrowed to their low byte. A field longer than its slot runs into the next one, which is
     * written later; one that runs past the array end ends in the catch, and null is returned.
     */
    public static byte[] buildRecordBytes(String header, String title, String description, byte[] payload) {
        try {
            int size;
            byte[] record = new byte[size = 300 + payload.length];
            for (int i = 0; i < size; i++)
                record[i] = ' ';
            int headerLength = header.length();
            for (int i = 0; i < headerLength; i++)
                record[(0 + i)] = (byte)header.charAt(i);
            int titleLength = title.length();
            for (int i = 0; i < titleLength; i++)
                record[(10 + i)] = (byte)title.charAt(i);
            int descriptionLength = description.length();
            for (int i = 0; i < descriptionLength; i++)
                record[(150 + i)] = (byte)description.charAt(i);
            int payloadLength = payload.length;
            for (int i = 0; i < payloadLength; i++)
                record[(300 + i)] = payload[i];
            return record;
        } catch (Exception e) {
        }
        return null;
    }

    public static String getHeader(byte[] record) {
        return new String(record, 0, 10).trim();
    }

    public static String getTitle(byte[] record) {
        return new String(record, 10, 140).trim();
    }

    public static String getDescription(byte[] record) {
        return new String(record, 150, 150).trim();
    }

    /**
     * The record must hold at least 300 bytes; the payload is everything after that.
     */
    public static String getPayloadString(byte[] record) {
        return new String(record, 300, record.length - 300).trim();
    }

    public static byte[] getPayloadBytes(byte[] record) {
        byte[] payload = new byte[record.length - 300];
        int length = payload.length;
        for (int i = 0; i < length; i++)
            payload[i] = record[(300 + i)];
        return payload;
    }

    /**
     * Reads the payload from the String form that buildRecord fills before its conversion to
     * bytes.
     */
    public static String getPayloadFromString(String record) {
        return record.substring(300, record.length()).trim();
    }
}
