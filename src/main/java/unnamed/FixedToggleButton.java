/*
 * A player control panel fixed to layout mode 256 that shows elapsed time, cannot seek, and is
 * enabled only while it is shown.
 */
package unnamed;

public final class FixedToggleButton extends PlayerControlPanel {
    public FixedToggleButton() {
        this.setLayoutMode(256);
        this.setShowElapsed(true);
        this.setSeekable(false);
    }

    @Override
    public boolean isEnabled() {
        return this.isShown() && this.isEnabledFlag();
    }
}
