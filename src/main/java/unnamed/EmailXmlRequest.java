/*
 * Builds and edits an email description as XML through a TokenAdapter, using a fixed template of
 * collection, group, object and f tags with an n attribute. The tag schema is built once and
 * shared by every instance. open or openWithTemplate must be called before the field methods,
 * because they all use document; close drops it.
 */
package unnamed;

public final class EmailXmlRequest {
  
  /** The XML template for email data. */
  public  String  template =
    "<?xml version='1.0' standalone='yes'?>" +
    "<collections>" + 
    "<collection n='EMAIL' t='X'>" + 
    "<group n='HEADER'>" +       
    "<object n='ENVALOP'><f n='NM'></f><f n='NO'></f><f n='FR'>NONE</f><f n='SUB'></f><f n='S_TS'></f><f n='R_TS'></f><f n='S_LTS'></f><f n='R_LTS'></f><f n='FLAGS'></f><f n='F_A'></f><f n='TO_C'>0</f><f n='CC_C'>0</f><f n='BCC_C'>0</f><f n='BD_C'>0</f><f n='AT_C'>0</f><f n='IM_C'>0</f><f n='P_R'>N</f></object>" +
    "</group>" +
    "<group n='BDG'></group>" +
    "<group n='ATG'></group>" +
    "<group n='ITG'></group>" +
    "</collection></collections>";
    
    /**
     * Order matches nesting depth: addField picks the child tag by the path length, so tags must
     * have at most three entries.
     */
    public static final String[] tagNames = { "collections", "collection", "group", "object", "f" };
    public static final String[] attributeNames = { "n" };
    
    /**
     * Built on the first open and then reused by every instance.
     */
    public static TagSchema schema = null;
    public TokenAdapter    document = null;
    
    
    private static void initSchema() {
      if (schema == null) {
        schema = new TagSchema(tagNames[0]);
        schema.addItem(tagNames[1], attributeNames, false);
        schema.addItem(tagNames[2], attributeNames, false);
        schema.addItem(tagNames[3], attributeNames, false);
        schema.addItem(tagNames[4], attributeNames, true);
      }
    }
    
    public final void open() {
      initSchema();
      document = new TokenAdapter(schema, template);
    }
    
    public final void openWithTemplate(String template) {
      initSchema();
      document = new TokenAdapter(schema, template);
    }
    
    public final String getXml() {
      return document.serialize();
    }
    
    /**
     * The new entries use the tag one level below the path, e.g. a two-entry path gives "object",
     * and carry both an n and a d attribute.
     */
    public final void addField(String[] tags, String[] values, String field) {
      String[] attributeNamesDescr = {"n", "d" };
      document.putValueLists(tags, tagNames[tags.length + 1], attributeNamesDescr, values, field);
    }
    
    public final void setField(String[] tags, String field) {
       document.putValues(tags, field);
    }
    
    public final String getField(String[] tags) {
      return document.getValues(tags);
    }
    /**
     * Passes the EMAIL path, the n attribute and the given value to removeMatchingChild.
     */
    public final void setEmail(String email) {
      String[] tags = {"EMAIL"};
      document.removeMatchingChild(tags, attributeNames[0], email);
    }
    
    /**
     * Calling it again does nothing, because document is already null.
     */
    public final void close() {
      if (document != null) {
        document.close();
        document = null;
      }
    }

}
