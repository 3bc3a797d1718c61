/*
 * Forwards each chat icon click to the CarouselActivity given at construction by calling its
 * loadChatsFragmentFromIcon method.
 */
package za.co.belnera.jaldavel.chatsview;

import za.co.belnera.jaldavel.CarouselActivity;

public class ChatIconClickListener implements ChatClickListener {
    private CarouselActivity activity;

    public ChatIconClickListener(CarouselActivity activity){
        this.activity = activity;
    }

    @Override
    public void chatIconClicked() {
        activity.loadChatsFragmentFromIcon();
    }
}
