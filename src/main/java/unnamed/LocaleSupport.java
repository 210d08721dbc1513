/*
 * Keeps the current locale and its two resource bundles, ui strings and error strings, in static
 * state. changeLocale picks a supported locale, opens both bundles, attaches ResourceUpdater
 * parents and fills or resets the string cache. It then sets device name and carrier and
 * dispatches a locale-changed event. requestLoad starts at most one download per bundle type, and
 * only when the offered version is newer; LocaleLoader and LocaleUpdateTask apply the result. The
 * one instance made by init only listens for settings events, so a changed server.locale switches
 * the locale.
 */
package unnamed;

public final class LocaleSupport implements EventListener {
  
  private static ResourceBundle uiStore;
  private static ResourceBundle errorStore;
  /**
   * Indexed by string id; ids at or beyond its length are read from the bundle on every call.
   */
  private static String[] stringCache;
  /**
   * Non-null while a download of that type is in flight, which blocks a second request of the same
   * type.
   */
  static LocaleLoader uiLoader = null;
  static LocaleLoader errorLoader;
  private static String locale;
  /**
   * In preloaded mode, changeLocale replaces this with a size derived from the bundle's ids.
   */
  private static int cacheSize = 200;
  /**
   * Text read from record 0 of each bundle, or "0" when it cannot be read.
   */
  private static String uiVersion = "0";
  private static String errorVersion = "0";
  
  private LocaleSupport() {
    AppConfig settings = AppConfig.getInstance();
    settings.addListener( this );
  }
  
  public static int getDefaultIndex() {
    return 0;
  }
  
  /**
   * Tries language-country first; a missing country is taken from defaultCountry. Next it tries a
   * path found for the country, then the language with its default country, and finally en-GB.
   * Example: "de" with paths {"de-DE"} gives "de-DE".
   */
  static String matchLocale( String lang, String[] paths ) {
    Tokenizer tokenizer = new Tokenizer(lang, '-');
    String language = tokenizer.nextToken();
    String country = tokenizer.nextToken();
    if (country == null) {
      country = defaultCountry(language);
    }
    String result = language + "-" + country;
    if (!containsLocale(result, paths)) {
      result = findLocale(country, paths);
      if (!MiscUtil.isNotEmpty(result)) {
        result = language + "-" + defaultCountry(language);
      }
    }
    if (!containsLocale(result, paths)) {
      result = "en-GB";
    }
    return result;
  }
  
  /**
   * Order of sources: Override-Locale property, server.locale setting, device microedition.locale,
   * then the Default-Locale property, then en-GB. For the device locale, only its first two
   * letters are kept. The country is then taken from server.country, then the text after the dash
   * in Default-Locale, then the language default, then GB. Example: device "fr-CA", no server
   * settings and Default-Locale "en-GB" gives "fr-GB".
   */
  public static String resolveLocale( MidletBase defaultLang ) {
    String lang = defaultLang.getProperty( "Override-Locale" );
    if( !MiscUtil.isNotEmpty( lang ) ) {
      lang = AppConfig.getInstance().getString( "server.locale" );
      if( !MiscUtil.isNotEmpty( lang ) ) {
        lang = System.getProperty( "microedition.locale" );
        if( MiscUtil.isNotEmpty( lang ) ) {
          String language = lang.substring( 0, 2 );
          String country = AppConfig.getInstance().getString( "server.country" );
          if( !MiscUtil.isNotEmpty( country ) ) {
            country = getDefaultCountry( defaultLang );
          }
          if( !MiscUtil.isNotEmpty( country ) ) {
            country = defaultCountry( language );
          }
          if( !MiscUtil.isNotEmpty( country ) ) {
            country = "GB";
          }
          lang = language + "-" + country;
        }
        if( !MiscUtil.isNotEmpty( lang ) ) {
          lang = defaultLang.getProperty( "Default-Locale" );
          if( !MiscUtil.isNotEmpty( lang ) ) {
            lang = "en-GB";
          }
        }
      }
    }
    return lang;
  }
  
  /**
   * Ignored in preloaded mode, where changeLocale sizes the cache. Otherwise the cache is
   * recreated, emptied, only when it must grow.
   */
  public static void setCacheSize( int size ) {
    if( !isCachePreloaded() ) {
      LocaleSupport.cacheSize = size;
      if( stringCache != null && stringCache.length < size ) {
        resetCache();
      }
    }
  }
  
  /**
   * The locale is loaded before the settings listener is registered.
   */
  public static void init( String localeID ) {
    changeLocale( localeID );
    new LocaleSupport();
  }
  
  /**
   * Replaces the bundle's parent with a new error-type ResourceUpdater; failures are ignored.
   */
  public static void writeEvent(String locale, String version, ResourceBundle bundle) {
    try {
      bundle.setParent((ResourceSource2) null);
      ResourceUpdater updater = new ResourceUpdater("error", locale, version);
      bundle.setParent(updater);
    } catch (Exception e) {
    }
  }
  
  /**
   * Needs a locale parameter. type "ui" or "err" picks the bundle, modal=true opens a page first
   * and marks the loader modal, and deferred=true saves the update without switching locale.
   * Requests are dropped when a load of that type is running or the version is not newer. The
   * download is attached as a dependency of the RequestJob held in MemoryCache.
   */
  public static void requestLoad(String url, LoadCallback callback) {
    String location = Url.getParam(url, "url");
    String type = Url.getParam(url, "type");
    String locale = Url.getParam(url, "locale");
    String modal = Url.getParam(url, "modal");
    if (locale != null) {
      String version = Url.getParam(url, "version");
      String deferred = Url.getParam(url, "deferred");
      String flush = Url.getParam(url, "flushPageCache");
      boolean deferredBool;
      if (modal != null && "true".equalsIgnoreCase(modal)) {
        deferredBool = true;
      } else {
        deferredBool = false;
      }
      boolean isDeferred;
      if (deferred != null && "true".equalsIgnoreCase(deferred)) {
        isDeferred = true;
      } else {
        isDeferred = false;
      }
      boolean shouldFlush;
      if (flush != null && "true".equalsIgnoreCase(flush)) {
        shouldFlush = true;
      } else {
        shouldFlush = false;
      }
      RequestJob job = (RequestJob) MemoryCache.getCached(1);
      if ("ui".equals(type) && uiLoader == null) {
        if (!isNewer("ui", locale, version, uiVersion, 0)) {
          return;
        }
        uiLoader = new LocaleLoader(locale, version, isDeferred, shouldFlush, "ui", callback, 0, deferredBool);
        DownloadRequest request = new DownloadRequest( location, uiLoader, false, 4 );
        request.setBufferIfUnknown( false );
        if( deferredBool ) {
          BaseApp.getInstance().openPage((String) null, (AlertListener) null);
        }
        job.setDependency( request );
      } else if ("err".equals(type) && errorLoader == null) {
        if (!isNewer("error", locale, version, errorVersion, 0)) {
          return;
        }
        errorLoader = new LocaleLoader(locale, version, isDeferred, shouldFlush,
                                       "error", callback, 0, deferredBool);
        DownloadRequest request = new DownloadRequest( location, errorLoader, false, 4 );
        request.setBufferIfUnknown( false );
        if( deferredBool ) {
          BaseApp.getInstance().openPage((String) null, (AlertListener) null);
        }
        job.setDependency( request );
      }
    }
  }
  
  /**
   * Only a non-empty server.locale different from the current locale triggers a switch.
   */
  private void onSettingsChanged( AppConfig settings ) {
    String locale = settings.getString( "server.locale" );
    if( MiscUtil.isNotEmpty( locale ) && !locale.equals( LocaleSupport.locale ) ) {
      changeLocale( locale );
    }
  }
  
  /**
   * Closes the previous bundle only when it is a different object, ignoring close errors. The
   * version is reread from record 0, staying "0" if unreadable.
   */
  public static void setUiStore( ResourceBundle uiStore ) {
    if( LocaleSupport.uiStore != null && LocaleSupport.uiStore != uiStore ) {
      try {
        LocaleSupport.uiStore.close();
      } catch( Exception exception ) {
        MiscUtil.noop();
      }
    }
    LocaleSupport.uiStore = uiStore;
    uiVersion = "0";
    try {
      uiVersion = uiStore.readString( 0, true );
    } catch( ResourceException e ) {
    }
  }
  
  /**
   * Compares val with the installed version. For the current locale, that is the version argument.
   * Any other locale's bundle is opened, has both parents reset, and has record indx read; an
   * unreadable bundle counts as 0. Non-numeric text yields false. Example: val "12" against a
   * stored "10" gives true.
   */
  private static boolean isNewer( String bundle, String loc, String val, String version,
                                  int indx )
  {
    try {
      long newVersion = Long.parseLong( val );
      long oldVersion;
      if( loc.equals( locale ) ) {
        oldVersion = Long.parseLong( version );
      } else {
        try {
          ResourceBundle bundleToCheck = ResourceBundle.open( bundle, loc );
          String versionString;
          try {
            sendUiEvent( loc, "0", bundleToCheck );
            writeEvent( loc, "0", bundleToCheck );
            versionString = bundleToCheck.lookupString( indx, true );
          } finally {
            bundleToCheck.close();
          }
          oldVersion = Long.parseLong( versionString );
        } catch( ResourceException e ) {
          oldVersion = 0;
        }
      }
      return oldVersion < newVersion;
    } catch( NumberFormatException e ) {
      return false;
    }
  }
  
  public static String getLanguage() {
    // Assumes the locale holds at least two characters.
    return locale.substring( 0, 2 );
  }
  
  public static String getString( int index ) {
    String result;
    try {
      result = loadString( index );
    } catch( ResourceException exception ) {
      // A missing string shows as its id in braces, e.g. "{[42]}".
      result = "{[" + index + "]}";
    }
    return result;
  }
  
  /**
   * Steps run in order: match lang against the ui list and set the base path before opening both
   * bundles. Then read both versions from record 0 and attach parents. Then fill or reset the
   * cache and update device name and carrier. Returns the locale finally stored.
   */
  public static String changeLocale( String lang ) {
    String[] paths = ResourceBundle.readList( "ui" );
    locale = matchLocale( lang, paths );
    ResourceBundle.setBasePath( locale );
    String path = "ui";
    ResourceBundle base = ResourceBundle.open(path, locale);
    setUiStore( base );
    base = ResourceBundle.open("error", locale);
    setErrorStore(base);
    String uiVersionString = "0";
    String eventVersionString = "0";
    try {
      uiVersionString = uiStore.lookupString(0, true);
    } catch (ResourceException e) {
    }
    try {
      eventVersionString = errorStore.lookupString(0, true);
    } catch (ResourceException e) {
    }
    // When the ui parent attaches, the stored locale becomes lang exactly as given, not the
    // matched entry.
    if (sendUiEvent(lang, uiVersionString, uiStore)) {
      locale = lang;
    }
    // Every id of the ui bundle is loaded into a cache sized peek() + 1, then the ui bundle is
    // closed.
    if (isCachePreloaded()) {
      IntCollection collection = uiStore.getIds();
      cacheSize = collection.peek() + 1;
      resetCache();
      for (int i = 0; i < collection.size(); i++) {
        int key = collection.get(i);
        String value = uiStore.getString(key);
        stringCache[key] = value;
      }
      try {
        uiStore.close();
      } catch (Exception e) {
        MiscUtil.noop();
      }
    } else {
      resetCache();
    }
    writeEvent(lang, eventVersionString, errorStore);
    String curLoc = locale;
    String name = "0";
    String carrier = "0";
    // Name and carrier come from string 0 of each bundle only when the stored locale equals lang;
    // otherwise both stay "0".
    if (curLoc.equals(lang)) {
      try {
        name = loadString(0);
      } catch (ResourceException e) {
      }
      try {
        carrier = getErrorString(0);
      } catch (ResourceException e) {
      }
    }
    UserAgentConfig.setDeviceName(name);
    UserAgentConfig.setCarrier(carrier);
    ListenerRegistry.getInstance().dispatch("resourceutil.localeChanged", (Flag) null, (Object) null);
    return locale;
  }
  
  /**
   * Replaces every {i} with args[i]; a null args returns format unchanged. Each search resumes
   * after the inserted text, so it is not rescanned for the same token. Text inserted by an
   * earlier argument can still match a later token. Example: "{0} of {1}" with {"3","5"} gives "3
   * of 5".
   */
  public static String formatArgs( String format, String[] args ) {
    String result;
    if( args == null ) {
      result = format;
    } else {
      StringBuffer buffer = new StringBuffer();
      String value = format;
      for( int i = 0; i < args.length; i++ ) {
        String token = "{" + i + "}";
        for( int index = value.indexOf( token ); index >= 0;
             index = value.indexOf( token, index + String.valueOf( args[ i ] ).length() ) )
        {
          buffer.append( value.substring( 0, index ) );
          buffer.append( args[ i ] );
          buffer.append( value.substring( index + token.length() ) );
          value = buffer.toString();
          buffer.delete( 0, buffer.length() );
        }
      }
      result = value;
    }
    return result;
  }
  
  private static String getDefaultCountry(MidletBase context) {
    String value = context.getProperty("Default-Locale");
    String res = null;
    // 45 is the character '-'; the result is the text after the first dash, or null without one.
    if (value != null && value.indexOf(45) != -1) {
      res = value.substring(value.indexOf(45) + 1);
    }
    return res;
  }
  
  public static void setErrorStore( ResourceBundle errorStore ) {
    if( LocaleSupport.errorStore != null && LocaleSupport.errorStore != errorStore ) {
      LocaleSupport.errorStore.close();
    }
    LocaleSupport.errorStore = errorStore;
    errorVersion = "0";
    try {
      errorVersion = errorStore.readString( 0, true );
    } catch( ResourceException e ) {
    }
  }
  
  /**
   * Returns true only when the ui-type ResourceUpdater is built and both setParent calls succeed.
   */
  public static boolean sendUiEvent( String lang, String verString, ResourceBundle bundle ) {
    boolean result = false;
    try {
      bundle.setParent( ( ResourceSource2 )null );
      ResourceUpdater updater = new ResourceUpdater( "ui", lang, verString );
      bundle.setParent( updater );
      result = true;
    } catch( Exception e ) {
    }
    return result;
  }
  
  public static String getLocale() {
    return locale;
  }
  
  public static String getErrorString( int index ) {
    String result;
    // Fails with ResourceException(-1) until a bundle has been set; lookups are serialized on the
    // bundle.
    if( errorStore == null ) {
      throw new ResourceException( -1 );
    }
    synchronized( errorStore ) {
      result = errorStore.getString( index );
    }
    return result;
  }
  
  /**
   * Returns null for languages not listed.
   */
  private static String defaultCountry( String lang ) {
    String result = null;
    if( lang.equals( "de" ) ) {
      result = "DE";
    } else if( lang.equals( "en" ) ) {
      result = "GB";
    } else if( lang.equals( "fr" ) ) {
      result = "FR";
    } else if( lang.equals( "pt" ) ) {
      result = "PT";
    } else if( lang.equals( "du" ) ) {
      result = "DE";
    } else if( lang.equals( "tu" ) ) {
      result = "DE";
    } else if( lang.equals( "ro" ) ) {
      result = "RO";
    } else if( lang.equals( "es" ) ) {
      result = "ES";
    } else if( lang.equals( "it" ) ) {
      result = "IT";
    } else if( lang.equals( "el" ) ) {
      result = "GR";
    } else if( lang.equals( "nl" ) ) {
      result = "NL";
    } else if( lang.equals( "sl" ) ) {
      result = "SI";
    }
    return result;
  }
  
  /**
   * Walks paths matching "-" + country via MiscUtil.indexOf2. It prefers one whose language's
   * default country is country, otherwise keeps the last match found; null when none.
   */
  private static String findLocale(String country, String[] paths) {
    String locale = null;
    for (int i = 0; i < paths.length; i++) {
      i = MiscUtil.indexOf2("-" + country, paths, i, false);
      if (i >= 0) {
        locale = paths[i];
        Tokenizer tokenizer = new Tokenizer(paths[i], '-');
        String lang = tokenizer.nextToken();
        if (country.equals(defaultCountry(lang))) {
          break;
        }
      } else {
        break;
      }
    }
    return locale;
  }
  
  /**
   * Serves from the cache when possible; a bundle lookup runs under a lock on the bundle and is
   * cached only if the id fits.
   */
  private static String loadString( int index ) {
    if( uiStore == null ) {
      throw new ResourceException( -1 );
    }
    String result;
    if( index < stringCache.length && stringCache[ index ] != null ) {
      result = stringCache[ index ];
    } else {
      synchronized( uiStore ) {
        result = uiStore.getString( index );
        if( index < stringCache.length ) {
          stringCache[ index ] = result;
        }
      }
    }
    return result;
  }
  
  protected static void resetCache() {
    stringCache = new String[ cacheSize ];
  }
  
  private static boolean containsLocale(String locale, String[] locales) {
    boolean result = false;
    // A null list contains nothing.
    if (locales != null) {
      for (int i = 0; i < locales.length; i++) {
        if (locale.equals(locales[i])) {
          result = true;
          break;
        }
      }
    }
    return result;
  }
  
  private static boolean isCachePreloaded() {
    return AppConfig.getInstance().getBoolean( "preload.text.cache", false );
  }

  @Override
  public void onEvent( int event, Flag flag, Object source, Object data ) {
    // Only event 901 is handled, and its data must be the AppConfig.
    if( event == 901 ) {
      onSettingsChanged( ( AppConfig )data );
    }
  }
  
}
