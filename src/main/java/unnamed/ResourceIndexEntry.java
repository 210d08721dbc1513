/*
 * Index record for one resource key: its type byte, the offset held in length, and the byte count
 * set later through setPosition.
 */
package unnamed;

public final class ResourceIndexEntry
{
   private int position;

   private int key;

   private byte type;

   private int length;

   public ResourceIndexEntry(int key, byte type, int length)
   {
      this.key=key;
      this.type=type;
      this.length=length;
   }

   public byte getType()
   {
      return type;
   }

   void setPosition(int position)
   {
      this.position=position;
   }

   public int getPosition()
   {
      return position;
   }

   public int getLength()
   {
      return length;
   }

   public boolean isValid()
   {
      boolean valid;

      // A negative key, or a type other than 1 or 16, is invalid; readHeader leaves such entries
      // out of the index.
      if(key>=0)
         if(type==1||type==16)
            valid=true;
      else valid=false;
      else valid=false;
      return valid;
   }
}
