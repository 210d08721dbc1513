/*
 * Combines up to three resource files for one base name, ordered from most to least specific
 * locale, and answers a lookup from the first file that holds the key. The constructor opens every
 * file that exists right away, optionally buffering each one fully into memory first. getIdSet
 * merges the keys of all open files into one sorted list, and close closes each open file.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class ResourceChain implements ResourceSource2
{
   private ResourceSource2[] sources;

   private String[] paths;

   private boolean exclusive;

   private final String localeTag;

   private final String baseName;

   public ResourceChain(String baseName, String localeTag)
   {
      this.localeTag=localeTag;

      String realBaseName=baseName;
      // An empty base name falls back to "device".
      if(realBaseName.equals(""))
         realBaseName="device";
      this.baseName=realBaseName;

      openSources();
   }

   // Builds the paths from the most specific locale down to the default and opens every one that exists
   private void openSources()
   {
      String lang;
      String country;
      if(this.localeTag!=null)
      {
         // "en-US" gives lang "en" and country "US". Without a dash, the whole tag is the language
         // and country stays null.
         int dashPos=this.localeTag.indexOf("-");
         if(dashPos>=0)
         {
            lang=this.localeTag.substring(0,dashPos);
            country=this.localeTag.substring(dashPos+1);
         }
         else
         {
            lang=this.localeTag;
            country=null;
         }
      }
      else
      {
         country=null;
         lang=null;
      }

      // With tag "en-US" and base "app", the slots are "/global/en-US/app.res",
      // "/global/en/app.res" and "/global/app.res". With a null tag only slot 2 is filled.
      this.paths=new String[3];
      this.sources=new ResourceSource2[3];
      if(lang!=null)
      {
         if(country!=null)
            this.paths[0]="/global/"+lang+"-"+country+"/"+this.baseName+".res";
         this.paths[1]="/global/"+lang+"/"+this.baseName+".res";
      }
      this.paths[2]="/global/"+this.baseName+".res";

      for(int i=0;i<this.paths.length;i++)
         if(this.paths[i]!=null)
         {
            InputStream stream=MiscUtil.openResource(this.paths[i]);
            // A missing resource leaves its slot null, and every later loop skips null slots.
            if(stream!=null)
            {
               boolean readAtOnce=AppConfig.getInstance().getBoolean("read.resource.read.at.once",false);
               // When the config flag is on, the whole stream is copied into a DataBuffer and
               // closed, so the ResourceFile reads from memory; a ByteArrayInputStream is used as
               // it is. A read failure becomes code 5.
               if((readAtOnce)&&(!(stream instanceof ByteArrayInputStream)))
                  try
                  {
                     DataBuffer buffer=new DataBuffer();
                     try
                     {
                        buffer.readFrom(stream);
                     }
                     finally
                     {
                        FileUtils.closeQuietly(stream);
                     }
                     stream=buffer.toInputStream();
                  }
               catch(Exception e)
                  {
                     throw new ResourceException(5);
                  }
               this.sources[i]=new ResourceFile(this.paths[i],stream);
            }
         }
   }

   @Override
   public Object getObject(int key, boolean firstOnly)
   {
      int limit;
      // firstOnly limits the search to slot 0, the language-country file. If that slot is null,
      // nothing is found and code 1 is thrown.
      if((firstOnly)&&(this.sources.length>0))
         limit=1;
      else limit=this.sources.length;
      for(int i=0;i<limit;i=i+1)
      {
         if(this.sources[i]!=null)
            try
            {
               // The first source holding the key wins; a miss or read error in one source moves
               // the search on to the next.
               Object result=this.sources[i].getObject(key,false);
               return result;
            }
         catch(Exception e)
            {
               MiscUtil.noop();
            }
         if(this.exclusive)
            break;
      }
      throw new ResourceException(1);
   }

   @Override
   public IntEnumeration getIdSet()
   {
      IntHashSet ids=new IntHashSet();

      for(int i=0;i<this.sources.length;i=i+1)
         if(this.sources[i]!=null)
            ids.addAll(this.sources[i].getIdSet());

      IntList result=new IntList();
      result.addAll(ids.iterator());

      // Sorted ascending so callers get each id once, in a stable order.
      Sorts.sort(result);
      return result.iterator();
   }

   @Override
   public void removeId(int key)
   {
      DebugLog.log("ResourceInheritance.removeId() is not implemented");
   }

   @Override
   public void close()
   {
      if(this.sources!=null)
         for(int i=0;i<this.sources.length;i=i+1)
         {
            ResourceSource2 source=this.sources[i];
            if(source!=null)
               source.close();
         }
   }
}
