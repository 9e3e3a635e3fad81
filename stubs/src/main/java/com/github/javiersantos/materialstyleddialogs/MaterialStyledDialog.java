// Stand-in for Material Styled Dialogs (com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog):
// a dialog with a coloured header holding an icon, then a title, a description, an optional custom
// view and up to two buttons, built from plain views.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * A tapped button first runs its callback, then closes the dialog.
 */
public class MaterialStyledDialog extends MaterialDialog {

    private static final float DARKER_DIM_AMOUNT = 0.8f;

    private MaterialStyledDialog(final Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createContentView(builder));
        setCancelable(builder.cancelable);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(builder.dialogAnimation ? android.R.style.Animation_Dialog : 0);
            if (builder.darkerOverlay) {
                window.setDimAmount(DARKER_DIM_AMOUNT);
            }
        }
    }

    private View createContentView(final Builder builder) {
        Context context = builder.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        int headerColor = headerColor(builder);

        FrameLayout header = new FrameLayout(context);
        header.setBackgroundColor(headerColor);
        header.setMinimumHeight(dp(context, 96));
        if (builder.icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(builder.icon);
            header.addView(iconView, new FrameLayout.LayoutParams(dp(context, 56), dp(context, 56), Gravity.CENTER));
        }
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(context, 24), dp(context, 16), dp(context, 24), 0);
        if (!TextUtils.isEmpty(builder.title)) {
            TextView titleView = new TextView(context);
            titleView.setText(builder.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(Color.BLACK);
            body.addView(titleView);
        }
        if (!TextUtils.isEmpty(builder.description)) {
            TextView descriptionView = new TextView(context);
            descriptionView.setText(builder.description);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            descriptionView.setTextColor(Color.DKGRAY);
            descriptionView.setPadding(0, dp(context, 8), 0, 0);
            body.addView(descriptionView);
        }
        if (builder.customView != null) {
            FrameLayout customViewHolder = new FrameLayout(context);
            customViewHolder.setPadding(dp(context, builder.customViewPaddingLeft), dp(context, builder.customViewPaddingTop),
                    dp(context, builder.customViewPaddingRight), dp(context, builder.customViewPaddingBottom));
            customViewHolder.addView(builder.customView);
            body.addView(customViewHolder);
        }
        root.addView(body);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(dp(context, 8), dp(context, 8), dp(context, 8), dp(context, 8));
        if (!TextUtils.isEmpty(builder.negativeText)) {
            buttons.addView(createButton(context, builder.negativeText, headerColor, builder.negativeCallback, DialogAction.NEGATIVE));
        }
        if (!TextUtils.isEmpty(builder.positiveText)) {
            buttons.addView(createButton(context, builder.positiveText, headerColor, builder.positiveCallback, DialogAction.POSITIVE));
        }
        root.addView(buttons);
        return root;
    }

    private Button createButton(Context context, CharSequence text, int textColor,
                                final SingleButtonCallback callback, final DialogAction action) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setTextColor(textColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(MaterialStyledDialog.this, action);
                }
                dismiss();
            }
        });
        return button;
    }

    /**
     * The builder's colour resource, or the theme's primary colour when none was set.
     */
    private static int headerColor(Builder builder) {
        if (builder.headerColorRes != 0) {
            return ContextCompat.getColor(builder.context, builder.headerColorRes);
        }
        TypedValue value = new TypedValue();
        if (builder.context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)) {
            return value.data;
        }
        return Color.DKGRAY;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        private final Context context;
        private Drawable icon;
        private boolean dialogAnimation;
        private boolean darkerOverlay;
        private boolean cancelable = true;
        private CharSequence title;
        private CharSequence description;
        private int headerColorRes;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private SingleButtonCallback positiveCallback;
        private SingleButtonCallback negativeCallback;
        private View customView;
        private int customViewPaddingLeft;
        private int customViewPaddingTop;
        private int customViewPaddingRight;
        private int customViewPaddingBottom;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Drawn in the middle of the coloured header.
         */
        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Whether the dialog animates in and out.
         */
        public Builder withDialogAnimation(boolean dialogAnimation) {
            this.dialogAnimation = dialogAnimation;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setHeaderColor(@ColorRes int headerColorRes) {
            this.headerColorRes = headerColorRes;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setPositiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        /**
         * Dims the screen behind the dialog more than a plain dialog does.
         */
        public Builder withDarkerOverlay(boolean darkerOverlay) {
            this.darkerOverlay = darkerOverlay;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.positiveCallback = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.negativeCallback = callback;
            return this;
        }

        /**
         * Shown under the description, padded by the given amounts in dp.
         */
        public Builder setCustomView(View customView, int left, int top, int right, int bottom) {
            this.customView = customView;
            this.customViewPaddingLeft = left;
            this.customViewPaddingTop = top;
            this.customViewPaddingRight = right;
            this.customViewPaddingBottom = bottom;
            return this;
        }

        public MaterialStyledDialog build() {
            return new MaterialStyledDialog(this);
        }

        public MaterialStyledDialog show() {
            MaterialStyledDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
