/*
 * Wraps an XML document parsed with kXML, keeping the tree in doc and its root element in root.
 * The string constructor parses at once. serialize writes doc back out as text, and close empties
 * and drops it. The static helpers find a node by a TokenParam path through NodeUtil and read,
 * set, add or remove there, reporting failure as false or null instead of throwing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;

public class ParsedXmlDocument {

    public XmlDocument doc;
    public ConfigNode root;

    public ParsedXmlDocument() {
        this.doc = null;
    }

    public ParsedXmlDocument(String xml) {
        this.doc = null;
        this.parse(xml);
    }

    private void parse(String xml) {
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());
            org.kxml2.io.KXmlParser parser;
            (parser = new org.kxml2.io.KXmlParser()).setInput(new InputStreamReader(stream));
            // Namespace processing is off, so prefixed names stay exactly as written.
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            this.doc = new XmlDocument();
            this.doc.parse(parser);
            this.root = this.doc.getRoot();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final String serialize() {
        try {
            org.kxml2.io.KXmlSerializer writer = new org.kxml2.io.KXmlSerializer();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // With a null encoding the serializer's writer uses the platform default, which
            // matches the default-charset stream.toString below.
            writer.setOutput(stream, null);
            this.doc.writeDocument(writer);
            writer.flush();
            stream.flush();
            String text = stream.toString();
            stream.close();
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            // Also reached when doc is null, as after close or a failed parse.
            return null;
        }
    }

    /**
     * Calls NodeUtil.removeMatching on the found node; returns false when the
     * path finds nothing.
     */
    public static boolean removeMatching(ConfigNode node, TokenParam[] path, String name, String value) {
        try {
            if((node = NodeUtil.findNode(node, path)) != null) {
                NodeUtil.removeMatching(node, name, value);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean addChildWithAttributes(ConfigNode node, TokenParam[] path, String value, String[] names, String[] values, String text) {
        if(node == null) {
            return false;
        } else {
            try {
                // The child is fully built before it is attached. So an exception, such as values
                // being shorter than names, leaves the tree unchanged.
                if((node = NodeUtil.findNode(node, path)) != null) {
                    ConfigNode child = new ConfigNode();
                    child.name = value;
                    // Attributes go in the child's own namespace, which is read before any
                    // attribute is set.
                    String type = child.namespace;
                    if(text != null) {
                        child.append(XmlPullParser.TEXT, text);
                    }

                    if(names != null) {
                        for(int i = 0; i < names.length; i++) {
                            child.putAttribute(type, names[i], values[i]);
                        }
                    }

                    node.append(XmlPullParser.START_TAG, child);
                    return true;
                }

                return false;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public static String getValue(ConfigNode node, TokenParam[] path) {
        String value = null;
        if(node == null) {
            return null;
        } else {
            try {
                // Null comes back when no node was given, when the lookup throws, or when it
                // returns null itself.
                value = NodeUtil.findValue(node, path);
            } catch (Exception e) {
            }

            return value;
        }
    }

    /**
     * Calls NodeUtil.setValue; returns true unless that throws.
     */
    public static boolean setValue(ConfigNode node, TokenParam[] path, String value) {
        if(node == null) {
            return false;
        } else {
            try {
                NodeUtil.setValue(node, path, value);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public final void close() {
        try {
            // Removing element 0 detaches the root element before doc is dropped. If that throws,
            // the error is ignored and doc stays set.
            this.doc.removeElement(0);
            this.doc = null;
        } catch (Exception e) {
        }

    }
}
