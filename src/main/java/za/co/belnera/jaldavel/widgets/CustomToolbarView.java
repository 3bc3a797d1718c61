/*
 * Toolbar layout with a title, an optional profile picture and a messages icon showing an unread
 * count; a tap on the messages area is forwarded to a ChatClickListener. Construction inflates the
 * layout into this view, looks up its children, attaches the click listener and draws the current
 * count, in that order, since each step needs the one before it. The unread count is static, so it
 * is shared by every toolbar, and a value set on one shows on another the next time updateMessages
 * runs.
 */
package za.co.belnera.jaldavel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.chatsview.ChatClickListener;
import za.co.belnera.jaldavel.utils.Utility;

public class CustomToolbarView extends RelativeLayout implements View.OnClickListener {
    private ImageView ivMessages;
    private TextView tvNumOfMessages;
    private RelativeLayout messagesLayout;
    private TextView toolBarTitle;
    private NetworkImageView toolBarProfileImage;
    private ProgressBar profileLoading;
    private ChatClickListener chatClickListener;
    private FrameLayout profileLayout;
    /**
     * Stays 0 until setNumOfMsgsToRead is called, which gives the empty icon and blank text.
     */
    private static int numOfMsgsToRead = 0;

    public CustomToolbarView(Context context) {
        super(context);
        init();
    }

    public CustomToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflateLayout();
        getUIRefs();
        setListeners();
        updateMessages();
    }

    public void setNumOfMsgsToRead(int unreadMessages) {
        // Only stores the count; call updateMessages to redraw it.
        this.numOfMsgsToRead = unreadMessages;
    }

    public int getNumOfMsgsToRead() {
        return numOfMsgsToRead;
    }

    public void updateMessages() {
        try {
            // Zero or negative counts both show the empty icon with no number; a count of 3 shows
            // "3" on the full icon.
            if (numOfMsgsToRead > 0) {
                tvNumOfMessages.setText(Integer.toString(numOfMsgsToRead));
                ivMessages.setImageResource(R.drawable.msgs_full);
            } else {
                tvNumOfMessages.setText("");
                ivMessages.setImageResource(R.drawable.msgs_empty);
            }
        } catch (Exception e) {
        }
    }

    private void setListeners() {
        messagesLayout.setOnClickListener(this);
    }

    private void getUIRefs() {
        ivMessages = (ImageView)findViewById(R.id.messagesImage);
        tvNumOfMessages = (TextView)findViewById(R.id.numOfMessages);
        messagesLayout = (RelativeLayout)findViewById(R.id.messagesLayout);
        toolBarTitle = (TextView)findViewById(R.id.title);
        profileLayout = (FrameLayout)findViewById(R.id.profileLayout);
        toolBarProfileImage = (NetworkImageView)findViewById(R.id.profileImage);
        profileLoading = (ProgressBar)findViewById(R.id.profileLoading);
    }

    private void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );
        inflater.inflate(R.layout.view_custom_toolbar, this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.messagesLayout:
                // chatClickListener has to be set before the first tap, because it is called
                // without a null check.
                chatClickListener.chatIconClicked();
                break;
        }
    }

    public void setTitle(int titleRef) {
        toolBarTitle.setText(titleRef);
        // Hides the profile picture area, while the String variant leaves its visibility
        // unchanged.
        profileLayout.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        toolBarTitle.setText(title);
    }

    public void setTitleImage(String profilePictureFileName) {
        // Shows the profile area and hands the image and progress views to
        // Utility.loadProfilePicture.
        profileLayout.setVisibility(View.VISIBLE);
        Utility.loadProfilePicture(getContext(), profilePictureFileName, toolBarProfileImage,
                profileLoading);
    }

    public void setChatClickListener(ChatClickListener chatClickListener) {
        this.chatClickListener = chatClickListener;
    }

}
