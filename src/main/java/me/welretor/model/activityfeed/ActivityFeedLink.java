/*
 * Immutable link range within a post's text: start and end positions plus the URL, serializable
 * together with the post that holds it.
 */
package me.welretor.model.activityfeed;

import java.io.Serializable;

/** A link inside a post's text, from start to end. */
public class ActivityFeedLink implements Serializable {
    private final int start;
    private final int end;
    private final String url;

    public ActivityFeedLink(int start, int end, String url) {
        this.start = start;
        this.end = end;
        this.url = url;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getUrl() {
        return url;
    }
}
