/*
 * Builds one list row per office: createView inflates the row, fills the name from the postcode
 * and either a closed notice or the address and phone, then starts a background thread that loads
 * today's opening hours and posts the status circle, status text and time line back through
 * runOnUiThread. Clicking the row opens the office screen, and the map button asks the activity to
 * show the location. Problems while loading hours go to the activity's popups.
 */
package ua.valretor.android.app.ui.creator.offices;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewCreator1;
import android.view.ViewGroup;

import java.io.IOException;
import java.text.DecimalFormat;

import throwables.Empty;
import throwables.HttpException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Office;
import ua.valretor.android.app.ui.activity.offices.OfficeActivity;
import ua.valretor.android.app.ui.activity.offices.OfficesActivity;
import ua.valretor.android.app.ui.view.TextView;

public class OfficeItemViewCreator implements ViewCreator1<Office>
{
  /**
   * Pads hours and minutes to two digits, so 9 and 5 format as "09:05".
   */
  private static final DecimalFormat TIME_DECIMAL_FORMAT = new DecimalFormat("00");
  
  /**
   * Host screen shared by every row built here; it opens the office, runs UI updates, shows popups
   * and the map.
   */
  private final OfficesActivity activity;
                                      
  @Override
  public View createView(LayoutInflater inflater, ViewGroup parent, Office office)
  {
    View office_view = inflater.inflate(R.layout.item_office, parent, false);
    office_view.setOnClickListener(view -> 
    {
      OfficeActivity.start(activity, office);
    });
    TextView name_textview = (TextView)office_view.findViewById(R.id.name_textview);
    name_textview.setText(parent.getContext().getString(R.string.office_name_postcode, office.postCode));
    final TextView description_textview = (TextView)office_view.findViewById(R.id.description_textview);
    // An office whose lockUa text starts with the ThisApp.temporarily prefix counts as closed: the
    // circle turns red, the description shows the lockUa text and the status reads closed.
    if(office.lockUa != null && office.lockUa.startsWith(ThisApp.temporarily))
    {
      TextView status_textview = (TextView)office_view.findViewById(R.id.office_status_textview);
      activity.runOnUiThread(() -> 
      {
        office_view.findViewById(R.id.office_color_circle_status).setBackgroundResource(R.drawable.circle_red); //closed
        description_textview.setText(office.lockUa);
      });
      status_textview.setText(R.string.office_closed);
    }
    else 
    {
      // Open office: the description shows address and phone until the hours thread may add a time
      // line.
      description_textview.setText(office.address + "\n" + 
                                office.phone);
    }
    
    // Hours are loaded off the main thread, and every view change the thread makes is posted with
    // runOnUiThread.
    new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          Office.OpenHours json_today = office.getOpenHoursJsonToday(activity);
          // The closed check repeats here, so a locked office still ends up red and closed after
          // the hours load.
          if(office.lockUa != null && office.lockUa.startsWith(ThisApp.temporarily))
          {
            activity.runOnUiThread(() -> 
            {
              office_view.findViewById(R.id.office_color_circle_status).setBackgroundResource(R.drawable.circle_red); //closed
              ((TextView)office_view.findViewById(R.id.description_textview)).setText(office.lockUa);

              ((TextView)office_view.findViewById(R.id.office_status_textview)).setText(R.string.office_closed);
            });
          }
          else 
          {
            activity.runOnUiThread(() -> 
            {
              // isOpen codes: 1 is open (green), -1 is closed for a break, and any other value is
              // plain closed; both non-1 cases draw red.
              int json_today_is_open = json_today.isOpen();
              View circle_view = office_view.findViewById(R.id.office_color_circle_status);
              if(json_today_is_open == 1)
                circle_view.setBackgroundResource(R.drawable.circle_green); //open
              else 
                circle_view.setBackgroundResource(R.drawable.circle_red); //closed
  
              TextView status_textview = (TextView)office_view.findViewById(R.id.office_status_textview);
              if(json_today_is_open == 1)
                status_textview.setText(R.string.office_open);
              else if(json_today_is_open == -1)
                status_textview.setText(R.string.office_closed_launch_brake);
              else 
                status_textview.setText(R.string.office_closed);
              // A positive closing hour adds a work-until line, e.g. openToHour 18 and
              // openToMinute 0 give "18:00"; -1 instead shows when the break ends from
              // openFromHour and openFromMinute; any other value leaves only address and phone.
              if(json_today.openToHour > 0)
              {
                ((TextView)office_view.findViewById(R.id.description_textview)).setText(office.address + "\n" + 
                                          office.phone + "\n" +
                                          activity.getString(R.string.work_until) + " " + 
                                          TIME_DECIMAL_FORMAT.format(json_today.openToHour) + ":" + 
                                          TIME_DECIMAL_FORMAT.format(json_today.openToMinute));
              }
              if(json_today.openToHour == -1)
              {
                ((TextView)office_view.findViewById(R.id.description_textview)).setText(office.address + "\n" + 
                                          office.phone + "\n" +
                                          activity.getString(R.string.brake_until) + " " + 
                                          TIME_DECIMAL_FORMAT.format(json_today.openFromHour) + ":" + 
                                          TIME_DECIMAL_FORMAT.format(json_today.openFromMinute));
              }
            });
          }
        }
        catch(IOException ex)
        {
          // A network failure shows the no-connection popup, an HttpException shows its
          // errorMessage, and Empty leaves the row as already filled.
          activity.showNoConnectionPopup();
        }
        catch(HttpException ex)
        {
          activity.showWarningPopup(ex.errorMessage);
        }
        catch(Empty ex)
        {
        }
      }
    }.start();
    
    View on_map_button = office_view.findViewById(R.id.on_map_button);
    // The button is hidden when there is no location, so its click handler is only reachable with
    // a non-null location.
    on_map_button.setVisibility(office.location == null ? View.GONE : View.VISIBLE);
    on_map_button.setOnClickListener(view -> 
    {
      activity.showOnMap(office.location, 16.0f);
    });
    
    return office_view;
  }
  
  public OfficeItemViewCreator(OfficesActivity activity)
  {
    this.activity = activity;
  }
}
