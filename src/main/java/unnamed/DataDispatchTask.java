/*
 * Hands picked contact data to the group's updateItems when run; onResult posts it to the main
 * thread.
 */
package unnamed;

final class DataDispatchTask implements Runnable {

	final ContactPickerGroup owner;
	final MediaItem data;

	DataDispatchTask(ContactPickerGroup owner, MediaItem data) {
		this.owner = owner;
		this.data = data;
	}

	@Override
	public void run() {
		owner.updateItems(data);
	}
}
