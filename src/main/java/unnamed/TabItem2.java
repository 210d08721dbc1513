/*
 * Plain holder for one tab: its id, icon, content container and url.
 */
package unnamed;

public final class TabItem2
{
  public String id;

  public Container content;

  public Paint2 icon;

  public String url;
}
