/*
 * Subclass of RecordVoiceMessageView that adds nothing of its own and passes the context, record
 * listener and user name straight to the parent constructor.
 */
package za.co.belnera.jaldavel.widgets;

import android.content.Context;

import za.co.belnera.jaldavel.utils.listeners.OnRecordMessageListener;

public class RecordVoiceMessageOrSkipView extends RecordVoiceMessageView {

    public RecordVoiceMessageOrSkipView(Context context, OnRecordMessageListener listener,
                                        final String userName) {
        super(context, listener, userName);
    }
}
