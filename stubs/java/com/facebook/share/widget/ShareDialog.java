// Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget.ShareDialog): hands the
// video on to the Facebook app as an ACTION_SEND intent for a result; uploads nothing.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideoContent;

public class ShareDialog {
    static final int REQUEST_CODE = 0xFB02;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Video content is the one kind this dialog shares. */
    public static boolean canShow(Class<?> contentType) {
        return ShareVideoContent.class.isAssignableFrom(contentType);
    }

    /** A cancelled share ends in onCancel; a done one in onSuccess, or onError without FacebookSdk's account. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (FacebookSdk.getAccount() == null) {
                callback.onError(new FacebookException("Not signed in to Facebook"));
            } else {
                callback.onSuccess(new Sharer.Result());
            }
        });
    }

    public void show(ShareVideoContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage("com.facebook.katana")
                .setType("video/*")
                .putExtra(Intent.EXTRA_STREAM, content.getVideo().getLocalUrl());
        if (content.getShareHashtag() != null) {
            intent.putExtra(Intent.EXTRA_TEXT, content.getShareHashtag().getHashtag());
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
