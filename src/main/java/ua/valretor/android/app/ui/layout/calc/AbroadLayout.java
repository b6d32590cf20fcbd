/*
 * Calculator tab for shipments abroad: each constructor inflates layout_calc_abroad, looks up the
 * country selector, the goods and documents buttons and the submit button, wires their listeners
 * and then adds the inflated view as a child. The two type buttons are tied together in an
 * ExactlyOneSelectableGroup, and the country selector's error state switches the submit button
 * between disabled and enabled. Pressing submit reads the chosen country and package type, logs an
 * analytics event and asks the hosting CalcActivity to open AbroadCalcOptionsFragment with them.
 * saveState and restoreFromState carry the country and the selected package type through a Bundle.
 */
package ua.valretor.android.app.ui.layout.calc;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ExactlyOneSelectableGroup;
import android.view.Retainable;
import android.view.Tab;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.ui.activity.calc.CalcActivity;
import ua.valretor.android.app.ui.fragment.calc.abroad.AbroadCalcOptionsFragment;
import ua.valretor.android.app.ui.view.CountrySelector;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.ui.view.calc.abroad.DocumentsSelectButton;
import ua.valretor.android.app.ui.view.calc.abroad.GoodsHorizontalSelectButton;
import ua.valretor.android.app.ui.view.calc.abroad.PackageTypeSelectButton;

public class AbroadLayout extends FrameLayout implements Tab, Retainable {

    /**
     * Source of the destination country; a null value means nothing is chosen, and submit then
     * disables the button instead of moving on.
     */
    private final CountrySelector countryField;
    /**
     * Package-private, unlike the other fields. Selecting it logs an analytics event, and
     * restoreFromState falls back to it for any type other than DOCUMENTS.
     */
    final GoodsHorizontalSelectButton goodsButton;
    /**
     * Package-private. Its isSelected state alone decides between DOCUMENTS and GOODS on submit.
     */
    final DocumentsSelectButton documentsButton;
    /**
     * Groups the goods and documents buttons; saveState reads the selected button from it to store
     * its package type.
     */
    private final ExactlyOneSelectableGroup<PackageTypeSelectButton> exactlyOneSelectableGroup;
    /**
     * Switched to disabled by a country error or by a submit with no country, and back to enabled
     * when the error clears.
     */
    private final SubmitButton submitButton;

    /**
     * Tab title, read from string resources.
     */
    @Override
    public String getTitle() {
        return getResources().getString(R.string.tab_title_abroad);
    }

    /**
     * The context is cast to CalcActivity without a check, so any other context throws
     * ClassCastException here.
     */
    public AbroadLayout(Context context) {
        super(context);

        final CalcActivity activity = (CalcActivity) getContext();

        // Inflated with attachToRoot false, so the view is returned on its own and attached
        // explicitly by addView at the end of the constructor.
        View layout = activity.getLayoutInflater().inflate(R.layout.layout_calc_abroad, this, false);

        countryField = (CountrySelector) layout.findViewById(R.id.country_field);
        // The listener reads the submitButton field when it fires, not when it is registered, so
        // it sees the button assigned further down; true disables submit, false enables it.
        countryField.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isErrorState) {
                submitButton.setState(isErrorState ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
            }
        });

        goodsButton = (GoodsHorizontalSelectButton) layout.findViewById(R.id.goods_button);
        goodsButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isSelected) {
                // Deselection is ignored, so an event is logged only when goods becomes selected.
                if (!isSelected) return;

                ThisApp.logEvent(activity,"Роз_Варт_за_кордон_Тов");
            }
        });

        documentsButton = (DocumentsSelectButton) layout.findViewById(R.id.paper_button);
        documentsButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isSelected) {
                if (!isSelected) return;

                ThisApp.logEvent(activity,"Роз_Варт_за_кордон_Док");
            }
        });

        // Created after both buttons are looked up, because the group takes them as constructor
        // arguments.
        exactlyOneSelectableGroup = new ExactlyOneSelectableGroup<>(goodsButton, documentsButton);

        submitButton = (SubmitButton) layout.findViewById(R.id.submit_button);
        submitButton.setText(R.string.next);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before any early return, so it closes even when the
                // submit is rejected.
                activity.hideKeyboard();

                Country country = countryField.getValue();
                // With no country the button is disabled and nothing is opened.
                if (country == null) {
                    submitButton.setState(SubmitButton.STATE_DISABLED);
                    return;
                }

                // Goods is the default: any state where the documents button is not selected,
                // including neither being selected, yields GOODS.
                PackageType packageType = documentsButton.isSelected() ? PackageType.DOCUMENTS : PackageType.GOODS;
                if(packageType == PackageType.DOCUMENTS){
                    ThisApp.logEvent(activity,"Роз_Варт_за_кордон_Док_1");
                }else {
                    ThisApp.logEvent(activity,"Роз_Варт_за_кордон_Тов_1");
                }
                // The activity opens the options screen built from the chosen country and package
                // type.
                activity.openFragment(new AbroadCalcOptionsFragment(country, packageType), (byte) 1);
            }
        });

        addView(layout);
    }

    /**
     * Same setup as the single-argument constructor, with attrs also passed to FrameLayout; the
     * context must still be a CalcActivity.
     */
    public AbroadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final CalcActivity activity = (CalcActivity) getContext();

        View layout = activity.getLayoutInflater().inflate(R.layout.layout_calc_abroad, this, false);

        countryField = (CountrySelector) layout.findViewById(R.id.country_field);
        countryField.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isErrorState) {
                // As above, a country error disables submit and clearing it enables it again.
                submitButton.setState(isErrorState ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
            }
        });

        goodsButton = (GoodsHorizontalSelectButton) layout.findViewById(R.id.goods_button);
        goodsButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isSelected) {
                if (!isSelected) return;

                ThisApp.logEvent(activity,"Роз_Варт_за_кордон_Тов");
            }
        });

        documentsButton = (DocumentsSelectButton) layout.findViewById(R.id.paper_button);
        documentsButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isSelected) {
                if (!isSelected) return;

                ThisApp.logEvent(activity,"Роз_Варт_за_кордон_Док");
            }
        });

        exactlyOneSelectableGroup = new ExactlyOneSelectableGroup<>(goodsButton, documentsButton);

        submitButton = (SubmitButton) layout.findViewById(R.id.submit_button);
        submitButton.setText(R.string.next);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideKeyboard();

                Country country = countryField.getValue();
                if (country == null) {
                    submitButton.setState(SubmitButton.STATE_DISABLED);
                    return;
                }

                // Again DOCUMENTS only when the documents button is selected, otherwise GOODS.
                PackageType packageType = documentsButton.isSelected() ? PackageType.DOCUMENTS : PackageType.GOODS;
                if(packageType == PackageType.DOCUMENTS){
                    ThisApp.logEvent(activity,"Роз_Варт_за_кордон_Док_1");
                }else {
                    ThisApp.logEvent(activity,"Роз_Варт_за_кордон_Тов_1");
                }
                activity.openFragment(new AbroadCalcOptionsFragment(country, packageType), (byte) 1);
            }
        });

        addView(layout);
    }

    /**
     * Same setup as the single-argument constructor, adding attrs and defStyleAttr for
     * FrameLayout.
     */
    public AbroadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final CalcActivity activity = (CalcActivity) getContext();

        View layout = activity.getLayoutInflater().inflate(R.layout.layout_calc_abroad, this, false);

        countryField = (CountrySelector) layout.findViewById(R.id.country_field);
        countryField.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isErrorState) {
                // A country error disables submit; clearing it enables it.
                submitButton.setState(isErrorState ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
            }
        });

        goodsButton = (GoodsHorizontalSelectButton) layout.findViewById(R.id.goods_button);
        goodsButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isSelected) {
                if (!isSelected) return;

                ThisApp.logEvent(activity,"Роз_Варт_за_кордон_Тов");
            }
        });

        documentsButton = (DocumentsSelectButton) layout.findViewById(R.id.paper_button);
        documentsButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isSelected) {
                if (!isSelected) return;

                ThisApp.logEvent(activity,"Роз_Варт_за_кордон_Док");
            }
        });

        exactlyOneSelectableGroup = new ExactlyOneSelectableGroup<>(goodsButton, documentsButton);

        submitButton = (SubmitButton) layout.findViewById(R.id.submit_button);
        submitButton.setText(R.string.next);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideKeyboard();

                Country country = countryField.getValue();
                if (country == null) {
                    submitButton.setState(SubmitButton.STATE_DISABLED);
                    return;
                }

                // The package type follows the documents button alone, with GOODS as the fallback.
                PackageType packageType = documentsButton.isSelected() ? PackageType.DOCUMENTS : PackageType.GOODS;
                if(packageType == PackageType.DOCUMENTS){
                    ThisApp.logEvent(activity,"Роз_Варт_за_кордон_Док_1");
                }else {
                    ThisApp.logEvent(activity,"Роз_Варт_за_кордон_Тов_1");
                }
                activity.openFragment(new AbroadCalcOptionsFragment(country, packageType), (byte) 1);
            }
        });

        addView(layout);
    }

    /**
     * Same setup again, with both default style arguments forwarded to FrameLayout.
     */
    public AbroadLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        final CalcActivity activity = (CalcActivity) getContext();

        View layout = activity.getLayoutInflater().inflate(R.layout.layout_calc_abroad, this, false);

        countryField = (CountrySelector) layout.findViewById(R.id.country_field);
        countryField.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isErrorState) {
                // A country error disables submit; clearing it enables it.
                submitButton.setState(isErrorState ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
            }
        });

        goodsButton = (GoodsHorizontalSelectButton) layout.findViewById(R.id.goods_button);
        goodsButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isSelected) {
                if (!isSelected) return;

                ThisApp.logEvent(activity,"Роз_Варт_за_кордон_Тов");
            }
        });

        documentsButton = (DocumentsSelectButton) layout.findViewById(R.id.paper_button);
        documentsButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isSelected) {
                if (!isSelected) return;

                ThisApp.logEvent(activity,"Роз_Варт_за_кордон_Док");
            }
        });

        exactlyOneSelectableGroup = new ExactlyOneSelectableGroup<>(goodsButton, documentsButton);

        submitButton = (SubmitButton) layout.findViewById(R.id.submit_button);
        submitButton.setText(R.string.next);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideKeyboard();

                Country country = countryField.getValue();
                if (country == null) {
                    submitButton.setState(SubmitButton.STATE_DISABLED);
                    return;
                }

                // DOCUMENTS when the documents button is selected, GOODS in every other case.
                PackageType packageType = documentsButton.isSelected() ? PackageType.DOCUMENTS : PackageType.GOODS;
                if(packageType == PackageType.DOCUMENTS){
                    ThisApp.logEvent(activity,"Роз_Варт_за_кордон_Док_1");
                }else {
                    ThisApp.logEvent(activity,"Роз_Варт_за_кордон_Тов_1");
                }
                activity.openFragment(new AbroadCalcOptionsFragment(country, packageType), (byte) 1);
            }
        });

        // The inflated view is attached last, after every listener is in place.
        addView(layout);
    }

    /**
     * Writes the selection as a byte id under selectedButton and, only when a country is chosen,
     * the country as a nested Bundle under country; restoreFromState reads back the same keys.
     */
    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();

        // The package type of the button the group reports as selected is stored through toId, so
        // restoreFromState can map it back with fromId.
        bundle.putByte("selectedButton", exactlyOneSelectableGroup.getSelected().getPackageType().toId());

        // Skipped when no country is chosen, so a missing country key later means there was
        // nothing to restore.
        if (countryField.getValue() != null)
            bundle.putBundle("country", Country.toBundle(countryField.getValue()));

        return bundle;
    }

    /**
     * Expects a Bundle in the shape saveState produces.
     */
    @Override
    public void restoreFromState(Bundle state) {
        // The country is restored only when saveState stored one; otherwise the selector keeps its
        // current value.
        if (state.containsKey("country"))
            countryField.setValue(new Country(state.getBundle("country")));

        // A missing selectedButton key reads as 0, the default of Bundle.getByte.
        PackageType packageType = PackageType.fromId(state.getByte("selectedButton"));
        // Example: a state saved while documents was selected maps back to DOCUMENTS and reselects
        // the documents button; any other type, including GOODS, selects the goods button.
        if (packageType == PackageType.DOCUMENTS)
            documentsButton.setSelected(true);
        else
            goodsButton.setSelected(true);
    }
}
