// Stand-in for the Facebook Android SDK (old com.facebook.android API): Util.parseJson, which reads a
// Graph answer and turns an error answer into a FacebookError.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

    private Util() {
    }

    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        JSONObject json = new JSONObject(response);
        // The SDK also checks error_code; this stub checks only error.
        if (json.has("error")) {
            JSONObject error = json.getJSONObject("error");
            throw new FacebookError(error.optString("message"));
        }
        return json;
    }
}
