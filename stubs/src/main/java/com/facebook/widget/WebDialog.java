/*
 * FeedDialogBuilder keeps only the link parameter and the listener. Post dismisses rather than
 * cancels, so each tap reports one outcome to the listener.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK 3.x WebDialog: the feed web page is not available here; a plain
 * dialog shows the link it would post (android.R.id.message) with Post (android.R.id.button1) and
 * Cancel (android.R.id.button2): Post answers complete with a post id, Cancel or back answers
 * cancelled.
 */
public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle parameters;
        private OnCompleteListener listener;

        /**
         * The session is ignored here, unlike the SDK, and other feed parameters are neither shown
         * nor posted.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.parameters = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, parameters.getString("link"), listener);
        }
    }

    private WebDialog(Context context, String link, final OnCompleteListener listener) {
        super(context);
        setTitle("Post to Facebook");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(link);
        layout.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        Button post = new Button(context);
        post.setId(android.R.id.button1);
        post.setText("Post");
        Button cancel = new Button(context);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        buttons.addView(post);
        buttons.addView(cancel);
        layout.addView(buttons);
        setContentView(layout);

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Bundle values = new Bundle();
                // The post id is the current time in milliseconds, not an id from Facebook.
                values.putString("post_id", Long.toString(System.currentTimeMillis()));
                if (listener != null) listener.onComplete(values, null);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null)
                    listener.onComplete(null, new FacebookOperationCanceledException("User canceled the post"));
            }
        });
    }
}
