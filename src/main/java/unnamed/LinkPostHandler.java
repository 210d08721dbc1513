/*
 * Handles the link post: any parsed object reply reports result code 2 with null, and any failure
 * goes to reportFailure.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

final class LinkPostHandler extends GraphResponseHandler {
    final FacebookLinkService service;
    final ResultCallback callback;

    LinkPostHandler(FacebookLinkService service, ResultCallback callback) {
        super(service);
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onFailure(String message) {
        service.reportFailure(callback);
    }

    @Override
    public void onArrayResult(JSONArray array, Object obj) {
    }

    @Override
    public void onObjectResult(JSONObject object, Object obj) {
        callback.onResult(2, null);
    }
}
