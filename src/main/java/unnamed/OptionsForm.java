/*
 * UI factory variant that maps negative soft-key ids to localized strings and remembers the last
 * header and popup menu it was given. addLabeledField records the header it creates, and
 * attachListener records a menu only if that menu has items. attachCommands then sets that menu as
 * the header's page view. Both recording calls must come first, or attachCommands does nothing.
 */
package unnamed;

final public class OptionsForm extends UiFactory {

  private PopupMenu currentItem;
  private BrowserPageHeader currentMessage = null;
  
  
  @Override
  public Command createList() {
    Command c = new BackButton();
    // The back button is given style 13.
    c.setStyleId(13);
    return c;
  }
  
  /**
   * Ids -38 to -1 map to LocaleSupport string indices, and any other id returns null. A few ids
   * build their text in a different way.
   */
  @Override
  public String getSoftKeyLabel(int id) {
    int l1;
    switch (id) {
      case -38:
	l1 = 312;
	break;
      case -37:
	l1 = 98;
	break;
      case -36:
	l1 = 97;
	break;
      case -35:
	l1 = 80;
	break;
      case -34:
	l1 = 79;
	break;
      case -33:
	l1 = 81;
	break;
      case -32:
	l1 = 349;
	break;
      case -31:
	l1 = 348;
	break;
      case -30:
	// Looks up an error string by its own code instead of using the plain index table.
	return LocaleSupport.getErrorString(60010);
      case -29:
	l1 = 310;
	break;
      case -28:
	l1 = 352;
	break;
      case -27:
	l1 = 351;
	break;
      case -26:
	l1 = 367;
	break;
      case -25:
	l1 = 353;
	break;
      case -24:
	l1 = 3;
	break;
      case -23:
	l1 = 2;
	break;
      case -22:
	l1 = 106;
	break;
      case -21:
	l1 = 123;
	break;
      case -20:
	l1 = 124;
	break;
      case -19:
	// Joins two strings with a blank line between them. The second depends on the charge.user
	// setting, which defaults to true and then picks 184.
	return LocaleSupport.getString(182)
	  + "\n\n"
	  + LocaleSupport.getString(AppConfig.getInstance().getBoolean(
	    "charge.user", true) ? 184 : 183);
      case -18:
	l1 = 34;
	break;
      case -17:
	l1 = 296;
	break;
      case -16:
	l1 = 298;
	break;
      case -15:
	l1 = 299;
	break;
      case -14:
	l1 = 286;
	break;
      case -13:
	l1 = 297;
	break;
      case -12:
	l1 = 295;
	break;
      case -11:
	l1 = 285;
	break;
      case -10:
	// Picks 237 when the system property is present and 236 when it is absent.
	l1 = System.getProperty("com.nokia.memoryramfree") == null ? 236 : 237;
	break;
      case -9:
	l1 = 235;
	break;
      case -8:
	l1 = 87;
	break;
      case -7:
	l1 = 86;
	break;
      case -6:
	l1 = 90;
	break;
      case -5:
	l1 = 255;
	break;
      case -4:
	l1 = 82;
	break;
      case -3:
	l1 = 88;
	break;
      case -2:
	l1 = 91;
	break;
      case -1:
	// The parent's selectByPreference chooses among the three indices.
	l1 = selectByPreference(85, 84, 92);
	break;
      default:
	return null;
      }
    // Every case that breaks out of the switch ends here; -30 and -19 return directly instead.
    return LocaleSupport.getString(l1);
  }
  
  @Override
  public void attachCommands(BrowserView2 win) {
    // Links the stored menu to the stored header only when both are set.
    if (this.currentItem != null && this.currentMessage != null) {
      this.currentMessage.setPageView(this.currentItem);
    }
  }
  
  @Override
  public void attachCommand(BrowserView2 win, String action, String cmd, int id) {
    // Acts only after addLabeledField has stored a header.
    if (this.currentMessage != null) {
      this.currentMessage.setNativeSearchShown(true);
    }
  }
  
  @Override
  public void addLabeledField(GroupItem grp, String title, String hint, 
      ImageRequest icon, boolean login, boolean password, int capitalization) {
    BrowserPageHeader h = new BrowserPageHeader();
    h.setTitle(title);
    h.setSubtitle(hint);
    h.setRightItem(icon);
    // A style of zero falls back to the header style 3.
    if (capitalization != 0) {
      h.setStyleId(capitalization);
    } else {
      h.setStyleId(3);
    }

    // Replaces any earlier header, so attachCommands and attachCommand act on the latest one.
    this.currentMessage = h;
    grp.addItem(h);
  }
  
  @Override
  public void attachListener(PopupMenu menu) {
    // A null or empty menu clears the stored one, so attachCommands then skips the linking.
    if (menu != null && menu.getItemCount() > 0) {
      this.currentItem = menu;
    } else {
      this.currentItem = null;
    }
  }
  
  @Override
  public MenuItem2 createNavigator() {
    MenuItem2 item = super.createNavigator();
    // Takes the parent's navigator and returns it with its selected state cleared.
    item.setItemSelected(false);
    return item;
  }
}
