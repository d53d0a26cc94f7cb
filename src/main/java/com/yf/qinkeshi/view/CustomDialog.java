/*
 * Builds the whole dialog layout in code, in the constructor: a white, rounded vertical column
 * holding a title row, the message, a box for caller views, a check box and a right-aligned button
 * row. Every optional part starts GONE, and its setter reveals it, so the setters can be called in
 * any order. The window background is cleared so that only the rounded column shows. Builder
 * forwards to the same setters and shows the dialog in builder().
 */
package com.yf.qinkeshi.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Prompt dialog: an optional icon and title, a message, any views the caller adds under it, an
 * optional agreement check box, and up to two buttons (negative left, positive right). A button
 * only appears once it has been given a text; its listener runs on click, and a button given no
 * listener just closes the dialog.
 */
public class CustomDialog extends Dialog {

    private final LinearLayout root;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final LinearLayout contentView;
    private final CheckBox checkBox;
    private final Button negativeButton;
    private final Button positiveButton;

    public CustomDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView below, or the platform rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);
        // The minimum width stops a short message from giving a narrow dialog.
        root.setMinimumWidth(dp(280));

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        iconView.setVisibility(View.GONE);
        titleRow.addView(iconView, new LinearLayout.LayoutParams(dp(24), dp(24)));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setVisibility(View.GONE);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin stays when the icon is GONE, so a title without an icon is still indented 8
        // dp.
        titleParams.leftMargin = dp(8);
        titleRow.addView(titleView, titleParams);
        root.addView(titleRow);

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(Color.DKGRAY);
        // pad / 2 gives 8 dp above and below the message.
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        root.addView(contentView);

        checkBox = new CheckBox(context);
        checkBox.setVisibility(View.GONE);
        root.addView(checkBox);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Buttons are packed to the right, and the negative one is added first, so it sits left of
        // the positive one.
        buttons.setGravity(Gravity.END);
        negativeButton = newButton(context);
        positiveButton = newButton(context);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        if (getWindow() != null) {
            // The transparent background lets the rounded corners of root show instead of the
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Each button has no background and no forced capitals, and stays hidden until setButton gives
     * it a text.
     */
    private Button newButton(Context context) {
        Button button = new Button(context);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setAllCaps(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setVisibility(View.GONE);
        return button;
    }

    /**
     * The int cast drops fractions: dp(8) at density 1.33 is 10.64 and becomes 10 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * Writes into this dialog's own title view instead of the window title, which was turned off
     * in the constructor; a null or empty title hides the view.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setTitle(String title) {
        // The cast picks the CharSequence overload; without it, this method would call itself
        // forever.
        setTitle((CharSequence) title);
    }

    public CharSequence getTitleText() {
        return titleView.getText();
    }

    public void setMessage(String message) {
        messageView.setText(message);
        // A null or empty message hides the view; a later appendMessage shows it again.
        messageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Adds text (plain or with spans) after the message. */
    public void appendMessage(CharSequence text) {
        // Appends to the current text, so setMessage("a") followed by appendMessage("b") shows
        // "ab".
        messageView.append(text);
        messageView.setVisibility(View.VISIBLE);
    }

    public CharSequence getMessage() {
        return messageView.getText();
    }

    /** Makes clickable spans in the message react to taps. */
    public void setMovementMethod() {
        // Needed for clickable spans added through appendMessage to receive taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Adds a view under the message. */
    public void addView(View view) {
        // Added views stack vertically, in call order, between the message and the check box.
        contentView.addView(view);
    }

    public void showCheckBox() {
        // The box has no label here; callers set one through getCheckBox.
        checkBox.setVisibility(View.VISIBLE);
    }

    public boolean isCheck() {
        // Reads the live state, which is unchecked until the user or caller changes it.
        return checkBox.isChecked();
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }

    /**
     * A given listener replaces the default dismiss, so it must call dismiss itself if the dialog
     * should close. Calling this again replaces both the text and the listener, and even a null or
     * empty text makes the button visible.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Exposed so callers can restyle the button, for example its text colour.
     */
    public Button getPositiveButton() {
        return positiveButton;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    /**
     * Builds a CustomDialog step by step; builder() shows it. getDialog() gives the dialog itself
     * for further settings.
     */
    public static class Builder {

        /**
         * Created once in the constructor, so every setter on this Builder changes the same
         * dialog.
         */
        private final CustomDialog dialog;

        public Builder(Context context) {
            dialog = new CustomDialog(context);
        }

        public Builder setIcon(int resId) {
            dialog.setIcon(resId);
            return this;
        }

        public Builder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            dialog.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            dialog.setNegativeButton(text, listener);
            return this;
        }

        public CustomDialog getDialog() {
            return dialog;
        }

        /** Shows the dialog and returns it. */
        public CustomDialog builder() {
            // The returned dialog can still be changed after it is shown, because the setters act
            // directly on its views.
            dialog.show();
            return dialog;
        }

        public boolean isShowing() {
            return dialog.isShowing();
        }

        public void dismiss() {
            dialog.dismiss();
        }
    }
}
