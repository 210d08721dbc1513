/*
 * Carries a JukeboxWidget and a flag to the main thread, where the flag is applied as its input
 * lock.
 */
package unnamed;

final class PlaybackStateTask implements Runnable {
    final JukeboxWidget owner;
    final boolean enabled;

    PlaybackStateTask(JukeboxWidget owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.owner.setInputLocked(this.enabled);
    }
}
