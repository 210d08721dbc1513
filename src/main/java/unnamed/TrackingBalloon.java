package unnamed;

public final class TrackingBalloon extends MenuItem2 {
  private Background listener3;

  public void setListener(Background bg) {
    // Redraws only when the background actually changes; null draws nothing.
    if (listener3 != bg) {
      listener3 = bg;
      invalidate();
    }
  }

  protected void onDrawContent(Graphics g, Rect2 cr) {
    if (listener3 != null) {
      listener3.draw(g, getEmptyRect());
    }
  }

  protected void applyStyle() {
    super.applyStyle();
    setListener(Messages.getBackground(73, 74, 0));
  }
}
