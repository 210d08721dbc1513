/*
 * Menu item that paints a style-built paint over its content rectangle; applyStyle rebuilds it and
 * setListener redraws only when it changes.
 */
package unnamed;

public final class TrackingBalloon extends MenuItem2 {
  private Drawable2 listener3;

  public void setListener(Drawable2 bg) {
    if (listener3 != bg) {
      listener3 = bg;
      invalidate();
    }
  }

  protected void onDrawContent(Canvas2 g, Rect2 cr) {
    if (listener3 != null) {
      listener3.draw(g, getContentRect());
    }
  }

  protected void applyStyle() {
    super.applyStyle();
    setListener(style.buildPaintFor(73, 74, 0));
  }
}
