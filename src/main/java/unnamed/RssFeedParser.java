/*
 * Reads an XML feed into two parallel lists, one text entry and one link per item element, and can
 * join the texts into one block re-decoded with a given character encoding. decodeText stores the
 * input, runs parse, then joinItems. parse rebuilds both lists on each call, adding to both
 * together, so the same index in itemTexts and itemLinks refers to the same item.
 */
package unnamed;

import java.util.Vector;

public final class RssFeedParser
{
  public String text = "";
  public Vector itemTexts;
  public Vector itemLinks;
  
  /**
   * parse the feed and return its items converted to the given encoding
   * @param inputText
   * @param encoding
   */
  public final StringBuffer decodeText(String inputText, String encoding)
  {
    String convertedStr = null;
    byte[] stringBytes = null;
    
    this.text = inputText.toString();
    
    // parse returns error text on failure, so any non-null value makes decodeText return null.
    if (parse() != null) {
      return null;
    }
    try
    {
      // The joined text is turned into bytes with the platform default encoding and read back with
      // the given one; an unsupported encoding name throws and yields null.
      stringBytes = joinItems().toString().getBytes();
      convertedStr = new String(stringBytes, encoding);
      return new StringBuffer(convertedStr);
    } catch (Exception ex) {
    }
    return null;
  }
  
  /**
   * @return the error text, or null on success
   */
  public final String parse()
  {
    try
    {
      this.itemTexts = new Vector();
      this.itemLinks = new Vector();
      ConfigNode nv = new ConfigNode();
      ParsedXmlDocument xdoc = new ParsedXmlDocument(this.text);
      Object node = null;
      ConfigNode root = xdoc.root;
      ConfigNode rootItem;
      // Items are looked for under the root's first element if it is a node, otherwise under its
      // second, which skips a leading text child.
      if (root.getElement(0).getClass() == nv.getClass()) {
        rootItem = (ConfigNode)root.getElement(0);
      } else {
        rootItem = (ConfigNode)root.getElement(1);
      }
      int totalNodes = rootItem.count();
      
      // Every child is checked; whitespace between the tags is a text child and is passed over.
      for (int i = 0; i < totalNodes; i++)
      {
        if (rootItem.getElement(i).getClass() == nv.getClass())
        {
          ConfigNode newNode = (ConfigNode)rootItem.getElement(i);
          String nodeVal = newNode.name;
          if (nodeVal.equals("item")) {
            parseItem(newNode);
          }
        }
      }
      return null;
    }
    catch (Exception ex)
    {
      // On failure the lists hold only the items read before the exception.
      return ex.toString();
    }
  }
  
  public final StringBuffer joinItems()
  {
    StringBuffer sb = new StringBuffer();
    
    // Each item text is followed by a newline, so an item with title A and description B adds A,
    // newline, B, newline, newline.
    for (int i = 0; i < this.itemTexts.size(); i++)
    {
      sb.append(getItemText(i));
      sb.append("\n");
    }
    return sb;
  }
  
  /**
   * @param index
   */
  public final String getLink(int index)
  {
    String link = (String)this.itemLinks.elementAt(index);
    return link;
  }
  
  /**
   * @param index
   */
  private String getItemText(int index)
  {
    String itemText = (String)this.itemTexts.elementAt(index);
    return itemText;
  }
  
  private void parseItem(ConfigNode itemNode)
  {
    String title = "";
    String description = "";
    String link = "";
    
    ConfigNode nv = new ConfigNode();
    int nodeCntr = itemNode.count();
    // Children are read from index 0, as in parse. When both link and guid are present, the later
    // one is used.
    for (int x = 0; x < nodeCntr; x++)
    {
      if (itemNode.getElement(x).getClass() == nv.getClass())
      {
        ConfigNode childNode = (ConfigNode)itemNode.getElement(x);
        String nodeName = childNode.name;
        String val = NodeUtil.joinValues(childNode) + "\n";
        if (nodeName.equals("title")) {
          title = NodeUtil.joinValues(childNode) + "\n";
        } else if (nodeName.equals("description")) {
          description = NodeUtil.joinValues(childNode) + "\n";
        } else if (nodeName.equals("link")) {
          link = NodeUtil.joinValues(childNode);
        } else if (nodeName.equals("guid")) {
          link = NodeUtil.joinValues(childNode);
        }
      }
    }
    // A missing title or description counts as empty; each one present already ends in a newline.
    String itemText = title + description;
    this.itemTexts.addElement(itemText);
    this.itemLinks.addElement(link);
  }
}
