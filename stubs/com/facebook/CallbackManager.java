// Stand-in for the Facebook SDK's CallbackManager (Facebook is not served here): the stand-in dialogs
// answer at once, so no activity result is ever waiting for it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            // Always answers false here; the SDK's manager hands results to registered callbacks.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
