// Plain stand-in of the analytics service, which is not part of this project: each event is written,
// with all its fields in the order set, to the log under the tag "Analytics".
package me.welretor.analytics;

import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsEvent {

    /**
     * Insertion order is kept, so the log shows fields in the order they were set. Setting a name
     * again replaces its value but keeps its first position.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public static AnalyticsEvent create() {
        return new AnalyticsEvent();
    }

    /**
     * Every public setter funnels here, so a name given through addMetadata, putParam or
     * addProperty can overwrite type, action or any other field.
     */
    private AnalyticsEvent put(String name, Object value) {
        fields.put(name, value);
        return this;
    }

    public AnalyticsEvent setType(String type) {
        return put("type", type);
    }

    public AnalyticsEvent setIdentifier(String identifier) {
        return put("identifier", identifier);
    }

    public AnalyticsEvent setCategory(String category) {
        return put("category", category);
    }

    public AnalyticsEvent setAction(String action) {
        return put("action", action);
    }

    public AnalyticsEvent setEventType(String eventType) {
        return put("eventType", eventType);
    }

    public AnalyticsEvent addMetadata(String name, Object value) {
        return put(name, value);
    }

    public AnalyticsEvent putParam(String name, Object value) {
        return put(name, value);
    }

    public AnalyticsEvent addProperty(String name, Object value) {
        return put(name, value);
    }

    public AnalyticsEvent addItems(String name, List<AnalyticsItems.ProductItem> items) {
        return put(name, items);
    }

    public void track() {
        // entries print as name=value
        Log.i("Analytics", TextUtils.join(", ", fields.entrySet()));
    }

    public void send() {
        // Fields are never cleared, so the same event can be sent again and logs the same line.
        track();
    }
}
