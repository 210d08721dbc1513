package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

/**
 * Contains a common implementation for content queries,
 * letting derived classes define their specific projection
 * and type name mapping.
 */
public abstract class CursorQuery implements Sortable {
    /**
     * Listener receiving the query result.
     */
    private ResultListener listener;

    /**
     * Reads a row from the given Cursor.
     * @param cursor the Cursor to use.
     *
     * @return the MediaItem constructed from the current row, or null if its
     *         first two columns are not both non-empty.
     */
    private MediaItem readRow(Cursor cursor) {
        MediaItem result = null;
        String mediaId = cursor.getString(0);
        String path = cursor.getString(1);
        int typeId = cursor.getInt(2);
        if (MiscUtil.isNotEmpty(mediaId) && MiscUtil.isNotEmpty(path)) {
            String type = getTypeName(typeId);
            result = new MediaItem(mediaId, path, type);
        }
        return result;
    }


    /**
     * Returns the query projection to use.
     * @return a String array containing the columns to retrieve.
     */
    protected abstract String[] getProjection();


    /**
     * Returns the type name for the given type id.
     * @param typeId the ID to resolve.
     * @return the corresponding type string.
     */
    protected abstract String getTypeName(int typeId);

    /**
     * Queries the content resolver for the given URI and builds
     * an item from each valid row.
     * @param data the URI to query.
     * @return an ObjectList containing the result rows, or null if
     *         the query returned no cursor.
     */
    ObjectList query2(Uri data) {
        ObjectList result = null;
        Activity activity = MidletActivity.getCurrent();
        Cursor cursor = activity.getContentResolver().query(data, getProjection(), null, null, null);
        if (cursor != null) {
            result = new ObjectList(cursor.getCount());
            try {
                while (cursor.moveToNext()) {
                    MediaItem item = readRow(cursor);
                    if (item != null) {
                        result.add(item);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }


    final void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void load(Uri data) {
        if (listener != null) {
            ObjectList listok = query2(data);
            listener.onResult(listok != null ? (MediaItem) listok.peek() : null);
        }
        listener = null;
    }
}
