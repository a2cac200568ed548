/*
 * Plain value types for channel outcomes. ChannelCache posts ChannelJoinedEvent after a join and
 * DirectChannelEvent after creating a direct room; the other types carry only a join result or
 * nothing.
 */
package me.welretor.events;

/**
 * Events of channel joins, disabled channels and direct rooms, posted on the main thread.
 */
public final class ChannelEvents {

    private ChannelEvents() {
    }

    public static class JoinChannelEvent {
        private final boolean success;

        public JoinChannelEvent(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /** One join reaches both the info card (JoinChannelEvent) and the channel screen. */
    public static class ChannelJoinedEvent extends JoinChannelEvent {
        /**
         * The server's member count after the join, or 0 on failure or when the count is absent.
         */
        private final int memberCount;

        public ChannelJoinedEvent(boolean success, int memberCount) {
            super(success);
            this.memberCount = memberCount;
        }

        /**
         * Returns the same value as isSuccess; both names answer the same flag.
         */
        public boolean isSuccessful() {
            return isSuccess();
        }

        public int getMemberCount() {
            return memberCount;
        }
    }

    public static class ChannelDisabledEvent {
    }

    public static class DirectChannelEvent {
        /**
         * The user the room was requested for, so a listener can tell which request was answered.
         */
        private final String userId;
        private final String roomId;

        public DirectChannelEvent(String userId, String roomId) {
            this.userId = userId;
            this.roomId = roomId;
        }

        public String getUserId() {
            return userId;
        }

        public String getRoomId() {
            return roomId;
        }
    }
}
