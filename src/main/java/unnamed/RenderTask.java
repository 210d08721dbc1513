/*
 * Numeric input mode that hands the editor's text to a platform input session through a TextToken,
 * whose Callbacks send events back to the same editor.
 */
package unnamed;

public final class RenderTask extends NumericInputMode
{
    protected TextToken renderer;
    
    public RenderTask()
    {
        this.renderer = null;
    }
    
    public void start()
    {
        TextEditor target = this.sink;
        // The token is built once per start-stop cycle, so its flags keep the level of that
        // moment; level 2 on an editable editor gives 4097 | 0x80 = 4225.
        if (this.renderer == null) {
            Callbacks callbacks = new Callbacks(target);
            
            int flags;
            switch (this.getLevel()) {
            case 0:
                flags = target.isEditable() ? 1 : 2;
                break;
            case 1:
                flags = 1;
                break;
            case 2:
                flags = 4097;
                break;
            case 3:
                flags = 16385;
                break;
            default:
                throw new IllegalArgumentException();
            }
            
            if (target.isEditable()) {
                flags |= 0x80;
            }
            
            this.renderer = new TextToken(callbacks, flags, target.getSelectedText(), target.getCursor());
        }
        
        // Every start refreshes the token's span from the current text and caret, even when the
        // token is reused.
        int offset = target.getLength();
        this.renderer.setSpan(target.getText(), offset, target.getCaretPosition() + offset);
        PlatformCanvasView extender = (PlatformCanvasView) BaseApp.getInstance().getImageCache();
        extender.startInput(this.renderer);
    }
    
    public void pause()
    {
        PlatformCanvasView extender = (PlatformCanvasView) BaseApp.getInstance().getImageCache();
        extender.flushInput();
    }
    
    public void stop()
    {
        if (this.renderer != null) {
            PlatformCanvasView extender = (PlatformCanvasView) BaseApp.getInstance().getImageCache();
            extender.stopInput(this.renderer);
            // Cleared so that the next start builds a new token with current flags.
            this.renderer = null;
        }
    }
}
