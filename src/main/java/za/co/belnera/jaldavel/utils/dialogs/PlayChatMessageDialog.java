/*
 * Dialog for a single chat message from a profile. The factory copies the message media URL,
 * profile image URL, first name, send-date text, profile id and conversation id out of the profile
 * into the arguments bundle. The view is inflated from the chat-message layout.
 */
package za.co.belnera.jaldavel.utils.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.models.JaldavelChatProfile;

public class PlayChatMessageDialog extends DialogFragment {
    private Long profileId;
    private Long conversationId;
    public static PlayChatMessageDialog newInstance(JaldavelChatProfile profile) {
        PlayChatMessageDialog frag = new PlayChatMessageDialog();
        Bundle args = new Bundle();
        // The profile must carry a message; its creation date is stored as toString() text, not as
        // a date value.
        args.putString("messageUrl", profile.getMessage().getMediaURL());
        args.putString("profileUrl", profile.getImageURL());
        args.putString("profileName", profile.getFirstName());
        args.putString("dateSent", profile.getMessage().getDateCreated().toString());
        args.putLong("profileId", profile.getProfileId());
        args.putLong("conversationId", profile.getConversationId());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read again on each view creation; getLong yields 0 when an id is absent.
        profileId = getArguments().getLong("profileId");
        conversationId = getArguments().getLong("conversationId");
        // Not attached to the container here; the dialog places the view itself.
        return inflater.inflate(R.layout.dialog_chat_message, container, false);
    }
}
