/*
 * Holds one toolbar entry's label, images, tips, targets, data, checked state and listener, and
 * lazily builds two views of it: an ItemView for the bar and a MenuItem2 for the overflow menu.
 * Each setter stores its value and pushes it to whichever view already exists, while a view built
 * later reads the stored fields, so the views stay in step with the fields. The MenuItemListener
 * callbacks from a MenuItemModel route to those same setters.
 */
package unnamed;

public final class ToolbarItem implements ListItem, MenuItemListener {
	private String name;
	private byte flags;
	private ItemView itemView;
	private Object data;
	private boolean checked;
	private String label;
	private ItemListener action;
	private MenuItem2 menuItem;
	private Paint2 tips;
	private StringCache labels;
	private Paint2 images;
	private StringCache targets;

	public ToolbarItem() {
		// 127 sets all seven low bits, so bit 2, which ToolbarLayout tests to put an item on the
		// bar, starts on.
		flags = (byte) 127;
		labels = new StringCache(1);
		targets = new StringCache(1);
		images = new Paint2(1);
		tips = new Paint2(1);
	}

	private ItemView createItemView() {
		ItemView view = getUiFactory().newMenuController2();
		view.setIconAt(images.getImage(0, false), 0);
		view.setIconAt(images.getImage(512, false), 512);
		view.setIconAt(images.getImage(256, false), 256);
		view.setText(labels.get2(0, false), 0);
		view.setChecked(checked);
		view.setTag(data);
		view.setListener(action);
		view.setName(label);
		Object data = getData();
		// Data that is a MenuItemModel with nonzero flags sets the view's level; any other data
		// leaves the level unset.
		if (data instanceof MenuItemModel) {
			int flags = ((MenuItemModel) data).getFlags();
			if (flags != 0)
				view.setLevel(flags);
		}
		return view;
	}

	private UiFactory getUiFactory() {
		UiFactory factory = BaseApp.getInstance().getResources();
		return factory;
	}

	private MenuItem2 createMenuItem() {
		MenuItem2 item = getUiFactory().createIcon();
		// Non-empty tips and targets take precedence over images and labels for the menu item, and
		// only index 0 of each label cache is used.
		if (!tips.isEmpty()) {
			item.setIconAt(tips.getImage(0, false), 0);
			item
					.setIconAt(tips.getImage(512, false),
							512);
			item.setIconAt(tips.getImage(256, false), 256);
		} else {
			item.setIconAt(images.getImage(0, false), 0);
			item.setIconAt(images.getImage(512, false),
					512);
			item.setIconAt(images.getImage(256, false), 256);
		}
		if (!targets.isEmpty())
			item.setLabelAt(targets.get2(0, false), 0);
		else
			item.setLabelAt(labels.get2(0, false), 0);
		item.setListener(action);
		item.setName(label);

		item.setTag(data);
		item.setSelected(checked);
		return item;
	}

	@Override
	public int getIndex() {
		return 0;
	}

	@Override
	public String getTitle() {
		return label;
	}

	@Override
	public Object getData() {
		return data;
	}

	public void setFlags(int flags) {
		// Stored as a byte, so only the low 8 bits survive and getFlags sign-extends them:
		// setFlags(255) makes getFlags return -1.
		this.flags = (byte) flags;
	}

	public void setData(Object data) {
		this.data = data;
		if (itemView != null)
			itemView.setTag(data);
		if (menuItem != null)
			menuItem.setTag(data);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLabelAt(String label, int index) {
		labels.put(label, index);
		if (itemView != null)
			itemView.setText(label, index);
		// Fills the menu label only when no targets are set, so a label taken from targets is not
		// overwritten.
		if (menuItem != null && targets.isEmpty())
			menuItem.setLabelAt(label, index);
	}

	public void setImage(Paint2 images) {
		// The field is filled through copyFrom, while the existing views receive the argument
		// object itself.
		this.images.copyFrom(images);
		if (itemView != null)
			itemView.setImages(images);
		if (menuItem != null)
			menuItem.setImage(images);
	}

	public void setLabels(StringCache labels) {
		// Only the cache changes here; views created afterwards read index 0 from it.
		this.labels.copyFrom(labels);
	}

	public void setAction(ItemListener action) {
		this.action = action;
		if (itemView != null)
			itemView.setListener(action);
		if (menuItem != null)
			menuItem.setListener(action);
	}

	@Override
	public void onLabelChanged(MenuItemModel source, String label, int index) {
		setLabelAt(label, index);
	}

	@Override
	public void onTipChanged(MenuItemModel source, Paint2 images) {
		setImage(images);
	}

	@Override
	public void onIconChanged(MenuItemModel source, ImageRequest image, int index) {
		setIcon(image, index);
	}

	@Override
	public void onCheckedChanged(MenuItemModel source, boolean checked) {
		setSelected(checked);
	}

	public void setIcon(ImageRequest image, int index) {
		images.setImage(image, index);
		if (itemView != null)
			itemView.setIconAt(image, index);
		if (menuItem != null)
			menuItem.setIconAt(image, index);
	}

	@Override
	public void setSelected(boolean checked) {
		this.checked = checked;
		if (itemView != null)
			itemView.setChecked(checked);
		if (menuItem != null)
			menuItem.setSelected(checked);
	}

	public void setTitle(String label) {
		this.label = label;
		if (itemView != null)
			itemView.setName(label);
		if (menuItem != null)
			menuItem.setName(label);
	}

	public void setTip(Paint2 tips) {
		this.tips.copyFrom(tips);
		// Only the menu item shows tips, so the item view is not updated.
		if (menuItem != null)
			menuItem.setImage(tips);
	}

	public void setTargets(StringCache targets) {
		this.targets.copyFrom(targets);
	}

	@Override
	public void onLongTipChanged(MenuItemModel source, Paint2 tips) {
		setTip(tips);
	}

	public String getName() {
		return name;
	}

	public ItemListener getAction() {
		return action;
	}

	public MenuItem2 getMenuItem() {
		// Built on the first call and reused afterwards, so the setters update this same instance.
		if (menuItem == null)
			menuItem = createMenuItem();
		return menuItem;
	}

	public ItemView getItemView() {
		if (itemView == null)
			itemView = createItemView();
		return itemView;
	}

	public int getFlags() {
		return flags;
	}
}
