/*
 * Draws a gold disc in a custom view and animates it in two phases, played in order by one
 * AnimatorSet: a 1500 ms sweep of the outline, then a 1000 ms fade-in of the fill. Callers use
 * start() to play it from empty and reset() to cancel it and clear the disc. The fill-started
 * callback runs when the second animator begins, so it fires about 1500 ms after start(). Both
 * start() and reset() draw on the view made in onCreateView, so they need that view to exist
 * first.
 */
package com.synotro.themes.gold.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synotro.themes.gold.R;

/**
 * The logo on the main screen, a placeholder gold disc: start() traces its outline, then fills
 * it, and the fill-started callback runs as the fill begins. reset() puts it back to nothing shown.
 */
public class AnimatedLogoFragment extends Fragment {
    /**
     * Durations in milliseconds, so the fill begins 1500 ms after start() and the disc is complete
     * at 2500 ms.
     */
    private static final long TRACE_DURATION = 1500;
    private static final long FILL_DURATION = 1000;

    private LogoView logo;
    /**
     * Holds the set that is running, so reset() can cancel it; null before the first start() and
     * after a reset.
     */
    private AnimatorSet playing;
    /**
     * May be null. It is read only when the fill begins, so a callback set after start() is still
     * used.
     */
    private Runnable onFillStarted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept in a field because start() and reset() use it; calling either before
        // this runs throws a NullPointerException.
        logo = new LogoView(inflater.getContext());
        return logo;
    }

    public void setOnFillStartedCallback(Runnable callback) {
        onFillStarted = callback;
    }

    public void reset() {
        if (playing != null) {
            // Cancelling the set also stops its child animators, so a fill that has not begun
            // never starts and the callback does not run.
            playing.cancel();
            playing = null;
        }
        // Zero for both values draws no arc and a fully transparent fill, so nothing shows.
        logo.setProgress(0, 0);
    }

    public void start() {
        // Cancels any earlier run first, so two sets never update the same view at once.
        reset();
        final ValueAnimator trace = ValueAnimator.ofFloat(0, 1).setDuration(TRACE_DURATION);
        trace.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                logo.setProgress((Float) animation.getAnimatedValue(), 0);
            }
        });
        final ValueAnimator fill = ValueAnimator.ofFloat(0, 1).setDuration(FILL_DURATION);
        fill.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Holds the outline at full sweep while only the fill changes.
                logo.setProgress(1, (Float) animation.getAnimatedValue());
            }
        });
        // The set starts the fill only after the trace ends, so this is where the callback learns
        // the fill has begun.
        fill.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (onFillStarted != null) {
                    onFillStarted.run();
                }
            }
        });
        playing = new AnimatorSet();
        playing.playSequentially(trace, fill);
        playing.start();
    }

    /** A disc whose outline is drawn up to {@code traced} (0 to 1), filled to {@code filled}. */
    static class LogoView extends View {
        private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();
        private float traced;
        private float filled;

        LogoView(Context context) {
            super(context);
            int gold = context.getResources().getColor(R.color.gold);
            outline.setColor(gold);
            outline.setStyle(Paint.Style.STROKE);
            // Converts 6 dp to pixels: at density 2 the stroke is 12 px wide.
            outline.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
            fill.setColor(gold);
        }

        void setProgress(float traced, float filled) {
            this.traced = traced;
            this.filled = filled;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The stroke is centred on the oval's edge, so insetting by its width keeps the stroke
            // inside the view.
            float inset = outline.getStrokeWidth();
            bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            // Starts at -90 degrees, which is the top, and sweeps clockwise: traced 0.5 draws 180
            // degrees, the right half of the circle.
            canvas.drawArc(bounds, -90, 360 * traced, false, outline);
            // Maps the fill fraction onto alpha 0 to 255: 0.5 gives 127. The oval is drawn even at
            // alpha 0, where it is invisible.
            fill.setAlpha((int) (255 * filled));
            canvas.drawOval(bounds, fill);
        }
    }
}
