package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's reply parser (the Facebook SDK is not served): reads a graph
 * reply as one JSON object, and a reply that carries an error as a GenericException.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    public static JSONObject parse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        if (json.has("error")) {
            JSONObject error = json.optJSONObject("error");
            throw new GenericException(error != null ? error.optString("message") : json.optString("error"));
        }
        return json;
    }
}
