package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

public final class XmlDocument extends BaseNode {

    public int rootIndex = -1;

    public String encoding;
    
    /** The value for the standalone declaration of this document. */
    public Boolean standalone;

	/**
	 * Inserts a child at the given index; type 2 marks the root element,
	 * whose index is tracked.
	 */
	public final void insert(int i, int type, Object child) {
		if (type == XmlPullParser.START_TAG) {
			rootIndex = i;
		}
		else if (rootIndex >= i) {
			rootIndex++;
		}
		super.insert(i, type, child);
	}

    public final void parse(org.xmlpull.v1.XmlPullParser parser) throws IOException, org.xmlpull.v1.XmlPullParserException {

        parser.require(XmlPullParser.START_DOCUMENT, null, null);
        parser.nextToken();

        encoding = parser.getInputEncoding();
        standalone = (Boolean) parser.getProperty(
            "http://xmlpull.org/v1/doc/properties.html#xmldecl-standalone");

        super.parse(parser);

        // Event 1 is taken as the end of the document; any content left after the root makes the
        // parse fail.
        if (parser.getEventType() != XmlPullParser.END_DOCUMENT) { // the end of the document has not been reached
            throw new RuntimeException("Document end expected!");
        }
    }


	/**
	 * Removing the root clears the index to -1, and removing an earlier child shifts it down by
	 * one.
	 */
	public final void removeElement(int i) {
		if (i == rootIndex) {
			rootIndex = -1;
		}
		else if (i < rootIndex) {
			rootIndex--;
		}

		super.removeElement(i);
	}

	/**
	 * Returns the root element of the document.
	 *
	 *@return the root element.
	 */
	public final ConfigNode getRoot() {
		// -1 means there is no root, either before parsing or after it has been removed.
		if (rootIndex == -1) {
			throw new RuntimeException("Document has no root element!");
		}
		return (ConfigNode) getElement(rootIndex);
	}
    
    public final void writeDocument(org.xmlpull.v1.XmlSerializer writer) throws IOException {
    	writer.startDocument(encoding, standalone);
        write(writer);
        writer.endDocument();
    }

}
