/*
 * Names the direct-messaging config key as one shared string constant.
 */
package me.welretor.config;

public final class CloudConfigFlag {
    public static final String ENABLE_DIRECT_MESSAGING = "enable_direct_messaging";
}
