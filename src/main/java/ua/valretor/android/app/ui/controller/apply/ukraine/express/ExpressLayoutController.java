/*
 * Collects parcel weight and three dimensions for the Ukraine apply flow. Each field's value
 * listener clamps or flags the input, and each error-state listener calls onErrorStateChanged,
 * which disables submit while any field is in error. On submit the four values are parsed again
 * and checked against the tariff's size limits. If they pass, the sender profile is loaded on a
 * worker thread and SenderInfoFragment opens with the weight in grams and whole-number dimensions.
 * createView has to run before setData, saveState or restoreFromState, because those methods
 * dereference the field references that createView assigns.
 */
package ua.valretor.android.app.ui.controller.apply.ukraine.express;

import android.os.Bundle;
import android.util.Units;
import android.view.LayoutInflater;
import android.view.Retainable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONException;

import throwables.HttpException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.UkraineTariffType;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.controller.apply.ukraine.LayoutController;
import ua.valretor.android.app.ui.fragment.apply.ukraine.express.SenderInfoFragment;
import ua.valretor.android.app.ui.view.EditText;
import ua.valretor.android.app.ui.view.SubmitButton;

public class ExpressLayoutController implements LayoutController, Retainable {
  private final ApplyActivity activity;
  private final SubmitButton submitButton;
  private Bundle state;
  private EditText weightField;
  private EditText lengthField;
  /**
   * These hold the last parsed field values. length is reparsed on submit and used in the volume
   * and sum checks, while the height and width in those checks are the integers parsed locally on
   * submit.
   */
  private Float length = 0.0f;
  private EditText heightField;
  private EditText widthField;
  private Float height = 0.0f;
  private Float width = 0.0f;

  private String fromPostCode;
  private City fromCity;
  private String toPostCode;
  private City toCity;
  private ParcelParameters parcelParameters;

  private boolean isParcelEdit;
  private String editInfo;

  private UkraineTariffType tariffType;
  private boolean takeWithCourier;
  private boolean deliverWithCourier;
  private boolean sms;
  // length x height x width
  public static float MAX_ALOUD_LENGTH = 120;
  /**
   * For the standard tariff, a length above 120 and up to 180 shows an inline notice, and only a
   * length above 180 is an error. For other tariffs, any length above 120 is an error.
   */
  public static float MAX_ALOUD_LENGTH_STANDARD = 180;
  /**
   * Applies to height and width alike, for every tariff.
   */
  public static float MAX_ALOUD_HEIGHT_WIDTH = 70;


  /**
   * The tariff is fixed here; setData does not store its tariff argument.
   */
  public ExpressLayoutController(ApplyActivity activity, SubmitButton submitButton, UkraineTariffType tariffType) {
    this.activity = activity;
    this.submitButton = submitButton;
    this.tariffType = tariffType;
  }

  @Override
  public void setData(boolean parcelEdit,
                      String parcelEditInfo,
                      String fromPostCode,
                      City fromCity,
                      String toPostCode,
                      City toCity,
                      ParcelParameters parcelParameters,
                      UkraineTariffType ukraineTariffType,
                      boolean takeWithCourier,
                      boolean deliverWithCourier,
                      boolean sms) {
    this.isParcelEdit     = parcelEdit;
    this.editInfo = parcelEditInfo;

    this.fromPostCode     = fromPostCode;
    this.fromCity         = fromCity;
    this.toPostCode       = toPostCode;
    this.toCity           = toCity;
    this.parcelParameters = parcelParameters;

    this.takeWithCourier    = takeWithCourier;
    this.deliverWithCourier = deliverWithCourier;
    this.sms                = sms;
    // This dereferences the field views, so createView must already have run. Weight is shown in
    // kilograms, for example weightG 2500 is shown as "2.5".
    if (parcelParameters != null) {
      weightField.setText(Float.toString(parcelParameters.weightG / 1000f));
      lengthField.setText(Integer.toString(parcelParameters.lengthCm));
      widthField.setText(Integer.toString(parcelParameters.widthCm));
      heightField.setText(Integer.toString(parcelParameters.heightCm));
    }
  }

  @Override
  public Bundle getState() {
    return state;
  }

  /**
   * Recomputed from all four fields each time any one of them changes error state.
   */
  private void onErrorStateChanged() {
    final boolean hasError = weightField.getErrorState() || lengthField.getErrorState()
            || heightField.getErrorState() || widthField.getErrorState();
    submitButton.setState(hasError ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup root) {
    final View view = inflater.inflate(R.layout.layout_apply_ukraine_express, root, false);

    weightField = (EditText)view.findViewById(R.id.weight_field);
    // Clamps typed weight to 0 to 30: "45" becomes "30.0" and "-2" becomes "0.0". Text that does
    // not parse, such as an empty field, is left as typed and the error is still cleared.
    weightField.addValueChangedListener(text -> {
      weightField.setErrorState(false);

      String result = text;
      try {
        final float value = Float.parseFloat(text);
        if (value < 0) {
          result = "0.0";
        } else if (value > 30) {
          result = "30.0";
        }
      } catch (NumberFormatException ignored) {}

      if (!result.equals(text)) {
        weightField.setText(result);
      }
    });
    weightField.addErrorStateChangedListener(error -> onErrorStateChanged());


    final TextView errorPvSize = (TextView)view.findViewById(R.id.error_pv_size_textview);
    lengthField = (EditText)view.findViewById(R.id.length_field);
    // The error is cleared first, so a corrected value removes an earlier flag. A negative value
    // becomes "0.0" and stays flagged. Unparsable text leaves both length and the previous error
    // state unchanged.
    lengthField.addValueChangedListener(text -> {

      String result = text;
      try {
        final float value = Float.parseFloat(text);
        length = value;
        lengthField.setErrorState(false);

        if (value < 0) {
          result = "0.0";
          length = 0.0f;
          lengthField.setErrorState(true);
        } else {
          // Standard tariff examples: 150 shows the inline notice with no error, and 200 is
          // flagged and triggers the 180 warning popup. On other tariffs, 130 is flagged and
          // triggers the 120 warning popup.
          if(tariffType.apiName.equals(UkraineTariffType.STANDARD.apiName)) {
            if (MAX_ALOUD_LENGTH < value && value <= MAX_ALOUD_LENGTH_STANDARD) {
              errorPvSize.setVisibility(View.VISIBLE);
            } else {
              errorPvSize.setVisibility(View.GONE);
            }
            if (value > MAX_ALOUD_LENGTH_STANDARD) {
              lengthField.setErrorState(true);
              showWarning(R.string.max_length_standard_error);
            }
          } else {
            if (value > MAX_ALOUD_LENGTH) {
              lengthField.setErrorState(true);
              showWarning(R.string.max_length_error);
            }
          }
        }

      } catch (NumberFormatException ignored) {}
      if (!result.equals(text)) {
        lengthField.setText(result);
      }

    });
    lengthField.addErrorStateChangedListener(error -> onErrorStateChanged());

    heightField = (EditText)view.findViewById(R.id.height_field);
    widthField = (EditText)view.findViewById(R.id.width_field);
    // Same pattern as length: a negative value becomes "0.0" and is flagged, and a value above 70
    // is flagged and a popup is shown.
    heightField.addValueChangedListener(text -> {


      String result = text;

      try {
        final float value = Float.parseFloat(text);
        height = value;
        heightField.setErrorState(false);

        if (value < 0) {
          result = "0.0";
          height = 0.0f;
          heightField.setErrorState(true);
        } else {
          if (value > MAX_ALOUD_HEIGHT_WIDTH) {
            heightField.setErrorState(true);
            showWarning(R.string.max_height_error);
          }
        }
      } catch (NumberFormatException ignored) {}
      if (!result.equals(text)) {
        heightField.setText(result);
      }
    });
    heightField.addErrorStateChangedListener(error -> onErrorStateChanged());

    // Mirrors the height listener, including the same max_height_error message; the parsed value
    // is written straight into the width member.
    widthField.addValueChangedListener(text -> {

      String result = text;

      try {
        width = Float.parseFloat(text);
        widthField.setErrorState(false);

        if (width < 0) {
          result = "0.0";
          width = 0.0f;
          widthField.setErrorState(true);
        } else {
          if (width > MAX_ALOUD_HEIGHT_WIDTH) {
            widthField.setErrorState(true);
            showWarning(R.string.max_height_error);
          }
        }
      } catch (NumberFormatException ignored) {}
      if (!result.equals(text)) {
        widthField.setText(result);
      }
    });
    widthField.addErrorStateChangedListener(error -> onErrorStateChanged());

    submitButton.setText(R.string.next);
    // Each field is parsed again. A value that does not parse, or that is below 1 after
    // conversion, flags that field, and submission stops without a popup.
    submitButton.setOnClickListener(button -> {
      Integer weight = null;
      try {
        // Weight is read as kilograms and converted to grams, so a weight that converts to under 1
        // gram is treated as missing.
        weight = Units.kgToGrams(Double.parseDouble(weightField.getValue()));
        if (weight < 1) weight = null;
      } catch (NumberFormatException ignored) {}
      if (weight == null) {
        weightField.setErrorState(true);
      }

      Integer size = null;
      try {
        // size is truncated, while length keeps the fraction: "12.7" gives size 12 and length
        // 12.7, and "0.5" gives size 0, which is rejected.
        size = Float.valueOf(lengthField.getValue()).intValue();
        length = Float.parseFloat(lengthField.getValue());
        if (size < 1) size = null;
      } catch (NumberFormatException ignored) {}
      if (size == null) {
        lengthField.setErrorState(true);
      }

      Integer hight = null;
      try {
        // The int cast truncates, so "0.9" becomes 0 and is rejected.
        hight = (int)(Float.parseFloat(heightField.getValue()));
        if (hight < 1) hight = null;
      } catch (NumberFormatException ignored) {}
      if (hight == null) {
        heightField.setErrorState(true);
      }

      Integer width =  null;
      try {
        width = (int)(Float.parseFloat(widthField.getValue()));
        if (width < 1) width = null;
      } catch (NumberFormatException ignored) {}
      if (width == null) {
        widthField.setErrorState(true);
      }

      if (hight != null && width != null && weight != null && size != null) {
        // Express tariff only: for example 60 × 50 × 41 = 123000, which exceeds 120000 and is
        // blocked.
        if ((length * hight * width > 120000) && tariffType.apiName.equals(UkraineTariffType.EXPRESS.apiName)) {
          showWarning(R.string.max_size_error);
          return;
        }
        // Standard tariff only, and only when length is above 120 and up to 180: for example 150 ×
        // 30 × 30 = 135000 is blocked, while the same volume with length 100 passes this check.
        if (MAX_ALOUD_LENGTH < length && length <= MAX_ALOUD_LENGTH_STANDARD && (length * hight * width > 120000) && tariffType.apiName.equals(UkraineTariffType.STANDARD.apiName)) {
          showWarning(R.string.max_size_error_180);
          return;
        }


        // Applies to every tariff: 110 + 70 + 70 = 250 passes, and 120 + 70 + 70 = 260 is blocked.
        if (length + hight + width > 250) {
          showWarning(R.string.max_dimensions_error);
          return;
        }


        // Set only after every check passes; the worker's finally block posts it back to enabled.
        submitButton.setState(SubmitButton.STATE_WAITING);

        // Effectively final copies for the lambda.
        final Integer weightFinal = weight;
        final Integer sizeFinal = size;
        final Integer heightFinal = hight;
        final Integer widthFinal = width;
        new Thread(() -> {
          try {
            // getProfile can throw JSON, I/O or HTTP errors, so it runs off the UI thread; the
            // result is handed back through runOnUiThread.
            Profile senderProfile = Profile.getProfile(activity);
            activity.runOnUiThread(() -> {
              activity.openFragment(new SenderInfoFragment(isParcelEdit,
                      editInfo,
                      senderProfile,
                      weightFinal,
                      sizeFinal,
                      heightFinal,
                      widthFinal,
                      toPostCode,
                      toCity,
                      fromPostCode,
                      fromCity,
                      takeWithCourier,
                      deliverWithCourier,
                      sms,
                      tariffType.apiName),
                      (byte) 1);
            });
          } catch (JSONException | IOException | HttpException ex) {
            // On failure no fragment opens, and the activity handles the error on the UI thread.
            activity.runOnUiThread(() -> activity.handleExErrors(ex));
          } finally {
            // Posted after the openFragment or error runnable, so it runs after either of them.
            activity.runOnUiThread(() -> submitButton.setState(SubmitButton.STATE_ENABLED));
          }
        }).start();
      }
    });

    return view;
  }

  @Override
  public Bundle saveState() {
    // Saves the raw field text as floats. Length is stored under "size". A field that does not
    // parse is omitted, so restoring leaves that field as it is.
    final Bundle bundle = new Bundle();

    Float weight = null;
    try {
      weight = Float.parseFloat(weightField.getValue());
    } catch (NumberFormatException ignored) {}

    Float size = null;
    try {
      size = Float.parseFloat(lengthField.getValue());
    } catch (NumberFormatException ignored) {}

    Float height = null;
    try {
      height = Float.parseFloat(heightField.getValue());
    } catch (NumberFormatException ignored) {}

    Float width = null;
    try {
      width = Float.parseFloat(widthField.getValue());
    } catch (NumberFormatException ignored) {}

    if (weight != null) {
      bundle.putFloat("weight", weight);
    }
    if (size != null) {
      bundle.putFloat("size", size);
    }
    if (height != null) {
      bundle.putFloat("height", height);
    }
    if (width != null) {
      bundle.putFloat("width", width);
    }

    bundle.putString("fromPostCode", fromPostCode);
    bundle.putBundle("fromCity", City.toBundle(fromCity));
    bundle.putString("toPostCode", toPostCode);
    bundle.putBundle("toCity", City.toBundle(toCity));
    bundle.putBundle("parcelParameters", ParcelParameters.toBundle(parcelParameters));

    bundle.putBoolean("takeWithCourier", takeWithCourier);
    bundle.putBoolean("deliveryWithCourier", deliverWithCourier);
    bundle.putBoolean("sms", sms);

    // Cached so that getState returns the most recent save.
    state = bundle;
    return bundle;
  }

  /**
   * Shows message, a string resource id, in the activity's popup; the close button hides it again.
   */
  private void showWarning(int message) {
    activity.showPopup((inflater, root) -> {
      final View popup = inflater.inflate(R.layout.popup_warning, root, false);
      popup.findViewById(R.id.close_button).setOnClickListener(button -> activity.hidePopup());
      ((TextView)popup.findViewById(R.id.error_textview)).setText(message);
      return popup;
    });
  }

  @Override
  public void restoreFromState(Bundle bundle) {
    // Only keys present in the bundle overwrite a field, and the float is written back as text,
    // for example 30 becomes "30.0".
    if (bundle.containsKey("weight")) {
      weightField.setText(String.valueOf(bundle.getFloat("weight")));
    }
    if (bundle.containsKey("size")) {
      lengthField.setText(String.valueOf(bundle.getFloat("size")));
    }
    if (bundle.containsKey("height")) {
      heightField.setText(String.valueOf(bundle.getFloat("height")));
    }
    if (bundle.containsKey("width")) {
      widthField.setText(String.valueOf(bundle.getFloat("width")));
    }

    // isParcelEdit and editInfo are not part of the bundle and keep their current values.
    fromPostCode = bundle.getString("fromPostCode");
    fromCity = City.fromBundle(bundle.getBundle("fromCity"));
    toPostCode = bundle.getString("toPostCode");
    toCity = City.fromBundle(bundle.getBundle("toCity"));
    parcelParameters = ParcelParameters.fromBundle(bundle.getBundle("parcelParameters"));

    takeWithCourier = bundle.getBoolean("takeWithCourier");
    deliverWithCourier = bundle.getBoolean("deliveryWithCourier");
    sms = bundle.getBoolean("sms");
  }
}
