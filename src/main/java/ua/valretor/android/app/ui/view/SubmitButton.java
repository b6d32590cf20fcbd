/*
 * Submit button with three display states, layered over an inflated layout inside a FrameLayout.
 * Enabled shows full opacity, disabled shows half opacity, and waiting hides the label and shows a
 * waiting layout. setState records the state in a field that the click wrapper installed by
 * setOnClickListener checks, so taps reach the caller's listener only while enabled.
 */
package ua.valretor.android.app.ui.view;

import android.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ua.valretor.android.app.R;

public class SubmitButton extends FrameLayout {
    /**
     * The only values setState accepts; any other byte makes it throw.
     */
    public static byte STATE_ENABLED = 0;
    public static byte STATE_DISABLED = 1;
    public static byte STATE_WAITING = 2;
    private final TextView textView;
    private final View waitingLayout;
    private final View clickableView;

    /**
     * Every constructor inflates the same layout with attachToRoot false and then adds it, and
     * needs the context to be an Activity because of the cast. No state is applied here, so the
     * look comes from the layout until the first setState call.
     */
    public SubmitButton(Context context) {
        super(context);
        View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.button_submit, this, false);
        textView = (TextView) view.findViewById(R.id.textview);
        waitingLayout = view.findViewById(R.id.waiting_layout);
        clickableView = view.findViewById(R.id.button);
        addView(view);
    }

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.button_submit, this, false);
        textView = (TextView) view.findViewById(R.id.textview);
        waitingLayout = view.findViewById(R.id.waiting_layout);
        clickableView = view.findViewById(R.id.button);
        addView(view);
    }

    @SuppressWarnings("WeakerAccess")
    public SubmitButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.button_submit, this, false);
        textView = (TextView) view.findViewById(R.id.textview);
        waitingLayout = view.findViewById(R.id.waiting_layout);
        clickableView = view.findViewById(R.id.button);
        addView(view);
    }

    public SubmitButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.button_submit, this, false);
        textView = (TextView) view.findViewById(R.id.textview);
        waitingLayout = view.findViewById(R.id.waiting_layout);
        clickableView = view.findViewById(R.id.button);
        addView(view);
    }

    /**
     * Starts as enabled without calling setState, so the child views keep their layout defaults
     * until setState runs.
     */
    private byte state = STATE_ENABLED;

    /**
     * Waiting keeps full opacity but swaps the label for the waiting layout. INVISIBLE rather than
     * GONE keeps both children's space in the layout while they switch.
     */
    public void setState(byte state) {
        this.state = state;
        if (state == STATE_DISABLED) {
            clickableView.setAlpha(0.5f);
            textView.setVisibility(VISIBLE);
            waitingLayout.setVisibility(INVISIBLE);
        }
        else if (state == STATE_ENABLED) {
            clickableView.setAlpha(1);
            textView.setVisibility(VISIBLE);
            waitingLayout.setVisibility(INVISIBLE);
        }
        else if (state == STATE_WAITING) {
            clickableView.setAlpha(1);
            textView.setVisibility(INVISIBLE);
            waitingLayout.setVisibility(VISIBLE);
        }
        else {
            throw new RuntimeException("Invalid state " + state);
        }
    }

    public void setText(int id) {
        textView.setText(id);
    }

    /**
     * Attaches to the inner clickable view rather than to this frame, replacing any wrapper set
     * before. The keyboard is hidden on every tap, even when disabled or waiting, before the state
     * check drops the tap. The host context must be the app's Activity for that call.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        clickableView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).hideKeyboard();
                if (state != STATE_ENABLED) {
                    return;
                }
                listener.onClick(v);
            }
        });
    }
}
