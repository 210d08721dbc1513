/*
 * Base for Graph response handlers that each hold the service. Every transport exception becomes
 * an onFailure call with its message. The response text arrives through onError(String, Object)
 * and is parsed as a JSON array when the tag is "FQL" and as an object otherwise.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class GraphResponseHandler implements ErrorCallback {
    final FacebookLinkService service;

    GraphResponseHandler(FacebookLinkService service) {
        this.service = service;
    }

    @Override
    public void onError(FileNotFoundException exception, Object obj) {
        onFailure(exception.getMessage());
    }

    @Override
    public void onError(IOException exception, Object obj) {
        onFailure(exception.getMessage());
    }

    public abstract void onFailure(String message);

    /**
     * Despite its name, this receives the response body, not an error.
     */
    @Override
    public void onError(String response, Object obj) {
        try {
            if ("FQL".equals(obj)) {
                onArrayResult(new JSONArray(response), obj);
            } else {
                onObjectResult(JsonUtil.parse(response), obj);
            }
        } catch (JSONException e) {
            onFailure(e.getMessage());
        } catch (GenericException e) {
            onFailure(e.getMessage());
        } catch (Exception e) {
            onFailure(e.getMessage());
        }
    }

    @Override
    public void onError(MalformedURLException exception, Object obj) {
        onFailure(exception.getMessage());
    }

    public abstract void onArrayResult(JSONArray array, Object obj);

    public abstract void onObjectResult(JSONObject object, Object obj);
}
