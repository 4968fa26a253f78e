/*
 * Static string helpers used across the program. They split number lists, validate values, swap
 * angle brackets and '@' for bracket markers and back, convert between text, bytes and hex, build
 * small string arrays, replace substrings and turn a timestamped file name into a date.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

public final class StringUtil {

  /**
   * Returns null when there are no tokens; a token that is not a number throws
   * NumberFormatException. "1, 2;3" gives {1, 2, 3}.
   */
  public static int[] parseIntList(String value) {
    Vector chunks = splitTokens(value);
    int size;
    if ((size =  chunks.size()) > 0) {
      int[] array = new int[chunks.size()];
      for (int i = 0; i < size; i++) {
        array[i] = Integer.parseInt((String)chunks.elementAt(i));
      }
      return array;
    }
    return null;
  }

  /**
   * Commas and semicolons are turned into spaces first, and runs of spaces make no empty tokens,
   * so "1,,2" gives "1" and "2".
   */
  private static Vector splitTokens(String s) {
    Vector tokens = new Vector();
    int l = (s == null) ? 0 : s.length();
    if (s==null || l <= 0) {
      return tokens;
    }
    int num = l;
    s = s.replace(',',' ');
    s = s.replace(';',' ');
    s = s.trim();
    num = s.length();
    if (num <= 0) {
      return tokens;
    }
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < num; i++) {
      if (s.charAt(i) == ' ') {
        if (buf.length() > 0) {
          tokens.addElement(buf.toString());
          buf = new StringBuffer();
        }
      } else {
        buf.append(s.charAt(i));
      }
    }
    if (buf.length() > 0) {
      tokens.addElement(buf.toString());
    }
    return tokens;
  }
 
  /**
   * A null msg is printed as "null" by String.valueOf, between the two banner lines.
   */
  public static String formatMessage(final String msg) {
    StringBuffer buffer = new StringBuffer();
    final String br1 = "<-----ScrollMiz Message---->";
    final String br2 = "<------------------------------>";
    buffer.append("" +String.valueOf(br1) + "" + "\n");
    buffer.append("" +  String.valueOf(msg)+ "" + "\n");
    buffer.append("" +  String.valueOf(br2)+ "" + "\n");
    return buffer.toString();
  }
  
  /**
   * Only ' ' is removed, so "12 34" passes; tabs stay and make parsing fail. Null or empty input
   * gives false.
   */
  public static boolean isLong(String s) {
    String s1 = removeSpaces(s);
    if (s1 == null) {
      return false;
    }
    int l = s1.length();
    if (l < 1) {
      return false;
    } else {
      try {
        long r = Long.parseLong(s1);
      } catch (Exception e) {
        return false;
      }
    }
    return true;
  }

  public static boolean isDigits(String v, int l) {
    if (v == null || v.length() != l) {
      return false;
    }
    char cc;
    for (int i = 0; i < l; i++) {
      cc = v.charAt(i);
      if (cc < '0' || cc > '9') {
        return false;
      }
    }
    return true;
  }

  public static boolean isEmail(String email) {
    if (email == null) {
      return false;
    }
    if (email.indexOf("@") <= 0) {
      return false;
    }
    if (email.length() < 5) {
      return false;
    }
    return true;
  }

  /**
   * The parts are joined as prefix, pass, value, not in parameter order: ("p","v","s") gives
   * "p~~~s~~~v".
   */
  public static String joinTriple(String prefix, String value, String pass) {
    String p3 = "" + prefix + "~~~";
    String p2 = p3 + pass;
    String p1 = p2 + "~~~" + value; 
    return p1;
  }

  /**
   * Cuts after the first "~~" found past position 0. "p~~~s" gives "~s"; a value starting with
   * "~~" comes back unchanged.
   */
  public static String stripPrefix(String value) {
    String prefix = "~~";
    int p = value.indexOf(prefix);
    if (p > 0) {
      return value.substring(p+2);
    }
    return value;
  }

  /**
   * The markers are four chars each. A literal "[OB]", "[AT]" or "[CB]" already in the text is
   * left as it is, so decodeAngles would turn it into a bracket or '@'.
   */
  public static String encodeAngles(String text) {
    StringBuffer buffer = new StringBuffer();
    if (text==null) return null;;
    int l = text.length();
    if (l <= 0) {
      return text;
    }
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '<') {
        buffer.append("[OB]");
      } else if (text.charAt(i) == '@') {
        buffer.append("[AT]");
      } else if (text.charAt(i) == '>') {
        buffer.append("[CB]");
      } else {
        buffer.append(text.charAt(i));
      }
    }
    return buffer.toString();
  }

  public static String decodeAngles(String text) {
    if (text==null) return null;
    int l = text.length();
    if (l <= 0) {
      return text;
    }
    StringBuffer buffer = new StringBuffer();
    String open = "[OB]";
    String at = "[AT]";
    String close = "[CB]";
    boolean more = true;
    // The position of the next copy of each marker; each is looked up again past the one just
    // turned back.
    int[] tags = { -1, -1, -1 };
    int i = text.indexOf(open); 
    if (i >= 0) {
      tags[0] = i;
    }
    int ii = text.indexOf(at);
    if (ii >= 0) {
      tags[1] = ii;
    }
    int iii = text.indexOf(close);
    if (iii >= 0) {
      tags[2] = iii;
    }
    // j walks the text; at each marker position the marker's single char is written and j jumps
    // its four chars. "a[AT]b" gives "a@b".
    int j = 0;
    while (more) {
      if (j == tags[0]) {
        buffer.append("<");
        j += 4;
        tags[0] = text.indexOf(open, j);
      } else if (j == tags[1]) {
        buffer.append("@");
        j += 4;
        tags[1] = text.indexOf(at, j);
      } else if (j == tags[2]) {
        buffer.append(">");
        j += 4;
        tags[2] = text.indexOf(close, j);
      } else {
        buffer.append(text.charAt(j));
        j++;
      }
      if (j >= text.length()) {
        more = false;
      }
    }
    return buffer.toString();
  }

  /**
   * Reads two hex digits per char and ignores an odd trailing digit. Values above 223 drop by 223,
   * undoing textToHex: "e9" (233) gives char 10.
   */
  public static synchronized String hexToText(final String hexString) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < hexString.length() -1; i+=2) {
      final String output = hexString.substring(i, (i + 2));
      int decimal = Integer.parseInt(output, 16);
      if (decimal > 223) {
        decimal -= 223;
      }
      buf.append((char)decimal);
    }
    return buf.toString();
  }

  /**
   * Control chars below 32 are shifted up by 223, so each one is written as two hex digits; char
   * 10 becomes "e9".
   */
  public static synchronized String textToHex(String text) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      int c = (int) text.charAt(i);
      if (c < 32) {
        c += 223;
      }
      buf.append(Integer.toHexString(c));
    }
    return buf.toString();
  }

  /** Returns an upper-case hex string representation of the bytes in buf. 
    * Byte and hex values examples:
    * 0x00     00
    * 0x01     01
    * 0x80     80
    * -128     80
    * -127     81
    * -1       FF
    * 0x08     08
    * 0x0f     0F
    * 0xf0     F0
    * etc...
    */
  public static String bytesToHex( final byte[] buf ) {

    StringBuffer buffer = new StringBuffer();
    for( int i = 0; i<buf.length;i++) {
       buffer.append( byteToHex( buf[i] ).toUpperCase() );
    }
    return buffer.toString();
  }

  /** Returns a lower-case two-digit hex string representation of the byte b. */
  private static String byteToHex( final byte b ) {
  
     StringBuffer buffer = new StringBuffer();
     // The byte is widened with its sign before the shift, and the mask keeps only the high
     // nibble: -1 gives 15, i.e. 'f'.
     buffer.append(digitChar((b >>> 4) & 0x0F));
     buffer.append(digitChar( b &0x0F));
     return buffer.toString();
  }
  
  /**
   * Convert from a String of 0-F chars to a binary array of bytes. 
   */
  public static byte[] hexToBytes( final String hex ) {
      // An odd trailing digit is ignored. "ff" parses to 255 and the cast gives -1.
      byte[] bytes = new byte[hex.length() / 2];
      for (int i = 0; i < bytes.length; i++) {
          bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
      }
      return bytes;
  }
  
  /**
   * Expects 0 to 15; 10 to 15 map to 'a' to 'f'.
   */
  private static char digitChar(final int i) {
    char c;
    if (i >= 0 && i <= 9) {
      c = (char)((int)'0' + i);
    } else {
      c = (char)((int)'a' + (i-10));
    }
    return c;
  }

  public static String[] pair(String n, String v) {
    String[] p2 = new String[2];
    p2[0] = n;
    p2[1] = v;
    return p2;
  }

  public static String[] triple(String p1, String p2, String p3) {
    String[] p4 = new String[3];
    p4[0] = p1;
    p4[1] = p2;
    p4[2] = p3;
    return p4;
  }

  public static String[] quad(String p1, String p2, String p3, String p4) {
    String[] p5 = new String[4];
    p5[0] = p1;
    p5[1] = p2;
    p5[2] = p3;
    p5[3] = p4;
    return p5;
  }


  /**
   * Unlike most helpers here, an empty string also gives null.
   */
  public static String removeSpaces(String text) {
    if (text == null) return null;;
    int l = text.length();
    if (l <= 0) {
      return null;
    }
    StringBuffer ncontent = new StringBuffer();
    char cc;
    for (int i = 0; i < l; i++) {
      cc = text.charAt(i);
      if (cc != (char)32) {
        ncontent.append(cc);
      }
    }
    return ncontent.toString();
  }

  public static boolean containsFrom(String text, String chunk, int startFrom) {
        int i = text.indexOf(chunk, startFrom);
        if (i >= 0) {
          return true;
        }
        return false;  
  }

  /**
   * Replaces left to right without overlap: ("aaa","aa","b") gives "ba". Input with no match is
   * returned as is.
   */
  public static String replaceAll(String source, String orig, String repl) {
    int start = 0;
    int origLen = orig.length();
    int i = source.indexOf(orig);
    if (i < 0) {
      return source;
    }
    StringBuffer b = new StringBuffer();
    boolean more = true;
    while (more) {
      b.append(source.substring(start, i));
      b.append(repl);
      start = i + origLen;
      i = source.indexOf(orig, start);
      if (i < 0) {
        b.append(source.substring(start));
        more = false;
      }
    }
    return b.toString();
  }

  /**
   * Skips the first ten characters and reads the digits up to ".jpg" (matched in any case) as
   * milliseconds. A non-numeric part leaves 0, giving the epoch date.
   */
  public static String dateFromFileName(String fname) {
    String prefix = "ScrollMiz_";
    String suffix = ".jpg";
    String l = fname.toLowerCase();
    int i = l.indexOf(suffix);
    String numStr = fname.substring(prefix.length(),i);
    long time = 0;
    try {
      time = Long.parseLong(numStr);
    } catch (Exception e) {}
    Date date = new Date(time);
    return date.toString();
  }
}
