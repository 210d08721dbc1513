package unnamed;

/**
 * Shows upgrade prompts depending on the upgrade info earlier sent by the server,
 * and handles the rn1: URLs that schedule an upgrade or ask for the upgrade prompt.
 */
public final class UpgradeNotifier extends BasePanel implements ResourceFilter {

	private boolean prompting;
	private boolean promptOptional;

    protected BrowserController urlRegistry;

	public UpgradeNotifier(BrowserController registry) {
		super();
		urlRegistry = registry;
		urlRegistry.addResourceFilter(this, "rn1:");
	}
	
	// 0: no upgrade, 1: optional upgrade, 2: mandatory upgrade
	public static int getUpgradeType() {
		String type = AppConfig.getInstance().getString("upgrade.type"); 
		if (type == null) {
			return 0;
		}
		else {
			return ("mandatory".equals(type))?2:1;
		}
	}

	public static String buildUpgradeUrl(boolean allowSkip, String nextUrl) {
		String url = "rn1://upgrade?optional="+String.valueOf(allowSkip)+"&nextUrl="+Url.encodeUrlComponent(nextUrl);
		return url;
	}

	private void handleUpgradeUrl(String url, Object data) {
		boolean allowSkip = Url.getBooleanParam(url, "optional", false);
		String nextUrl = Url.getParam(url, "nextUrl");
		showUpgradePrompt(allowSkip, nextUrl, data);
	}

	/**
	 * This method clears stale upgrade information if any was persisted earlier before an upgrade 
	 * was initiated. It detects if an upgrade took place by comparing the version stored in 
	 * the AppConfig object with the current version.
	 */
	public static void clearStaleUpgrade() {
		String currentVersion = UserAgentConfig.getVersion();
		AppConfig appConfig = AppConfig.getInstance();
		
		if (MiscUtil.isNotEmpty(currentVersion)) {
			// if an upgrade took place, the appConfig version must not match the current version
			if (!currentVersion.equals(appConfig.getString("upgrade.version"))) {
				appConfig.remove("upgrade.type");
				appConfig.remove("upgrade.version");
				appConfig.remove("upgrade.address");
				appConfig.remove("upgrade.message");
				
				String firstTimeUrl = appConfig.getString("first.time.url.postupgrade");
				if (firstTimeUrl != null) {
					appConfig.setValue("server.1st.url", firstTimeUrl);
					appConfig.setBoolean("first.time", true);
					appConfig.remove("first.time.url.postupgrade");
				}
			}
		}
	}

	protected AlertDialog2 createUpgradeDialog(boolean allowSkip) {
		UiFactory manager = getManager();
        AlertDialog2 dialog;
		int bodyText;
		int buttonText;
		if (allowSkip) {
			bodyText   = -36;
			buttonText = -33;
		}
		else {
			bodyText   = -37;
			buttonText = -7;
		}
		
		dialog = manager.createGroup(2);
		dialog.setTitle(manager.getSoftKeyLabel(-38));
		String text = manager.getSoftKeyLabel(bodyText);
		String customText = AppConfig.getInstance().getString("upgrade.message");
		
		if (MiscUtil.isNotEmpty(customText)) {
			text = customText;
		}
		
		dialog.setText(text);
		dialog.addCommand(manager.getSoftKeyLabel(-34), 
							4, 0);
		dialog.addCommand(manager.getSoftKeyLabel(buttonText), 
							5, 1);

		return dialog;
	}

	protected void showUpgradePrompt(boolean allowSkip, String nextUrl, Object data) {

		class DlgListener implements AlertListener {
			private boolean allowSkip;
			private String nextUrl;
			private Object data;

			DlgListener(boolean allowSkip, String url, Object o) {
				this.allowSkip = allowSkip;
				this.nextUrl = url;
				this.data = o;
			}

			public void onAlertChoice(AlertDialog2 alert, int buttonId, Object arg) {
				alert.closeScreen();
				switch (buttonId) {
				case 0:
					BaseApp.getInstance().fireEvent(AppConfig.getInstance().getString("upgrade.address"), true);
					break;
				case 1:
					if (this.allowSkip) {
						urlRegistry.loadUrlWithData(this.nextUrl, this.data);
					}
					else {
						BaseApp.getInstance().exit();
					}
					break;

					default:
						break;
				}
			}
		}

		if (prompting && promptOptional && allowSkip) {
			urlRegistry.loadUrlWithData(nextUrl, data); 
		}
		else {
			prompting = true;
			promptOptional = allowSkip;

            AlertDialog2 dialog = createUpgradeDialog(allowSkip);
			if (dialog == null) {
				urlRegistry.loadUrlWithData(nextUrl, data);
			}
			else {
				if (dialog.getListener() == null) {
					dialog.setListener(new DlgListener(allowSkip, nextUrl, data));
				}
				dialog.show();
			}
		}
	}

	public boolean accept(BrowserController browser, LinkTarget target) {

		String url = target.getUrl();
		Object data = target.getPayload();
    	if (url.startsWith("rn1://scheduleUpgrade/")) {
    		scheduleUpgradeLegacy(url);
    	}
    	else if (url.startsWith("rn1://scheduleUpgrade2")) {
    		scheduleUpgradeByQuery(url);
    	} 
    	else if (url.startsWith("rn1://upgrade")) {
    		handleUpgradeUrl(url, data);
    	} 
    	else {
    		return false;
    	}
		return true;
	}
	
	void scheduleUpgradeLegacy(String url) {
		String type = "";
		String upgradeUrl = "";
		String newFirstTimeUrl = "";
	
		int prefixLength = "rn1://scheduleUpgrade/".length();
		int paramsPos = url.indexOf('&', prefixLength);

		type = url.substring(prefixLength, paramsPos);

		// we only care about the upgrade URL parameter
		String params = Url.getParam(url, "url");

		// inside here, the parameters are separated by |
		ObjectList tokens = MiscUtil.split(params, '|');

		AppConfig appconfig = AppConfig.getInstance();
		String value = null;
		String message = "";
		for (int i=0; i<tokens.size(); i++) {
			switch (i) {
			case 0:
				value = (String)tokens.get(i);
				upgradeUrl = value;
				break;			
			case 1:
				value = (String)tokens.get(i);
				newFirstTimeUrl = value;
				break;
			case 2:
				value = (String)tokens.get(i);
				message = value;
				break;
			}
		}

		appconfig.setValue("upgrade.type", type);
		appconfig.setValue("upgrade.address", upgradeUrl);
		appconfig.setValue("first.time.url.postupgrade", newFirstTimeUrl);
		appconfig.setValue("upgrade.message", message);
		appconfig.setValue("upgrade.version", UserAgentConfig.getVersion());
		if (type.startsWith("mandatory")) {
			// inform immediately that a mandatory upgrade is available
			showUpgradePrompt(false, null, null);
		}
	}
	
	void scheduleUpgradeByQuery(String url) {

	    // an explicit URL must be passed in the query parameter 'url'
		String upgradeUrl = Url.getParam(url, "url");
		if (upgradeUrl == null) {
			throw new IllegalArgumentException();
		}
		
		// upgrade type is optional / mandatory: defaults to optional if absent
		String type = Url.getParam(url, "type");
		if (type == null) {
			type = "optional";
		}
		
		// firstTimeURL is optional
		String newFirstTimeUrl = Url.getParam(url, "firstTimeURL");
		
		// message is optional
		String message = Url.getParam(url, "message");

		AppConfig appconfig = AppConfig.getInstance();
		appconfig.setValue("upgrade.type", type);
		appconfig.setValue("upgrade.address", upgradeUrl);
		appconfig.setValue("first.time.url.postupgrade", newFirstTimeUrl);
		appconfig.setValue("upgrade.message", message);
		appconfig.setValue("upgrade.version", UserAgentConfig.getVersion());
		if (type.equals("mandatory")) {
			// inform immediately that a mandatory upgrade is available
			showUpgradePrompt(false, null, null);
		}
	}

}
