/*
 * Builds a styled dialog with an optional title, a message and up to two buttons, sized to 80% of
 * the screen width. Builder collects text and DialogInterface click listeners through chained
 * setters. create inflates the common dialog layout and adds it to a new dialog that uses the
 * customedialog style. It then fills or hides each view according to the collected values. create
 * returns the dialog without showing it, and each call builds a new one.
 */
package com.elnevan.android.taxi.passenger.ui.weidget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.mivarex.utils.system.DensityUtils;

/**
 * @descrip 自定义Dialog
 */
public class CustomeDialog extends Dialog {

    public CustomeDialog(Context context) {
        super(context);
    }

    public CustomeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Every setter returns the same builder, so calls can be chained. A value left null makes
     * create hide the matching title or button.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String postButtonText;
        private OnClickListener postListener;
        private String negativeButtonText;
        private OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Sets the text and the listener together. setPostButtonText and setPostListener each
         * change one of them and keep the other, so any order works as long as all calls come
         * before create.
         */
        public Builder setPostButton(String text, OnClickListener listener) {
            postButtonText = text;
            postListener = listener;
            return this;
        }

        public Builder setPostButtonText(String text) {
            postButtonText = text;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            negativeButtonText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            negativeButtonText = text;
            return this;
        }

        public Builder setPostListener(OnClickListener listener) {
            postListener = listener;
            return this;
        }


        public Builder setNegativeListener(OnClickListener listener) {

            negativeListener = listener;
            return this;
        }


        public CustomeDialog create() {
            CustomeDialog dialog = new CustomeDialog(context, R.style.customedialog);

            View layout = View.inflate(context, R.layout.dlg_custome_common, null);
            int width = DensityUtils.getScreenW(context);
            // The width is 80% of the screen width in pixels, truncated: a 1080-pixel screen gives
            // 864. The -2 height is WRAP_CONTENT.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * 0.8), -2);
            // The layout must be added before the findViewById calls below, because those search
            // the dialog's own view tree and return null until the layout is attached.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(params));

            TextView tv_title = (TextView) dialog.findViewById(R.id.dlg_custome_title);
            if (title != null && !"".equals(title)) {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(title);
            } else {
                tv_title.setVisibility(View.GONE);
            }

            // An empty message leaves the content view with whatever text the layout gives it.
            // Unlike the title, the content view is not hidden.
            if (message != null && !"".equals(message)) {
                TextView tv_content = (TextView) dialog.findViewById(R.id.dlg_custome_content);
                tv_content.setText(message);
            }

            Button bt_post = (Button) dialog.findViewById(R.id.dlg_custome_ok);
            // A button with no text is hidden even if a listener was set. A button with text but
            // no listener is shown, but clicking it does nothing here.
            if (postButtonText != null && !"".equals(postButtonText)) {
                bt_post.setText(postButtonText);
                if (postListener != null) {
                    bt_post.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking does not dismiss the dialog by itself. The listener
                            // receives the dialog and BUTTON_POSITIVE and must dismiss it if that
                            // is wanted.
                            postListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                bt_post.setVisibility(View.GONE);
            }

            Button bt_cancle = (Button) dialog.findViewById(R.id.dlg_custome_cancle);
            if (negativeButtonText != null && !"".equals(negativeButtonText)) {
                bt_cancle.setText(negativeButtonText);
                if (negativeListener != null) {
                    bt_cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same rule as the positive button, but the listener receives
                            // BUTTON_NEGATIVE.
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                bt_cancle.setVisibility(View.GONE);
            }

            return dialog;
        }
    }
}
