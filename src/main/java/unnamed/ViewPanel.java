/*
 * Adapts an Android View as an AppFrame. Redraw requests go to the View, and a dirty flag starts
 * set, is cleared by press or release, and is set again by markDirty2.
 */
package unnamed;

import android.view.View;

final class ViewPanel extends AppFrame {
	private final View view;
    private boolean dirty = true;

    ViewPanel(View v) {
		super(0, 1000);
		setState(1);
		
		this.surface = null;
		this.view = v;
		this.hidden = false;
	}

	@Override
	public void onPress(InputEvent m) {
		dirty = false;
	}
	
	@Override
	public void invalidateRect(int x, int y, int w, int h) {		
		// postInvalidate takes edges, so width and height become right and bottom.
		this.view.postInvalidate(x, y, x+w, y+h);
	}

	@Override
	public void onRelease(InputEvent m) {
		dirty = false;
	}
	
	void markDirty2() {
		dirty = true;
	}

    boolean isDirty() {
        return dirty;
    }
}
