/*
 * The picker round trip is the only way to change the date, because setValue is private: callers
 * read it with getValue or wait for a listener call, and cannot preset it. Listeners run after the
 * field and the text are updated, so getValue inside a listener already returns the new date.
 */
package ua.valretor.android.app.ui.view;

import android.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import ua.valretor.android.app.R;
import ua.valretor.android.app.util.DateUtil;

/**
 * A date field. A tap opens DatePickerActivity; the date it returns under "dateMillis" becomes the
 * value and is shown as dd.MM.yyyy. The context must be an Activity, whose result callback
 * delivers the date.
 */
public class CalendarFieldView extends FrameLayout {
    /**
     * Stays null until a date is picked.
     */
    private Date value;
    private android.widget.TextView dateTextView;
    private final Set<ValueChangedListener<Date>> valueChangedListeners = new HashSet<>();

    public CalendarFieldView(Context context) {
        super(context);
        init();
    }

    public CalendarFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CalendarFieldView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_calendar_field, this, false);
        dateTextView = view.findViewById(R.id.date_text_view);
        view.findViewById(R.id.calendar_button).setOnClickListener(v -> {
            // The cast runs at tap time, not at construction, so a view built with a context that
            // is not this app's Activity fails only when tapped.
            Activity activity = (Activity) getContext();
            activity.startActivityForResult(new Intent(activity, DatePickerActivity.class), new Activity.ResultCallback() {
                @Override
                protected void onResult(Activity sender, Intent data) {
                    // A result without "dateMillis" falls back to 0 ms, the Unix epoch, so the
                    // value is still set rather than left null.
                    setValue(new Date(data.getLongExtra("dateMillis", 0)));
                }
            });
        });
        addView(view);
    }

    public Date getValue() {
        return value;
    }

    private void setValue(Date value) {
        this.value = value;
        // format never gets null here, because the only caller always passes a new Date.
        dateTextView.setText(DateUtil.INSTANCE.getFORMAT_SHORT().format(value));
        for (ValueChangedListener<Date> listener : valueChangedListeners) {
            listener.onValueChanged(value);
        }
    }

    public void addValueChangedListener(ValueChangedListener<Date> listener) {
        // A HashSet, so adding the same listener twice registers it once, and listeners are called
        // in no fixed order.
        valueChangedListeners.add(listener);
    }
}
