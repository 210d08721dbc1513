package unnamed;

/**
 * Registers the back command with the controller; getCommandType reports 1.
 */
public final class BackButton extends Command {
    public BackButton() {
        this.commands.register("com.altarel.browser.back", getRenderStyle());
    }

    @Override
    int getCommandType() {
        return 1;
    }
}
