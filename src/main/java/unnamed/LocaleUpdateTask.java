/*
 * Applies a downloaded bundle update on the main thread. It compares the version in the update's
 * record recordId with the local bundle's. Only when the download is newer does it attach it as
 * parent, purge duplicates, save, and optionally switch locale and call back. The finally block
 * closes the bundle, clears the loader slot and ends the modal state even when parsing or saving
 * fails.
 */
package unnamed;

final class LocaleUpdateTask implements Runnable {

  final LocaleLoader owner;
  final ResourceUpdater update;
  /**
   * Resolved from app settings at download time and passed to changeLocale, rather than
   * owner.locale.
   */
  final String localeName;
  final LocaleLoader loader;

  LocaleUpdateTask(LocaleLoader owner, ResourceUpdater update, String localeName, LocaleLoader loader) {
    this.owner = owner;
    this.update = update;
    this.localeName = localeName;
    this.loader = loader;
  }

  @Override
  public void run() {
    ResourceBundle bundle = null;
    try {
      String value = (String)update.getObject( owner.recordId, true );
      bundle = ResourceBundle.open( owner.type, owner.locale );
      long cloudVersion = Long.parseLong( value );
      long localVersion = 0;
      try {
        // A local version that cannot be read or parsed counts as 0.
        localVersion = Long.parseLong( bundle.readString( owner.recordId, true ) );
      } catch( Exception e ) {
      }
      if( cloudVersion > localVersion ) {
        bundle.setParent( update );
        bundle.purgeDuplicates( owner.recordId );
        update.save();
        bundle.close();
        bundle = null;
        // Deferred updates are saved, but the switch is left for later; the callback still runs.
        if( !owner.deferred ) {
          LocaleSupport.changeLocale( localeName );
        }
        if( owner.callback != null ) {
          owner.callback.onDone( owner.flushPageCache );
        }
      }
    } catch( Exception e ) {
    } finally {
      if( bundle != null ) {
        try {
          bundle.close();
        } catch( Exception e ) {
        }
      }
      if( loader == LocaleSupport.uiLoader ) {
        LocaleSupport.uiLoader = null;
      } else if( loader == LocaleSupport.errorLoader ) {
        LocaleSupport.errorLoader = null;
      }
      owner.endModal();
    }
  }
  
}
