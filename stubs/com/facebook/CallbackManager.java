// Plain stand-in for the Facebook SDK's CallbackManager (the Facebook sign-in service cannot be
// had here). The real sign-in ends in another activity whose result is forwarded here; the
// stand-in signs in without leaving the app (see LoginButton), so no activity result ever
// belongs to it and onActivityResult just reports that.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * @return false: the stand-in never starts an activity, so no result is ever its own.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
