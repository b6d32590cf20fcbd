/*
 * Shared courier form for choosing a date, a time slot, a call-back option and an optional
 * comment; what submitting does is left to subclasses through onSubmit. onCreateView inflates the
 * layout and fills the time list with both slots. It wires the calendar so that a new date can
 * narrow or restore the slots, and every date change re-enables the submit button. The getters
 * read the current widget values for subclasses and depend on onCreateView having set the fields.
 * The right title bar slot gets a cancel button that finishes the activity, and the bottom slot
 * stays empty.
 */
package ua.valretor.android.app.ui.fragment.courier;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.activity.courier.CourierActivity;
import ua.valretor.android.app.ui.view.CalendarFieldView;
import ua.valretor.android.app.ui.view.CheckBoxWithLabel;
import ua.valretor.android.app.ui.view.EditText;
import ua.valretor.android.app.ui.view.ExpandableListView;
import ua.valretor.android.app.ui.view.SubmitButton;

public abstract class DateInfoFragment extends CourierActivityFragment {
    private TextView dateTextView;
    private CalendarFieldView calendarFieldView;
    private ExpandableListView<String> timeExpandableListView;
    private CheckBoxWithLabel callToApproveCheckBox;
    private EditText commentField;
    private LinearLayout commentLayout;
    private TextView addMoreDetailedCommentView;
    private SubmitButton submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_courier_date_field, container, false);

        timeExpandableListView = (ExpandableListView<String>)view.findViewById(R.id.time_expandable_list_view);
        // Both slots are offered until a date is picked.
        timeExpandableListView.setItems(new String[] {"з 09:00 до 12:00", "з 12:00 до 20:00" });

        calendarFieldView = (CalendarFieldView) view.findViewById(R.id.calendar_field_layout);
        calendarFieldView.addValueChangedListener(new ValueChangedListener<Date>() {
            @Override
            public void onValueChanged(Date date) {
                // Compares the picked calendar date with tomorrow's. A pick on tomorrow before
                // 12:00 offers only the afternoon slot, and a later date brings both back. Any
                // other pick leaves the list as it was.
                int hours = date.getHours();
                Calendar picked = Calendar.getInstance();
                picked.setTime(date);
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DAY_OF_MONTH, 1);
                // Comparing the year first and then the day of year gives -1, 0 or 1 as the picked
                // day falls before, on or after tomorrow, ignoring the time of day; a pick in the
                // following year gives 1 from the year check alone, whatever the day numbers are.
                int dayOrder = picked.get(Calendar.YEAR) != tomorrow.get(Calendar.YEAR)
                        ? Integer.compare(picked.get(Calendar.YEAR), tomorrow.get(Calendar.YEAR))
                        : Integer.compare(picked.get(Calendar.DAY_OF_YEAR), tomorrow.get(Calendar.DAY_OF_YEAR));
                if ((hours < 12) && (dayOrder == 0)) {
                    timeExpandableListView.setItems(new String[]{"з 12:00 до 20:00"});
                } else if ((hours == 12 && date.getMinutes() > 0 && dayOrder > 0)
                        || (hours > 12 && dayOrder > 0)
                        || (hours < 12 && dayOrder > 0)) {
                    String[] items = new String[]{"з 09:00 до 12:00", "з 12:00 до 20:00"};
                    timeExpandableListView.setItems(items);
                }

                // Runs after either branch or neither, so any date change enables the button.
                setSubmitButtonState(SubmitButton.STATE_ENABLED);
            }
        });

        callToApproveCheckBox = (CheckBoxWithLabel)view.findViewById(R.id.call_to_improve);
        callToApproveCheckBox.setLabelText(R.string.call_to_improve_text);

        commentLayout = (LinearLayout)view.findViewById(R.id.comment_layout);
        commentField = (EditText)view.findViewById(R.id.comment_edittext);

        addMoreDetailedCommentView = (TextView) view.findViewById(R.id.add_detailed_comment);
        // The comment field stays hidden until this link is tapped, and then the link hides
        // itself.
        addMoreDetailedCommentView.setOnClickListener(v -> {
            addMoreDetailedCommentView.setVisibility(View.GONE);
            commentLayout.setVisibility(View.VISIBLE);
        });

        submitButton = (SubmitButton)view.findViewById(R.id.submit_button);
        submitButton.setText(R.string.call_courier);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });

        return view;
    }

    public String getComment() {
        return commentField.getValue();
    }

    public void setSubmitButtonState(byte state) {
        submitButton.setState(state);
    }

    public Date getCalendar() {
        return calendarFieldView.getValue();
    }

    public boolean getApproveCall() {
        return  callToApproveCheckBox.isSelected();
    }

    public  String getTimeForCourier() {
        String[] items = new String[] {"з 09:00 до 12:00", "з 12:00 до 20:00" };
        // Maps the shown label back to the range string handed to subclasses; anything other than
        // the morning label yields the afternoon range.
        if (timeExpandableListView.getValue().equals(items[0])) return "09:00-12:00";
        else return "12:00-20:00";
    }

    @Override
    protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup viewGroup) {
        // Captured here so the cancel listener can finish the activity when it is tapped later.
        CourierActivity activity = (CourierActivity)getParentActivity();

        View rightView = inflater.inflate(R.layout.titlebar_right_view_cancel2, viewGroup, false);
        rightView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        return rightView;
    }

    @Override
    protected View createTitleBarBottomView(LayoutInflater inflater, ViewGroup viewGroup) {
        return null;
    }

    public abstract void onSubmit();
}
