/*
 * A feed post passed between screens: the author, time, optional place, text with link ranges,
 * likes and a comment count. All fields are fixed except commentCount. The lists are kept by
 * reference and returned as they are, so a change made through getLikes is seen by every holder of
 * the item.
 */
package me.welretor.model.activityfeed;

import java.io.Serializable;
import java.util.List;

import me.welretor.model.Like;
import me.welretor.model.User;

public class ActivityFeedItem implements Serializable {
    private final String id;
    private final String source;
    private final User user;
    private final long timestamp;
    private final Place place;
    private final String text;
    private final List<ActivityFeedLink> links;
    /**
     * LikesCache.toggleLike adds to and removes from this list in place, so it must support both.
     * For serialization, the list and its elements must be serializable too.
     */
    private final List<Like> likes;
    /**
     * The only mutable field, changed through setCommentCount.
     */
    private int commentCount;

    public ActivityFeedItem(String id, String source, User user, long timestamp, Place place, String text,
            List<ActivityFeedLink> links, List<Like> likes, int commentCount) {
        this.id = id;
        this.source = source;
        this.user = user;
        this.timestamp = timestamp;
        this.place = place;
        this.text = text;
        this.links = links;
        this.likes = likes;
        this.commentCount = commentCount;
    }

    public String getId() {
        return id;
    }

    public String getSource() {
        return source;
    }

    public User getUser() {
        return user;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Place getPlace() {
        return place;
    }

    public String getText() {
        return text;
    }

    public List<ActivityFeedLink> getLinks() {
        return links;
    }

    public List<Like> getLikes() {
        return likes;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public static class Place implements Serializable {
        private final String name;

        public Place(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
