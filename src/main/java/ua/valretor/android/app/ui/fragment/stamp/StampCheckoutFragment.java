/*
 * Shows the third step of ordering a stamp sheet: a preview of the first selected image, the sheet
 * size, its cost, a quantity field capped at 9 and an optional comment. All of its state comes
 * from the arguments Bundle written by the five-argument constructor and read back in
 * createContentView, so that method must run before implementSubmit, which uses the fields it
 * sets. On submit, a valid quantity starts a background profile fetch. The profile, with every
 * carried-over value, is then passed to PersonalInfoFragment on the UI thread, and failures are
 * shown as popups.
 */
package ua.valretor.android.app.ui.fragment.stamp;

import android.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.EditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;

import throwables.HttpException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.Stamp;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.view.SubmitButton;

import util.Numbers;

public class StampCheckoutFragment extends StampActivityFragment {
  /**
   * Bundle keys shared by the constructor, which writes the arguments, and createContentView,
   * which reads them; changing one side alone loses the value.
   */
  private static final String ARG_STAMPS_IN_SHEET = "stamps_in_sheet";
  private static final String ARG_IMAGE_URIS = "image_uris";
  private static final String ARG_TEMPLATE_ID = "templateId";
  private static final String ARG_SHEET = "sheet";
  private static final String ARG_SHEET_NAME = "sheet_name";

  private int stampsInSheet;
  private ArrayList<Uri> imageUris;

  private EditText commentField;
  private EditText quantityField;

  private int templateId;
  /**
   * Holds the template index chosen in the editor step, which passes its templateIndex here; it is
   * forwarded unchanged to PersonalInfoFragment.
   */
  private int sheet;
  private String sheetName;

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container) {
    // Values are read from the arguments rather than set by the constructor, so they are still
    // present when the framework recreates the fragment through the no-argument constructor.
    Bundle arguments = this.getArguments();
    this.sheet = arguments.getInt(ARG_SHEET);
    this.sheetName = arguments.getString(ARG_SHEET_NAME);
    this.stampsInSheet = arguments.getInt(ARG_STAMPS_IN_SHEET);
    this.imageUris = arguments.getParcelableArrayList(ARG_IMAGE_URIS);
    this.templateId = arguments.getInt(ARG_TEMPLATE_ID);

    Activity activity = this.getParentActivity();
    View view = inflater.inflate(R.layout.fragment_stamp_checkout, container, false);

    ImageView stampImage = ((ImageView) view.findViewById(R.id.stamp_image));
    try {
      // Only the first selected image is previewed, so the list must hold at least one URI; a load
      // failure is rethrown unchecked and the screen does not open.
      Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), this.imageUris.get(0));
      stampImage.setImageBitmap(imageBitmap);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    ((TextView) view.findViewById(R.id.layout_name_textview)).setText(Integer.toString(this.stampsInSheet));
    ((TextView) view.findViewById(R.id.about_stamp_field)).setText(
            getString(R.string.quantity_stamp_text_with_background, this.stampsInSheet, sheetName));
    ((TextView) view.findViewById(R.id.sheet_cost_textview)).setText(Numbers.toUkrainianString(Stamp.calculateCost(this.stampsInSheet), 2) + getString(R.string.uah));

    this.quantityField = view.findViewById(R.id.quantity_field);
    // Clamps typed quantities: an empty value is left alone, anything parsing above 9 (for example
    // 12) is replaced by 9, and text that is not an integer (for example "abc") clears the field.
    // Every edit first removes an earlier error mark.
    this.quantityField.addValueChangedListener(newValue -> {
      this.quantityField.setErrorState(false);
      if (newValue.trim().isEmpty()) return;

      try {
        if (Integer.parseInt(newValue) > 9) {
          this.quantityField.setText("9");
        }
      } catch (NumberFormatException e) {
        this.quantityField.setText("");
      }
    });

    LinearLayout commentLayout = view.findViewById(R.id.comment_layout);
    this.commentField = view.findViewById(R.id.comment_edittext);

    TextView addCommentTextView = view.findViewById(R.id.add_comment_text_view);
    // The comment box stays hidden until this label is tapped; the label then disappears, so the
    // switch happens once per view.
    addCommentTextView.setOnClickListener(v -> {
      addCommentTextView.setVisibility(View.GONE);
      commentLayout.setVisibility(View.VISIBLE);
    });

    // Analytics event for reaching step 3, recorded only for the three supported sheet sizes.
    if (stampsInSheet == 9) {
      ThisApp.logEvent(activity, "Створити марку_2_9 марок_ ШАГ_3");
    } else if (stampsInSheet == 8) {
      ThisApp.logEvent(activity, "Створити марку_2_8 марок_ ШАГ_3");
    } else if (stampsInSheet == 28) {
      ThisApp.logEvent(activity, "Створити марку_2_28 марок_ ШАГ_3");
    }
    return view;
  }


  @Override
  protected float getProgressFraction() {
    // Fraction of the progress indicator shown on this step; the editor step uses 0.4.
    return 0.7f;
  }

  @Override
  protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup container) {
    return null;
  }

  @Override
  protected void implementSubmit() {
    // Assumes the hosting activity is a PopupActivity; the cast fails otherwise.
    PopupActivity activity = (PopupActivity) this.getParentActivity();
    String comment = commentField.getValue();

    // Null marks an unparseable value, and an empty field also ends up here because parseInt
    // rejects it. Both null and 0 mark the field and return before any network work starts.
    Integer quantity = null;
    try {
      quantity = Integer.parseInt(this.quantityField.getValue());
    } catch (NumberFormatException e) {
      this.quantityField.setErrorState(true);
    }
    if (quantity == null || quantity == 0) {
      this.quantityField.setErrorState(true);
      return;
    }

    final Integer finalQuantity = quantity;
    // The button waits while the profile is fetched off the UI thread; the finally block below
    // re-enables it.
    this.setSubmitButtonState(SubmitButton.STATE_WAITING);

    new Thread(() -> {
      try {
        // Profile loading runs on this worker thread; only view changes and fragment navigation
        // are posted back to the UI thread.
        final Profile profile = Profile.getProfile(activity);
        this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            activity.openFragment(new PersonalInfoFragment(profile, finalQuantity, sheet, stampsInSheet, comment, imageUris, templateId), (byte) 1);
          }
        });
      } catch (HttpException e) {
        activity.runOnUiThread(() -> {
          setSubmitButtonState(SubmitButton.STATE_ENABLED);
          activity.showWarningPopup(e.errorMessage);
        });
      } catch (UnknownHostException e) {
        // A failed host lookup is caught ahead of the broader IOException below, of which it is a
        // subtype; both end in the no-connection popup.
        e.printStackTrace();
        activity.runOnUiThread(() -> activity.showNoConnectionPopup());
      } catch (IOException e) {
        e.printStackTrace();
        activity.runOnUiThread(() -> activity.showNoConnectionPopup());
      } catch (JSONException e) {
        e.printStackTrace();
        // Profile data that fails JSON parsing leads to the contact-support popup.
        activity.runOnUiThread(() -> activity.showWriteToSupportPopUp());
      } finally {
        // Runs after whichever branch above completed, so the button leaves the waiting state
        // whether or not the request succeeded.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            setSubmitButtonState(SubmitButton.STATE_ENABLED);
          }
        });
      }
    }).start();
  }

  /**
   * Used by the framework to recreate the fragment; its state then comes only from the arguments
   * Bundle.
   */
  @SuppressWarnings("unused")
  public StampCheckoutFragment() {

  }

  /**
   * Stores each value in the arguments Bundle, and createContentView reads them back under the
   * same keys.
   */
  public StampCheckoutFragment(int sheet, String sheetName, int stampsInSheet, ArrayList<Uri> imageUris, int templateId) {
    Bundle bundle = new Bundle();
    bundle.putInt(ARG_SHEET, sheet);
    bundle.putString(ARG_SHEET_NAME, sheetName);
    bundle.putInt(ARG_STAMPS_IN_SHEET, stampsInSheet);
    bundle.putParcelableArrayList(ARG_IMAGE_URIS, imageUris);
    bundle.putInt(ARG_TEMPLATE_ID, templateId);
    setArguments(bundle);
  }
}
