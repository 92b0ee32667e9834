// Stand-in for the Facebook Android SDK (old com.facebook.android API): Facebook, the sign-in and Graph
// request client. authorize() signs in at once (a token made on the device) and request() answers the
// Graph requests the app makes (me/albums, <album id>/photos) from the data folder stubs/facebook/
// (another folder can be given with the system property "stand_in.facebook.dir").
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class Facebook {

    public static final int FORCE_DIALOG_AUTH = -1;

    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        // Permissions and activityCode are ignored, and the listener is called before this method
        // returns, unlike the SDK, which shows a dialog or starts the Facebook app and answers
        // later.
        accessToken = UUID.randomUUID().toString().replace("-", "");
        accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_MS / 1000));
        listener.onComplete(values);
    }

    public String request(String graphPath, Bundle parameters) throws IOException {
        if (!isSessionValid()) {
            return error("OAuthException", "An active access token must be used to query information about the current user.");
        }
        String[] parts = graphPath.split("/");
        try {
            if (parts.length == 2 && parts[0].equals("me") && parts[1].equals("albums")) {
                return readData("albums.json").toString();
            }
            if (parts.length == 2 && parts[1].equals("photos")) {
                File photos = new File(new File(dataDir(), "photos"), parts[0] + ".json");
                if (!photos.isFile()) {
                    return error("GraphMethodException", "Unsupported get request.");
                }
                JSONArray all = readData("photos/" + parts[0] + ".json").getJSONArray("data");
                int offset = intParam(parameters, "offset", 0);
                int limit = intParam(parameters, "limit", 25);
                JSONArray page = new JSONArray();
                for (int i = offset; i < all.length() && i < offset + limit; i++) {
                    page.put(all.getJSONObject(i));
                }
                // The answer holds only data, with no paging object, unlike the Graph API, whose
                // list answers also carry paging links.
                return new JSONObject().put("data", page).toString();
            }
        } catch (JSONException e) {
            throw new IOException("bad stand-in data: " + e.getMessage());
        }
        return error("GraphMethodException", "Unknown path components: /" + graphPath);
    }

    private static int intParam(Bundle parameters, String name, int otherwise) {
        String value = parameters == null ? null : parameters.getString(name);
        try {
            return value == null ? otherwise : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String error(String type, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static File dataDir() {
        return new File(System.getProperty("stand_in.facebook.dir", "stubs/facebook"));
    }

    private static JSONObject readData(String name) throws IOException, JSONException {
        File file = new File(dataDir(), name);
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
        } finally {
            in.close();
        }
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
