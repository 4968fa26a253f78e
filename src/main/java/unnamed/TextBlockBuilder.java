/*
 * Turns a vector of text segments into a flat vector of display items (words, images, link words
 * and icons), each with a running id, while link targets are collected in links and link words
 * hold their target's index there. build resets the state and calls parseSegment for each
 * non-empty segment; parseSegment passes images, links, token links and icons to their parsers and
 * ends every segment with a separator item. clear drops both vectors.
 */
package unnamed;

import java.util.Vector;

public final class TextBlockBuilder {
    public Vector elements;

    private Vector links;

    private int nextId;

    /**
     * Emptying before dropping means any caller still holding the public elements vector sees it
     * empty as well.
     */
    public final void clear() {
        if ((elements != null) && (elements.size() > 0))
            elements.removeAllElements();
        if ((links != null) && (links.size() > 0))
            links.removeAllElements();
        elements = null;
        links = null;
    }

    /**
     * Build a vector containing the actual text, with images, links and
     * separators
     */
    public final synchronized void build(Vector segments, boolean option) {
        // A null vector drops both results, while an empty one returns with the previous elements
        // and links left as they were.
        if (segments != null) {
            int count;
            if ((count = segments.size()) > 0) {
                elements = new Vector();
                links = new Vector();
                // Ids restart at zero on each build and rise by one per item in the order items
                // are added, across all segments.
                nextId = 0;
                for (int j = 0; j < count; j++) {
                    String segment;
                    if (((segment = (String) segments.elementAt(j)) != null) && (segment.length() > 0)) {
                        parseSegment(segment, " ", option);
                    }
                }
                return;
            }
            return;
        }
        elements = null;
        links = null;
    }

    private void parseSegment(String segment, String separator, boolean option) {
        NamedItem wordItem = null;
        BreakItem separatorItem = null;
        if (segment.startsWith("<img")) {
            ImageUrlItem imageItem = parseImage(segment);
            elements.addElement(imageItem);
        } else if (((segment.startsWith("<a")) || (segment.startsWith("<link"))) && ((segment.endsWith("</a>")) || (segment.endsWith("</link>")))) {
            parseLink(segment);
        } else {
            // Splits on single spaces, so two spaces in a row give an empty word. The final piece
            // after the last space is checked only for <a>; a trailing <icon> piece becomes a
            // plain word.
            for (int j = segment.indexOf(separator); j >= 0; j = segment.indexOf(separator)) {
                String token = segment.substring(0, j);
                segment = segment.substring(j + separator.length());
                if (token.startsWith("<a>")) {
                    parseTokens(token, "\"");
                } else if (token.startsWith("<icon>")) {
                    parseIconLink(token, "\"");
                } else {
                    wordItem = new NamedItem(1, token);
                    wordItem.id = nextId;
                    nextId += 1;
                    elements.addElement(wordItem);
                }
            }
            if (segment.startsWith("<a>")) {
                parseTokens(segment, "\"");
            } else {
                wordItem = new NamedItem(1, segment);
                wordItem.id = nextId;
                nextId += 1;
                elements.addElement(wordItem);
            }
        }
        separatorItem = createSeparator();
        elements.addElement(separatorItem);
    }

    /**
     * Needs two double quotes; the text between the first two is the source, as in <img
     * src="a.png"> giving a.png.
     */
    private ImageUrlItem parseImage(String tag) {
        int i = tag.indexOf("\"");
        int j = tag.indexOf("\"", i + 1);
        String source = tag.substring(i + 1, j);
        ImageUrlItem imageItem = new ImageUrlItem(2);
        imageItem.name = source;
        imageItem.id = nextId;
        nextId += 1;
        return imageItem;
    }

    private BreakItem createSeparator() {
        BreakItem separator = new BreakItem(4);
        separator.id = nextId;
        nextId += 1;
        return separator;
    }

    /**
     * The target is the text between the first two quotes, and the link text runs from the first
     * '>' to "</a>". Example: <a href="u">Go on</a> adds "u" to links, and the words "Go" and "on"
     * each get a TaggedItem whose selectedIndex is the position of "u" in links.
     */
    private void parseLink(String tag) {
        int i = tag.indexOf("\"");
        int j = tag.indexOf("\"", i + 1);
        String target = tag.substring(i + 1, j);
        links.addElement(target);
        int linkIndex = links.size() - 1;
        i = tag.indexOf(">");
        j = tag.indexOf("</a>");
        String linkText = tag.substring(i + 1, j);
        String separator = " ";
        TaggedItem item = null;
        for (int l = linkText.indexOf(separator); l >= 0; l = linkText.indexOf(separator)) {
            String word = linkText.substring(0, l);
            linkText = linkText.substring(l + separator.length());
            item = new TaggedItem(3, word);
            item.selectedIndex = linkIndex;
            item.id = nextId;
            nextId += 1;
            elements.addElement(item);
        }
        item = new TaggedItem(3, linkText);
        item.selectedIndex = linkIndex;
        item.id = nextId;
        nextId += 1;
        elements.addElement(item);
    }

    // Reads href="..." and content="..." pairs; the content is split on <token>.
    private void parseTokens(String tag, String quote) {
        String str = "";
        TaggedItem item = null;
        boolean inHref = false;
        boolean hasContent = false;
        int linkIndex = 0;
        // After the loop str holds the last quoted piece, so content must be the final quoted
        // value. Example: <a>href="u"content="x<token>y" adds "u" to links and yields items "x"
        // and "y" pointing at it; without an href, linkIndex stays 0.
        int l = tag.indexOf(quote);
        while (l >= 0) {
            str = tag.substring(0, l);
            tag = tag.substring(l + quote.length());
            if (str.equalsIgnoreCase("<a>href=")) {
                inHref = true;
            } else if (str.equalsIgnoreCase("content=")) {
                hasContent = true;
            } else if (inHref) {
                links.addElement(str);
                linkIndex = links.size() - 1;
                inHref = false;
            }
            l = tag.indexOf(quote);
        }
        if (hasContent) {
            item = null;
            String tokenSeparator = "<token>";
            int m = str.indexOf(tokenSeparator);
            while (m >= 0) {
                String word = str.substring(0, m);
                str = str.substring(m + tokenSeparator.length());
                item = new TaggedItem(3, word);
                item.selectedIndex = linkIndex;
                item.id = nextId;
                nextId += 1;
                elements.addElement(item);
                m = str.indexOf(tokenSeparator);
            }
            item = new TaggedItem(3, str);
            item.selectedIndex = linkIndex;
            item.id = nextId;
            nextId += 1;
            elements.addElement(item);
        }
    }

    /**
     * The icon takes its id before the scan; its text becomes the quoted piece after
     * "<icon>href=", as <icon>href="i.png" gives "i.png", and otherwise keeps the value set by the
     * constructor.
     */
    private void parseIconLink(String tag, String quote) {
        IconItem iconItem = new IconItem(5);
        iconItem.id = nextId;
        nextId += 1;
        boolean inHref = false;
        for (int h = tag.indexOf(quote); h >= 0; h = tag.indexOf(quote)) {
            String part = tag.substring(0, h);
            tag = tag.substring(h + quote.length());
            if (part.equalsIgnoreCase("<icon>href=")) {
                inHref = true;
            } else if (inHref) {
                iconItem.text = part;
                inHref = false;
            }
        }
        elements.addElement(iconItem);
    }
}
