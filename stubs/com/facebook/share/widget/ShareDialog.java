// Stand-in for the Facebook SDK's ShareDialog (Facebook is not served here): a plain sharing service
// that can show once the SDK is initialised and answers the registered callback at once: onSuccess
// for content holding a photo with a bitmap, onError otherwise.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /**
     * Ignores the content type, unlike the SDK, whose answer depends on it.
     */
    public static boolean canShow(Class<?> contentType) {
        return FacebookSdk.isInitialized();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(SharePhotoContent content) {
        // Unlike the SDK, nothing is shown without a callback.
        if (callback == null) {
            return;
        }
        if (content.getPhotos().stream().anyMatch(photo -> photo != null && photo.getBitmap() != null)) {
            callback.onSuccess(new Sharer.Result());
        } else {
            callback.onError(new FacebookException("The content holds no photo with a bitmap"));
        }
    }
}
