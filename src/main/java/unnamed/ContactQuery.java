package unnamed;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * The contact service of MemoryCache slot 22: picks a phone entry through the system's contact
 * picker and reads its name, number and number type for the listener that asked.
 */
public final class ContactQuery extends CursorQuery {
    /**
     * The request code of the pick; MainActivity hands the picked entry's URI to load.
     */
    public static final int PICK = 22;

    private static final String[] PROJECTION = { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE };

    /**
     * Opens the contact picker over the activity, which stays running under it.
     *
     * @param flags the fields the listener shows (1 the name, 2 the number); a phone entry holds
     *        both
     * @param listener receives the picked entry
     */
    public void pick(int flags, ResultListener listener) {
        setListener(listener);
        MidletActivity activity = MidletActivity.getCurrent();
        activity.skipNextPause();
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI), PICK);
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    @Override
    protected String getTypeName(int typeId) {
        return String.valueOf(Phone.getTypeLabel(MidletActivity.getCurrent().getResources(), typeId, null));
    }

    @Override
    public void onSortChanged(boolean value) {
    }
}
