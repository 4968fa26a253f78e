/*
 * Parses XML text and returns it serialized again in a new buffer; getBuffer instead goes through
 * the inherited load.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

public final class XmlParseTask extends BaseScreen
{
  private ParsedXmlDocument parser;
  private StringBuffer result;
  
  public XmlParseTask(ScrollmizPlayerMidlet midlet, int id) {
    this.parser = null;
    this.result = null;
  }
  
  public final Object execute(Object content)
  {
    try
    {
      this.parser = new ParsedXmlDocument((String)content);
      this.result = new StringBuffer(this.parser.serialize());
      return this.result;
    }
    catch (Exception ex) {}
    // Any failure, including content that is not a String, gives null.
    return null;
  }
  
  public final StringBuffer getBuffer(String xml)
  {
    return (StringBuffer)super.load(xml);
  }
}
