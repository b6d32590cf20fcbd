/*
 * Wraps an inflated login-button layout in a rounded container and moves it between three states:
 * enabled, disabled and waiting. setState changes the opacity of the clickable child and chooses
 * whether the label or the waiting layout is visible. The click wrapper installed by
 * setOnClickListener reads the same state field, so clicks reach the caller only while the button
 * is enabled.
 */
package ua.valretor.android.app.ui.view;

import android.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.RoundCornersView;
import android.view.View;

import ua.valretor.android.app.R;

public class LoginButton extends RoundCornersView {

    /**
     * Values that setState accepts; any other byte makes it throw.
     */
    public static byte STATE_ENABLED = 0;
    public static byte STATE_DISABLED = 1;
    public static byte STATE_WAITING = 2;

    private final android.widget.TextView textView;
    private final View clickableView;
    private final View waitingLayout;

    /**
     * Starts as enabled, but the layout keeps its own look until setState is first called.
     */
    private byte state = STATE_ENABLED;

    public LoginButton(Context context) {
        super(context);
        // Needs an Activity context, or the cast throws ClassCastException. The layout is inflated
        // with attachToRoot false so its layout params come from this parent, and is then added
        // explicitly; every constructor repeats these steps.
        final View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.button_login, this, false);
        textView = view.findViewById(R.id.textview);
        waitingLayout = view.findViewById(R.id.waiting_layout);
        clickableView = view.findViewById(R.id.button);
        addView(view);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        final View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.button_login, this, false);
        textView = view.findViewById(R.id.textview);
        waitingLayout = view.findViewById(R.id.waiting_layout);
        clickableView = view.findViewById(R.id.button);
        addView(view);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.button_login, this, false);
        textView = view.findViewById(R.id.textview);
        waitingLayout = view.findViewById(R.id.waiting_layout);
        clickableView = view.findViewById(R.id.button);
        addView(view);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        final View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.button_login, this, false);
        textView = view.findViewById(R.id.textview);
        waitingLayout = view.findViewById(R.id.waiting_layout);
        clickableView = view.findViewById(R.id.button);
        addView(view);
    }

    /**
     * Disabled dims the clickable child to half opacity and keeps the label. Waiting keeps full
     * opacity but swaps the label for the waiting layout. INVISIBLE rather than GONE keeps the
     * button the same size in every state.
     */
    public void setState(final byte state) {
        this.state = state;
        if (state == STATE_DISABLED) {
            clickableView.setAlpha(0.5f);
            textView.setVisibility(VISIBLE);
            waitingLayout.setVisibility(INVISIBLE);
        } else if (state == STATE_ENABLED) {
            clickableView.setAlpha(1f);
            textView.setVisibility(VISIBLE);
            waitingLayout.setVisibility(INVISIBLE);
        } else if (state == STATE_WAITING) {
            clickableView.setAlpha(1f);
            textView.setVisibility(INVISIBLE);
            waitingLayout.setVisibility(VISIBLE);
        } else {
            throw new RuntimeException("Invalid state " + state);
        }
    }

    public void setText(final int resId) {
        textView.setText(resId);
    }

    /**
     * The listener goes on the inner clickable child, not on this view. It is wrapped so the state
     * is checked at click time, which means a listener set while waiting starts working as soon as
     * setState(STATE_ENABLED) is called.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        clickableView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (state != STATE_ENABLED) {
                    return;
                }

                listener.onClick(v);
            }
        });
    }

}
