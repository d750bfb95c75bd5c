/*
 * Draws a circular floating button. The constructor sets a StateListDrawable background holding
 * two oval GradientDrawables, the pressed one made by darker(), and onDraw paints the icon on top.
 * Builder holds its settings in dp and converts them with the display density. In create() it
 * builds the button and adds it to android.R.id.content with FrameLayout.LayoutParams that carry
 * the gravity and margins.
 */
package com.torvolin.buffbuddy.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A round button filled with one colour, with a drawable in its middle. It is made by a Builder,
 * which lays it over the activity's content. While pressed the circle is a little darker.
 */
public class FloatingActionButton extends View {
    private static final int SIZE_DP = 56;
    private static final int ELEVATION_DP = 6;

    private final Drawable icon;

    private FloatingActionButton(Context context, int color, Drawable icon) {
        super(context);
        this.icon = icon;

        StateListDrawable background = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first matching
        // entry, and the empty set below matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, circle(darker(color)));
        background.addState(new int[0], circle(color));
        setBackground(background);

        // Elevation is in pixels: 6 dp at density 2.0 gives 12 px.
        setElevation(ELEVATION_DP * getResources().getDisplayMetrics().density);
        // Clickable so presses reach the pressed state and click listeners fire.
        setClickable(true);
        setFocusable(true);
    }

    /**
     * Draws the drawable centred at its own size, scaled down only if it is bigger than the button.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (icon == null) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        // A drawable with no intrinsic size reports -1, so it falls back to the view's size and
        // fills the button.
        int iconWidth = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : width;
        int iconHeight = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : height;
        // The scale is capped at 1, so it only shrinks. A 200x100 icon in a 147x147 button gives
        // min(0.735, 1.47) = 0.735, so it is drawn at 147x73.
        float scale = Math.min(1f, Math.min((float) width / iconWidth, (float) height / iconHeight));
        iconWidth = (int) (iconWidth * scale);
        iconHeight = (int) (iconHeight * scale);

        // Integer halving puts any odd leftover pixel on the right or bottom.
        int left = (width - iconWidth) / 2;
        int top = (height - iconHeight) / 2;
        icon.setBounds(left, top, left + iconWidth, top + iconHeight);
        icon.draw(canvas);
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }

    private static int darker(int color) {
        // Each colour channel is multiplied and truncated (200 becomes 170), and alpha is kept as
        // it is.
        float factor = 0.85f;
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * factor),
                (int) (Color.green(color) * factor),
                (int) (Color.blue(color) * factor));
    }

    /**
     * Collects the button's drawable, colour, gravity and margins (in dp). create() adds the button
     * to the activity's content FrameLayout (android.R.id.content), so call it after
     * setContentView.
     */
    public static class Builder {
        private final Activity activity;
        private Drawable drawable = null;
        private int buttonColor = Color.WHITE;
        private int gravity = Gravity.BOTTOM | Gravity.RIGHT;
        /**
         * Stored in dp and converted only in create().
         */
        private int marginLeft, marginTop, marginRight, marginBottom;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builder withButtonColor(int color) {
            this.buttonColor = color;
            return this;
        }

        public Builder withGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder withMargins(int left, int top, int right, int bottom) {
            marginLeft = left;
            marginTop = top;
            marginRight = right;
            marginBottom = bottom;
            return this;
        }

        public FloatingActionButton create() {
            FloatingActionButton button = new FloatingActionButton(activity, buttonColor, drawable);

            // A 56 dp square, e.g. 168 px at density 3.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(SIZE_DP), dp(SIZE_DP), gravity);
            params.setMargins(dp(marginLeft), dp(marginTop), dp(marginRight), dp(marginBottom));

            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            // Added after the existing content, so the button draws above it.
            content.addView(button, params);
            return button;
        }

        private int dp(int value) {
            // Rounds to the nearest pixel: 16 dp at density 1.5 gives 24.
            return Math.round(value * activity.getResources().getDisplayMetrics().density);
        }
    }
}
