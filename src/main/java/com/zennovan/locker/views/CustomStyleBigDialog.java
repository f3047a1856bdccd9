/*
 * Dialog with its own layout, built through a Builder that collects the message, the button texts
 * and their listeners. create() inflates dialog_big_style_layout into a dialog using the
 * R.style.Dialog theme. It hides any button without text, wires each listener to receive the
 * dialog and its button constant, and fills in the message. The dialog does not close itself on a
 * click; the listener has to dismiss it.
 */
package com.zennovan.locker.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zennovan.locker.R;

public class CustomStyleBigDialog extends Dialog {

    public CustomStyleBigDialog(Context context) {
        super(context);
    }

    public CustomStyleBigDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        /**
         * Defaults to empty, which create() treats as no title and hides the title view.
         */
        private String titleText = "";
        private String messageText = "";
        /**
         * A null button text, the default, makes create() hide that button.
         */
        private String positiveText;
        private String negativeText;
        private View contentView;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private int titleColor = Color.BLACK;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.messageText = message;
            return this;
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Returns a new dialog on each call, built from the builder's current values.
         */
        public CustomStyleBigDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Declared final so that the click handlers below can pass it to the listeners.
            final CustomStyleBigDialog dialog = new CustomStyleBigDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_big_style_layout, null);
            // Added here with wrap-content size, then set again as the content view at the end of
            // create().
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //set the dialog title
            if (titleText.equals("")) {
                ((TextView) layout.findViewById(R.id.title)).setVisibility(View.GONE);
            } else {
                ((TextView) layout.findViewById(R.id.title)).setText(titleText);
                ((TextView) layout.findViewById(R.id.title)).setVisibility(View.VISIBLE);
            }
            //set the positiveButton
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                // A button with text but no listener is shown but does nothing when tapped.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Passes BUTTON_POSITIVE so one listener can tell the buttons apart.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // GONE also removes the button's space in the layout.
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            //set the negativeButton
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Passes BUTTON_NEGATIVE, mirroring the positive button.
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            //set the content message
            if (messageText != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(messageText);
            } else if (contentView != null) {
            }
            // Replaces the content with the same layout, so the size given in addContentView is
            // not what governs the final layout.
            dialog.setContentView(layout);
            return dialog;
        }
    }

}
