package unnamed;

import java.util.Vector;

public final class HtmlBodyParser {

  public String html = "";
  public String text = "";
  private Vector patterns = new Vector();
  private Vector lastContent = new Vector(); 
  private Vector newContent = new Vector(); 
  
  public HtmlBodyParser(String body) {
    html = body;
    parseBody();   
  }

  private void parseBody() {
    String s = "<P>";
    String tB = "<B>";
    String other = "<";
    String block = null;
    String prefix;
    String suffix;
    boolean done = false;
    int lastFirst = 0;
    int lastSecond = 0;
    // The text starts just after the '<' of the bold headline, or of the first paragraph when
    // there is no headline, or at the top when there is neither.
    int start = html.indexOf(html.indexOf(tB, -1) == -1 ? s : tB, -1) + 1;
    int end = html.indexOf(s, start);
    while (!done) {
      end = html.indexOf(s, start);
      if (end==-1) {
        done = true;
        end = html.indexOf(other, start);
      }
      block = html.substring(start, end);
      // The next block starts at "P>", which extractBlock skips, so the next search begins after
      // this "<P>".
      start = end+1;
      block = extractBlock(block);
      block.trim();
      prefix = text;
      text = prefix+block;
    }
  }

  private String extractBlock(String block) {
    if (block.length()==0) return block;
    char lastChar = block.charAt(block.length()-1);
    String paragraphCopy = "";
    boolean outerC = true;
    // Starts at 2, leaving out the first two characters of each block.
    for (int i = 2; i < block.length(); i++) {
      char c = block.charAt(i);
      if (!outerC & c==(char)60) {
        outerC = true;
      }
      if (outerC) {
        if (c==(char)60) {
          outerC = false;
        } else {
          paragraphCopy += c;
        }
      } 
    }
    paragraphCopy = decodeEntities(paragraphCopy);
    return paragraphCopy;
  }
  
  
  private static String decodeEntities(String s) {
    String e = "";
    int skip = 0;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Each '?' becomes an apostrophe; an '&' drops only itself.
      if (c==(char)63) {
        c = (char)39;
        skip = 0;
      }
      if (c==(char)38) {
        skip = 1;
      }
      if (skip <= 0 & skip <=0) {
        e+=c;
      }
      skip--;
    }
    return e;
  }
}
