/*
 * Builds a WbxmlElement tree from listener callbacks, using current as the open element: a start
 * adds a child and descends, an end climbs to the parent, and text attaches to the open element.
 * The first start becomes the root, so the input must have one top-level element.
 */
package unnamed;

public final class WbxmlTreeBuilder
implements WbxmlListener
{

    private WbxmlElement root;

    /**
     * When set, attribute id 5 is read as an int into the element's index instead of being stored;
     * a non-numeric value then throws IllegalArgumentException.
     */
    private final boolean numericAttrs;

    private WbxmlElement current;

    public WbxmlTreeBuilder() {
        this(false);
    }

    public WbxmlTreeBuilder(final boolean numericAttrs) {
        this.root = null;
        this.current = null;
        this.numericAttrs = numericAttrs;
    }

    public WbxmlElement getRoot() {
        return root;
    }

    @Override
    public void endElement(final int tagId,
                           final String tagName)
    {
        current = current.getParent();
    }

    @Override
    public void startElement(final int tagId,
                             final String tagName,
                             final ObjectList2 attributes)
    {
        WbxmlElement e = new WbxmlElement(tagId, tagName);
        if (root == null) { 
            root = e; 
        } 
        else { 
            current.addChild(e); 
        }
        this.current = e;
        int idx = 0;
        while (idx < attributes.size()) {
            WbxmlAttribute attr = (WbxmlAttribute) attributes.get(idx);
            int attrId = attr.getAttrId();
            if (numericAttrs && attrId == 5) { // 5 is the "id" attribute
                e.setIndex(attr.getIntValue());
            }
            else {
                e.setAttribute(attrId, attr.getValue());
            }
            idx += 1;
        }
    }

    @Override
    public void text(final String text) {
        current.addText(text);
    }

}
