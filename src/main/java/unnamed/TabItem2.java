package unnamed;

/**
 * One tab. addTab requires content or url, and a non-empty url wins.
 */
public final class TabItem2
{
  public String id;

  public Widget2 content;

  public ThemeImageList icon;

  public String url;
}
