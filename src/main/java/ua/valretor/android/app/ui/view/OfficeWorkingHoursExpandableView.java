/*
 * Shows an office's opening hours for each weekday, with today's line always visible, the other
 * days revealed by an arrow toggle, and an open/closed indicator. setData filters the hour
 * entries, writes per-day text into seven text views keyed by day, and stores today's short and
 * full text. toggleExpanded later reuses those stored strings, currentDay and openHours, so
 * setData must run before the arrow can be used.
 */
package ua.valretor.android.app.ui.view;

import android.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import ua.valretor.android.app.R;
import ua.valretor.android.app.databinding.ViewWorkingHoursExpandableBinding;
import ua.valretor.android.app.model.Office;
import ua.valretor.android.app.model.OfficeOpenHours;

public class OfficeWorkingHoursExpandableView extends FrameLayout {

    private List<OfficeOpenHours> openHours;
    private ViewWorkingHoursExpandableBinding layout;
    /**
     * Holds seven entries, one per day. A lookup by a computed key can still return null, which
     * setTextToView and setVisible tolerate.
     */
    private HashMap<Integer, TextView> textViewHashMap = new HashMap<>();

    /**
     * Today's hours without and with the day name, shown when collapsed and when expanded.
     */
    private String shortMainText = "";
    private String fullMainText = "";
    private boolean hasCityPost = false;
    private boolean expanded = false;
    private int currentDay = 0;

    public OfficeWorkingHoursExpandableView(Context context) {
        super(context);
        init(null);
    }

    public OfficeWorkingHoursExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public OfficeWorkingHoursExpandableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public OfficeWorkingHoursExpandableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(final AttributeSet attrs) {
        // Needs an Activity context for the cast. The binding is inflated without a parent and its
        // root is then added to this layout.
        layout = ViewWorkingHoursExpandableBinding.inflate(((Activity) getContext())
                .getLayoutInflater());

        // Keyed by Calendar day of week modulo 7 (Monday = 2 ... Saturday = 0, Sunday = 1)
        textViewHashMap.put(2, layout.tvWorkDay1);
        textViewHashMap.put(3, layout.tvWorkDay2);
        textViewHashMap.put(4, layout.tvWorkDay3);
        textViewHashMap.put(5, layout.tvWorkDay4);
        textViewHashMap.put(6, layout.tvWorkDay5);
        textViewHashMap.put(0, layout.tvWorkDay6);
        textViewHashMap.put(1, layout.tvWorkDay7);

        addView(layout.getRoot());
    }

    public void setData(List<OfficeOpenHours> openHours) {

        this.openHours = openHours;

        // On null or empty data the whole hours block is hidden, and earlier texts and listeners
        // are left as they were.
        if (openHours == null || openHours.size() == 0) {
            layout.llOpenHours.setVisibility(GONE);
            return;
        }

        expanded = false;
        layout.ivArrow.setImageResource(R.mipmap.icon_dropdawn_down);
        for (TextView v : textViewHashMap.values()) setVisible(v, false);

        // Calendar counts Sunday as 1 through Saturday as 7, so modulo 7 gives the map's keys; a
        // Wednesday gives 4, which is tvWorkDay3.
        currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)%7;

        List<String> dailyFrom = new ArrayList<>();
        List<String> weeklyFrom = new ArrayList<>();
        List<String> dailyTo = new ArrayList<>();
        List<String> weeklyTo = new ArrayList<>();
        List<String> weeklyDayNames = new ArrayList<>();
        List<String> weeklyDayNums = new ArrayList<>();
        hasCityPost = false;
        // The first pass takes only entries of one fixed post-office type. hasCityPost becomes
        // true only if a weekly entry of that type exists.
        for(int i = 0; i < openHours.size(); ++i) {
            if("D".equals(openHours.get(i).getiNTERVALTYPE())
                    && openHours.get(i).getpOSTOFFICETYPE().equals("МВПЗ")){
                dailyFrom.add(openHours.get(i).gettFROM());
                dailyTo.add(openHours.get(i).gettTO());
            }

            if("W".equals(openHours.get(i).getiNTERVALTYPE())
                    && openHours.get(i).getpOSTOFFICETYPE().equals("МВПЗ")){
                weeklyFrom.add(openHours.get(i).gettFROM());
                weeklyTo.add(openHours.get(i).gettTO());
                weeklyDayNames.add(openHours.get(i).getdAYOFWEEKSHORTNAMEUA());
                weeklyDayNums.add(openHours.get(i).getdAYOFWEEKNUM());
                hasCityPost = true;
            }
        }
        // Without such a weekly entry, the daily lists are rebuilt from all entries whatever their
        // type. The weekly lists are still empty here, because the first pass fills them only when
        // it also sets hasCityPost.
        if(!hasCityPost) {
            dailyFrom.clear();
            dailyTo.clear();
            for (int i = 0; i < openHours.size(); ++i) {
                if ("D".equals(openHours.get(i).getiNTERVALTYPE())) {
                    dailyFrom.add(openHours.get(i).gettFROM());
                    dailyTo.add(openHours.get(i).gettTO());
                }

                if ("W".equals(openHours.get(i).getiNTERVALTYPE())) {
                    weeklyFrom.add(openHours.get(i).gettFROM());
                    weeklyTo.add(openHours.get(i).gettTO());
                    weeklyDayNames.add(openHours.get(i).getdAYOFWEEKSHORTNAMEUA());
                    weeklyDayNums.add(openHours.get(i).getdAYOFWEEKNUM());
                }
            }
        }

        for(int i = 0; i < weeklyFrom.size(); ++i) {
            // Maps the entry's day number onto the map's keys: 1 becomes 2 (tvWorkDay1), 6 becomes
            // 0 (tvWorkDay6) and 7 becomes 1 (tvWorkDay7). A non-numeric day number throws
            // NumberFormatException.
            int currentViewIndex = (Integer.parseInt(weeklyDayNums.get(i))+1)%7;
            if (currentViewIndex == currentDay) {
                // Weekly and daily entries are paired by list index. When a daily entry exists at
                // i, the day is shown as two ranges split by it; for example 08:00, 13:00, 14:00
                // and 19:00 give "08:00 - 13:00\n14:00 - 19:00". With fewer daily entries the
                // lookup throws and the catch falls back to a single range.
                try {
                    shortMainText = weeklyFrom.get(i) + " - " + dailyFrom.get(i) + "\n" + dailyTo.get(i) + " - " + weeklyTo.get(i);
                } catch (IndexOutOfBoundsException e) {
                    shortMainText = weeklyFrom.get(i) + " - " + weeklyTo.get(i);
                }
                fullMainText = weeklyDayNames.get(i) + " " + shortMainText;
                TextView view = textViewHashMap.get(currentViewIndex);
                if(view != null) {
                    // Today's view gets the highlight colour and text without the day name, and it
                    // is the only view made visible here.
                    view.setTextColor(getResources().getColor(R.color.headerTextColorLight));
                    setTextToView(view, shortMainText);
                    setVisible(view, true);
                }
            } else {
                // Other days get their text now but stay GONE from the reset above until the view
                // is expanded.
                TextView view = textViewHashMap.get(currentViewIndex);
                if (view != null) {
                    view.setTextColor(0xff99a2aa);
                    try {
                        setTextToView(view,weeklyDayNames.get(i) + " " + weeklyFrom.get(i) + " - " + dailyFrom.get(i) + "\n" + dailyTo.get(i) + " - " + weeklyTo.get(i));
                    } catch (IndexOutOfBoundsException e) {
                        setTextToView(view, weeklyDayNames.get(i) + " " + weeklyFrom.get(i) + " - " + weeklyTo.get(i));
                    }
                }
            }
        }

        // isOpenNow may be evaluated twice. 1 means open, -1 selects the break message, and any
        // other value means closed.
        if(Office.isOpenNow(openHours) == 1) {
            layout.officeColorCircleStatus.setBackgroundResource(R.drawable.circle_green);
            layout.officeStatusTextview.setText(getResources().getString(R.string.office_open));
        } else if(Office.isOpenNow(openHours) == -1) {
            layout.officeColorCircleStatus.setBackgroundResource(R.drawable.circle_red);
            layout.officeStatusTextview.setText(getResources().getString(R.string.office_closed_launch_brake));
        } else {
            layout.officeColorCircleStatus.setBackgroundResource(R.drawable.circle_red);
            layout.officeStatusTextview.setText(getResources().getString(R.string.office_closed));
        }

        layout.ivArrow.setOnClickListener(v -> toggleExpanded());

        layout.llOpenHours.setVisibility(VISIBLE);

    }

    /**
     * Walks every raw entry rather than the filtered lists, so a day that appears in several
     * entries is set more than once, each time to the same result. Today's view is never hidden;
     * it only switches between short and full text.
     */
    private void toggleExpanded() {
        expanded = !expanded;
        layout.ivArrow.setImageResource(expanded ? R.mipmap.icon_dropdawn_up : R.mipmap.icon_dropdawn_down);
        for(OfficeOpenHours oh : openHours) {
            int currentViewIndex = (Integer.parseInt(oh.getdAYOFWEEKNUM()) + 1) % 7;
            if (currentViewIndex == currentDay){
                setTextToView(textViewHashMap.get(currentViewIndex), expanded ? fullMainText : shortMainText);
            } else {
                setVisible(textViewHashMap.get(currentViewIndex), expanded);
            }
        }
    }

    private void setTextToView(TextView textView, String text) {
        if(textView != null){
            textView.setText(text);
        }
    }

    private void setVisible(TextView view, boolean visible) {
        if(view != null){
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
