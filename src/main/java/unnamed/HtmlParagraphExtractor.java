/*
 * Pulls the text of each lowercase <p> paragraph out of an HTML string in the constructor and
 * joins the results, one per line, in text. parseParagraphs finds each paragraph span,
 * extractParagraph strips tags from it, and decodeEntities drops entity sequences.
 */
package unnamed;

import java.util.Vector;

public final class HtmlParagraphExtractor {

  public String html = "";
  public String text = "";
  private Vector patterns = new Vector();
  private Vector lastContent = new Vector();
  private Vector newContent = new Vector(); 
  
  public HtmlParagraphExtractor(String body) {
    html = body;
    patterns = new Vector(); 
    lastContent =new Vector();       
    newContent = new Vector();
    parseParagraphs();   
  }

  private void parseParagraphs() {
    String s = "<p>";
    String t = "</p>";
    String paragraph = null;
    String prefix;
    String suffix;
    boolean done = false;
    int lastFirst = 0;
    int lastSecond = 0;
    // An indexOf from -1 searches from the start; start points at "<p>" itself.
    int start = html.indexOf(s, -1);
    int end = html.indexOf(t, start);
    while (!done) {
      end = html.indexOf(t, start);
      if (start==-1) {
        done = true;
        continue;
      }
      // A last paragraph with no closing tag runs to the end of the page.
      if (end==-1) {
        end = html.length();
      }
      paragraph = html.substring(start, end);
      // The next paragraph is searched only after this one's closing tag, so nested "<p>" inside a
      // paragraph is kept in it.
      start = html.indexOf(s, end);
      paragraph = extractParagraph(paragraph);
      paragraph.trim();
      prefix = text;
      text = prefix+paragraph;
    }
  }

  /**
   * Starts at index 3 to skip "<p>". Characters are copied only outside tags, and '<' and '>' are
   * never copied.
   */
  private String extractParagraph(String paragraph) {
   
    boolean isSpaceCode;
    int numSpaces = 0;
    String paragraphCopy = "";
    boolean outerC = true;
    char lastChar;
    String cleanCode;
    for (int i = 3; i < paragraph.length(); i++) {
      char c = paragraph.charAt(i);
      // the position, not the character, is compared with these codes
      isSpaceCode = i==126 | i==64 | i==35 | i==32 | i==94 | i==124; 
      if (isSpaceCode) {
        numSpaces++;
      }
      if (!outerC & c==(char)62) {
        if (StringUtil.containsFrom(paragraph, "<br>", 0)) {
          cleanCode = ""+paragraph.charAt(i-3)+paragraph.charAt(i-2)+paragraph.charAt(i-1)+c;
          if (StringUtil.containsFrom(cleanCode, "<br>", 0)) {
          }
        }
        lastChar = paragraph.charAt(i-1);
        outerC = true;
      }
      if (outerC) {
        if (c==(char)60) {
          outerC = false;
          lastChar = paragraph.charAt(i+1);
        }   
        if ((c!=(char)60) & (c!=(char)62)) {
          paragraphCopy += c;
        }
      } 
    }
    // With six counted positions in range, muls reaches 42. A paragraph whose copied text is no
    // longer than muls is emptied; with no counted positions only an already empty copy is
    // affected.
    int muls = 0;
    if (numSpaces > 0) {
      muls = numSpaces * 7;
    }
    if (muls >= paragraphCopy.length()) {
      paragraphCopy = "";
    }  
    // Every paragraph, even an emptied one, ends with a newline.
    paragraphCopy = paragraphCopy + (char)10;
    paragraphCopy = decodeEntities(paragraphCopy);
    return paragraphCopy;
  }
  
  
  private static String decodeEntities(String s) {
    String e = "";
    boolean lt = true;
    boolean lt2 = false;
    int skip = 0;
    // Characters from '&' up to ';' are dropped, and each '?' becomes an apostrophe.
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c==(char)38) {
        lt = false;
      } else if (!lt & (c==(char)59)) {
        lt = true;
        // lt2 keeps the closing ';' itself out of the output; "a&amp;b" becomes "ab".
        lt2 =true;
        skip = 0;
      }
      if (lt) {
        if (c==(char)63) {
          c = (char)39;
          skip = 0;
        }
        if (c==(char)38) {
          skip = 1;
        }
        if (!lt2 & skip <= 0 & skip <=0) {
           e+=c;
        }
        skip--;
        lt2 = false;
      }
    }
    return e;
  }
}
