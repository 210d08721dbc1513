package unnamed;

/**
 * Focusable bar holding a single wrapped text view laid out to its bounds.
 */
public final class HeaderBar extends AttributedWidget
{
  private WrappedTextView header;

  public HeaderBar()
  {
    header = new WrappedTextView();
    addChild(header);
    setFocusable(true);
  }

  public void setHeaderContent(TextFont font)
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
    // Messages on every application.
    super.applyStyle();
    setHeaderContent(Messages.getFont());
    setHeaderMargin(Messages.getMargin(6, true));
    setHeaderText(Messages.getText());
    header.setAlignment(Messages.getAlignment(false, 0));
  }
}
