package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config. Its server is the JSON object file (key to value) that the
 * system property remote.config names: fetchAndActivate() reads it anew on each call and activates its values.
 * Active values win over the defaults that setDefaultsAsync() loads; a missing key gives false, "" or 0.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app = FirebaseApp.app;
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null || instance.app != FirebaseApp.app) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** fetchAndActivate() reads the file anew each time, so no setting is kept. */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    /** Loads the defaults from an XML resource: defaultsMap, entry, key, value. */
    public void setDefaultsAsync(int resourceId) {
        // This loads at once and returns nothing, where Firebase returns a Task.
        XmlResourceParser parser = app.context.getResources().getXml(resourceId);
        try {
            String tag = null, key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if (tag.equals("value")) {
                        defaults.put(key, "");
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    defaults.put(key, parser.getText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.w("FirebaseRemoteConfig", "defaults not loaded", e);
        } finally {
            parser.close();
        }
    }

    /** Fetch and activate: the task fails, and the active values stay, when the file can't be read. */
    public Task<Boolean> fetchAndActivate() {
        String file = System.getProperty("remote.config");
        if (file == null) {
            return Tasks.forResult(false);
        }
        try {
            JSONObject values = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            Map<String, String> fetched = new HashMap<>();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, String.valueOf(values.get(key)));
            }
            // This is always true here; Firebase gives false when the fetched values were already
            // active.
            active = fetched;
            return Tasks.forResult(true);
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
    }

    private String value(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, is true here; Firebase also takes 1, t, yes, y and on.
        return Boolean.parseBoolean(value(key));
    }

    public String getString(String key) {
        return value(key);
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(value(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
