/*
 * Holds an ordered list of child nodes and text pieces, with the XmlPullParser event type of each
 * entry kept alongside it, so mixed XML content can be read, edited and written back. parse reads
 * pull events into the list and hands each start tag to a new ConfigNode's own parse. write
 * replays the entries in the same order to an XmlSerializer. insert, append and removeElement keep
 * the two parallel stores aligned.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class BaseNode
{
    /**
     * Parallel to types: entry i here has the event type stored as char i there. Both stay null
     * until the first insert, and count() reports 0 until then.
     */
    public Vector elements;
    public StringBuffer types;
    
    /**
     * Rejects null. START_TAG entries must be ConfigNode and get this node as parent; every other
     * type must be a String. Entries at index and after shift up by one in both stores.
     */
    public void insert(int index, int _type,  Object obj) 
    {
        if (obj==null)
        {
            throw new NullPointerException();
        }
        if (elements==null)
        {
            elements = new Vector();
            types = new StringBuffer();
        }
        if (_type == XmlPullParser.START_TAG)
        {
            if ( ! (obj instanceof ConfigNode) )
            {
                throw new RuntimeException("Element obj expected)");
            }
            ((ConfigNode)obj).parent = this;
        }
        else if (! (obj instanceof String) )
        {
            throw new RuntimeException("String expected");
        }
        // Both stores are updated at the same index so that getType(i) keeps describing
        // getElement(i).
        elements.insertElementAt(obj, index);
        types.insert(index, (char)_type);
    }

    public final void append(int _type, Object obj) {
        insert(count(), _type, obj);
    }        

    /**
     * A null namespace is stored as "", so the child never holds a null namespace.
     */
    public ConfigNode createElement(String namespace, String name) 
    {
        ConfigNode cn = new ConfigNode();
        cn.namespace = (namespace==null) ? "" : namespace;
        cn.name = name;
        return cn;
    }

    /**
     * Expects 0 <= index < count(); before the first insert the list is null.
     */
    public final Object getElement(int index)
    {
        return elements.elementAt(index);
    }

    public final int count()
    {
        return (elements == null) ? 0 : elements.size();
    }

    public final String getString(int index)
    {
        return isTextType(index) ? (String) getElement(index) : null;
    }

    public final int getType(int index)
    {
        return types.charAt(index);
    }
    
    /**
     * ENTITY_REF, COMMENT and the other kinds are not text, so getString returns null for them.
     */
    public final boolean isTextType(int index)
    {
      int type = getType(index);
      return type == XmlPullParser.TEXT  ||  type == XmlPullParser.IGNORABLE_WHITESPACE  ||  type == XmlPullParser.CDSECT;
    }

    /**
     * Works from the reader's current event without advancing first. It returns on END_TAG or
     * END_DOCUMENT and leaves that event in place for the caller.
     */
    public void parse(org.xmlpull.v1.XmlPullParser reader)  throws java.io.IOException, org.xmlpull.v1.XmlPullParserException
    {
        while (true)
        {
            int eventType = reader.getEventType();
            
            switch (eventType)
            {
                case XmlPullParser.END_DOCUMENT:
                case XmlPullParser.END_TAG:
                    // end of the element or of the document
                    return;

                case XmlPullParser.START_TAG:
                    ConfigNode elem = createElement(reader.getNamespace(), reader.getName());
                    // The child is appended before it parses, so its parent link is already set
                    // while its own content is read.
                    append(XmlPullParser.START_TAG, elem);
                    elem.parse(reader);
                    break;

                    default:
                        // Only non-element events call nextToken here; for element events the
                        // child's parse is left to move the reader on.
                        if (reader.getText() != null)
                        {
                            // an entity reference whose text is known is stored as text
                            eventType = (eventType == XmlPullParser.ENTITY_REF) ? XmlPullParser.TEXT : eventType;
                            append(eventType, reader.getText());
                        }
                        else if (eventType == XmlPullParser.ENTITY_REF && reader.getName() != null)
                        {
                            /** an entity reference without text is kept by its name */
                            append(XmlPullParser.ENTITY_REF, reader.getName());
                        }
                        
                        reader.nextToken();
                        break;
            }
            
        }
    }
    
    /**
     * Shifts the type chars after i down by one and then cuts the last one. For example "abc" with
     * i=1 becomes "acc" and then "ac".
     */
    public void removeElement(int i) 
    {
        elements.removeElementAt(i);

        int end = types.length() - 1;
        for (int j = i; j < end; j++) 
        {
            types.setCharAt(j, types.charAt(j+1));
        }
        types.setLength(end);
    }
  
    /**
     * A node that never had an entry writes nothing. Each stored type picks its matching
     * serializer call; a type with no case stops the write with a RuntimeException.
     */
    public final void 
    write(org.xmlpull.v1.XmlSerializer writer) 
        throws IOException  
    {
        if (elements == null) 
        {
            return;
        }

        int size = elements.size();
        for (int i = 0; i < size; i++) 
        {
            int type = getType(i);
            Object child = elements.elementAt(i);
            switch (type) 
            {
                case XmlPullParser.START_TAG:
                    ((ConfigNode) child).save(writer);
                    break;
                    
                case XmlPullParser.TEXT:
                    writer.text((String) child);
                    break;

                case XmlPullParser.CDSECT:
                    writer.cdsect((String) child);
                    break;

                case XmlPullParser.ENTITY_REF:
                    writer.entityRef((String) child);
                    break;

                case XmlPullParser.IGNORABLE_WHITESPACE:
                    writer.ignorableWhitespace((String) child);
                    break;

                case XmlPullParser.PROCESSING_INSTRUCTION:
                    writer.processingInstruction((String) child);
                    break;

                case XmlPullParser.COMMENT:
                    writer.comment((String) child);
                    break;

                case XmlPullParser.DOCDECL:
                    writer.docdecl((String) child);
                    break;

                default:
                    throw new RuntimeException("Illegal type: " + type);
            }
        }
   }
  
}
