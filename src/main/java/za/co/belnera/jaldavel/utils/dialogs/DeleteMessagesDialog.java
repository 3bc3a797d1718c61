/*
 * Confirmation dialog for deleting chat messages. The message ids arrive as one prebuilt query
 * string, and the count only feeds the prompt text. OK dismisses the dialog and passes the string
 * unchanged to deleteMessages on the fragment tagged "ChatViewFragment", while Cancel only
 * dismisses.
 */
package za.co.belnera.jaldavel.utils.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.fragments.ChatViewFragment;

public class DeleteMessagesDialog extends DialogFragment {

    public static DeleteMessagesDialog newInstance(String messageIdQueryString, int messageCount) {
        DeleteMessagesDialog frag = new DeleteMessagesDialog();
        Bundle args = new Bundle();
        args.putString("messageIdQueryString", messageIdQueryString);
        args.putInt("messageCount", messageCount);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the anonymous OK listener can capture it.
        final String messageIds = getArguments().getString("messageIdQueryString");
        int messageCount = getArguments().getInt("messageCount");

        return new AlertDialog.Builder(getActivity())
                .setMessage(getMessageText(messageCount))
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dismiss();
                            }
                        }
                )
                .setPositiveButton(R.string.errorOkButton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Allowing state loss keeps the dismissal from throwing if the
                                // activity has already saved its state; the delete call below
                                // still runs.
                                dismissAllowingStateLoss();
                                // The context must be an AppCompatActivity holding a fragment with
                                // this tag, or the cast or the call fails.
                                ChatViewFragment chatViewFragment = ((ChatViewFragment)((AppCompatActivity) getContext()).getSupportFragmentManager().findFragmentByTag("ChatViewFragment"));
                                chatViewFragment.deleteMessages(messageIds);
                            }
                        }
                )
                .create();
    }

    private String getMessageText(int messageCount) {

        String message = getResources().getString(R.string.deleteMessages);
        // String.replace swaps every occurrence of the placeholder, so a count of 3 turns each
        // "{messageCount}" in the template into "3".
        message = message.replace("{messageCount}", String.valueOf(messageCount));
        return message;
    }
}
