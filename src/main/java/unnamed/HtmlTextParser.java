/*
 * Picks one of several HTML text extractors for a page and stores its output in content. parse
 * takes a type code: with 99 it scans the page's tags with scanTags to set the flags, then
 * resolveType turns those flags into a code; any other code is used as given. The code then
 * selects the extractor, and parse returns the code actually used. The source, content and flags
 * live on the instance between calls.
 */
package unnamed;

public final class HtmlTextParser {
    public String source;

    public String content = "";

    public int type;

    public boolean inParagraph = false;

    public boolean paragraphEnded = false;

    public boolean headingSeen = false;

    public boolean inSpan = false;

    public boolean paragraphClosed = false;

    public boolean inContentBox = false;

    public boolean titleSpan = false;

    /**
     * Later checks override earlier ones, so the last flag set in this order wins: titleSpan gives
     * 4 over everything, paragraphClosed gives 12 over inContentBox, and so on. Example: a page
     * with both a P tag and a t15 span resolves to 4. With no flag set, type keeps 99, so parse
     * returns 99 with empty content.
     */
    private void resolveType() {
        if (paragraphEnded)
            type = 1;
        if (inSpan)
            type = 11;
        if (inParagraph)
            type = 0;
        if (headingSeen)
            type = 2;
        if (inContentBox)
            type = 3;
        if (paragraphClosed)
            type = 12;
        if (titleSpan)
            type = 4;
    }

    public final int parse(String html, int requestedType) {
        source = html;
        content = "";
        type = requestedType;
        if (type == 99) {
            // The flags of an earlier page on this parser are cleared first.
            inParagraph = paragraphEnded = headingSeen = inSpan = paragraphClosed = inContentBox = titleSpan = false;
            scanTags();
            resolveType();
        }
        // Type 2, and any unrecognised type, leaves content empty.
        if (type != 2)
            if (type == 0) {
                HtmlBodyParser bodyParser = new HtmlBodyParser(html);
                content = bodyParser.text;
            } else if (type == 11) {
                HtmlTextExtractor textExtractor = new HtmlTextExtractor(html);
                content = textExtractor.text;
            } else if (type == 1) {
                HtmlParagraphExtractor textExtractor = new HtmlParagraphExtractor(html);
                content = textExtractor.text;
            } else if (type == 3) {
                HtmlContentParser contentParser = new HtmlContentParser(html);
                content = contentParser.parsed;
            } else if (type == 4) {
                HtmlCellTextExtractor textExtractor = new HtmlCellTextExtractor(html);
                content = textExtractor.text;
            } else if (type == 12) {
                HtmlPageParser pageParser = new HtmlPageParser(html);
                content = pageParser.parsed;
            }
        return type;
    }

    /**
     * Characters from a '<' through the next '>' are gathered into tag, and the whole tag text is
     * compared exactly, case and attributes included, so "<p>" sets nothing while "<P>" does. A
     * second '<' inside an open tag restarts the gathering. Flags are only ever set to true here,
     * apart from inSpan, and an empty source leaves all of them false.
     */
    private void scanTags() {
        boolean inTag = false;
        String tag = "";
        for (int j = 0; j < source.length(); j++) {
            char c;
            if ((c = source.charAt(j)) == '<') {
                if (inTag == true) {
                    tag = "";
                } else if (inTag == false) {
                    inTag = true;
                }
            }
            if (inTag == true)
                tag = new StringBuffer(String.valueOf(tag)).append(c).toString();
            if (c == '>')
                if (inTag == true) {
                    inTag = false;
                    if (tag.equals("</p>"))
                        paragraphEnded = true;
                    if (tag.equals("<P>"))
                        inParagraph = true;
                    if (tag.equals("<span class=\"t13\">")) {
                        type = 11;
                        inSpan = true;
                        inTag = false;
                        tag = "";
                    }
                    // A closing P after an opening P also clears inSpan, so a span seen earlier in
                    // that paragraph no longer selects type 11.
                    if (tag.equals("</P>") & inParagraph) {
                        paragraphClosed = true;
                        inSpan = false;
                    }
                    // A closing DIV counts only inside a content box, as a closing P does after a P.
                    if ((tag.equals("<DIV class=contentbox>")) | (tag.equals("</DIV>") & inContentBox))
                        inContentBox = true;
                    if ((tag.equals("<span class=\"t15\">")) | (tag.equals("<span class=\"t15B\">")) | (tag.equals("<span class=\"t18B\">")))
                        titleSpan = true;
                }
            if (inTag == false)
                tag = "";
        }
    }
}
