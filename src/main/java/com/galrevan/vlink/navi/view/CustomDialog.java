/*
 * Builds a dialog without a title from the dialog_custom layout. The Builder collects a title and
 * two button texts with their listeners. create inflates the layout, fills in the title and both
 * buttons, and sets the layout as the dialog's content. Each button click hands its listener the
 * dialog together with BUTTON_POSITIVE or BUTTON_NEGATIVE. The dialog is not dismissed here, so a
 * listener that wants it closed must call dismiss. Every call to create gives a new dialog.
 */
package com.galrevan.vlink.navi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galrevan.vlink.R;

/**
 * A question dialog: a title with a negative and a positive button, each handing the dialog to
 * its listener.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // requestWindowFeature has to come before setContentView, which is why it is the first
            // call on the new dialog.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            ((TextView) layout.findViewById(R.id.tv_title)).setText(title);
            setButton(dialog, (Button) layout.findViewById(R.id.btn_positive), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.btn_negative), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void setButton(final CustomDialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            button.setText(text);
            // The listener receives the same which constants that the platform uses for dialog
            // buttons, so a single listener can serve both buttons.
            button.setOnClickListener(v -> listener.onClick(dialog, which));
        }
    }
}
