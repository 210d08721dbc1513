/*
 * Handles the owned-link FQL query from queryCount. When the first row has an anon field it
 * reports result 1 with true. Otherwise, or on failure, it reports progress code 1 with -1 through
 * reportNone.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

final class OwnershipHandler extends GraphResponseHandler {
    final FacebookLinkService service;
    final ResultCallback callback;

    OwnershipHandler(FacebookLinkService service, ResultCallback callback) {
        super(service);
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onFailure(String message) {
        service.reportNone(callback);
    }

    @Override
    public void onArrayResult(JSONArray array, Object obj) {
        int i;
        try {
            if (array != null && array.length() > 0) {
                i = array.getJSONObject(0).getInt("anon");
            } else {
                i = -1;
            }
        } catch (Exception e) {
            i = -1;
        }
        // Any anon value other than -1 reports true; a row with anon 0, for example, still reports
        // true.
        if (i != -1) {
            service.reportAnon(callback, true);
        } else {
            service.reportNone(callback);
        }
    }

    @Override
    public void onObjectResult(JSONObject object, Object obj) {
    }
}
