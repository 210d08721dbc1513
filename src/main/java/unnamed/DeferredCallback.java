package unnamed;

/**
 * Runnable that forwards a deferred call to its owner's execute method.
 */
final class DeferredCallback implements Runnable {

    final Command owner;
    final int id;
    final Object first;
    final Object second;

    DeferredCallback(final Command owner, final int id,
                     final Object first, final Object second) {
        this.owner = owner;
        this.id = id;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        // The values captured at construction are passed unchanged whenever the runnable
        // eventually runs.
        owner.execute(id, first, second);
    }
}
