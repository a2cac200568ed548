/*
 * Holds a fixed photo-saving switch and the favorites key string.
 */
package me.welretor.config;

public final class FeatureFlags {
    public static final boolean SAVE_PHOTO_ENABLED = true;
    public static final String FAVORITES_ENABLED = "favorites_enabled";
}
