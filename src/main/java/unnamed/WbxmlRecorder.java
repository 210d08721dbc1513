/*
 * Writes listener callbacks back out as bytes through a ByteSink. Each start tag is held until the
 * next event, so it is written knowing whether the element has content: flushPending(true) when a
 * child or text follows, false when the end comes first.
 */
package unnamed;

public final class WbxmlRecorder 
implements WbxmlListener
{
   private int pendingTag;
   private ObjectList2 pendingAttrs;
   private final ByteSink bytes;

   public WbxmlRecorder() {
      bytes = new ByteSink();
   }

   private void flushPending(final boolean corporeal) {
      if (pendingAttrs != null) {
         boolean hasAttrs = !pendingAttrs.isEmpty();
         bytes.writeTag(pendingTag, hasAttrs, corporeal);
         if (hasAttrs) {
            int idx = 0;
            while (idx < pendingAttrs.size()) {
               WbxmlAttribute attr = (WbxmlAttribute)pendingAttrs.get(idx);
               bytes.writeAttribute(attr.getAttrId(), attr.getValue());
               idx += 1;
            }
         }
         pendingAttrs = null;
      }
   }

   @Override
   public void endElement(final int tagId, final String tagName) {
      if (pendingAttrs != null) {
         flushPending(false);
      } else {
         // Reached when a child or text already flushed the start tag.
         bytes.reset();
      }
   }

   @Override
   public void startElement(int tagId, String tagName, ObjectList2 attributes) {
      flushPending(true);
      this.pendingTag = tagId;
      this.pendingAttrs = attributes;
   }

   @Override
   public void text(String s) {
      flushPending(true);
      bytes.writeText(s);
   }

   public byte[] toByteArray() {
      return bytes.toByteArray();
   }
}
