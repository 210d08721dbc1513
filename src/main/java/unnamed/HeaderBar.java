/*
 * Wraps a single WrappedTextView and passes font, width, mode and padding through to it. Layout
 * measures the child and reuses the child's measured left and top as this panel's layout origin.
 * Bounds changes go straight to the child's layout rect, and applyStyle fills all four settings
 * from the current style.
 */
package unnamed;

public final class HeaderBar extends Panel
{
  private WrappedTextView header;

  public HeaderBar()
  {
    header = new WrappedTextView();
    addChild(header);
    setFocusable(true);
  }

  public void setHeaderContent(Font font)
  {
    header.setFont(font);
  }

  @Override
  protected void onBoundsChanged(Rect2 bounds)
  {
    header.setLayoutRect(bounds);
  }

  public void setHeaderMargin(int margin)
  {
    header.setWidth(margin);
  }

  @Override
  protected void onLayout(int x, int y, int width, int height)
  {
    header.setBounds(0, y, 0, height);
    // Read only after setBounds, so the origin reflects the child's new measurement.
    setLayoutOrigin(header.getLayoutLeft(), header.getLayoutTop());
  }

  public void setHeaderStyle(int headerStyle)
  {
    header.setMode(headerStyle);
  }

  public void setHeaderText(String text)
  {
    header.matchesPrefix(text);
  }

  @Override
  protected void applyStyle()
  {
    // The superclass style comes first. Font, margin, text wrap and alignment are then reread from
    // the style on every application.
    super.applyStyle();
    setHeaderContent(style.getFontSpec());
    setHeaderMargin(style.getIntAt(6, true));
    setHeaderStyle(style.getSizeOr(false, header.getMode()));
    header.setPadding(style.getZIndex());
  }
}
