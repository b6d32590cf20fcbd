/*
 * Renders one row of the tracking timeline from a JSON event: the event name, the place, a
 * reformatted date, a marker and the vertical connector lines. The constructor flags choose the
 * marker, the text colour and which line shows. TrackingActivity builds rows in array order and
 * toggles the first row's break lines through setCollapsed.
 */
package ua.valretor.android.app.ui.main.tracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import ua.valretor.android.app.R;
import ua.valretor.android.app.util.DateUtil;

public class TrackingItemView extends FrameLayout {
    /**
     * Break segments of the connector; only setCollapsed changes their visibility after
     * construction.
     */
    private final View grayLineBreak;
    private final View orangeLineBreak;

    /**
     * The break lines are visible only while collapsed. The constructor ends with
     * setCollapsed(false), so every row starts without them.
     */
    public void setCollapsed(boolean collapsed) {
        if (collapsed) {
            orangeLineBreak.setVisibility(View.VISIBLE);
            grayLineBreak.setVisibility(View.VISIBLE);
        } else {
            orangeLineBreak.setVisibility(View.GONE);
            grayLineBreak.setVisibility(View.GONE);
        }
    }

    public TrackingItemView(Context context, JSONObject jsonObject, boolean first, boolean current, boolean done, boolean hideLines) throws JSONException, ParseException {
        super(context);
        // Inflated without attaching, then added through addView only after every child has been
        // filled in.
        View view = LayoutInflater.from(context).inflate(R.layout.item_tracking, this, false);

        orangeLineBreak = view.findViewById(R.id.line_orange_break);
        grayLineBreak = view.findViewById(R.id.line_gray_break);

        TextView nameTextView = (TextView) view.findViewById(R.id.name_textview);
        nameTextView.setText(jsonObject.getString("eventName"));
        // Placeholder (done) rows use a fixed ARGB colour; other rows use the headerTextColorLight
        // resource.
        nameTextView.setTextColor(done ? 0xff99a2aa : getResources().getColor(R.color.headerTextColorLight));
        TextView descriptionTextView = (TextView) view.findViewById(R.id.description_textview);
        try {
            // The index is prepended only when present and not JSON null; index 123, name A and
            // country B give "123, A, B".
            if(jsonObject.has("index") && !jsonObject.isNull("index")){
                descriptionTextView.setText(jsonObject.getString("index") + ", " + jsonObject.getString("name")+ ", " + jsonObject.getString("country"));
            }else {
                descriptionTextView.setText(jsonObject.getString("name") + ", " + jsonObject.getString("country"));
            }
        } catch (JSONException ignore) {
             // missing name or country: leave the description as it is
        }
        TextView dateTextView = (TextView) view.findViewById(R.id.date_textview);
        try {
            // The date is parsed with FORMAT_FULL and re-rendered with FORMAT_CLEAN. A
            // ParseException is not caught here and leaves the constructor.
            dateTextView.setText(DateUtil.INSTANCE.getFORMAT_CLEAN().format(DateUtil.INSTANCE.getFORMAT_FULL().parse(jsonObject.getString("date"))));
        } catch (JSONException ignored) {
            // missing date: leave the date as it is
        }

        ImageView markerView = (ImageView) view.findViewById(R.id.marker);
        // Marker precedence runs current, then done, then first; all other rows get the small
        // marker.
        if (current)
            markerView.setImageResource(R.mipmap.marker_lit);
        else if (done)
            markerView.setImageResource(R.mipmap.marker_gray);
        else if (first)
            markerView.setImageResource(R.mipmap.marker_empty);
        else
            markerView.setImageResource(R.mipmap.marker_small);

        View orangeLine = view.findViewById(R.id.line_orange);
        View grayLine = view.findViewById(R.id.line_gray);
        // hideLines overrides everything. Current and done rows show the gray line, and the rest
        // show the orange line.
        if (hideLines) {
            orangeLine.setVisibility(View.GONE);
            grayLine.setVisibility(View.GONE);
        } else if (current || done) {
            orangeLine.setVisibility(View.GONE);
            grayLine.setVisibility(View.VISIBLE);
        } else {
            orangeLine.setVisibility(View.VISIBLE);
            grayLine.setVisibility(View.GONE);
        }
        addView(view);
        setCollapsed(false);
    }
}
