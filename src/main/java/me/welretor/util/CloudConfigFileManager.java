/*
 * Answers flag lookups from a JSON object parsed on first use and cached for the life of the
 * process; synchronized ensures the first parse happens only once.
 */
package me.welretor.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

import me.welretor.abaevents.R;

/** Feature flags from res/raw/cloud_config.json, read once. */
public final class CloudConfigFileManager {

    private static JSONObject config;

    public static synchronized boolean isEnabled(Context context, String flag) {
        if (config == null) {
            try (InputStream in = context.getResources().openRawResource(R.raw.cloud_config)) {
                // The \A delimiter makes next() return the whole stream as a single token.
                config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                ViewUtils.logError("CloudConfigFileManager", e);
                // Any read or parse failure leaves an empty object, so every flag reads false and
                // the file is not read again.
                config = new JSONObject();
            }
        }
        return config.optBoolean(flag);
    }
}
