/*
 * The Builder collects strings and a listener. create then inflates a fixed layout into a dialog
 * styled with R.style.Dialog and wires the single button to the listener. The setters return the
 * builder for chaining and nothing is read until create, so they can be called in any order. Each
 * call to create builds a new, independent dialog from the current values.
 */
package com.zennovan.locker.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zennovan.locker.R;

/**
 * A dialog built by Builder with a title, a message and one button.
 */
public class CustomStyleDialog extends Dialog {

    public CustomStyleDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;
        /**
         * The title and message start as empty strings, so with no setter called the title is
         * hidden and the message is blank. positiveText starts as null, which hides the button.
         */
        private String titleText = "";
        private String messageText = "";
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.titleText = title;
            return this;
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

        /**
         * An empty title and a button without text are hidden. The button does not dismiss the
         * dialog; its listener must.
         */
        public CustomStyleDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomStyleDialog dialog = new CustomStyleDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_custom_style_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView title = (TextView) layout.findViewById(R.id.title);
            title.setText(titleText);
            // setTitle(null) is handled as well: the null test hides the view, just as an empty
            // title does.
            title.setVisibility(titleText == null || titleText.equals("") ? View.GONE : View.VISIBLE);
            ((TextView) layout.findViewById(R.id.message)).setText(messageText);
            Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
            // Only null hides the button. An empty string still shows a blank button, and a text
            // with no listener shows a button whose taps do nothing.
            if (positiveText != null) {
                positiveButton.setText(positiveText);
                if (positiveListener != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // dialog is final so the anonymous listener can capture it. The
                            // listener gets that dialog with BUTTON_POSITIVE as its which
                            // argument.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                positiveButton.setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
