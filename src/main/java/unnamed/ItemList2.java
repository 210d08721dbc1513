/*
 * Concrete item list backed by a Vector of StyleSource entries, plus the descriptive fields that
 * the base class's abstract getters return. size, indexOf and get pass straight through to the
 * Vector, so their results and exceptions follow Vector's rules.
 */
package unnamed;

import java.util.Vector;

public final class ItemList2 extends ItemBase2
{
   /**
    * Entries are kept in order. get casts each element to StyleSource, so an element of any other
    * type would fail there with ClassCastException.
    */
   private Vector items = new Vector();

   private String title;

   private int code;

   private String label;

   private int level;

   private String caption;

   private String hint;

   private String tip;

   private String description;

   private byte priority;

   private String footer;

   private ImageRequest icon;

   public ItemList2()
   {
   }

   @Override
   public int size()
   {
      return items.size();
   }

   @Override
   public int indexOf(StyleSource item)
   {
      // Matches with equals and returns -1 when no element matches; a null argument finds the
      // first stored null, if any.
      return items.indexOf(item);
   }

   public void setPriority(byte priority)
   {
      this.priority=priority;
   }

   public void setCode(int code)
   {
      this.code=code;
   }

   public void setLabel(String label)
   {
      this.label=label;
   }

   public void setIcon(ImageRequest icon)
   {
      this.icon=icon;
   }

   @Override
   public StyleSource get(int index)
   {
      // An index below 0 or at or above size() throws ArrayIndexOutOfBoundsException from
      // Vector.elementAt.
      return (StyleSource)items.elementAt(index);
   }

   public void setCaption(String caption)
   {
      this.caption=caption;
   }

   public void setLevel(int level)
   {
      this.level=level;
   }

   public void setHint(String hint)
   {
      this.hint=hint;
   }

   public void setTip(String tip)
   {
      this.tip=tip;
   }

   public void setDescription(String description)
   {
      this.description=description;
   }

   public void setFooter(String footer)
   {
      this.footer=footer;
   }

   @Override
   public String getTitle()
   {
      return title;
   }

   @Override
   public int getCode()
   {
      return code;
   }

   @Override
   public String getLabel()
   {
      return label;
   }

   @Override
   public int getLevel()
   {
      return level;
   }

   @Override
   public String getHint()
   {
      return hint;
   }

   @Override
   public String getTip()
   {
      return tip;
   }

   @Override
   public String getDescription()
   {
      return description;
   }

   @Override
   public String getFooter()
   {
      return footer;
   }

   @Override
   public ImageRequest getIcon()
   {
      return icon;
   }
}
