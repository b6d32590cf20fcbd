/*
 * Hosts a subclass's screen inside a shell layout that also holds two overlay containers, a top
 * popup and a bottom popup, which slide and fade in over the content. implementOnCreate inflates
 * the shell, finds the three containers and only then hands control to implementCreateContent, so
 * the setContentView overrides can place subclass layouts into the content container. Both popups
 * follow one pattern: show sets a flag, swaps the container's child and animates translation to 0
 * and alpha to 1; hide clears the flag, slides the container up by its height and, unless shown
 * again meanwhile, empties and fades it. Navigation overrides and the error handlers route through
 * these methods, and the error handlers post their popups to the UI thread.
 */
package ua.valretor.android.app.ui.activity;

import android.Activity;
import android.Fragment;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.R;
import android.util.Units;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewCreator;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.Empty;
import throwables.HttpException;

import timber.log.Timber;

/**
 * Activity that supports showing of Popups.
 */
public abstract class PopupActivity extends Activity {
    /**
     * Holds the top popup view; emptied and refilled on each showPopup, and its alpha stays 0
     * until a show animation runs.
     */
    private ViewGroup popupContainer;
    /**
     * Same role for the bottom popup, used only by showBottomPopup and hideBottomPopup.
     */
    private ViewGroup bottomPopupContainer;
    /**
     * Parent for the subclass's screen; null until implementOnCreate has found it, so the
     * setContentView overrides must not run earlier.
     */
    private ViewGroup contentContainer;

    /**
     * Set at the start of a show and cleared at the start of a hide; the hide animation's end
     * listener reads it to tell whether a new popup arrived during the slide-out.
     */
    private boolean popUpShown;
    private boolean bottomPopUpShown;

    /**
     * Hides any top popup before the fragment transaction so it does not stay over the new
     * fragment.
     */
    @Override
    public void openFragment(int addToContainer, Fragment fragment, byte addAction,
                             int popEnterAnim, int popExitAnim, int enterAnim, int exitAnim) {
        hidePopup();
        super.openFragment(addToContainer, fragment, addAction, popEnterAnim, popExitAnim, enterAnim, exitAnim);
    }

    /**
     * Hides the top popup before going back so it does not outlive the screen it belonged to.
     */
    @Override
    public void popBackStack() throws Empty {
        hidePopup();
        super.popBackStack();
    }

    /**
     * Every activity launch from here first starts the popup's hide animation.
     */
    @Override
    public void startActivity(Intent intent) {
        hidePopup();
        super.startActivity(intent);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with contentContainer as parent but attachToRoot false so layout params come
        // from the container, then adds it by hand after clearing the previous screen; the shell
        // layout around it is untouched.
        LayoutInflater inflater = getLayoutInflater();
        contentContainer.removeAllViews();
        contentContainer.addView(inflater.inflate(layoutResID, contentContainer, false));
    }

    /** The same for a layout that its binding inflated. */
    @Override
    public void setContentView(View view) {
        // Swaps the whole content for the given view; the popup containers stay in place.
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    /**
     * Called once from implementOnCreate after the containers are found; subclasses build their
     * screen here, normally through setContentView.
     */
    protected abstract void implementCreateContent(Bundle savedInstanceState);

    /**
     * Final so a subclass cannot skip building the shell; calls super.setContentView directly
     * because this class's own overrides would insert into the not-yet-found content container.
     */
    @Override
    protected final void implementOnCreate(Bundle savedInstanceState) {
        super.setContentView(ua.valretor.android.app.R.layout.activity_popup);

        bottomPopupContainer = (ViewGroup) findViewById(ua.valretor.android.app.R.id.bottom_popup);
        // Starts transparent so the empty popup areas are invisible until a show animates alpha to
        // 1.
        bottomPopupContainer.setAlpha(0.0f);

        popupContainer = (ViewGroup) findViewById(ua.valretor.android.app.R.id.popup_container);
        popupContainer.setAlpha(0.0f);

        contentContainer = (ViewGroup) findViewById(ua.valretor.android.app.R.id.content_container);
        implementCreateContent(savedInstanceState);
    }

    public boolean isPopUpShown() {
        return popUpShown;
    }

    public boolean isBottomPopUpShown() {
        return bottomPopUpShown;
    }

    /**
     * translationY is the starting offset: with 200 px the popup starts 200 px below its place and
     * slides up to 0 while fading in over 256 ms; the slide uses ValueAnimator's default duration.
     */
    public void showBottomPopup(ViewCreator popupViewCreator, float translationY) {
        bottomPopUpShown = true;
        bottomPopupContainer.removeAllViews();
        bottomPopupContainer.addView(popupViewCreator.createView(getLayoutInflater(), bottomPopupContainer));
        bottomPopupContainer.setTranslationY(translationY);

        // Reads back the offset just set, so the animation begins exactly at translationY.
        final ValueAnimator animator = ValueAnimator.ofFloat(bottomPopupContainer.getTranslationY(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                bottomPopupContainer.setTranslationY((float) animator.getAnimatedValue());
            }
        });
        animator.start();

        final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(bottomPopupContainer.getAlpha(), 1.0f);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                bottomPopupContainer.setAlpha((float) alphaAnimator.getAnimatedValue());
            }
        });
        alphaAnimator.setDuration(256L);
        alphaAnimator.start();
    }

    /**
     * Slides upward to minus the container's height rather than back to the offset showBottomPopup
     * started from.
     */
    public void hideBottomPopup() {
        bottomPopUpShown = false;
        final ValueAnimator animator = ValueAnimator.ofFloat(bottomPopupContainer.getTranslationY(),
                -bottomPopupContainer.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                bottomPopupContainer.setTranslationY((float) animator.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A showBottomPopup called during the slide-out set the flag again and placed new
                // content, so this finished hide must neither clear nor fade it.
                if (bottomPopUpShown) {
                    return;
                }
                bottomPopupContainer.removeAllViews();

                final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(bottomPopupContainer.getAlpha(), 0.0f);
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                        bottomPopupContainer.setAlpha((float) alphaAnimator.getAnimatedValue());
                    }
                });
                alphaAnimator.setDuration(256L);
                alphaAnimator.start();
            }
        });
        animator.start();
    }

    /**
     * The work runs later on the UI thread from the container's message queue, not immediately, so
     * isPopUpShown stays false until it has run.
     */
    public void showPopup(final ViewCreator popupViewCreator, final float translationY) {
        popupContainer.post(() -> {
            popUpShown = true;
            popupContainer.removeAllViews();
            popupContainer.addView(popupViewCreator.createView(getLayoutInflater(), popupContainer));
            // The offset is negated, so the top popup drops in from above: with translationY 70 px
            // it starts at -70 and slides to 0.
            popupContainer.setTranslationY(-translationY);

            final ValueAnimator animator = ValueAnimator.ofFloat(popupContainer.getTranslationY(), 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                    popupContainer.setTranslationY((float) animator.getAnimatedValue());
                }
            });
            animator.start();

            final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(popupContainer.getAlpha(), 1.0f);
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                    popupContainer.setAlpha((float) alphaAnimator.getAnimatedValue());
                }
            });
            alphaAnimator.setDuration(256L);
            alphaAnimator.start();
        });
    }

    public void showPopup(ViewCreator popupViewCreator) {
        // Uses the title bar height as the drop distance.
        showPopup(popupViewCreator, getResources().getDimensionPixelSize(R.dimen.titlebar_height));
    }

    /**
     * The no-connection, no-location and support popups differ only in layout; each close button
     * calls hidePopup.
     */
    public void showNoConnectionPopup() {
        showPopup((inflater, parent) -> {
            View view = inflater.inflate(ua.valretor.android.app.R.layout.popup_no_connection, parent, false /*attachToRoot*/);
            view.findViewById(ua.valretor.android.app.R.id.close_button).setOnClickListener(v -> hidePopup());
            return view;
        }, Units.dpToPx(70, this));
    }

    public void showNoLocationPopup() {
        showPopup((inflater, parent) -> {
            View view = inflater.inflate(ua.valretor.android.app.R.layout.popup_no_location, parent, false /*attachToRoot*/);
            view.findViewById(ua.valretor.android.app.R.id.close_button).setOnClickListener(v -> hidePopup());
            return view;
        }, Units.dpToPx(70, this));
    }

    /**
     * closeListener may be null; when given, it runs before hidePopup on the same click.
     */
    public void showWarningPopup(final String message, final View.OnClickListener closeListener) {
        showPopup((inflater, parent) -> {
            View view = inflater.inflate(ua.valretor.android.app.R.layout.popup_warning, parent, false /*attachToRoot*/);

            view.findViewById(ua.valretor.android.app.R.id.close_button).setOnClickListener(v -> {
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
                hidePopup();
            });

            TextView errorTextView = (TextView) view.findViewById(ua.valretor.android.app.R.id.error_textview);
            errorTextView.setText(message);
            return view;
        }, Units.dpToPx(56, this));
    }

    /**
     * Warning popup whose close button only hides it.
     */
    public void showWarningPopup(String message) {
        showWarningPopup(message, null);
    }

    /**
     * Same view as showWarningPopup, plus a timer that calls hidePopup nine seconds after this
     * call; the timer starts at once, before the posted show runs, and when it fires it hides
     * whatever occupies the top container.
     */
    public void showAutoHidingWarningPopup(final String message, final View.OnClickListener closeListener) {
        showPopup((inflater, parent) -> {
            View view = inflater.inflate(ua.valretor.android.app.R.layout.popup_warning, parent, false /*attachToRoot*/);

            view.findViewById(ua.valretor.android.app.R.id.close_button).setOnClickListener(v -> {
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
                hidePopup();
            });

            TextView errorTextView = (TextView) view.findViewById(ua.valretor.android.app.R.id.error_textview);
            errorTextView.setText(message);
            return view;
        }, Units.dpToPx(56, this));
        // onTick is empty, so the 1000 ms tick interval has no effect; only onFinish acts.
        new CountDownTimer(9000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hidePopup();
            }
        }.start();
    }

    public void showAutoHidingWarningPopup(String message) {
        showAutoHidingWarningPopup(message, null);
    }

    public void showWriteToSupportPopUp() {
        showPopup((inflater, parent) -> {
            View view = inflater.inflate(ua.valretor.android.app.R.layout.popup_write_to_support, parent, false /*attachToRoot*/);
            view.findViewById(ua.valretor.android.app.R.id.close_button).setOnClickListener(v -> hidePopup());
            return view;
        }, Units.dpToPx(70, this));
    }

    /**
     * Can be called from any thread, since the popup is built on the UI thread. If errorMessage is
     * JSON with a 'message' field, that field is shown; any JSONException, such as non-JSON text
     * or no such key, shows the raw errorMessage instead.
     */
    public void handleServerError(final HttpException httpException) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject errObject = new JSONObject(httpException.errorMessage);
                    showWarningPopup(errObject.getString("message"));
                } catch (JSONException jsonEx) {
                    showWarningPopup(httpException.errorMessage);
                }
            }
        });
    }

    /**
     * Runs its animation even when no popup is shown, since the navigation overrides call it
     * unconditionally.
     */
    public void hidePopup() {
        popUpShown = false;
        final ValueAnimator animator = ValueAnimator.ofFloat(popupContainer.getTranslationY(),
                -popupContainer.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                popupContainer.setTranslationY((float) animator.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Returns early when showPopup ran during the slide-out, so the new content
                // survives.
                if (popUpShown) {
                    return;
                }
                popupContainer.removeAllViews();

                final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(popupContainer.getAlpha(), 0.0f);
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                        popupContainer.setAlpha((float) alphaAnimator.getAnimatedValue());
                    }
                });
                alphaAnimator.setDuration(256L);
                alphaAnimator.start();
            }
        });
        animator.start();
    }

    /**
     * Animates the caller's view, not the popup containers, and leaves both popup flags alone: the
     * view drops 20 dp into place while fading in and later returns to -20 dp at alpha 0. It stays
     * attached and only becomes transparent.
     */
    public void showAutoHidingBarcodeCopiedPopup(final View currentView) {
        final float hiddenTranslationY = -Units.dpToPx(20, this);
        currentView.setTranslationY(hiddenTranslationY);

        final ValueAnimator animator = ValueAnimator.ofFloat(currentView.getTranslationY(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                currentView.setTranslationY((float) animator.getAnimatedValue());
            }
        });
        animator.start();

        final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(currentView.getAlpha(), 1.0f);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                currentView.setAlpha((float) alphaAnimator.getAnimatedValue());
            }
        });
        alphaAnimator.setDuration(256L);
        alphaAnimator.start();

        // Slide the view back out and fade it after a short delay
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Runs three seconds after the show began; it starts from the view's current
                // offset and alpha, so it also works if the show animations were interrupted.
                final ValueAnimator hideAnimator = ValueAnimator.ofFloat(currentView.getTranslationY(), hiddenTranslationY);
                hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                        currentView.setTranslationY((float) hideAnimator.getAnimatedValue());
                    }
                });
                hideAnimator.start();

                final ValueAnimator fadeAnimator = ValueAnimator.ofFloat(currentView.getAlpha(), 0.0f);
                fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                        currentView.setAlpha((float) fadeAnimator.getAnimatedValue());
                    }
                });
                fadeAnimator.setDuration(256L);
                fadeAnimator.start();
            }
        }.start();
    }

    /**
     * Logs the exception, then picks a popup by type; branches are tested in order and the first
     * match wins. UnknownHostException and ConnectException are IOException subclasses, so they
     * must come before the IOException branch, or a refused connection would show the
     * no-connection popup instead of the server message.
     */
    public void handleExErrors(Exception ex) {
        Timber.w(ex, "handleExErrors: %s", ex.getMessage());
        ex.printStackTrace();
        if (ex instanceof JSONException) {
            // A JSONException here means a response could not be parsed, so the user is pointed to
            // support.
            runOnUiThread(this::showWriteToSupportPopUp);
        } else if (ex instanceof UnknownHostException) {
            runOnUiThread(this::showNoConnectionPopup);
        } else if (ex instanceof ConnectException) {
            runOnUiThread(() -> showWarningPopup(getString(ua.valretor.android.app.R.string.server_error_we_work)));
        } else if (ex instanceof IOException) {
            runOnUiThread(this::showNoConnectionPopup);
        } else if (ex instanceof HttpException) {
            // JSON parsing happens on the calling thread; only the popup is posted to the UI
            // thread.
            HttpException httpException = (HttpException) ex;
            try {
                JSONObject errObject = new JSONObject(httpException.errorMessage);
                String errorMessage = errObject.getString("message");
                // Two known English server messages are swapped for localized strings by exact
                // substring match; any other text is shown as received.
                runOnUiThread(() -> showWarningPopup(errorMessage.replace("Max volume should be less or equal 120000, for EXPRESS", getString(ua.valretor.android.app.R.string.max_size_error)).replace("When shipment has type STANDARD and 'declaredPrice' is not filled, delivery type cannot be W2D, D2W or D2D!", getString(ua.valretor.android.app.R.string.no_declared_price_error))));
            } catch (JSONException jsonEx) {
                // Any JSONException, including a missing 'message' key, shows a fixed generic
                // message rather than the raw text, unlike handleServerError.
                runOnUiThread(() -> showWarningPopup("Сталась помилка"));
            }
        } else {
            // Any other exception type gets a fixed message asking the user to send the request
            // again.
            runOnUiThread(() -> showWarningPopup("Передача даних раптово перервалася. Спробуйте, будь ласка, надіслати запит ще раз"));
        }
    }

    public void addPushAvailabilityStatusAndSubscribeToTopics(String gcmTokenId) {
        // Enables Firebase Messaging auto-initialization and then subscribes this installation to
        // the 'nonpersonal' topic.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseMessaging.getInstance().subscribeToTopic("nonpersonal");
    }
}
