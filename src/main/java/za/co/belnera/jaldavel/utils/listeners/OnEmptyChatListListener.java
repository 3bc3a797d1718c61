/*
 * Single callback raised for an empty chat list.
 */
package za.co.belnera.jaldavel.utils.listeners;

public interface OnEmptyChatListListener {
    void onEmptyChatList();
}
