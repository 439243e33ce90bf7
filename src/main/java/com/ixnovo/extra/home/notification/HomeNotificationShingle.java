/*
 * Opens one push-inbox message, looked up by the id in EXTRA_PUSH_ID. HTML content is shown in the
 * web view. A LINK loads its URL and also starts MainActivity in a new task. A TAG opens
 * CartActivity, and any other type finishes the activity.
 */
package com.ixnovo.extra.home.notification;

import android.content.Intent;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.cart.CartActivity;

import nornedex.android.sdk.push.TQInbox;
import nornedex.android.sdk.push.TQInboxMessage;

/**
 * Notification shingle activity
 *
 */

public class HomeNotificationShingle extends WebActivity {

    public static final String EXTRA_PUSH_ID = "contentId";
    protected String mPushId;

    @Override
    protected void loadUrlorFinish() {
        mPushId = getIntent().getStringExtra(EXTRA_PUSH_ID);
        TQInbox inbox = new TQInbox(this);

        final TQInboxMessage message;
        if (mPushId != null) {
            message = inbox.getInboxMessage(mPushId);
        } else {
            message=null;
        }
        if (message != null) {
            switch (message.getType()) {
                case HTML:
                    mWebView.loadData(message.getContent(), "text/html; charset=UTF-8", null);
                    break;
                case LINK:
                    mWebView.loadUrl(message.getContent());
                    Intent intent =new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case TAG:
                    Intent tagIntent =new Intent(this, CartActivity.class);
                    startActivity(tagIntent);
                    break;
                default:
                    finish();
                    break;
            }
            // The message is marked read after any handled type, including one that finishes.
            inbox.markAsRead(message.getId());
        } else {
            // Without an id or a stored message, the inherited loading path runs instead.
            super.loadUrlorFinish();
        }
    }
}
