/*
 * Copies three values from a BrowserView2 at construction: name holds getLocation, location holds
 * getFragment and metadata holds getSelectionPath.
 */
package unnamed;

final class SourceSnapshot {
   final String name;
   final String location;
   final IntCollection metadata;


   SourceSnapshot(BrowserView2 source) {
      this.name = source.getLocation();
      this.location = source.getFragment();
      this.metadata = source.getSelectionPath();
   }
}
