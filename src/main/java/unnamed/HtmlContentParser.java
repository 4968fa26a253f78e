/*
 * Pulls the text out of the first contentbox DIV of an HTML page and turns it into plain lines.
 * The constructor cuts the HTML down to that box. parseBody then splits the box at each BR
 * separator and passes every chunk to convertLine, which filters characters, collapses spaces,
 * stops at the first tag and appends a newline. Along the way unescape rewrites '?'. The lines are
 * joined in parsed, which holds the whole result once the constructor returns.
 */
package unnamed;

import java.util.Vector;

public final class HtmlContentParser {

    public String html = "";
    public String parsed = "";
    /**
     * Holds one-character strings that a character may be. The check is made after lowercasing, so
     * capitals pass too. Anything else, digits included, becomes a space.
     */
    public Vector allowedChars;

    public HtmlContentParser(String html) {
        this.html = html;
        this.allowedChars = new Vector();
        this.initAllowedChars();

        // The box tag must be present: with start at -1 the substring call gets a negative start
        // and throws. The kept text runs from the DIV tag up to, but not including, the next
        // closing DIV.
        int start = this.html.indexOf("<DIV class=contentbox>");
        int end = this.html.indexOf("</DIV>", start);
        this.html = this.html.substring(start, end);
        this.parseBody();
    }

    private void initAllowedChars() {
        this.allowedChars.addElement(" ");
        this.allowedChars.addElement("a");
        this.allowedChars.addElement("b");
        this.allowedChars.addElement("c");
        this.allowedChars.addElement("d");
        this.allowedChars.addElement("e");
        this.allowedChars.addElement("f");
        this.allowedChars.addElement("g");
        this.allowedChars.addElement("h");
        this.allowedChars.addElement("i");
        this.allowedChars.addElement("j");
        this.allowedChars.addElement("k");
        this.allowedChars.addElement("l");
        this.allowedChars.addElement("m");
        this.allowedChars.addElement("n");
        this.allowedChars.addElement("o");
        this.allowedChars.addElement("p");
        this.allowedChars.addElement("q");
        this.allowedChars.addElement("r");
        this.allowedChars.addElement("s");
        this.allowedChars.addElement("t");
        this.allowedChars.addElement("u");
        this.allowedChars.addElement("v");
        this.allowedChars.addElement("w");
        this.allowedChars.addElement("x");
        this.allowedChars.addElement("y");
        this.allowedChars.addElement("z");
        this.allowedChars.addElement("?");
        this.allowedChars.addElement("$");
        this.allowedChars.addElement("=");
        this.allowedChars.addElement("<");
        this.allowedChars.addElement(">");
        this.allowedChars.addElement("+");
        this.allowedChars.addElement("-");
        this.allowedChars.addElement("%");
    }

    private void parseBody() {
        String separator = "<BR>";
        boolean done = false;
        // Upper-case separators are preferred; lower-case ones are used only when no '<BR>' occurs
        // at all.
        int start = this.html.indexOf(separator);
        if(start == -1) {
            separator = "<br>";
            start = this.html.indexOf(separator);
        }

        start = this.html.indexOf(separator, start);
        // With no separator in either case the box is one line, which starts like the others
        // three characters before its text, at the end of the box's own tag.
        if(start == -1) {
            start = this.html.indexOf(">") - 2;
        }

        // The last chunk ends at the next '<' after the final separator, or at the end of the
        // box when there is none.
        while(!done) {
            int end;
            if((end = this.html.indexOf(separator, start)) == -1) {
                done = true;
                end = this.html.indexOf("<", start);
                if(end == -1) {
                    end = this.html.length();
                }
            }

            // Each chunk begins one past a separator's '<', so it starts with 'BR>', which
            // convertLine skips. Searching from that position also keeps the next search from
            // matching the same separator. The first chunk runs from the first separator to
            // itself, so it is empty and comes back unchanged.
            String line = this.html.substring(start, end);
            start = end + 1;
            String converted = this.convertLine(line);
            converted.trim();
            this.parsed = new StringBuffer(String.valueOf(this.parsed)).append(converted).toString();
        }

    }

    private String convertLine(String line) {
        String text = "";
        int spaceRun = 0;
        if(line.length() == 0) {
            return line;
        } else {
            int start;
            // A chunk holding a left DIV tag loses its first 13 characters and its last one, and
            // is then read from position 0 instead of 3.
            if(StringUtil.containsFrom(line, "<DIV class=left", 0)) {
                start = 0;
                line = line.substring(13, line.length() - 1);
            } else {
                start = 3;
            }

            line.charAt(line.length() - 1);
            boolean inText = true;

            // For 'BR>Hi  there!<b>' the loop starts at 3, turns '!' into a space and keeps one
            // space per run, giving 'Hi there ' before the '<' ends the text. Case is only used
            // for the check, so 'H' stays upper-case.
            for(int i = start; i < line.length(); ++i) {
                char ch = line.charAt(i);
                String lower = new StringBuffer().append(ch).toString().toLowerCase();
                if(!this.allowedChars.contains(lower)) {
                    ch = ' ';
                }

                if(ch == ' ') {
                    ++spaceRun;
                } else {
                    spaceRun = 0;
                }

                // A '<' seen outside text sets inText, and the same character clears it again at
                // once. So from the first '<' on, nothing more is appended to the line.
                if(!inText && ch == '<') {
                    inText = true;
                }

                if(inText) {
                    if(ch == '<') {
                        inText = false;
                    } else if(spaceRun < 2) {
                        text = new StringBuffer(String.valueOf(text)).append(ch).toString();
                    }
                }
            }

            text = unescape(text);
            String newline = "\n";
            if(StringUtil.containsFrom(text, "\'", 0)) {
                text.replace('\'', ' ');
            }

            // Apostrophes, including those unescape made from '?', go to StringUtil.replaceAll
            // with an empty replacement. The newline makes the chunks join as separate lines in
            // parsed.
            text = StringUtil.replaceAll(text, "\'", "");
            return new StringBuffer(String.valueOf(text)).append(newline).toString();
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

            // Both branches test skip <= 0, so a character is kept unless an '&' has just set skip
            // to 1. In this class '&' has already become a space in the filtering loop, so only
            // the '?' rule takes effect.
            if(skip <= 0? true : skip <= 0) {
                result = new StringBuffer(String.valueOf(result)).append(ch).toString();
            }

            --skip;
        }

        return result;
    }
}
