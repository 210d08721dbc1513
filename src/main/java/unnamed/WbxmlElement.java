/*
 * Forms a node of a parsed document tree: a tag id, an optional name, an index, a parent link, a
 * lazily created child list holding text strings and nested elements in order, and a lazily
 * created map of attribute values keyed by id. replayTo walks the subtree depth first and feeds it
 * back to a WbxmlListener, taking tag and attribute names from the token table. Equality and hash
 * use only the tag id and index.
 */
package unnamed;

public final class WbxmlElement
{

   private ObjectList children;
   private WbxmlElement parent;
   private IntObjectMap attributes;
   private int tagId;
   protected final String name;
   protected int index;

   public WbxmlElement() {
      tagId = 0;
      // -1 marks an element whose index has not been set.
      index = -1;
      name = null;
   }

   public WbxmlElement(final int tagId) {
      this.tagId = tagId;
      index = -1;
      name = null;
   }

   public WbxmlElement(final int tagId, final String tagName) {
      this.tagId = tagId;
      index = -1;
      name = tagName;
   }

   public int getChildCount() {
      return (children != null ? children.size() : 0);
   }

   /**
    * A String for a text run, else a WbxmlElement.
    */
   public Object getChild(int index) {
      // children is null until something is added, so callers check getChildCount first.
      return children.get(index);
   }

   public int getIndex() {
      return index;
   }

   public void setIndex(int index) {
      this.index = index;
   }

   public void setAttribute(int attrId, Object value) { 
      if (value != null) {
         getAttributes().put(attrId, value);
      }
      else {
         // A null value removes the entry; either branch creates the map if absent.
         getAttributes().remove(attrId);
      }
   }

   public void addText(final String text) {
      ObjectList d = children;
      if (d == null) {
         children = d = new ObjectList();
      }
      d.add(text);
   }

   public void addChild(final WbxmlElement element) {
      ObjectList d = children;
      if (d == null) {
         children = d = new ObjectList();
      }
      d.add(element);
      element.setParent(this);
   }

   public void setParent(WbxmlElement parent) {
      this.parent = parent;
   }

   public WbxmlElement getParent() {
      return parent;
   }

   public void replayTo(final WbxmlListener listener,
                        final WbxmlTokenTable tokenTable)
   {
      ObjectList2 attrs;
      IntObjectMap map = attributes;
      if (map != null) {
         int len = map.size();
         ObjectList list = new ObjectList(len);
         IntObjectEntryIterator iter = map.entryIterator();
         while (iter.hasMoreElements()) {
            int attrId = iter.nextInt();
            Object val = iter.currentValue();
            // Values must be Strings here, since each is cast when rebuilt into an attribute.
            WbxmlAttribute attr = new WbxmlAttribute(tokenTable.getAttrName(attrId),
                                                     (String) val,
                                                     attrId);
            list.add(attr);
         }
         attrs = list;
      }
      else {
         attrs = ObjectList.EMPTY;
      }

      int tagId = getTagId();
      // The name comes from the table, not the name field, and ids the table lacks give "(?)".
      String tagName = tokenTable.getTagName(tagId);
      listener.startElement(tagId, tagName, attrs);
      int len = getChildCount();
      for (int i = 0; i < len; ++i) { 
         Object o = children.get(i); 
         if (o instanceof WbxmlElement) { 
            WbxmlElement e = (WbxmlElement) o;
            e.replayTo(listener, tokenTable);
         }
         else {
            listener.text((String) o); 
         }
      }
      listener.endElement(tagId, tagName);
   }

   public int getTagId() {
      return tagId;
   }

   public IntObjectMap getAttributes() {
      IntObjectMap map = attributes;
      if (map == null) {
         attributes = map = new IntObjectMap();
      }
      return map;
   }

   @Override
   public boolean equals(Object o) {
      boolean retval = false;
      if (o instanceof WbxmlElement) {
         WbxmlElement e = (WbxmlElement) o;
         // Children, attributes and name are ignored, so elements match on tag and index alone.
         retval = e.getTagId() == tagId &&
                  e.getIndex() == index;
      }
      return retval;
   }

   @Override
   public int hashCode() {
      // Tag 0x17 with index 2 hashes to 0x15; unindexed elements XOR with -1.
      return getTagId() ^ index;
   }

}
