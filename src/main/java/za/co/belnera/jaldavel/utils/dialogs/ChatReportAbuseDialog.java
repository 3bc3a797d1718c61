/*
 * Report-abuse dialog whose report call goes to the fragment tagged "ChatsFragment", passing it
 * the user id and report id.
 */
package za.co.belnera.jaldavel.utils.dialogs;

import android.os.Bundle;

import za.co.belnera.jaldavel.fragments.ChatsFragment;

public class ChatReportAbuseDialog extends CarouselReportAbuseDialog {
    /**
     * Both ids are unboxed into the bundle, so a null Long throws NullPointerException here.
     */
    public static ChatReportAbuseDialog newInstance(Long userId, Long reportId) {
        ChatReportAbuseDialog
                frag = new ChatReportAbuseDialog();
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        args.putLong("reportId", reportId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void callReportUser() {
        ((ChatsFragment)getActivity().getSupportFragmentManager().findFragmentByTag("ChatsFragment")).reportUser(userId, reportId);
    }
}
