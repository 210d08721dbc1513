package unnamed;

/**
 * Holds one entry's state and copies every change into its bar view and its menu entry. Each of
 * these is created on first get.
 */
public final class ToolbarItem implements ListItem, MenuItemListener {
	private String name;
	private byte flags;
	private ItemView itemView;
	private Object data;
	private boolean checked;
	private String label;
	private ItemListener action;
	private MenuEntry menuItem;
	private Paint2 tips;
	private StringCache labels;
	private Paint2 images;
	private StringCache targets;

	public ToolbarItem() {
		// 127 sets the low seven bits, including bit 2 that ToolbarLayout tests, so a new item is
		// placed in the bar by default.
		flags = (byte) 127;
		labels = new StringCache(1);
		targets = new StringCache(1);
		images = new Paint2(1);
		tips = new Paint2(1);
	}

	private ItemView createItemView() {
		ItemView view = getUiFactory().newItemView();
		view.setImageAt(images.getImage(0, false), 0);
		view.setImageAt(images.getImage(512, false), 512);
		view.setImageAt(images.getImage(256, false), 256);
		view.setLabelAt(labels.get2(0, false), 0);
		view.setChecked(checked);
		view.setData(data);
		view.setAction(action);
		view.setName(label);
		Object data = getData();
		if (data instanceof MenuItemModel) {
			int flags = ((MenuItemModel) data).getFlags();
			if (flags != 0)
				view.setLevel(flags);
		}
		return view;
	}

	private BaseMenuForm getUiFactory() {
		BaseMenuForm factory = BaseApp.getInstance().getResources();
		return factory;
	}

	private MenuEntry createMenuItem() {
		MenuEntry item = getUiFactory().newMenuEntry();
		// The menu entry prefers the tip images and target label, and falls back to the bar's
		// images and labels when those are empty.
		if (!tips.isEmpty()) {
			item.setImageAt(tips.getImage(0, false), 0);
			item
					.setImageAt(tips.getImage(512, false),
							512);
			item.setImageAt(tips.getImage(256, false), 256);
		} else {
			item.setImageAt(images.getImage(0, false), 0);
			item.setImageAt(images.getImage(512, false),
					512);
			item.setImageAt(images.getImage(256, false), 256);
		}
		if (!targets.isEmpty())
			item.setLabelAt(targets.get2(0, false), 0);
		else
			item.setLabelAt(labels.get2(0, false), 0);
		item.setAction(action);
		item.setName(label);

		item.setData(data);
		item.setChecked(checked);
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
		// Only the low 8 bits are kept. For example, 255 is stored as -1, which getFlags returns.
		this.flags = (byte) flags;
	}

	public void setData(Object data) {
		this.data = data;
		if (itemView != null)
			itemView.setData(data);
		if (menuItem != null)
			menuItem.setData(data);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLabelAt(String label, int index) {
		labels.put(label, index);
		if (itemView != null)
			itemView.setLabelAt(label, index);
		// Fills the menu label only where none is set, so a label taken from targets is not
		// overwritten.
		if (menuItem != null && menuItem.getLabelAt(index) == null)
			menuItem.setLabelAt(label, index);
	}

	public void setImage(Paint2 images) {
		this.images.copyFrom(images);
		if (itemView != null)
			itemView.setImages(images);
		if (menuItem != null)
			menuItem.setImages(images);
	}

	/**
	 * Only stored. Views created earlier keep their old labels.
	 */
	public void setLabels(StringCache labels) {
		this.labels.copyFrom(labels);
	}

	public void setAction(ItemListener action) {
		this.action = action;
		if (itemView != null)
			itemView.setAction(action);
		if (menuItem != null)
			menuItem.setAction(action);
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
			itemView.setImageAt(image, index);
		if (menuItem != null)
			menuItem.setImageAt(image, index);
	}

	@Override
	public void setSelected(boolean checked) {
		this.checked = checked;
		if (itemView != null)
			itemView.setChecked(checked);
		if (menuItem != null)
			menuItem.setChecked(checked);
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
		if (menuItem != null)
			menuItem.setImages(tips);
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

	public MenuEntry getMenuItem() {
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
