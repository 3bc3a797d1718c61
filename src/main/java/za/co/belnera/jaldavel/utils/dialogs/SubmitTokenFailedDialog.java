package za.co.belnera.jaldavel.utils.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import za.co.belnera.jaldavel.R;

/**
 * Shows why submitting the Facebook token failed, with a single OK button.
 */
public class SubmitTokenFailedDialog extends DialogFragment {

    /**
     * The meaning of the third argument cannot be told from its caller, so it is only kept in the
     * arguments.
     */
    public static SubmitTokenFailedDialog newInstance(int title, int message, int third) {
        SubmitTokenFailedDialog frag = new SubmitTokenFailedDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        args.putInt("third", third);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        int message = getArguments().getInt("message");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.errorOkButton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismiss();
                            }
                        }
                )
                .create();
    }
}
