package me.welretor.ui.channels;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.welretor.AppTest;
import me.welretor.abaevents.R;

public class TopicChannelTest extends AppTest {

    @Test
    public void opensTopicChannelWithItsMessagesFromTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(MessagingActivity.class,
                MessagingActivity.createChannelIntent(context, "12", "General", 0, false, 2, false)).setup().get();
        RecyclerView list = activity.findViewById(R.id.chat_view_messages);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        assertEquals("General", ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        assertEquals("2 joined", ((AppCompatActivity) activity).getSupportActionBar().getSubtitle());
        // newest first in the adapter, drawn at the bottom
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        TextView newest = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_text_view_sender);
        assertEquals("My talk starts at 10.", newest.getText().toString());
    }
}
