/*
 * Builds a dialog from a fixed layout with a title, a message and up to two buttons, through the
 * nested Builder. The Builder's setters only store text and listeners. create() inflates the
 * layout and shows or hides each part based on what was stored. It also wires each button's click
 * to the stored listener, passing the new dialog and the matching button constant. Each create()
 * call builds a new dialog from the Builder's current state.
 */
package com.zennovan.locker.applock.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zennovan.locker.R;

public class ChoosePasswordTypeDialog extends Dialog {
    public ChoosePasswordTypeDialog(Context context) {
        super(context);
    }

    /**
     * theme is a style resource applied by the Dialog base class; create() passes R.style.Dialog
     * here.
     */
    public ChoosePasswordTypeDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /**
         * Left empty, which makes create() hide the title view.
         */
        private String title = "";

        /**
         * Defaults to empty, so the message view shows empty text unless setMessage changes it.
         */
        private String message = "";
        /**
         * A null button text makes create() hide that button.
         */
        private String positiveText;
        private String negativeText;
        private View customView;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private int textColor = Color.BLACK;
        /**
         * Applied to the message text only when a message is set.
         */
        private int messageGravity = Gravity.CENTER_VERTICAL;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }


        /**
         * Giving a text with a null listener shows the button with no click action.
         */
        public Builder setPositiveButton(String positiveText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Returns the dialog without showing it; the caller must call show().
         */
        public ChoosePasswordTypeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ChoosePasswordTypeDialog dialog = new ChoosePasswordTypeDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_choose_type_style, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // An empty title sets the title view to GONE, so it takes no space in the layout.
            if (title.equals("")) {
                ((TextView) layout.findViewById(R.id.title)).setVisibility(
                        View.GONE);
            } else {
                ((TextView) layout.findViewById(R.id.title)).setText(title);
                ((TextView) layout.findViewById(R.id.title)).setVisibility(
                        View.VISIBLE);
            }
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                // The click does not dismiss the dialog by itself; the listener receives the
                // dialog and must dismiss it if that is wanted.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The button constant lets one listener serve both buttons and
                                    // tell them apart.
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            // A null message leaves the message view's text and gravity as the layout defines
            // them.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
                ((TextView) layout.findViewById(R.id.message)).setGravity(messageGravity);
            } else if (customView != null) {

            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
