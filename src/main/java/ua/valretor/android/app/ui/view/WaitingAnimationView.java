/*
 * Waiting indicator that fades the children of an inflated dots container in and out one after
 * another while the view is attached. Each constructor registers an attach listener whose attach
 * callback starts a background thread that steps through the dots. The thread changes alpha only
 * through animations it posts to the UI thread with View.post. The pause between steps and the
 * length of each fade both come from DELAY, so one dot's fade-out overlaps the next dot's fade-in.
 */
package ua.valretor.android.app.ui.view;

import android.Activity;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ua.valretor.android.app.R;

public class WaitingAnimationView extends FrameLayout {
    /**
     * Read by the background thread on each step, so dots added or removed while it runs change
     * the cycle at the next wrap check.
     */
    final ViewGroup dotsContainer;

    /**
     * The context must be an Activity for the inflater cast. The container layout is inflated
     * without attaching and added as this frame's only child.
     */
    @SuppressWarnings("WeakerAccess")
    public WaitingAnimationView(Context context) {
        super(context);
        View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_animation_waiting, this, false);
        dotsContainer = (ViewGroup) view.findViewById(R.id.dots_container);
        addView(view);
        // Each attach starts a new background thread. The thread stops when detach clears
        // this listener's own flag or a later attach starts another thread.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            // attached is cleared on detach. generation counts attaches so that only the thread
            // started by the latest attach keeps looping, and it is volatile so earlier threads
            // see each new value.
            boolean attached;
            volatile int generation;

            @Override
            public void onViewAttachedToWindow(View v) {
                attached = true;
                // Capturing the incremented value lets a later attach retire the earlier thread.
                // After attach (gen 1), detach, attach (gen 2), thread 1 sees generation 2 at its
                // next check and exits even though attached is true again.
                final int gen = ++generation;
                new Thread() {
                    @Override
                    public void run() {
                        int i = 0;
                        while (attached && generation == gen) {
                            // Wraps back to the first dot after the last. The check runs before
                            // getChildAt, so the index falls back to 0 if the child count has
                            // shrunk below it.
                            if (i >= dotsContainer.getChildCount()) {
                                i = 0;
                            }
                            final View view = dotsContainer.getChildAt(i);
                            // Posts the fade-in to the UI thread; the worker then sleeps for DELAY
                            // ms while it runs.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    animate(view, 1f);
                                }
                            });
                            // An interrupt only ends this pause early; the loop carries on.
                            try {
                                Thread.sleep(DELAY);
                            }
                            catch (InterruptedException e) {

                            }
                            // This dot's fade-out is posted just before the next pass posts the
                            // next dot's fade-in. With 3 dots and 256 ms, each dot lights up about
                            // every 768 ms, and two neighbouring dots fade in opposite directions
                            // at the same time.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    animate(view, 0f);
                                }
                            });
                            i++;
                        }
                    }
                }.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Only clears the flag. The thread sees it at its next loop check, up to one DELAY
                // later, and may post one more fade-out before then.
                attached = false;
            }
        });
    }

    /**
     * Same setup as the single-argument constructor, with its own listener and thread state; a
     * change to the animation must be repeated in every constructor.
     */
    @SuppressWarnings("WeakerAccess")
    public WaitingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_animation_waiting, this, false);
        dotsContainer = (ViewGroup) view.findViewById(R.id.dots_container);
        addView(view);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            boolean attached;
            volatile int generation;

            @Override
            public void onViewAttachedToWindow(View v) {
                attached = true;
                final int gen = ++generation;
                new Thread() {
                    @Override
                    public void run() {
                        int i = 0;
                        while (attached && generation == gen) {
                            if (i >= dotsContainer.getChildCount()) {
                                i = 0;
                            }
                            final View view = dotsContainer.getChildAt(i);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    animate(view, 1f);
                                }
                            });
                            try {
                                Thread.sleep(DELAY);
                            }
                            catch (InterruptedException e) {

                            }
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    animate(view, 0f);
                                }
                            });
                            i++;
                        }
                    }
                }.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attached = false;
            }
        });
    }

    /**
     * Same setup again; each constructor builds its own attach listener, so the copies do not
     * share any flags.
     */
    @SuppressWarnings("WeakerAccess")
    public WaitingAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_animation_waiting, this, false);
        dotsContainer = (ViewGroup) view.findViewById(R.id.dots_container);
        addView(view);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            boolean attached;
            volatile int generation;

            @Override
            public void onViewAttachedToWindow(View v) {
                attached = true;
                final int gen = ++generation;
                new Thread() {
                    @Override
                    public void run() {
                        int i = 0;
                        while (attached && generation == gen) {
                            if (i >= dotsContainer.getChildCount()) {
                                i = 0;
                            }
                            final View view = dotsContainer.getChildAt(i);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    animate(view, 1f);
                                }
                            });
                            try {
                                Thread.sleep(DELAY);
                            }
                            catch (InterruptedException e) {

                            }
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    animate(view, 0f);
                                }
                            });
                            i++;
                        }
                    }
                }.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attached = false;
            }
        });
    }

    /**
     * Same setup for callers that pass a style resource as well.
     */
    public WaitingAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_animation_waiting, this, false);
        dotsContainer = (ViewGroup) view.findViewById(R.id.dots_container);
        addView(view);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            boolean attached;
            volatile int generation;

            @Override
            public void onViewAttachedToWindow(View v) {
                attached = true;
                final int gen = ++generation;
                new Thread() {
                    @Override
                    public void run() {
                        int i = 0;
                        while (attached && generation == gen) {
                            if (i >= dotsContainer.getChildCount()) {
                                i = 0;
                            }
                            final View view = dotsContainer.getChildAt(i);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    animate(view, 1f);
                                }
                            });
                            try {
                                Thread.sleep(DELAY);
                            }
                            catch (InterruptedException e) {

                            }
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    animate(view, 0f);
                                }
                            });
                            i++;
                        }
                    }
                }.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attached = false;
            }
        });
    }

    /**
     * In milliseconds. Used both as the pause between dots and as the length of each fade.
     */
    private static final long DELAY = 256;

    /**
     * Starts from the view's current alpha rather than 0 or 1, so a fade that begins while another
     * is still running picks up from wherever the dot is. Each call creates a new animator;
     * earlier ones are not cancelled and keep updating the same view until they finish.
     */
    private static void animate(final View view, float alpha) {
        ValueAnimator animator = ValueAnimator.ofFloat(view.getAlpha(), alpha);
        animator.setDuration(DELAY);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
