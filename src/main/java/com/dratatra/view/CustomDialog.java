/*
 * Builds a themed dialog with up to two text buttons from a fixed layout. Callers chain the
 * Builder setters to record a title, message, button labels and listeners, then call create(). It
 * inflates the layout, colors it for night or day mode from the stored setting, hides the title
 * row or any button whose text was never set, and wires each button click to its listener. The
 * dialog class only forwards its two constructors to Dialog, and all behavior lives in the
 * builder. The builder's context must be an Activity, because create() casts it to one to convert
 * dp to pixels.
 */
package com.dratatra.view;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatra.R;
import com.dratatra.model.SettingModel;
import com.dratatra.util.DisplayUtil;

public class CustomDialog extends Dialog {

    /**
     * create() uses this constructor with the app's dialog style.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        /**
         * Serves as the source of the inflater and the settings lookup, and as the dp conversion
         * target, which needs it to be an Activity.
         */
        private Context context;
        private String message;
        private String noText;
        private String yesText;
        private View contentView;
        private String title;
        /**
         * Each listener is called with the built dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE
         * respectively.
         */
        OnClickListener yesClickListener, noClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Store a custom content view; it is not used when the dialog is created.
         */
        @SuppressWarnings("UnusedDeclaration")
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button text and its listener
         */
        public Builder setYesText(String yesText, OnClickListener listener) {
            // A null text hides this button in create(); a null listener keeps the label visible
            // but attaches no click handler.
            this.yesText = yesText;
            this.yesClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and its listener
         */
        public Builder setNoText(String noText, OnClickListener listener) {
            this.noText = noText;
            this.noClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        @SuppressLint("NewApi")
        public CustomDialog create() {

            // Night mode is read once here, so the colors are fixed for the lifetime of this
            // dialog instance.
            boolean nightModel = SettingModel.getSetting(context).getNightModel();
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.drataTraTheme_Dialog);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the size comes from the params passed to addContentView
            // just below.
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog, null);
            layout.setBackgroundResource(nightModel ? R.drawable.dialog_border_night : R.drawable.dialog_border);
            // The width is 200dp converted to pixels through DisplayUtil, and the height wraps the
            // content.
            dialog.addContentView(layout, new ActionBar.LayoutParams((
                    int) DisplayUtil.getPxByDp((Activity) context, 200), ActionBar.LayoutParams.WRAP_CONTENT));

            TextView text = (TextView) layout.findViewById(R.id.dialogTitle);
            text.setTextColor(nightModel ? Color.rgb(116, 116, 116) : Color.rgb(55, 55, 55));

            // Hiding the TextView's parent removes the whole title row, not only the text.
            if (title == null) {
                ((View) (text.getParent())).setVisibility(View.GONE);
            } else {
                text.setText(title);
            }

            // One divider color is shared by the title, top and middle dividers.
            int spliterColor = nightModel ? Color.rgb(60, 60, 60) : Color.rgb(215, 215, 215);

            layout.findViewById(R.id.dialogTitleSpliter).setBackgroundColor(spliterColor);

            text = (TextView) layout.findViewById(R.id.dialogMessage);
            text.setTextColor(nightModel ? Color.rgb(116, 116, 116) : Color.rgb(55, 55, 55));
            // A null message keeps whatever text the layout itself provides.
            if (message != null) {
                text.setText(message);
            }

            layout.findViewById(R.id.operateTopSpliter).setBackgroundColor(spliterColor);

            text = (TextView) layout.findViewById(R.id.yesButton);
            text.setTextColor(nightModel ? Color.rgb(116, 116, 116) : Color.rgb(55, 55, 55));

            if (yesText == null) {
                text.setVisibility(View.GONE);
            } else {
                text.setText(yesText);

                if (yesClickListener != null) {
                    text.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The anonymous handler captures the final dialog, so the listener
                            // gets this instance; the click does not dismiss the dialog, and the
                            // listener decides that.
                            yesClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }

            layout.findViewById(R.id.operateMiddleSpliter).setBackgroundColor(spliterColor);

            text = (TextView) layout.findViewById(R.id.noButton);
            // The negative button uses a blue accent, unlike the gray used for the other texts.
            text.setTextColor(nightModel ? Color.rgb(26, 82, 118) : Color.rgb(8, 163, 244));

            if (noText == null) {
                text.setVisibility(View.GONE);
            } else {
                text.setText(noText);

                if (noClickListener != null) {
                    text.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            noClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }


            // The width given to addContentView stays.
            dialog.setContentView(layout, layout.getLayoutParams());
            // The dialog is returned unshown, and the caller must call show().
            return dialog;
        }
    }
}
