package unnamed;

/**
 * Maps token ids to names. Each array holds the name for id n at position n - 5, because ids
 * 0x00..0x04 are the WBXML global tokens.
 */
public final class WbxmlTokenTable
{


   /**
    * New entries must keep position = id - 5. The ids in the comments are the only record of that
    * mapping.
    */
   private static final String[] tagNames = {
      "downloadCheck", // 5
      "tracklist", // 6
      "image", // 7
      "track", // 8
      "album", // 9
      "messagebox", // 0x0A
      "divider", // 0x0B
      "playerView", // 0x0C
      "action", // 0x0D
      "command", // 0x0E
      "coverflow", // 0x0F
      "ratingbox", // 0x10
      "rmml", // 0x11
      "page", // 0x12
      "pageTitle", // 0x13
      "style", // 0x14
      "tabbar", // 0x15
      "pageFooter", // 0x16
      "item", // 0x17
      "miniplayer", // 0x18
      "textItem", // 0x19
      "special", // 0x1A
      "pageHeader", // 0x1B
      "entry", // 0x1C
      "checkItem", // 0x1D
      "header", // 0x1E
      "buttonItem", // 0x1F
      "downloadObserver", // 0x20
      "download", // 0x21
      "import", // 0x22
      "addTrack", // 0x23
      "addPlaylist", // 0x24
      "config", // 0x25
      "playerinfo", // 0x26
      "imageSlider", // 0x27
      "text", // 0x28
      "volumectrl", // 0x29
      "metadata", // 0x2A
      "radioItem", // 0x2B
      "commandGroup", // 0x2c
      "contactPicker", // 0x2d
      "promolist", // 0x2e
      "form", // 0x2f
      "banner", // 0x30
      "licenseUpdate", // 0x31
      "license", // 0x32
      "userKey", // 0x33
      "multidownload", // 0x34
      "mediaobject", // 0x35
      "playlist", // 0x36
      "revoke", // 0x37
      "syncData", // 0x38
      "ratings", // 0x39
      "requested", // 0x3A
      "contextDisplay", // 0x3B
      "contextEntry", // 0x3C
      "grid", // 0x3D
      "inlinePlay", // 0x3E
      "downloadContext", // 0x3F
      null, // 0x40
      null, // 0x41
      null, // 0x42
      null, // 0x43
      null, // 0x44
      "contactItem", // 0x45
      "search", // 0x46
      "fragment", // 0x47
      "drawer", // 0x48
      "tab", // 0x49
      "heroCarousel", // 0x4a
      "hero", // 0x4b
      "contextMenu", // 0x4c
      "menuItem", // 0x4d
      "menu", // 0x4e
      "specialEx", // 0x4f
      "badge", // 0x50
      "rating", // 0x51
      "list", // 0x52
      "table", // 0x53
      "hiddenData", // 0x54
      "jukebox", // 0x55
      "jukeboxElement", // 0x56
      "prelistenPurchase", // 0x57
      "pageMenu", // 0x58
      "ad", // 0x59
      "adTarget", // 0x5A
      "imageItem", // 0x5B
      "transition", // 0x5C
      "contentmodifiers", // 0x5d
      "filter", // 0x5e
      "share", // 0x5f
      "predicate", // 0x60
      "sorting", // 0x61
      "data", // 0x62
      "tablenocontent"// 0x63
   };

   /**
    * Ids run 5..0x3A with no gaps.
    */
   private static final String[] attrValues = {
      "1", // 5
      "QR", // 6
      "center", // 7
      "user", // 8
      "static", // 9
      "prelisten", // 0x0A
      "back", // 0x0B
      "item", // 0x0C
      "ok", // 0x0D
      "exit", // 0x0E
      "protected", // 0x0F
      "unprotected", // 0x10
      "left", // 0x11
      "right", // 0x12
      "small", // 0x13
      "medium", // 0x14
      "large", // 0x15
      "noHistory", // 0x16
      "localFilter", // 0x17
      "remoteFilter", // 0x18
      "normal", // 0x19
      "bold", // 0x1A
      "cancel", // 0x1B
      "select", // 0x1C
      "options", // 0x1D
      "grey", // 0x1E
      "ayce", // 0x1F
      "ftmd", // 0x20
      "omadrm1", // 0x21
      "omadrm2", // 0x22
      "omadrm21", // 0x23
      "mradea", // 0x24
      "true", // 0x25
      "false", // 0x26
      "pc", // 0x27
      "copy", // 0x28
      "append", // 0x29
      "prepend", // 0x2A
      "reset", // 0x2B
      "stream", // 0x2C
      "previous", // 0x2d
      "next", // 0x2e
      "audio", // 0x2f
      "video", // 0x30
      "image", // 0x31
      "album", // 0x32
      "playlist", // 0x33
      "wma", // 0x34
      "wmadrm", // 0x35
      "set_default",// 0x36
      "nameComposite",// 0x37
      "phoneAny", // 0x38
      "thumbs", // 0x39
      "stars" // 0x3A
   };

   /**
    * Id 5 ("id") is the attribute WbxmlTreeBuilder stores as the element index in numeric mode.
    */
   private static final String[] attrNames = {
      "id", // 5
      "name", // 6
      "artistName", // 7
      "len", // 8
      "seek", // 9
      "genre", // 0x0A
      "rate", // 0x0B
      "skip", // 0x0C
      "shuffle", // 0x0D
      "title", // 0x0E
      "artist", // 0x0F
      "artistId", // 0x10
      "href", // 0x11
      "params", // 0x12
      "loop", // 0x13
      "align", // 0x14
      "selectUrl", // 0x15
      "type", // 0x16
      "selectIcon", // 0x17
      "url", // 0x18
      "albumName", // 0x19
      "selectImage", // 0x1A
      "height", // 0x1B
      "width", // 0x1C
      "lines", // 0x1D
      "selectText", // 0x1E
      "form", // 0x1F
      "albumImage", // 0x20
      "prevUrl", // 0x21
      "nextUrl", // 0x22
      "albumId", // 0x23
      "year", // 0x24
      "version", // 0x25
      "prevImg", // 0x26
      "nextImg", // 0x27
      "trackId", // 0x28
      "explicit", // 0x29
      "mode", // 0x2A
      "value", // 0x2B
      "image", // 0x2C
      "shortTitle", // 0x2d
      "subTitle", // 0x2e
      "specialTitle", // 0x2f
      "expires", // 0x30
      "size", // 0x31
      "trackNumber", // 0x32
      "data", // 0x33
      "eaUrl", // 0x34
      "count", // 0x35
      "context", // 0x36
      "downloadid", // 0x37
      "drmType", // 0x38
      "containerType",// 0x39
      "tooManyElements",// 0x3A
      "timeStamp", // 0x3B
      "albumRate", // 0x3C
      "containerid", // 0x3D
      "buyOnly", // 0x3E
      "itemId", // 0x3F
      null, // 0x40
      null, // 0x41
      null, // 0x42
      null, // 0x43
      null, // 0x44
      "pause", // 0x45
      "key", // 0x46
      "rows", // 0x47
      "columns", // 0x48
      "redirect", // 0x49
      "current", // 0x4a
      "autoStart", // 0x4b
      "modificationDate",// 0x4c
      "downloadContextId",// 0x4d
      "requiredSpace",// 0x4e
      "stopOnLeave" ,// 0x4f
      "duration", // 0x50
      "onStopUrl", // 0x51
      "trackTitle", // 0x52
      "trackSubTitle",// 0x53
      "style", // 0x54
      "alturl", // 0x55
      "contentType", // 0x56
      "timeout", // 0x57
      "licenseUrl", // 0x58
      "method", // 0x59
      "resizable", // 0x5A
      "action", // 0x5B
      "preAction", // 0x5c
      "minChars", // 0x5d
      "selector", // 0x5e
      "itemInfo", // 0x5f
      "expandTitle", // 0x60
      "previewTitle", // 0x61
      "buttonText", // 0x62
      "mediaObject", // 0x63
      "network", // 0x64
      "group", // 0x65
      "delay", // 0x66
      "pageHits", // 0x67
      "videoPlays", // 0x68
      "transition", // 0x69
      "ascending" // 0x6A
   };

   /**
    * Stateless; all instances share the static tables.
    */
   public WbxmlTokenTable() { }

   public String getTagName(final int tagId) {
      return lookup(tagId, tagNames);
   }

   /**
    * Never returns null. Ids below 5, past the end, or on a null slot give "(?)". E.g. 0x17 gives
    * position 18, which is "item" in tagNames.
    */
   public String lookup(final int tagId, final String[] table) {
      int pos = tagId - 5;
      if (pos >= 0 && pos < table.length) {
         String name = table[pos];
         if (name != null) {
            return name;
         }
      }
      return "(?)";
   }

   /**
    * The shared static array is returned itself, so callers must not write to it. A write would
    * change names for every instance.
    */
   public String[] getTagNames() {
      return tagNames;
   }

   public String getAttrName(int attrId) {
      return lookup(attrId, attrNames);
   }

   public String[] getAttrValues() {
      return attrValues;
   }

   public String[] getAttrNames() {
      return attrNames;
   }
}
