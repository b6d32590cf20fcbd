/*
 * Plays a looping bounce: a logo moves up and down by a fixed distance while its shadow grows and
 * shrinks in step. Two runnables take turns; each starts a logo animator and a shadow animator for
 * ANIMATION_DURATION, then posts the other runnable after the same delay, so one full cycle takes
 * two durations. The loop starts when the view is attached to a window and stops scheduling when
 * it is detached.
 */
package ua.valretor.android.app.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Units;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import ua.valretor.android.app.R;

public class Preloader extends FrameLayout {

    /**
     * Length in milliseconds of each half of the bounce. It is also the posting delay, so the next
     * half starts as the current animators finish.
     */
    private static final long ANIMATION_DURATION = 1024;

    final View logo;
    final View shadow;
    /**
     * Bounce amplitude: 16 dp converted to pixels and truncated to int. The logo travels between
     * -bounds and +bounds.
     */
    final int logoTranslationBounds;

    private final Runnable animateDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts from the current translation rather than zero, so the first run after attach
            // moves from rest and each later run continues from where the previous half ended.
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(logo.getTranslationY(), logoTranslationBounds);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final Float toBeApplied = (Float) animation.getAnimatedValue();
                    logo.setTranslationY(toBeApplied);
                }
            });
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.setDuration(ANIMATION_DURATION);
            valueAnimator.start();

            // The shadow returns to full size as the logo comes down (positive Y moves it down),
            // with X and Y scale kept equal.
            final ValueAnimator shadowAnimator = ValueAnimator.ofFloat(shadow.getScaleX(), 1);
            shadowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final Float toBeApplied = (Float) animation.getAnimatedValue();
                    shadow.setScaleX(toBeApplied);
                    shadow.setScaleY(toBeApplied);
                }
            });
            shadowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            shadowAnimator.setDuration(ANIMATION_DURATION);
            shadowAnimator.start();

            // Posts through this view's handler, so removeCallbacks on detach can cancel the
            // pending step.
            postDelayed(animateUpRunnable, ANIMATION_DURATION);
        }
    };

    private final Runnable animateUpRunnable = new Runnable() {
        @Override
        public void run() {
            // Mirror of the downward half: the logo goes to -bounds, which is upward.
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(logo.getTranslationY(), -logoTranslationBounds);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final Float toBeApplied = (Float) animation.getAnimatedValue();
                    logo.setTranslationY(toBeApplied);
                }
            });
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.setDuration(ANIMATION_DURATION);
            valueAnimator.start();

            // The shadow shrinks to half size while the logo is up.
            final ValueAnimator shadowAnimator = ValueAnimator.ofFloat(shadow.getScaleX(), 0.5f);
            shadowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final Float toBeApplied = (Float) animation.getAnimatedValue();
                    shadow.setScaleX(toBeApplied);
                    shadow.setScaleY(toBeApplied);
                }
            });
            shadowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            shadowAnimator.setDuration(ANIMATION_DURATION);
            shadowAnimator.start();

            postDelayed(animateDownRunnable, ANIMATION_DURATION);
        }
    };

    public Preloader(final Context context) {
        super(context);
        logoTranslationBounds = (int) Units.dpToPx(16, getContext());
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_preloader, this, false);
        logo = view.findViewById(R.id.logo);
        shadow = view.findViewById(R.id.shadow);
        addView(view);
    }

    public Preloader(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        logoTranslationBounds = (int) Units.dpToPx(16, getContext());
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_preloader, this, false);
        logo = view.findViewById(R.id.logo);
        shadow = view.findViewById(R.id.shadow);
        addView(view);
    }

    public Preloader(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        logoTranslationBounds = (int) Units.dpToPx(16, getContext());
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_preloader, this, false);
        logo = view.findViewById(R.id.logo);
        shadow = view.findViewById(R.id.shadow);
        addView(view);
    }

    public Preloader(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        logoTranslationBounds = (int) Units.dpToPx(16, getContext());
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_preloader, this, false);
        logo = view.findViewById(R.id.logo);
        shadow = view.findViewById(R.id.shadow);
        addView(view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs the first half directly on attach; each half then schedules the next.
        animateDownRunnable.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both runnables are removed because either may be pending, depending on which half was
        // running. Animators already started finish their current half.
        removeCallbacks(animateUpRunnable);
        removeCallbacks(animateDownRunnable);
    }

}
