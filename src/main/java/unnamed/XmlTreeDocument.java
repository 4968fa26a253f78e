/*
 * Holds an XmlNode tree that XmlTreeBuilder builds from a kXML pull parser, reading either a
 * classpath resource or an XML string, and finds elements by name with a depth-first search.
 * source keeps the path or text the tree came from.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public abstract class XmlTreeDocument 
{
	public XmlNode root		= null;
	public String source 	= null;
	
	public XmlTreeDocument()
	{
		root = null;
		source = null;
	}
	
	/**
	 * res true treats src as a resource path for loadTree; false parses src itself as XML text.
	 */
	public XmlTreeDocument(String src, boolean res)
	{
		root = null;
		source = null;
		if (src == null || src == "") return;
		this.source = src;
		
		//If a resource (inbuilt)
		if (res) 
		{
			this.root = loadTree(src);
		}
		else
		{
			//Parse xml held in a string
			this.root = parseTree(src);
		}
	}
	
    /**
     * The tree root is checked first on every call, so a name equal to the root's returns root
     * whatever node the search starts from. Otherwise each child is tested, then its subtree,
     * before the next sibling.
     */
    public final XmlNode findNode(XmlNode node, String name)
    {
    	
        if(node == null || name == null)
        {
            return null;
        }
        if(root != null && name.equals(root.name))
        {
            return root;
        }
        if(node.children == null)
        {
            return null;
        }
        
        XmlNode xmlNode1 = null;
        for(int i = 0; i < node.children.size(); i++)
        {
            String s;
            if((s = (xmlNode1 = (XmlNode)node.children.elementAt(i)).name) != null && s.equals(name))
            {
                return xmlNode1;
            }
            XmlNode found = findNode(xmlNode1, name);
            if(found != null)
            {
                return found;
            }
        }

        
        return null;
    }

	/**
	 * The path is resolved by Class.getResourceAsStream on the runtime class; a setInput failure
	 * is only printed, and any exception from the builder gives null.
	 */
	public final XmlNode loadTree(String source)
	{
		XmlNode retNode = null;
		
		InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream(source));
		
		org.kxml2.io.KXmlParser rr = new org.kxml2.io.KXmlParser();
		try
		{
			rr.setInput(reader);
		}
		catch (org.xmlpull.v1.XmlPullParserException pex)
		{
			pex.printStackTrace();
		}
		
		XmlTreeBuilder xftb = new XmlTreeBuilder();
		try
		{
			retNode = xftb.parse(rr, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			retNode = null;
		}
		return retNode;
	}
	
	/**
	 * Static string form of loadTree: the text becomes bytes in the platform default charset and
	 * is parsed the same way; returns null for a null source.
	 */
	public static XmlNode parseTree(String source)
	{
		XmlNode retNode = null;
		if (source == null || source == "") return null;
		
		ByteArrayInputStream baos = new ByteArrayInputStream(source.getBytes());
		
		org.kxml2.io.KXmlParser rr = new org.kxml2.io.KXmlParser();
		try
		{
				rr.setInput(new InputStreamReader(baos));
		}
		catch (org.xmlpull.v1.XmlPullParserException pex)
		{
			pex.printStackTrace();
		}
		
		XmlTreeBuilder xftb = new XmlTreeBuilder();
		try
		{
			retNode = xftb.parse(rr, true);
			
		}
		catch (Exception pex)
		{
			pex.printStackTrace();
			retNode = null;
		}
		return retNode;
	}
}
