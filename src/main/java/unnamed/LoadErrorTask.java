/*
 * Carries a fetch error to the main thread and passes it, with its fetcher, to handleLoadError
 * there.
 */
package unnamed;

final class LoadErrorTask  implements Runnable {
	 final ExpandableTableView owner;
     final PageFetcher fetch;
     final Exception error;

    LoadErrorTask(ExpandableTableView owner,PageFetcher ff, Exception exc) {
      this.owner = owner;
      fetch = ff;
      error = exc;
    }

    @Override
    public void run() {
      owner.handleLoadError(fetch, error);
    }
}
