package ua.valretor.android.app.ui.activity.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ua.valretor.android.app.Harness;
import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.ui.fragment.apply.abroad.ReceiverAddressFragmentLetter;
import ua.valretor.android.app.ui.fragment.apply.abroad.ReceiverInfoFragment;
import ua.valretor.android.app.ui.fragment.apply.abroad.SenderAddressFragment;
import ua.valretor.android.app.ui.fragment.apply.abroad.SenderInfoFragment;
import ua.valretor.android.app.ui.view.CountrySelector;

/** Job 11, sending abroad: the apply screen's abroad tab, as the home tile opens it. */
@RunWith(RobolectricTestRunner.class)
public class SendAbroadTest {

  private static ApplyActivity open() {
    Harness.host();
    return Robolectric.buildActivity(ApplyActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), ApplyActivity.class)).setup().get();
  }

  /** The abroad tab: a parcel to a country, its size and weight, next. */
  private static void fill(ApplyActivity a, String iso, String weightKg) {
    ViewGroup tabs = a.findViewById(R.id.tabs_container);
    tabs.getChildAt(1).performClick();
    View abroad = a.findViewById(R.id.abroad_layout);
    abroad.findViewById(R.id.box_button).findViewById(R.id.button).performClick();
    CountrySelector country = abroad.findViewById(R.id.country_field);
    for (Country c : Country.getCountries(a, PackageType.PARCEL)) {
      if (c.apiCode.equals(iso)) {
        country.setValue(c);
      }
    }
    ((TextView) abroad.findViewById(R.id.length_field)).setText("30");
    ((TextView) abroad.findViewById(R.id.height_field)).setText("20");
    ((TextView) abroad.findViewById(R.id.width_field)).setText("10");
    ((TextView) abroad.findViewById(R.id.weight_field)).setText(weightKg);
    abroad.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
  }

  @Test
  public void aSignedInClientSendsAParcelAbroad() {
    Harness.host();
    Profile.setUserId("0f8fad5b-d9cb-469f-a165-70867728950e", RuntimeEnvironment.getApplication());
    ApplyActivity a = open();
    fill(a, "DE", "5");
    Harness.until(() -> a.getMainFragment() instanceof SenderInfoFragment);

    // The sender's Latin name comes from the profile; the address from the profile's main one.
    View sender = ((SenderInfoFragment) a.getMainFragment()).getView();
    assertEquals("Koval", ((TextView) sender.findViewById(R.id.surname_field)).getText().toString());
    ((TextView) sender.findViewById(R.id.phone_field)).setText("501234567");
    next(sender);
    Harness.until(() -> a.getMainFragment() instanceof SenderAddressFragment);
    View address = ((SenderAddressFragment) a.getMainFragment()).getView();
    Harness.until(() -> ((TextView) address.findViewById(R.id.street_selector)).length() > 0);
    next(address);
    Harness.until(() -> a.getMainFragment() instanceof ReceiverInfoFragment);

    // The receiver: without a Latin name the step is refused.
    View receiver = ((ReceiverInfoFragment) a.getMainFragment()).getView();
    ((TextView) receiver.findViewById(R.id.phone_field)).setText("+4930123456");
    next(receiver);
    assertTrue(((EditText) receiver.findViewById(R.id.latin_field)).getErrorState());
    assertTrue(a.getMainFragment() instanceof ReceiverInfoFragment);
    TextView latin = receiver.findViewById(R.id.latin_field);
    latin.setText("Hans");   // typed on: the second change lifts the refusal
    latin.append(" Muller");
    next(receiver);
    Harness.until(() -> a.getMainFragment() instanceof ReceiverAddressFragmentLetter);
  }

  @Test
  public void aSendersNameMustBeLatin() {
    ApplyActivity a = open();
    fill(a, "DE", "5");
    Harness.until(() -> a.getMainFragment() instanceof SenderInfoFragment);

    View sender = ((SenderInfoFragment) a.getMainFragment()).getView();
    ((TextView) sender.findViewById(R.id.surname_field)).setText("Коваль");
    ((TextView) sender.findViewById(R.id.firstname_field)).setText("Olena");
    ((TextView) sender.findViewById(R.id.phone_field)).setText("501234567");
    next(sender);
    assertTrue(((EditText) sender.findViewById(R.id.surname_field)).getErrorState());
    assertTrue(a.getMainFragment() instanceof SenderInfoFragment);
  }

  private static void next(View step) {
    step.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
  }

  @Test
  public void aParcelOverTheCountrysLimitIsRefused() {
    ApplyActivity a = open();
    // France has no limits of its own at the server: 20 kg by ground and by air.
    fill(a, "FR", "25");
    Harness.until(() -> Harness.texts(a.getWindow().getDecorView()).contains("можна надіслати"));
    assertTrue(Harness.texts(a.getWindow().getDecorView()).contains("До країни Франція можна надіслати не більше 20"));
    assertFalse(a.getMainFragment() instanceof SenderInfoFragment);
  }
}
