/*
 * Hosts messaging and chooses, from the intent action, how to gather room and sender data before
 * showing a channel fragment or a direct-message fragment. Each of the four static factories sets
 * the action and the extras that onCreate's switch reads back. Channel intents carry their data
 * directly; a room-only intent reads the cache or asks ChannelJoinController and then reads the
 * room back from the content provider in onJoinResult. Push intents save a GROUP room in the
 * background if needed and query the sender in parallel, and openIfReady waits for both flags
 * before showing the messages.
 */
package me.welretor.ui.channels;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import me.welretor.ChatPrefs;
import me.welretor.WelreTorApplication;
import me.welretor.abaevents.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.api.model.v2.messaging.Room;
import me.welretor.cache.batch.RoomOperationBuilder;
import me.welretor.cache.messaging.CacheManager;
import me.welretor.db.dao.QueryHandler;
import me.welretor.db.provider.DatabaseContract;
import me.welretor.db.provider.UserContract;
import me.welretor.model.Sender;
import me.welretor.ui.itemlists.ItemListProjections;
import me.welretor.util.ProgressDialogHelper;
import me.welretor.util.ViewUtils;

public class MessagingActivity extends TabFragmentActivity implements ChannelJoinController.JoinCallbacks, ChannelJoinController.RoomCallbacks {

    private String roomId;
    private String roomTitle;
    private boolean hasJoined;
    private int memberCount;
    private boolean shouldJoin;
    private ProgressDialogHelper progressDialog;
    private Sender sender = null;
    private String userId;
    /**
     * Set once the sender row is read; one of the two gates for openIfReady.
     */
    private boolean senderLoaded;
    /**
     * Set once a GROUP room for the push user exists or has just been saved; the other gate.
     */
    private boolean isRoomReady;
    /**
     * Only loadDirectMessage reads this from the intent; the other paths pass the int default 0.
     */
    private int beginIndex;
    private ChannelJoinController joinController;

    @Inject CacheManager roomCache;



    /**
     * Sender travels as a Serializable extra and is read back in loadDirectMessage.
     */
    public static Intent createDirectMessageIntent(Context context, String roomId, int beginIndex, Sender sender) {
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("beginIndex", beginIndex);
        intent.putExtra("sender", sender);
        intent.setAction("direct_messaging");
        return intent;
    }

    /**
     * messageCount seeds the room that loadFromPush creates when no GROUP room exists for userId.
     */
    public static Intent createPushIntent(Context context, String roomId, String userId, int messageCount) {
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("userId", userId);
        intent.putExtra("messageCount", messageCount);
        intent.setAction("push");
        return intent;
    }

    /**
     * Action "channels" shows TopicChannelFragment straight from these extras, with no lookup.
     */
    public static Intent createChannelIntent(Context context, String roomId, String roomTitle, int beginIndex, boolean hasJoined, int memberCount, boolean shouldJoin) {
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("roomTitle", roomTitle);
        intent.putExtra("beginIndex", beginIndex);
        intent.putExtra("hasJoined", hasJoined);
        intent.putExtra("memberCount", memberCount);
        intent.putExtra("shouldJoin", shouldJoin);
        intent.setAction("channels");
        return intent;
    }

    /**
     * Carries only the room id; title, joined flag and member count come from the cache or the
     * content provider.
     */
    public static Intent createChannelRoomIntent(Context context, String roomId) {
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra("roomId", roomId);
        intent.setAction("channels_room");
        return intent;
    }

    @Override
    public synchronized void onJoinResult(boolean success) {
        // Either way the room is read from the store: a fetched room opens, a missing one ends in
        // the "unable to get data" toast.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        queryRoom();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending join or refresh so its callbacks don't run while paused.
        if(joinController!=null) joinController.cancel();
    }

    @Override
    public void onRetry() {
        // Re-runs the sender lookup by userId.
        querySender();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelreTorApplication.getInstance().getComponent().inject(this);
        Intent intent = getIntent();
        // A null intent or action leaves the activity with no fragment.
        if (intent != null && intent.getAction() != null) {
            roomId = intent.getStringExtra("roomId");
            // Created for every action before the switch, so loadRoom and querySender can both use
            // it.
            joinController = new ChannelJoinController(this, this, null);
            switch (intent.getAction()) {
                case "channels":
                    readChannelExtras(intent);
                    break;
                case "push":
                    loadFromPush(intent);
                    break;
                case "direct_messaging":
                    loadDirectMessage(intent);
                    break;
                case "channels_room":
                    loadRoom();
                    break;
                default:
                    ViewUtils.logMessage("MessagingActivity", "Missing action for directmessaging");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void readChannelExtras(Intent intent) {
        roomTitle = intent.getStringExtra("roomTitle");
        hasJoined = intent.getBooleanExtra("hasJoined", false);
        // Missing extras fall back to 0 members and false flags.
        memberCount = intent.getIntExtra("memberCount", 0);
        shouldJoin = intent.getBooleanExtra("shouldJoin", false);
        showChannel();
    }

    private void loadRoom() {
        // A cache hit shows the channel at once; a miss shows progress and waits for onJoinResult.
        Room room = roomCache.getRoom(roomId);
        if (room != null) {
            applyRoomData(room);
            showChannel();
        } else {
            showProgress();
            // refresh is called before start on the same controller; its result arrives through
            // onJoinResult.
            joinController.refresh();
            joinController.start();
        }
    }

    private void loadDirectMessage(Intent intent) {
        sender = (Sender) intent.getSerializableExtra("sender");
        beginIndex = intent.getIntExtra("beginIndex", 0);
        showMessages();
    }

    private void loadFromPush(Intent intent) {
        ChatPrefs.setMessagingActive(this, false);
        setToolbarTitle(R.string.messages);
        showProgress();
        userId = intent.getStringExtra("userId");
        // The existence check uses the pushed user's id with type GROUP, while a new room is
        // stored under the intent's roomId.
        if (!roomCache.hasRoom(userId, "GROUP")) {
            List<String> target = new ArrayList<>();
            target.add(intent.getStringExtra("userId"));
            Room room = new Room("GROUP", null, target, Calendar.getInstance().getTime());
            room.setRoomId(roomId);
            room.setMessageCount(intent.getIntExtra("messageCount", 0));
            // The save runs off the main thread; onSaveResult sets isRoomReady only if every
            // operation produced a result.
            new SaveRoomTask().execute(room);
        } else {
            isRoomReady = true;
            openIfReady();
        }
        // Runs whether or not a save is pending, so the sender lookup and the room save can finish
        // in either order.
        querySender();
    }

    private void querySender() {
        QueryHandler handler = new QueryHandler(this, new QueryHandler.QueryListener() {
            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // A null or empty cursor means the user is not stored locally, so the controller
                // is asked to fetch that one user.
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) cursor.close();
                    List<String> target = new ArrayList<>();
                    target.add(userId);
                    joinController.requestUsers(target);
                } else {
                    // The row is read before the cursor is closed, and openIfReady shows the
                    // messages only if the room is also ready.
                    sender = Sender.fromCursor(cursor);
                    senderLoaded = true;
                    openIfReady();
                    cursor.close();
                }
            }

            @Override
            public void onInsertComplete(int token, Object cookie, Uri uri) {
            }
        });
        // Queries a single user URI built from userId with the user projection; token 0 and no
        // cookie, since the listener handles only this query.
        handler.startQuery(0, null, UserContract.buildUserUri(userId), ItemListProjections.UserQuery.PROJECTION, null, null, null);
    }

    private void queryRoom() {
        QueryHandler handler = new QueryHandler(this, new QueryHandler.QueryListener() {
            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // A row becomes the activity's channel state; a null or empty cursor only shows a
                // toast and leaves the progress state.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        Room room = new Room(cursor);
                        applyRoomData(room);
                        showChannel();
                    } else {
                        Toast.makeText(MessagingActivity.this, getString(R.string.unable_to_get_data), Toast.LENGTH_SHORT).show();
                    }
                    cursor.close();
                } else {
                    Toast.makeText(MessagingActivity.this, getString(R.string.unable_to_get_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onInsertComplete(int token, Object cookie, Uri uri) {
            }
        });
        // Looks up the single room row for roomId with the room projection.
        handler.startQuery(0, null, DatabaseContract.ChannelContract.buildRoomUri(roomId), ItemListProjections.RoomQuery.PROJECTION, null, null, null);

    }

    private void showProgress() {
        progressDialog = new ProgressDialogHelper(this);
        progressDialog.setMessage(getString(R.string.retrive_message_string));
        // Cancelable, so the user can dismiss the wait when a lookup never completes.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Synchronized with onJoinResult, and both flags must be true before the dialog closes and the
     * messages fragment shows; for example, a room that is already cached but a sender still
     * loading keeps it waiting.
     */
    private synchronized void openIfReady() {
        if (senderLoaded && isRoomReady) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            showMessages();
        }
    }

    private void showMessages() {
        showFragment(DirectMessageFragment.newInstance(roomId,beginIndex,sender));
    }

    private void showChannel() {
        showFragment(TopicChannelFragment.newInstance(roomId,roomTitle,beginIndex,hasJoined, memberCount,shouldJoin));
    }

    /**
     * A null room leaves the fields as they are; loaded data always clears shouldJoin.
     */
    private void applyRoomData(Room room) {
        if (room != null) {
            roomTitle = room.getTitle();
            hasJoined = room.hasJoined();
            memberCount = room.getMemberCount();
            shouldJoin = false;
        }
    }

    private class SaveRoomTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return saveRoom(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSaveResult((Boolean) o);
        }

        /**
         * Wraps the single room in a list because RoomOperationBuilder builds its batch from a
         * list.
         */
        protected Boolean saveRoom(Object... data) {
            Room room = (Room) data[0];
            List<Room> rooms = new ArrayList<>();
            rooms.add(room);
            try {
                RoomOperationBuilder rob = new RoomOperationBuilder();
                // The cast assumes buildOperations returns an ArrayList, which applyBatch
                // requires.
                ArrayList<ContentProviderOperation> operations = (ArrayList<ContentProviderOperation>) rob.buildOperations(rooms);
                ContentProviderResult[] results =
                        WelreTorApplication.getInstance().getContentResolver()
                                .applyBatch(WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority), operations);
                // Succeeds only when the batch returns one result per operation, for example 3
                // operations and 3 results.
                return results.length == operations.size();
            } catch (IOException | RemoteException | OperationApplicationException e) {
                ViewUtils.logError("MessagingActivity", e.toString(), e);
            }
            // Reached only after one of the caught exceptions, which is logged first.
            return false;
        }

        protected void onSaveResult(Boolean success) {
            // A false result leaves isRoomReady unset, so this path does not show the messages
            // fragment.
            if (success) {
                isRoomReady = true;
                openIfReady();
            }
        }
    }
}
