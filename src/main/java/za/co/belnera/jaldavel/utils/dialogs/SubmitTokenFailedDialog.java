package za.co.belnera.jaldavel.utils.dialogs;

import android.os.Bundle;

/**
 * Shows why submitting the Facebook token failed, with a single OK button.
 */
public class SubmitTokenFailedDialog extends SimpleErrorAlertDialog {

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
}
