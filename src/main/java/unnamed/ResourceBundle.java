/*
 * Looks up resources by integer id in a ResourceChain built from a name and locale tag, with an
 * optional parent source checked first as an override. lookup tries the parent and, on any failure
 * or null, falls back to the chain, while fetch and readString skip the parent. purgeDuplicates
 * drops parent strings equal to the chain's, so the parent keeps only real overrides. readList is
 * a separate static helper that splits a list resource into words.
 */
package unnamed;

import java.io.InputStream;

public final class ResourceBundle
{
   private static String basePath;

   private ResourceSource2 parent;

   private final String name;

   private final String suffix;

   private final ResourceSource2 base;

   private ResourceBundle(String name, String suffix, ResourceSource2 base)
   {
      this.name=name;
      this.suffix=suffix;
      this.base=base;
   }

   public static final ResourceBundle open(String name, String suffix)
   {
      ResourceChain chain=new ResourceChain(name,suffix);
      ResourceBundle bundle=new ResourceBundle(name,suffix,chain);
      return bundle;
   }

   private void checkString(Object value)
   {
      if(!(value instanceof String))
         throw new ResourceException(2);
   }

   public static final String[] readList(String name)
   {
      // An empty name reads "/global/device.list"; "menu" reads "/global/menu.list".
      String text=name;
      if(text.equals(""))
         text="device";
      text="/global/"+text+".list";
      InputStream input=MiscUtil.openResource(text);
      if(input==null)
         throw new ResourceException(7);
      try
      {
         DataBuffer buffer=new DataBuffer();
         buffer.readFrom(input);
         text=buffer.toAsciiString();
         // Line breaks become spaces so the text splits on spaces alone. Quotes are blanked, not
         // used for grouping, so 'a "b c"' plus a newline and 'd' gives a, b, c, d. Two spaces in
         // a row add an empty entry.
         text=text.replace('\n',' ');
         text=text.replace('\r',' ');
         int i=0;
         ObjectList list=new ObjectList();
         int j;
         while((j=text.indexOf(" ",i))!=-1)
         {
            String item=text.substring(i,j);
            item=item.replace('"',' ');
            item=item.trim();
            list.add(item);
            i=j+1;
         }
         text=text.substring(i);
         text=text.replace('"',' ').trim();
         list.add(text);
         return MiscUtil.toArray(list);
      }
      catch(Exception e)
      {
         // Any failure while reading or splitting becomes ResourceException code 0, and the stream
         // is closed either way.
         throw new ResourceException(0);
      }
      finally
      {
         FileUtils.closeQuietly(input);
      }
   }

   public static final void setBasePath(String path)
   {
      basePath=path;
   }

   private Object getRequired(int id)
   {
      // The parent is always asked with firstOnly false, whatever flag the caller passed to
      // lookup.
      Object value=parent.getObject(id,false);
      DebugLog.logValue("a resource reader MUST NEVER return null",value);
      if(value==null)
         throw new ResourceException(1);
      return value;
   }

   private Object lookup(int id, boolean firstOnly)
   {
      // Any exception from the parent, including the code 1 thrown for null, is swallowed so the
      // chain answers instead.
      if(parent!=null)
         try
         {
            return getRequired(id);
         }
      catch(Exception e)
         {
            MiscUtil.noop();
         }
      return fetch(id,firstOnly);
   }

   public Object fetch(int id, boolean firstOnly)
   {
      return base.getObject(id,firstOnly);
   }

   public String getString(int id)
   {
      Object value=lookup(id,false);
      // A non-String value, such as the byte array returned for a non-text entry, throws
      // ResourceException code 2.
      checkString(value);
      return (String)value;
   }

   public ResourceSource2 getParent()
   {
      return parent;
   }

   public void setParent(ResourceSource2 parent)
   {
      this.parent=parent;
   }

   public String lookupString(int id, boolean firstOnly)
   {
      Object value=lookup(id,firstOnly);
      checkString(value);
      return (String)value;
   }

   public void close()
   {
      // The chain is closed first, then the parent if one is set.
      base.close();
      if(parent!=null)
         parent.close();
   }

   // Drops from the parent every string that the base already holds with the same text
   public void purgeDuplicates(int keepId)
   {
      int i=0;
      ResourceSource2 source=getParent();
      if(source==null)
         return;
      // The parent is detached while scanning so getString below reads only the chain; it is
      // reattached at the end.
      setParent(null);
      IntList ids=new IntList();
      // Ids are copied into a list and sorted first, so removing entries from source during the
      // loop does not disturb the iteration.
      ids.addAll(source.getIdSet());
      Sorts.sort(ids);
      int count=ids.size();
      while(i<count)
      {
         int id=ids.get(i);
         i++;
         // keepId is never purged, even when its text matches the chain's.
         if(id==keepId)
            continue;
         Object value;
         try
         {
            value=source.getObject(id,false);
         }
         catch(ResourceException e)
         {
            // Ids the parent cannot read, or that the chain lacks, stay in the parent.
            continue;
         }
         if(value instanceof String)
         {
            String parentValue=(String)value;
            String baseValue;
            try
            {
               baseValue=getString(id);
            }
            catch(Exception e)
            {
               continue;
            }
            if(baseValue.equals(parentValue))
               source.removeId(id);
         }
      }
      setParent(source);
   }

   public String readString(int id, boolean firstOnly)
   {
      Object value=fetch(id,firstOnly);
      checkString(value);
      return (String)value;
   }

   public IntCollection getIds()
   {
      IntHashSet set=new IntHashSet();
      // The hash set keeps ids present in both sources only once, and the result is sorted
      // ascending.
      if(parent!=null)
         set.addAll(parent.getIdSet());
      set.addAll(base.getIdSet());
      IntList list=new IntList();
      list.addAll(set.iterator());
      Sorts.sort(list);
      return list;
   }
}
