/*
 * Back command of type 1, bound to a fixed name and the render style.
 */
package unnamed;

public final class BackButton extends Command {
    public BackButton() {
        setUrl("com.altarel.browser.back");
        setTarget(getRenderStyle());
    }

    @Override
    int getCommandType() {
        return 1;
    }
}
