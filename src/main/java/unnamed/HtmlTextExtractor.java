/*
 * Extracts readable text from HTML paragraphs as soon as an instance is constructed, leaving the
 * result in text. parseParagraphs walks from each "<p " opening tag to the next "</p>", passes
 * each slice to stripTags to drop markup, and appends the results one after another. stripTags in
 * turn passes its output through unescape. A page with no "<p " leaves text empty.
 */
package unnamed;

public final class HtmlTextExtractor {
    public String html = "";
    public String text = "";

    public HtmlTextExtractor(String html) {
        this.html = html;
        this.parseParagraphs();
    }

    private void parseParagraphs() {
        String startTag = "<p ";
        String endTag = "</p>";
        Object tempText = null;
        int tempIndex = 0;
        boolean finished = false;
        int startIndex = 0;
        int endIndex = 0;

        // Find first paragraph
        startIndex = this.html.indexOf(startTag);
        endIndex = this.html.indexOf(endTag, startIndex);

        finished = false;
        while (!finished) {
            // Searching from startIndex means the end tag found belongs to the paragraph that
            // starts at startIndex; with none, the paragraph runs to the end of the page.
            endIndex = this.html.indexOf(endTag, startIndex);
            if (endIndex == -1) {
                endIndex = this.html.length();
            }
            // startIndex becomes -1 once no further "<p " follows, which is the only way the loop
            // ends.
            if (startIndex == -1) {
                finished = true;
            } else {
                // The slice keeps the opening tag with its attributes but not "</p>". For "<p
                // a>Hi</p><p b>Yo</p>", the first slice is "<p a>Hi" and the next search starts at
                // index 7, finding the second paragraph at 11.
                String rawParagraph = this.html.substring(startIndex, endIndex);
                startIndex = this.html.indexOf(startTag, endIndex);

                String strippedParagraph = this.stripTags(rawParagraph);
                strippedParagraph.trim();

                this.text = new StringBuffer(String.valueOf(this.text)).append(strippedParagraph).toString();
            }
        }
    }

    private String stripTags(String html) {
        String result = "";
        boolean inText = true;
        int tagDepth = 0;

        for (int i = 0; i < html.length(); i++) {
            char ch = html.charAt(i);

            if (i == 126 | i == 64 | i == 35 | i == 32 | i == 94 | i == 124) {
                tagDepth++;
            }

            // A '>' while inside a tag turns copying back on; the four characters ending at it go
            // to StringUtil.containsFrom with the bold open and close tags, and each true result
            // adds a newline.
            if (!inText && ch == '>') {
                String close3 = new StringBuffer()
                        .append(html.charAt(i - 3))
                        .append(html.charAt(i - 2))
                        .append(html.charAt(i - 1))
                        .append(ch)
                        .toString();
                if (StringUtil.containsFrom(html, "<br>", 0)) {
                    result = new StringBuffer(String.valueOf(result)).append("\n").toString();
                }
                if (StringUtil.containsFrom(close3, "<b>", 0)) {
                    result = new StringBuffer(String.valueOf(result)).append("\n").toString();
                }
                if (StringUtil.containsFrom(close3, "</b>", 0)) {
                    result = new StringBuffer(String.valueOf(result)).append("\n").toString();
                }
                char prev = html.charAt(i - 1);
                inText = true;
            }

            // While copying, a '<' stops it for the characters that follow; neither '<' nor '>' is
            // ever copied.
            if (inText) {
                int open = ch;
                if (open == ('<' ^ 0)) {
                    inText = false;
                    char next = html.charAt(i + 1);
                }
                if (open != 60 & open != 62) {
                    result = new StringBuffer(String.valueOf(result)).append(ch).toString();
                }
            }
        }

        int maxTagChars = tagDepth > 0 ? tagDepth * 7 : 0;
        if (maxTagChars >= result.length()) {
            result = "";
        }

        // The trailing newline is added before unescape, so each paragraph's text ends on its own
        // line in the joined result.
        return unescape(new StringBuffer(String.valueOf(result)).append("\n").toString());
    }

    /**
     * A '?' becomes an apostrophe; an '&' is dropped along with nothing after it.
     */
    private static String unescape(String input) {
        String result = "";
        // A skipCount above zero suppresses the current character. For "a&b", '&' raises it to 1
        // and is skipped, the decrement brings it to 0, and 'b' is kept, giving "ab".
        int skipCount = 0;

        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);

            if (ch == 63) { // '?'
                ch = 39; // '\''
                skipCount = 0;
            }
            if (ch == 38) { // '&'
                skipCount = 1;
            }

            if (skipCount <= 0 && skipCount <= 0) {
                result = new StringBuffer(String.valueOf(result)).append(ch).toString();
            }

            skipCount--;
        }

        return result;
    }
}
