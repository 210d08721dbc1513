package contentserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in content server's catalog: categories, videos and the app's latest release read
 * from catalog.txt (see the comment at its top for the record format), and the search over them.
 */
final class Catalog
{

   static final class Category
   {
      final String id;
      final String name;
      final String description;
      final String icon;
      final List<Video> videos = new ArrayList<Video>();

      Category(String id, String name, String description, String icon) {
         this.id = id;
         this.name = name;
         this.description = description;
         this.icon = icon;
      }
   }

   static final class Video
   {
      final String id;
      final Category category;
      final String title;
      final String description;
      final String thumbnail;
      final String media;
      final int seconds;
      final boolean featured;
      final int stars;

      Video(String id, Category category, String title, String description, String thumbnail,
            String media, int seconds, boolean featured, int stars) {
         this.id = id;
         this.category = category;
         this.title = title;
         this.description = description;
         this.thumbnail = thumbnail;
         this.media = media;
         this.seconds = seconds;
         this.featured = featured;
         this.stars = stars;
      }

      /**
       * The running time as m:ss, or h:mm:ss from an hour on.
       */
      String duration() {
         int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
         return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
      }
   }

   /**
    * The app's latest release: its version, the oldest version the server still serves, and what
    * is new in it.
    */
   static final class Release
   {
      final String version;
      final String oldest;
      final String notes;

      Release(String version, String oldest, String notes) {
         this.version = version;
         this.oldest = oldest;
         this.notes = notes;
      }

      /**
       * Whether a client of this version lacks the release (null: it does not say, so no).
       */
      boolean newerThan(String client) {
         return client != null && compare(client, version) < 0;
      }

      /**
       * Whether a client of this version is too old to be served without the release.
       */
      boolean requiredBy(String client) {
         return client != null && compare(client, oldest) < 0;
      }

      /**
       * Dotted versions compared part by part as numbers ("1.10" after "1.9"; a missing part is 0).
       */
      private static int compare(String a, String b) {
         String[] x = a.split("\\."), y = b.split("\\.");
         for (int i = 0; i < Math.max(x.length, y.length); ++i) {
            int d = part(x, i) - part(y, i);
            if (d != 0) {
               return d;
            }
         }
         return 0;
      }

      private static int part(String[] parts, int i) {
         try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
         } catch (NumberFormatException e) {
            return 0;
         }
      }
   }

   private final Map<String, Category> categories = new LinkedHashMap<String, Category>();
   private final Map<String, Video> videos = new LinkedHashMap<String, Video>();
   private Release release;

   /**
    * Reads the records; a malformed line, a duplicate id or an unknown category fails with the
    * line number.
    */
   static Catalog parse(InputStream in) throws IOException {
      Catalog catalog = new Catalog();
      BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
      String line;
      for (int n = 1; (line = reader.readLine()) != null; ++n) {
         line = line.trim();
         if (line.length() == 0 || line.charAt(0) == '#') {
            continue;
         }
         String[] f = line.split("\\|", -1);
         for (int i = 0; i < f.length; ++i) {
            f[i] = f[i].trim();
         }
         if (f[0].equals("category") && f.length == 5) {
            if (catalog.categories.containsKey(f[1])) {
               throw new IOException("catalog line " + n + ": duplicate category " + f[1]);
            }
            catalog.categories.put(f[1], new Category(f[1], f[2], f[3], f[4]));
         } else if (f[0].equals("video") && f.length == 10) {
            Category category = catalog.categories.get(f[2]);
            if (category == null) {
               throw new IOException("catalog line " + n + ": unknown category " + f[2]);
            }
            if (catalog.videos.containsKey(f[1])) {
               throw new IOException("catalog line " + n + ": duplicate video " + f[1]);
            }
            int seconds;
            int stars;
            try {
               seconds = Integer.parseInt(f[7]);
               stars = Integer.parseInt(f[9]);
            } catch (NumberFormatException e) {
               throw new IOException("catalog line " + n + ": bad duration or stars");
            }
            if (stars < 0 || stars > 5) {
               throw new IOException("catalog line " + n + ": stars out of 0 to 5");
            }
            Video video = new Video(f[1], category, f[3], f[4], f[5], f[6], seconds,
                  f[8].equalsIgnoreCase("yes"), stars);
            category.videos.add(video);
            catalog.videos.put(video.id, video);
         } else if (f[0].equals("release") && f.length == 4 && catalog.release == null) {
            catalog.release = new Release(f[1], f[2], f[3]);
         } else {
            throw new IOException("catalog line " + n + ": not a category, video or (single) release record");
         }
      }
      return catalog;
   }

   /**
    * The release record, or null when the catalog has none.
    */
   Release release() {
      return release;
   }

   List<Category> categories() {
      return new ArrayList<Category>(categories.values());
   }

   Category category(String id) {
      return categories.get(id);
   }

   List<Video> videos() {
      return new ArrayList<Video>(videos.values());
   }

   Video video(String id) {
      return videos.get(id);
   }

   List<Video> featured() {
      List<Video> list = new ArrayList<Video>();
      for (Video v : videos.values()) {
         if (v.featured) {
            list.add(v);
         }
      }
      return list;
   }

   /**
    * Whether name is an image the catalog names (a thumbnail or a category icon).
    */
   boolean hasImage(String name) {
      for (Category c : categories.values()) {
         if (c.icon.equals(name)) {
            return true;
         }
      }
      for (Video v : videos.values()) {
         if (v.thumbnail.equals(name)) {
            return true;
         }
      }
      return false;
   }

   /**
    * The video whose media file is name, or null.
    */
   Video videoByMedia(String name) {
      for (Video v : videos.values()) {
         if (v.media.equals(name)) {
            return v;
         }
      }
      return null;
   }

   /**
    * Videos matching every word of the query (case-insensitive) in the title, the description or
    * the category name. Best first: a word in the title counts 3, in the category 2, in the
    * description 1; ties keep catalog order. An empty query matches nothing.
    */
   List<Video> search(String query) {
      List<String> words = words(query);
      List<Video> found = new ArrayList<Video>();
      final Map<Video, Integer> scores = new LinkedHashMap<Video, Integer>();
      if (words.isEmpty()) {
         return found;
      }
      for (Video v : videos.values()) {
         String title = v.title.toLowerCase(Locale.ROOT);
         String category = v.category.name.toLowerCase(Locale.ROOT);
         String description = v.description.toLowerCase(Locale.ROOT);
         int score = 0;
         boolean all = true;
         for (String w : words) {
            int s = (title.contains(w) ? 3 : 0) + (category.contains(w) ? 2 : 0)
                  + (description.contains(w) ? 1 : 0);
            if (s == 0) {
               all = false;
               break;
            }
            score += s;
         }
         if (all) {
            found.add(v);
            scores.put(v, score);
         }
      }
      Collections.sort(found, (a, b) -> scores.get(b) - scores.get(a));
      return found;
   }

   /**
    * Titles for a search box: videos with a title word starting with the term (or the title
    * starting with it), at most limit.
    */
   List<Video> suggest(String term, int limit) {
      String t = term.trim().toLowerCase(Locale.ROOT);
      List<Video> list = new ArrayList<Video>();
      if (t.length() == 0) {
         return list;
      }
      for (Video v : videos.values()) {
         if (list.size() >= limit) {
            break;
         }
         String title = v.title.toLowerCase(Locale.ROOT);
         boolean match = title.startsWith(t);
         for (String w : title.split("[^\\p{L}\\p{N}]+")) {
            match |= w.startsWith(t);
         }
         if (match) {
            list.add(v);
         }
      }
      return list;
   }

   private static List<String> words(String query) {
      List<String> words = new ArrayList<String>();
      if (query != null) {
         for (String w : query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (w.length() > 0) {
               words.add(w);
            }
         }
      }
      return words;
   }
}
