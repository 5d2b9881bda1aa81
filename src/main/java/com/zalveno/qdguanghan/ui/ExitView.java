/*
 * Shows a short text bar at the bottom of the screen in its own toast-type window and removes it
 * after a delay. makeText builds an instance with its duration and text. show adds the view
 * through the WindowManager and posts hideTask on a Handler, and dismiss removes the view and
 * cancels that pending task. The view is created on the first show and reused afterwards, so text
 * changed after that point is not displayed.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;

public class ExitView {
    private ExitView(Context context) {
        // Prefers the application context and falls back to the given one when that returns null;
        // the window service and all resources come from this context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        initLayoutParams();
    }
    /**
     * duration is in milliseconds and is used as the delay before hideTask runs. resId must be a
     * string resource.
     */
    public static ExitView makeText(Context context, int resId, int duration) {
        ExitView exitView =  new ExitView(context);
        exitView.setDuration(duration);
        exitView.setText(context.getString(resId));
        return  exitView;
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // The window is not focusable or touchable, so key and touch input keep going to the
        // windows beneath it while the bar is shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.alpha = 1.0f;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.d_80dp);
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = LayoutParams.TYPE_TOAST;
        layoutParams.setTitle(TAG);
        layoutParams.packageName = context.getPackageName();
        layoutParams.windowAnimations = animationStyle;
    }
    private View createTextView() {
        TextView mask = new TextView(context);
        mask.setText(text);
        mask.setGravity(Gravity.CENTER);
        mask.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getDimensionPixelSize(R.dimen.d_19sp));
        mask.setFocusable(false);
        mask.setClickable(false);
        mask.setFocusableInTouchMode(false);
        mask.setTextColor(Color.WHITE);

        final Drawable drawable = context.getResources().getDrawable(R.drawable.exit_view_bg);
        if(Build.VERSION.SDK_INT<16){
            mask.setBackgroundDrawable(drawable);
        } else{
            mask.setBackground(drawable);
        }
        return mask;
    }

    public ExitView setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public ExitView setText(String text) {
        this.text = text;
        return this;
    }

    public void show() {
        // A view that is already attached must be removed first, because adding an attached view
        // to the WindowManager throws.
        dismiss();

        if (null == view) {
            view = createTextView();
        }
        layoutParams.gravity = GravityCompat.getAbsoluteGravity(Gravity.BOTTOM, ViewCompat.getLayoutDirection(view));
        dismiss();
        windowManager.addView(view, layoutParams);

        if (handler == null) {
            // The Handler is created on the first show, so show must be called on a thread with a
            // Looper, and hideTask then runs on that thread.
            handler = new Handler();
        }
        handler.postDelayed(hideTask, duration);
    }

    public void dismiss() {
        // Checking the parent makes repeated calls do nothing once the view is gone, including the
        // call from hideTask.
        if (view != null && view.getParent() != null) {
            windowManager.removeView(view);
            handler.removeCallbacks(hideTask);
        }
    }

    private final Runnable hideTask = new Runnable() {
        public void run() {
            dismiss();
        }
    };

    private WindowManager windowManager;
    private Context context;
    private View view;
    private LayoutParams layoutParams;
    private final String TAG = "ExitView";
    private String text = "";
    private int duration = 0;
    private int animationStyle = android.R.style.Animation_Toast;
    private Handler handler;
}
