package unnamed;

/**
 * Focusable bar holding a single wrapped text view laid out to its bounds.
 */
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
    header.setMargin(margin);
  }

  @Override
  protected void onLayout(int x, int y, int width, int height)
  {
    header.setBounds(0, y, 0, height);
    setLayoutOrigin(header.getLayoutLeft(), header.getLayoutTop());
  }

  public void setHeaderStyle(int headerStyle)
  {
    header.setTextStyle(headerStyle);
  }

  public void setHeaderText(String text)
  {
    header.matchesPrefix(text);
  }

  @Override
  protected void applyStyle()
  {
    // The superclass style comes first. Font, margin, text and alignment are then reread from
    // the style on every application.
    super.applyStyle();
    setHeaderContent(style.getFont());
    setHeaderMargin(style.getMargin(6, true));
    setHeaderText(style.getText());
    header.setAlignment(style.getAlignment(false, 0));
  }
}
