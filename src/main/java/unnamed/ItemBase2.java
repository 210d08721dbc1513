/*
 * Abstract base for item lists. It holds four display flags and a lazily created IntObjectMap, and
 * leaves the title, code, label, level, hint, tip, description, footer and icon getters to
 * subclasses.
 */
package unnamed;

public abstract class ItemBase2 implements ItemList
{
   /**
    * Stays null until the first getTable call creates it; every later call returns that same map.
    */
   private IntObjectMap table;

   private boolean selectable;

   private boolean enabled;

   private boolean editable;

   private boolean visible;

   /**
    * Every flag starts true, so a new item is selectable, enabled, editable and visible until a
    * setter says otherwise.
    */
   public ItemBase2()
   {
      selectable=true;
      enabled=true;
      editable=true;
      visible=true;
   }

   @Override
   public final void set(int index, StyleSource style)
   {
      // Final and empty, so no subclass can override it, and calls leave the list unchanged.
      return;
   }

   public final void setVisible(boolean visible)
   {
      this.visible=visible;
   }

   public final IntObjectMap getTable()
   {
      if(table==null)
         table=new IntObjectMap();
      return table;
   }

   public final void setEnabled(boolean enabled)
   {
      this.enabled=enabled;
   }

   public final void setSelectable(boolean selectable)
   {
      this.selectable=selectable;
   }

   public final boolean isVisible()
   {
      return visible;
   }

   public final void setEditable(boolean editable)
   {
      this.editable=editable;
   }

   public final boolean isEnabled()
   {
      return enabled;
   }

   public final boolean isSelectable()
   {
      return selectable;
   }

   public final boolean isEditable()
   {
      return editable;
   }

   public abstract String getTitle();

   public abstract int getCode();

   public abstract String getLabel();

   public abstract int getLevel();

   public abstract String getHint();

   public abstract String getTip();

   public abstract String getDescription();

   public abstract String getFooter();

   public abstract ImageRequest getIcon();
}
