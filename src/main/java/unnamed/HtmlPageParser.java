/*
 * Extracts plain text from HTML split at '<P>' tags and leaves it in parsed once the constructor
 * returns. parseParagraphs cuts one chunk per paragraph. cleanParagraph keeps each chunk's text up
 * to its first tag, and unescape turns '?' into an apostrophe and drops '&'. The chunks are joined
 * with no separator.
 */
package unnamed;

public final class HtmlPageParser {

    public String html = "";
    public String parsed = "";

    public HtmlPageParser(String html) {
        this.html = html;
        this.parseParagraphs();
    }

    private void parseParagraphs() {
        String separator = "<P>";
        boolean done = false;
        // Starting one past the '<' makes each chunk begin with 'P>', which cleanParagraph skips
        // from index 2. With no '<P>' at all, start is 0. The last paragraph needs a '<' after it,
        // or end is -1 and substring throws.
        int start = this.html.indexOf("<P>") + 1;

        while(!done) {
            int end;
            if((end = this.html.indexOf(separator, start)) == -1) {
                done = true;
                end = this.html.indexOf("<", start);
            }

            String paragraph = this.html.substring(start, end);
            start = end + 1;
            String cleaned = this.cleanParagraph(paragraph);
            cleaned.trim();
            this.parsed = new StringBuffer(String.valueOf(this.parsed)).append(cleaned).toString();
        }

    }

    private String cleanParagraph(String paragraph) {
        String text = "";
        if(paragraph.length() == 0) {
            return paragraph;
        } else {
            boolean inText = true;

            for(int i = 2; i < paragraph.length(); ++i) {
                char ch = paragraph.charAt(i);
                // Once a '<' is seen, this check and the next undo each other, so nothing after
                // the first '<' of a paragraph is kept.
                if(!inText && ch == 60) {
                    inText = true;
                }

                if(inText) {
                    if(ch == 60) {
                        inText = false;
                    } else {
                        text = new StringBuffer(String.valueOf(text)).append(ch).toString();
                    }
                }
            }

            text = unescape(text);
            return text;
        }
    }

    // A '?' turns into an apostrophe; '&' swallows itself.
    private static String unescape(String text) {
        String result = "";
        int skip = 0;

        for(int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            if(ch == 63) {
                ch = 39;
                skip = 0;
            }

            if(ch == 38) {
                skip = 1;
            }

            if(skip <= 0? true : skip <= 0) {
                result = new StringBuffer(String.valueOf(result)).append(ch).toString();
            }

            --skip;
        }

        return result;
    }
}
