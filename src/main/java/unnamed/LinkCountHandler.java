/*
 * Handles the total-count FQL query from queryStats. It reads total_count from the first row and
 * returns it with result code 3. A failure, an empty array or a missing field is reported through
 * reportMissing instead.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

final class LinkCountHandler extends GraphResponseHandler {
    final FacebookLinkService service;
    final ResultCallback callback;

    LinkCountHandler(FacebookLinkService service, ResultCallback callback) {
        super(service);
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onFailure(String message) {
        service.reportMissing(callback);
    }

    @Override
    public void onArrayResult(JSONArray array, Object obj) {
        int i;
        try {
            if (array != null && array.length() > 0) {
                i = array.getJSONObject(0).getInt("total_count");
            } else {
                i = -1;
            }
        } catch (Exception e) {
            // Any parse error, such as a missing total_count, counts as no value.
            i = -1;
        }
        // A total_count that is really -1 is also reported as missing.
        if (i == -1) {
            service.reportMissing(callback);
        } else {
            callback.onResult(3, i);
        }
    }

    @Override
    public void onObjectResult(JSONObject object, Object obj) {
    }
}
