/*
 * Home screen that first plays a splash logo animation and then swaps in the main layout.
 * implementCreateContent shows the splash, then posts a delayed runnable that may open onboarding
 * and runs two chained logo scale animations. The second animation ends by calling onLoaded, which
 * inflates the home layout, sets the loaded flag and wires the banners, tiles and buttons.
 * updateContent relies on that flag and on the static isMessageReceived to pick the bell icon; it
 * runs from onLoaded and from every onResume. The static start helpers build the launching
 * intents, and the optional "animation" extra decides whether delays and durations are real or
 * zero.
 */
package ua.valretor.android.app.ui.main.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.SwitchIndicator;
import android.view.SwitchView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

import timber.log.Timber;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.Settings;
import ua.valretor.android.app.model.Shipment;
import ua.valretor.android.app.ui.activity.OnboardingActivity;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.activity.calc.CalcActivity;
import ua.valretor.android.app.ui.activity.courier.CourierActivity;
import ua.valretor.android.app.ui.activity.login.LoginActivity;
import ua.valretor.android.app.ui.activity.offices.OfficesActivity;
import ua.valretor.android.app.ui.activity.postcode.PostCodeActivity;
import ua.valretor.android.app.ui.activity.transfer.TransferActivity;
import ua.valretor.android.app.ui.layout.login.LoginLayout;
import ua.valretor.android.app.ui.main.main.notificationslist.NotificationListActivity;
import ua.valretor.android.app.ui.main.myshipments.MyShipmentsActivity;
import ua.valretor.android.app.ui.main.profile.ProfileActivity;
import ua.valretor.android.app.ui.main.tracking.BarcodeScannerActivity;

public class MainActivity extends PopupActivity {

    /**
     * Static, so it is shared across instances. updateContent reads it, and when true the bell
     * shows its active icon even if Shipment.areNewItems reports nothing new.
     */
    public static boolean isMessageReceived = false;

    /**
     * Set only in onLoaded, after the main layout is in place. Until then updateContent returns
     * early, because the splash layout has no notifications_button.
     */
    private boolean loaded = false;

    /**
     * Runs two animators in parallel for the same 1536 ms: translationY eases back to 0 and alpha
     * to 1. A view that starts offset or transparent slides and fades into place; a view already
     * at rest does not visibly change.
     */
    private void animateAppearing(View target) {
        {
            ValueAnimator workerAnimator = ValueAnimator.ofFloat(target.getTranslationY(), 0);
            workerAnimator.addUpdateListener(valueAnimator ->
                    target.setTranslationY((float) valueAnimator.getAnimatedValue()));

            // A factor of 4 front-loads the motion, so most of the travel happens early and the
            // end is a long slow settle.
            workerAnimator.setInterpolator(new DecelerateInterpolator(4));
            workerAnimator.setDuration(1536);

            workerAnimator.start();
        }

        {
            ValueAnimator workerAnimator = ValueAnimator.ofFloat(target.getAlpha(), 1);
            workerAnimator.addUpdateListener(valueAnimator ->
                    target.setAlpha((float) valueAnimator.getAnimatedValue()));

            workerAnimator.setInterpolator(new DecelerateInterpolator(4));
            workerAnimator.setDuration(1536);

            workerAnimator.start();
        }
    }

    /**
     * Called once, at the end of the splash zoom. It replaces the splash content, so every
     * findViewById below depends on activity_main declaring these ids.
     */
    private void onLoaded() {
        loaded = true;

        setContentView(R.layout.activity_main);
        // Runs only when a user id is stored and the Firebase id is not yet marked as sent.
        // getCurrentUser() returns null when there is no Firebase session; the catch absorbs that
        // and any other error, so loading goes on.
        try {
            if (Profile.getUserId(this) != null && !Profile.getPrefIsFirebaseIdSent(this)) {
                String firebaseId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                LoginLayout.putFirebaseTokenToDatabase(this, firebaseId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The stored user id is passed as is and may be null when nobody is signed in.
        addPushAvailabilityStatusAndSubscribeToTopics(Profile.getUserId(this));
        View banner = findViewById(R.id.banner_block);

        // All four blocks start their appearing animations at the same moment.
        animateAppearing(findViewById(R.id.titlebar));
        animateAppearing(banner);
        animateAppearing(findViewById(R.id.searchbar_block));
        animateAppearing(findViewById(R.id.tiles_block));

        // Each banner opens its campaign page in an external browser through ACTION_VIEW. The
        // casts require the layout to declare these views as ParallaxViewWithText.
        ParallaxViewWithText firstBanner = (ParallaxViewWithText) findViewById(R.id.firstBanner);
        firstBanner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.post-company.example/ua/dribnyi-paket-prime?utm_source=app_bmain&utm_medium=own&utm_campaign=dribnyi_paket_prime"));
                startActivity(browserIntent);
            }
        });

        ParallaxViewWithText secondBanner = (ParallaxViewWithText) findViewById(R.id.secondBanner);
        secondBanner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://postmark.post-company.example/?utm_source=app_bmain&utm_medium=own&utm_campaign=postmark"));
                startActivity(browserIntent);
            }
        });

        // Links the page indicator to the banner switcher; a switch between banners takes 1024 ms.
        SwitchView view = ((SwitchView) findViewById(R.id.banners_swipe_view));
        SwitchIndicator indicator = ((SwitchIndicator) findViewById(R.id.switch_indicator));
        indicator.attachToSwitchView(view);
        view.setTransitionDuration(1024);

        findViewById(R.id.scan_button).setOnClickListener((View v) -> startActivity(new Intent(this, BarcodeScannerActivity.class)));

        // A null user id is treated as empty. With no id, any remaining Firebase and Facebook
        // sessions are ended before the login screen opens; otherwise the profile screen opens.
        // The analytics event is logged in both cases.
        findViewById(R.id.profile_button).setOnClickListener((View v) -> {
            String userId = Profile.getUserId(this);
            if (userId == null) {
                userId = "";
            }
            Timber.i("LOGIN: %s", userId);
            if (userId.isEmpty()) {
                FirebaseAuth.getInstance().signOut();
                LoginManager.getInstance().logOut();
                LoginActivity.start(MainActivity.this);
            } else {
                ProfileActivity.start(MainActivity.this);
            }
            ThisApp.logEvent(MainActivity.this, "Home_профіль");
        });

        // Called here because loaded has just become true; an earlier call from onResume during
        // the splash returned without effect.
        updateContent();

        // Each tile below logs its own analytics event first and then starts its screen.
        findViewById(R.id.calc_tile).setOnClickListener((View v) -> {
            ThisApp.logEvent(MainActivity.this, "Home_розрахувати вартість");
            CalcActivity.start(MainActivity.this);
        });

        findViewById(R.id.postcode_tile).setOnClickListener((View v) -> {
            ThisApp.logEvent(MainActivity.this, "Home_знайти_індекс");
            PostCodeActivity.start(MainActivity.this);
        });

        findViewById(R.id.apply_tile).setOnClickListener((View v) -> {
            ThisApp.logEvent(MainActivity.this, "Home_оформити відправлення");
            ApplyActivity.start(MainActivity.this);
        });

        findViewById(R.id.courier_tile).setOnClickListener((View v) -> {
            ThisApp.logEvent(MainActivity.this, "Викликати кур’єра");
            CourierActivity.start(MainActivity.this);
        });

        findViewById(R.id.transfer_tile).setOnClickListener((View v) -> {
            ThisApp.logEvent(MainActivity.this, "Home_переказати_гроші");
            TransferActivity.start(MainActivity.this);
        });

        findViewById(R.id.my_dispatches_tile).setOnClickListener((View v) -> {
            ThisApp.logEvent(MainActivity.this, "Home_переглянути_відправлення");
            MyShipmentsActivity.start(MainActivity.this);
        });

        findViewById(R.id.offices_tile).setOnClickListener((View v) -> {
            ThisApp.logEvent(MainActivity.this, "Home_знайти відділення");
            OfficesActivity.start(MainActivity.this);
        });
    }

    /**
     * Refreshes the bell icon and its click handler. The handler is replaced on every call with
     * identical behavior: it opens the notification list and cancels all of this app's posted
     * notifications.
     */
    private void updateContent() {
        if (!loaded) {
            return;
        }
        ImageView bell = (ImageView) findViewById(R.id.notifications_button);
        if (Shipment.areNewItems(this) || isMessageReceived) {
            bell.setImageResource(R.mipmap.icon_bell_active);
        } else {
            bell.setImageResource(R.mipmap.icon_bell);
        }
        bell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationListActivity.Companion.start(MainActivity.this);
                ((NotificationManager) getApplicationContext()
                        .getSystemService(NOTIFICATION_SERVICE)).cancelAll();
                ThisApp.logEvent(MainActivity.this, "Home_сповіщення");
            }
        });
    }

    @Override
    protected void implementCreateContent(Bundle savedInstanceState) {
        // Night mode is forced on when the app setting asks for it or the system is in night mode;
        // nothing here forces it off.
        int systemUiMode = getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        if (Settings.getDayNightMode(getApplicationContext()) ||
                (systemUiMode == Configuration.UI_MODE_NIGHT_YES)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        setContentView(R.layout.activity_splash);

        // The default is true only when the intent has no extras at all. If extras exist without
        // the "animation" key, getBoolean returns false and the animations are skipped.
        boolean animations = true;
        if (getIntent().getExtras() != null) {
            animations = getIntent().getExtras().getBoolean("animation");
        }

        View logo = findViewById(R.id.logo);

        boolean finalAnimations = animations;
        // The thread only calls postDelayed, and join waits for that call to return. The animation
        // code runs later in the posted runnable, after 256 ms, or at once when animations are
        // off.
        Thread thread = new Thread() {
            public void run() {
                MainActivity.this.postDelayed(() -> {
                    // Onboarding opens only on the animated path and only when
                    // OnboardingActivity.toShow allows it; the splash sequence keeps running
                    // underneath.
                    if (finalAnimations && OnboardingActivity.toShow(MainActivity.this)) {
                        OnboardingActivity.start(MainActivity.this);
                    }

                    // The pivot sits at the horizontal center and 67.5% down; a 200×200 logo
                    // scales around (100, 135).
                    logo.setPivotX(logo.getWidth() * 0.5f);
                    logo.setPivotY(logo.getHeight() * 0.675f);

                    // First phase: the logo shrinks from its current scale to 0.5 over 768 ms, or
                    // 0 ms when animations are off.
                    ValueAnimator workerAnimator = ValueAnimator.ofFloat(logo.getScaleX(), 0.5f);
                    workerAnimator.addUpdateListener(valueAnimator -> {
                        float scale = (float) valueAnimator.getAnimatedValue();
                        logo.setScaleX(scale);
                        logo.setScaleY(scale);
                    });

                    workerAnimator.setDuration(finalAnimations ? 768 : 0);

                    workerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    workerAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Second phase: the logo grows from 0.5 to 32.
                            // AccelerateInterpolator(4) makes the zoom speed up sharply at the
                            // end. Past 87.5% of the fraction, on API 23+, the status bar turns
                            // white on every update.
                            ValueAnimator workerAnimator = ValueAnimator.ofFloat(logo.getScaleX(), 32);
                            workerAnimator.addUpdateListener(valueAnimator -> {
                                float scale = (float) valueAnimator.getAnimatedValue();
                                logo.setScaleX(scale);
                                logo.setScaleY(scale);
                                if (valueAnimator.getAnimatedFraction() > 0.875f &&
                                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this,
                                            android.util.R.color.white));
                                }
                            });

                            workerAnimator.setDuration(finalAnimations ? 768 : 0);

                            workerAnimator.setInterpolator(new AccelerateInterpolator(4));

                            workerAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Sets the white status bar again at the very end, without
                                    // relying on an update having passed the 0.875 mark.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this,
                                                android.util.R.color.white));
                                    }
                                    // A NullPointerException while building the home screen
                                    // finishes this instance and relaunches through
                                    // start(Context). That intent has no extras, so the new
                                    // instance runs with animations on.
                                    try {
                                        onLoaded();
                                    } catch (NullPointerException ex) {
                                        finish();
                                        MainActivity.start(MainActivity.this);
                                        ex.printStackTrace();
                                    }
                                }
                            });

                            workerAnimator.start();
                        }
                    });

                    workerAnimator.start();
                }, finalAnimations ? 256 : 0);
            }
        };
        thread.start();
        try {
            thread.join();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reapplies the app's night setting after the join; the system night check from above is
        // not repeated here.
        if (Settings.getDayNightMode(getApplicationContext())) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }

    /**
     * Refreshes the bell whenever the screen returns; this has no effect while the splash is still
     * showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateContent();
    }

    /**
     * Sends no extras, so the new instance defaults to full animations.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        Timber.i("Start activity %s", "MainActivity");
        context.startActivity(intent);
    }

    /**
     * With CLEAR_TOP, if MainActivity is already in the task, the activities above it are closed
     * instead of another copy being stacked on top.
     */
    public static void startAfterLogin(Context context) {
        Intent tiles = new Intent(context, MainActivity.class);
        tiles.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Timber.i("Start activity %s", "MainActivity");
        context.startActivity(tiles);
    }


    /**
     * Launches both intents in one call: MainActivity with CLEAR_TOP underneath and LoginActivity
     * on top, so leaving login with back lands on the home screen. Only LoginActivity is logged.
     */
    public static void startAfterLogout(Context context) {
        Intent tiles = new Intent(context, MainActivity.class);
        tiles.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent lf = new Intent(context, LoginActivity.class);
        Timber.i("Start activity %s", "LoginActivity");
        context.startActivities(new Intent[]{tiles, lf});
    }

    /**
     * Passing false makes every delay and animation duration zero and skips onboarding.
     */
    public static void start(Context context, boolean animations) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("animation", animations);
        Timber.i("Start activity %s", "MainActivity");
        context.startActivity(intent);
    }
}
