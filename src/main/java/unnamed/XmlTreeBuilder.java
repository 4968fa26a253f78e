/*
 * Builds an XmlNode tree from an XmlPullParser by recursive descent. parse advances one event and
 * hands over to parseElement, which reads one element's attributes and then its children until
 * that element's END_TAG.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public final class XmlTreeBuilder {
    /**
     * One next() must reach the root START_TAG, as from START_DOCUMENT; otherwise parseElement
     * throws.
     */
    public final XmlNode parse(org.xmlpull.v1.XmlPullParser reader, boolean ignoreWhitespace) throws Exception {
        reader.next();
        return parseElement(reader, ignoreWhitespace);
    }

    private XmlNode parseElement(org.xmlpull.v1.XmlPullParser reader, boolean ignoreWhitespace) throws Exception {
        XmlNode node = new XmlNode(1);
        if (reader.getEventType() != XmlPullParser.START_TAG)
            throw new Exception(new StringBuffer("Illegal XML state: ").append(reader.getName()).append(", ").append(reader.getEventType()).toString());
        node.name = reader.getName();
        for (int i = 0; i < reader.getAttributeCount(); i++)
            node.setAttribute(reader.getAttributeName(i), reader.getAttributeValue(i));
        reader.next();
        // A child call returns at the child's END_TAG, and the next() below moves past it; events
        // other than start tags and text are skipped.
        while (reader.getEventType() != XmlPullParser.END_TAG) {
            if (reader.getEventType() == XmlPullParser.START_TAG) {
                node.addChild(parseElement(reader, ignoreWhitespace));
            } else if (reader.getEventType() == XmlPullParser.TEXT) {
                // A kept text also becomes the parent's text, the last one winning, and turns the
                // parent's type to 0 even when it has element children.
                if (!ignoreWhitespace || !reader.isWhitespace()) {
                    XmlNode textNode = new XmlNode(0);
                    textNode.text = reader.getText();
                    node.addChild(textNode);
                    node.text = reader.getText();
                    node.type = 0;
                }
            }
            reader.next();
        }
        return node;
    }
}
