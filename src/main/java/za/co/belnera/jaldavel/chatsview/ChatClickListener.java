/*
 * Callback contract invoked when the chat icon is clicked.
 */
package za.co.belnera.jaldavel.chatsview;

public interface ChatClickListener {
    void chatIconClicked();
}
