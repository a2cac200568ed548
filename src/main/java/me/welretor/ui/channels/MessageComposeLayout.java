/*
 * A compose bar that inflates its own layout, binds an input field, a join button and a send
 * button, and works out which button shows and whether typing and sending are allowed. It decides
 * this from the room type, the open, joined and online flags and the network. bindChannel stores
 * that state and then runs visibility, input and send-button setup in that order. Drafts are kept
 * per room through ChatPrefs: restored in setupInput, saved on detach and cleared on send. A send
 * builds a Message for the injected CacheManager, and a keyboard watcher registered at
 * construction re-checks the send state until detach unregisters it.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

import javax.inject.Inject;

import me.welretor.AppPreferences;
import me.welretor.ChatPrefs;
import me.welretor.WelreTorApplication;
import me.welretor.abaevents.R;
import me.welretor.analytics.AnalyticsEvent;
import me.welretor.api.model.v2.messaging.Message;
import me.welretor.api.model.v2.messaging.MessageBody;
import me.welretor.cache.messaging.CacheManager;
import me.welretor.image.ImageUrls;
import me.welretor.model.Sender;
import me.welretor.ui.util.SelectionActionModeCallback;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.KeyboardWatcher;
import me.welretor.util.ViewUtils;

import org.apache.commons.lang3.StringUtils;

public class MessageComposeLayout extends FrameLayout implements KeyboardWatcher.Listener{


    private static final String TAG = ViewUtils.tag(MessageComposeLayout.class);

    @BindView(R.id.input_msg_text)
    protected EditText mInputMsgEditText;

    @BindView(R.id.topic_join_button)
    protected ChannelJoinButton mChannelJoinButton;

    @BindView(R.id.message_post_button)
    protected ImageButton mSendButton;

    private Context context;

    private String roomId;
    private String roomType;
    private boolean isOnline;
    private boolean isRoomOpen;
    private boolean hasJoined;
    private Sender sender;
    /**
     * Gates trackEntry so that only the first text change after binding, or after a send, logs an
     * entry event.
     */
    private boolean hasTyped = false;
    private String itemId;
    private KeyboardWatcher keyboardWatcher;

    @Inject
    CacheManager messageCache;

    public MessageComposeLayout(Context context) {
        this(context,null);
    }

    public MessageComposeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so every instance inflates, binds, injects and
     * registers its keyboard watcher.
     */
    public MessageComposeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void hideKeyboard(){
        // Uses the context stored by initViews and the field's window token, so it only hides the
        // keyboard once the view is attached.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputMsgEditText.getWindowToken(), 0);
    }


    @Override
    public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
        updateSendState();
    }

    /**
     * Going offline disables the button, but enabling still goes through enableSendButton, which
     * can refuse when there is no network or a GROUP sender has no id.
     */
    public void updateSendState(){

        // When online but neither the stored draft nor the field passes StringUtils.isNotBlank, the button keeps
        // its current state instead of being disabled.
        if(isOnline){
            String storedDraft = ChatPrefs.getDraft(context, roomId);
            if (StringUtils.isNotBlank(storedDraft) || StringUtils.isNotBlank(mInputMsgEditText.getText())) {
                enableSendButton();
            }
        }else{
            disableSendButton();
        }


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field's trimmed text is saved as this room's draft, so unsent text is restored by
        // setupInput the next time the room is bound.
        saveDraft();
        keyboardWatcher.unregister();
    }

    /**
     * Set the room id bound for messaging
     */
    protected void setRoomId(String roomId) {
        // Only stores the id; drafts, hints and button state are not refreshed until bindChannel
        // or setupInput runs.
        this.roomId = roomId;
    }

    /**
     * updateInputEnabled calls roomType.equals directly, so roomType must already be set through
     * bindChannel before this is called.
     */
    protected void setIsRoomOpen(boolean isRoomOpen) {
        this.isRoomOpen = isRoomOpen;
        updateInputEnabled();
    }

    protected void setItemId(String itemId){
        this.itemId = itemId;
        mChannelJoinButton.setItemId(itemId);
    }

    /**
     * Join visibility is settled first, then the input (enabled state, restored draft or hint and
     * the text watcher), and last the send button, which setupSendButton starts off disabled.
     */
    protected void bindChannel(String roomId, String roomType, boolean isOnline, Sender sender, boolean isRoomOpen, boolean hasJoined) {
        this.roomId = roomId;
        this.roomType = roomType;
        this.isOnline = isOnline;
        this.sender = sender;
        this.isRoomOpen = isRoomOpen;
        this.hasJoined = hasJoined;

        updateJoinVisibility();

        setupInput();
        setupSendButton();
    }

    /**
     * ButterKnife.bind needs the children inflated just before it, and the component injection
     * supplies messageCache, which addMessage uses.
     */
    private void initViews(Context context) {
        View.inflate(context, R.layout.msg_compose_layout, this);
        ButterKnife.bind(this);
        this.context = context;
        WelreTorApplication.getInstance().getComponent().inject(this);
        keyboardWatcher = new KeyboardWatcher(context, this);
        keyboardWatcher.register();
    }


    protected void saveDraft() {
        ChatPrefs.saveDraft(context, roomId, mInputMsgEditText.getText().toString().trim());
    }

    protected void addMessage(Message message){
        messageCache.add(message);
    }


    protected void setupSendButton() {
        // Starts disabled; the text watcher, updateSendState or a restored draft enable it later.
        disableSendButton();

        mSendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MessageBody mb = new MessageBody();
                mb.setText(mInputMsgEditText.getText().toString().trim());
                // roomId must parse as an int here (for example "42" becomes 42); unlike the
                // analytics paths, this parse has no catch.
                Message message = new Message(ChatPrefs.getUserId(context, roomId),
                        Integer.parseInt(roomId), AppPreferences.getUserId(context),
                        "TEXT", mb, Calendar.getInstance().getTime(), 0);
                // The stored draft is cleared before the field is emptied, so a later detach saves
                // the emptied field rather than the sent text.
                ChatPrefs.clearDraft(context, roomId);
                addMessage(message);
                // Clearing the field fires onTextChanged with blank text, which disables the
                // button; hasTyped is still true, so no entry event fires.
                mInputMsgEditText.setText("");
                updateHint();
                disableSendButton();
                trackSubmit();
               // Reset after the send, so the first keystroke of the next message logs a new entry
               // event.
               hasTyped = false;
            }
        });
    }

    /**
     * Sends a "submit" event with the numeric channel id; a non-numeric roomId is logged and no
     * event is sent.
     */
    private void trackSubmit(){
        try {
            AnalyticsEvent event = AnalyticsEvent.create()
                    .setCategory("action")
                    .setAction("chatTextButton")
                    .putParam("ChannelId", Integer.parseInt(roomId))
                    .putParam("Type", "submit");
            setItemIdMetric(event);
            event.send();
        } catch (NumberFormatException e){
            ViewUtils.logException(e.getMessage(), e);
        }
    }

    private void setItemIdMetric(AnalyticsEvent event){
        // ItemId is added only when StringUtils.isNotEmpty accepts itemId.
        if(StringUtils.isNotEmpty(itemId)){
            event.putParam("ItemId",itemId);
        }
    }

    protected void setupInput() {
        String storedDraft = ChatPrefs.getDraft(context, roomId);

        // Sets the enabled state from the room flags before any draft text is placed in the field.
        updateInputEnabled();
        if (StringUtils.isNotBlank(storedDraft)) {
            mInputMsgEditText.setText(storedDraft);
            // Only tries to enable while online, and enableSendButton can still decline.
            if(isOnline) enableSendButton();
        } else {
            updateHint();
        }

        // Added after the draft is set, so restoring a draft neither enables the button through
        // this watcher nor logs an entry event.
        mInputMsgEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Whitespace-only text such as "   " counts as blank and disables the button.
                if (StringUtils.isNotBlank(s)) {
                    enableSendButton();
                } else {
                    disableSendButton();
                }

                if(!hasTyped){
                    trackEntry();
                    hasTyped = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing.
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing.
            }
        });
        mInputMsgEditText.setCustomSelectionActionModeCallback(new SelectionActionModeCallback(mInputMsgEditText));
    }

    /**
     * Same event shape as trackSubmit, but with Type "entry"; it fires once per message through
     * the hasTyped flag.
     */
    private void trackEntry(){
        try {
            AnalyticsEvent event = AnalyticsEvent.create()
                    .setCategory("action")
                    .setAction("chatTextButton")
                    .putParam("ChannelId", Integer.parseInt(roomId))
                    .putParam("Type", "entry");
            setItemIdMetric(event);
            event.send();
        } catch (NumberFormatException e){
            ViewUtils.logException(e.getMessage(), e);
        }
    }

    /**
     * GROUP rooms only need to be open; TOPIC and SESSION rooms also need hasJoined. For example,
     * an open TOPIC room that is not joined stays disabled, and any other type is disabled.
     */
    private void updateInputEnabled() {
        if (isRoomOpen && roomType.equals("GROUP")) {
            mInputMsgEditText.setEnabled(true);
        } else if (isRoomOpen && hasJoined && isTopicOrSession()) {
            mInputMsgEditText.setEnabled(true);
        } else {
            mInputMsgEditText.setEnabled(false);
        }
    }

    /**
     * Topic and session rooms hint at joining or at the joined state with their own colours and
     * sizes; other rooms get a generic hint and keep the current hint colour.
     */
    private void updateHint() {
        if (isTopicOrSession()) {
            if (hasJoined) {
                mInputMsgEditText.setHint(R.string.joined_channel_text);
                mInputMsgEditText.setHintTextColor(ContextCompat.getColor(getContext(),R.color.text_color));
                mInputMsgEditText.setTextSize(16);
            } else {
                mInputMsgEditText.setHint(R.string.join_channel_preview_text);
                mInputMsgEditText.setHintTextColor(ContextCompat.getColor(getContext(),R.color.chnanel_join_preview_text));
                mInputMsgEditText.setTextSize(14);
            }
        } else {
            mInputMsgEditText.setHint(R.string.write_something);
            mInputMsgEditText.setTextSize(16);
        }
    }

    /**
     * Reverts to the inactive look: background and icon tinted with the send_message_button
     * colours.
     */
    protected void disableSendButton() {
        mSendButton.setEnabled(false);
        mSendButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.chat));
        UiUtils.applyTint(mSendButton.getBackground(), ContextCompat.getColor(context, R.color.send_message_button_background), PorterDuff.Mode.SRC_ATOP);
        UiUtils.tintDrawable(mSendButton.getDrawable(), ContextCompat.getColor(context, R.color.send_message_button));
    }

    protected void enableSendButton() {
        // && binds tighter than ||, so the method returns early when there is no network, or when
        // the room is GROUP and the sender id is blank; an early return leaves the button's
        // current state unchanged. sender is only dereferenced for GROUP rooms.
        if (!ImageUrls.hasNetwork(context) ||
                roomType.equals("GROUP") && StringUtils.isBlank(sender.getId())) {
            return;
        }

        mSendButton.setEnabled(true);
        mSendButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.chat));
        UiUtils.applyTint(mSendButton.getBackground(),UiUtils.getAccentColor(context), PorterDuff.Mode.SRC_ATOP);
        UiUtils.tintDrawable(mSendButton.getDrawable(),Color.WHITE);
    }

    /**
     * Only one of the join and send buttons is visible at a time, and the input field is anchored
     * to the left of whichever one shows.
     */
    private void updateJoinVisibility(){
        RelativeLayout.LayoutParams editTextParams = (RelativeLayout.LayoutParams) mInputMsgEditText.getLayoutParams();

        if(!hasJoined && isTopicOrSession()){
            mChannelJoinButton.setVisibility(VISIBLE);
            mChannelJoinButton.configure(roomId, "join");
            // addRule on the same LEFT_OF verb overwrites the previous anchor, so rebinding can
            // switch between the two buttons.
            editTextParams.addRule(RelativeLayout.LEFT_OF, R.id.topic_join_button);
            mSendButton.setVisibility(GONE);
        }else{
            editTextParams.addRule(RelativeLayout.LEFT_OF, R.id.message_post_button);
            mChannelJoinButton.setVisibility(GONE);
            mSendButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Constants come first so a null roomType reaches StringUtils.equals unchanged.
     */
    private boolean isTopicOrSession(){
        return StringUtils.equals("TOPIC", roomType) || StringUtils.equals("SESSION", roomType);
    }

}
