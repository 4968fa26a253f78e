/*
 * Turns the 'results' element of a parsed XML tree into a list of rows, one Hashtable per child of
 * that element. For each row and each name in ListingKeys.listingKeys, findValue searches for the
 * section again from root. findValueIn then steps into the listing at that position to read the
 * key's text, and an empty string is stored when nothing is found.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ResultsParser extends XmlTreeDocument implements ListingKeys {

    private XmlNode rootNode;
    private Vector results;
    private Hashtable currentRow;

    public ResultsParser() {
    }

    public ResultsParser(String source, boolean flag) {
        super(source, flag);
    }

    private String findValue(String section, String item, int index, String key) {
        section = section.toLowerCase();
        item = item.toLowerCase();
        key = key.toLowerCase();
        // The section is searched from the root on every lookup, so a full parse makes one search
        // per key per row.
        this.rootNode = findNode(this.root, section);
        return this.rootNode != null ? this.findValueIn(this.rootNode, item, index, key) : null;
    }

    private String findValueIn(XmlNode parent, String item, int index, String key) {
        for(int i = 0; i < parent.children.size(); ++i) {
            XmlNode child = (XmlNode)parent.children.elementAt(i);
            String name;
            // index counts from 1 and is matched against the child's position, so row 1 steps in
            // only if child 0 is a listing.
            if((name = child.name) != null && name.equals(item) && i == index - 1) {
                return this.findValueIn((XmlNode)parent.children.elementAt(i), item, index, key);
            }

            if(name != null && name.equals(key)) {
                if(child.children.size() >= 1) {
                    if(child.children.elementAt(0) == null || child.children.elementAt(0) == "") {
                        return null;
                    }

                    XmlNode textNode;
                    // Only a first child of type 0 has its text returned; any other first child
                    // gives null.
                    if((textNode = (XmlNode)child.children.elementAt(0)).type == 0) {
                        return textNode.text;
                    }

                    return null;
                }

                return null;
            }
        }

        return null;
    }

    public final Vector parseResults() {
        this.results = new Vector();
        String section = "results";
        String item = "listing";
        XmlNode sectionNode = findNode(this.root, section);
        // The results element must exist, or this throws. Every child counts as a row, whatever
        // its name.
        int count = sectionNode.children.size();

        for(int i = 0; i < count; ++i) {
            this.currentRow = new Hashtable();

            for(int k = 0; k < ListingKeys.listingKeys.length; ++k) {
                // The inherited source field is reused to hold each looked-up value.
                this.source = this.findValue(section, item, i + 1, ListingKeys.listingKeys[k]);
                if(this.source != null) {
                    this.currentRow.put(ListingKeys.listingKeys[k], this.source);
                } else {
                    this.currentRow.put(ListingKeys.listingKeys[k], "");
                }
            }

            this.results.addElement(this.currentRow);
        }

        return this.results;
    }
}
