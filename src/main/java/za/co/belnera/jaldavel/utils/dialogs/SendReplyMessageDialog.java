/*
 * Shows a short countdown with a progress bar and a cancel button before something is sent. When
 * the countdown finishes, the send hook runs and the dialog closes itself. The cancel button, back
 * or an outside touch all go to the cancelled hook instead, which stops the timer. Subclasses
 * override sendReplyMessage and cancelled, and may replace titleResId after onCreate, because the
 * title is only applied when the view is created.
 */
package za.co.belnera.jaldavel.utils.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import za.co.belnera.jaldavel.CarouselActivity;
import za.co.belnera.jaldavel.R;

public class SendReplyMessageDialog extends DialogFragment {

    private ProgressBar mProgressBar;
    /**
     * Kept on the fragment, not the view, so a recreated view resumes the bar from the count
     * already reached.
     */
    private int progress = 0;
    private CountDownTimer mCountDownTimer;
    protected int titleResId;

    public static SendReplyMessageDialog newInstance(int title) {
        SendReplyMessageDialog frag = new SendReplyMessageDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleResId = getArguments().getInt("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_send_reply, container, false);
        getDialog().setTitle(titleResId);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress);
        mProgressBar.setProgress(progress);
        // Runs two seconds in total with a tick about every second; each tick and the finish add
        // one to progress.
        mCountDownTimer = new CountDownTimer(2000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                progress++;
                mProgressBar.setProgress(progress);
            }

            @Override
            public void onFinish() {
                progress++;
                mProgressBar.setProgress(progress);
                sendReplyMessage();
                // Allowing state loss avoids an exception if the timer finishes after the activity
                // has saved its state.
                dismissAllowingStateLoss();
            }
        };
        mCountDownTimer.start();
        final Button button = (Button) v.findViewById(R.id.cancelSend);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // cancelled is called directly because dismiss() does not trigger onCancel.
                cancelled();
                dismiss();
            }
        });
        return v;
    }

    /**
     * The default send asks the host to send, so the host must be a CarouselActivity or the cast
     * fails.
     */
    protected void sendReplyMessage() {
        ((CarouselActivity)getActivity()).sendReplyMessage();
    }

    protected void cancelled(){
        mCountDownTimer.cancel();
    }

    /**
     * A recreated view starts a timer of its own, so this view's timer must not fire as well.
     */
    @Override
    public void onDestroyView() {
        mCountDownTimer.cancel();
        super.onDestroyView();
    }

    /**
     * Runs on back or an outside touch, so subclass cancel handling covers those too.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelled();
    }
}
