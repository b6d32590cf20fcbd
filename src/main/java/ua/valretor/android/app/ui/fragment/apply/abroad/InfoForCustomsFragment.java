/*
 * Collects the customs category of an abroad shipment (gift, sale, sample, return, documents or
 * other), optional commercial details and a free-text explanation, then passes them on to the next
 * apply step together with everything gathered earlier. The full constructor packs the
 * earlier-step values into the argument Bundle, and createContentView unpacks them into fields.
 * createContentView also wires six radio buttons whose listeners record selectedRadio and swap the
 * detail controller below them through setContentLayout. implementSubmit reads the controller, the
 * buttons and the description, then opens DeliveryMethodAndProcessingFragment. In edit mode,
 * fillTheFieldsWhenParcelEdit preloads the form from JSON, and saveState and restoreFromState keep
 * the selection, description and customs numbers across recreation.
 */
package ua.valretor.android.app.ui.fragment.apply.abroad;

import android.Activity;
import android.os.Bundle;
import android.view.EditText;
import android.view.ExactlyOneSelectableGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.util.ArrayList;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.CustomsInfo;
import ua.valretor.android.app.model.DeliveryMethod;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.model.editShipment.abroad.EditShipmentAbroadData;
import ua.valretor.android.app.ui.controller.ValueLayoutController;
import ua.valretor.android.app.ui.controller.apply.abroad.AddMoreDetailedInformationTextController;
import ua.valretor.android.app.ui.controller.apply.abroad.CommercialInformationControllerSubmit;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.view.RadioButtonWithLabel;
import ua.valretor.android.app.ui.view.SubmitButton;

/**
 *
 * Fragment in which information for customs is indicated
 *
 */

//Фрагмент с информацией для таможни
public class InfoForCustomsFragment extends ApplyProgressFragment {
    /**
     * Argument keys for the Bundle written by the full constructor and read back in
     * createContentView; a key changed in one place must be changed in the other.
     */
    private final static String ARG_IS_PARCEL_EDIT = "isParcelEdit";
    private final static String ARG_EDIT_INFO = "editInfo";
    private final static String ARG_COUNTRY = "country";
    private final static String ARG_PARCEL_TYPE = "parcelType";
    private final static String ARG_PARCEL_PARAMETERS = "parcelParameters";
    private final static String ARG_SENDER_ID = "senderId";
    private final static String ARG_RECEIVER_ID = "receiverId";
    private final static String ARG_ENCLOSURE_LIST = "enclosureList";
    private final static String ARG_PROFILE_TYPE = "profileType";
    private final static String ARG_DELIVERY_METHOD = "ARG_DELIVERY_METHOD";
    private final static String ARG_BY_COURIER = "ARG_BY_COURIER";

    private final static String ARG_SENDER_ADDRESS = "ARG_SENDER_ADDRESS";


    /**
     * Edit-mode flag and the JSON describing the shipment being edited; editInfo is parsed only
     * when isParcelEdit is true.
     */
    private boolean isParcelEdit;
    private String editInfo;

    private Country country;
    private PackageType packageType;
    private ParcelParameters parcelParameters;
    private String senderId;
    private String receiverId;
    private ArrayList<Bundle> enclosureList;
    private ProfileType profileType;
    private RadioButtonWithLabel presentRadio;
    private RadioButtonWithLabel saleOfGoodsRadio;
    private RadioButtonWithLabel commercialExampleRadio;
    private RadioButtonWithLabel returnCommodityRadio;
    private RadioButtonWithLabel documentsRadio;
    private RadioButtonWithLabel otherRadio;
    private EditText descriptionField;
    private LinearLayout contentLayoutContainer;
    /**
     * Controller currently shown in contentLayoutContainer, or null after the documents option
     * cleared it; implementSubmit reads whichever controller is current, and the edit and restore
     * paths fill it.
     */
    private ValueLayoutController<CustomsInfo> layoutController;
    /**
     * Holds one of the radio codes, set by the button listeners; it stays 0 until a listener
     * fires, and 0 matches no branch in restoreFromState.
     */
    private byte selectedRadio;
    /**
     * Assigned only in implementSubmit, so saveState can write customs numbers only after a submit
     * has run.
     */
    private CustomsInfo customsInfo;

    /* constants */
    private static byte PRESENT_RADIO_BUTTON = 1;
    /**
     * Codes stored in selectedRadio and in the saved state; sale of goods uses 6 while the others
     * use 1 to 5, so compare codes by name, never by order.
     */
    private static byte SALE_OF_GOODS_RADIO_BUTTON = 6;
    private static byte COMMERCIAL_EXAMPLE_RADIO_BUTTON = 2;
    private static byte RETURN_COMMODITY_RADIO_BUTTON = 3;
    private static byte DOCUMENTS_RADIO_BUTTON = 4;
    private static byte OTHER_RADIO_BUTTON = 5;



    /**
     * Category strings sent to the next step and matched against the saved category in edit mode;
     * the other option maps to MIXED_CONTENT.
     */
    public static final String GIFT = "GIFT";
    public static final String SALE_OF_GOODS = "SALE_OF_GOODS";
    public static final String COMMERCIAL_SAMPLE = "COMMERCIAL_SAMPLE";
    public static final String RETURNING_GOODS = "RETURNING_GOODS";
    public static final String DOCUMENTS = "DOCUMENTS";
    public static final String OTHER = "MIXED_CONTENT";
    private DeliveryMethod deliveryMethod;


    private boolean deliveryByCourier;
    private Address addressFrom;

    public InfoForCustomsFragment(){
        //required by fragment
    }
    /**
     * Stores every value from earlier steps in the argument Bundle rather than in fields, so
     * createContentView reads them back the same way whether the fragment is new or recreated.
     * packageType, parcelParameters, profileType and addressFrom have instance methods called on
     * them, so none of them may be null.
     */
    public InfoForCustomsFragment(boolean isParcelEdit, String editInfo, Country country, PackageType packageType, ParcelParameters parcelParameters, String senderId, String receiverId, ArrayList<Bundle> enclosureList, ProfileType profileType, DeliveryMethod deliveryMethod, boolean deliveryByCourier, Address addressFrom) {

        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_PARCEL_EDIT, isParcelEdit);
        args.putString(ARG_EDIT_INFO, editInfo);
        args.putBundle(ARG_COUNTRY, Country.toBundle(country));
        args.putByte(ARG_PARCEL_TYPE, packageType.toId());
        args.putBundle(ARG_PARCEL_PARAMETERS, parcelParameters.toBundle());
        args.putString(ARG_SENDER_ID, senderId);
        args.putString(ARG_RECEIVER_ID, receiverId);
        args.putParcelableArrayList(ARG_ENCLOSURE_LIST, enclosureList);
        args.putByte(ARG_PROFILE_TYPE, profileType.toId());
        args.putBoolean(ARG_BY_COURIER, deliveryByCourier);
        args.putByte(ARG_DELIVERY_METHOD, DeliveryMethod.toId(deliveryMethod));
        args.putBundle(ARG_SENDER_ADDRESS, addressFrom.toBundle());
        setArguments(args);
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        final Activity activity = getParentActivity();

        Bundle args = getArguments();
        // Rebuilds each earlier-step value from the arguments, turning ids and nested Bundles back
        // into model objects.
        this.isParcelEdit = args.getBoolean(ARG_IS_PARCEL_EDIT);
        this.editInfo = args.getString(ARG_EDIT_INFO);
        this.country = Country.fromBundle(args.getBundle(ARG_COUNTRY));
        this.packageType = PackageType.fromId(args.getByte(ARG_PARCEL_TYPE));
        this.parcelParameters = new ParcelParameters(args.getBundle(ARG_PARCEL_PARAMETERS));
        this.senderId = args.getString(ARG_SENDER_ID);
        this.receiverId = args.getString(ARG_RECEIVER_ID);
        this.enclosureList = args.getParcelableArrayList(ARG_ENCLOSURE_LIST);
        this.profileType = ProfileType.fromId(args.getByte(ARG_PROFILE_TYPE));
        this.deliveryMethod = DeliveryMethod.fromId(args.getByte(ARG_DELIVERY_METHOD));
        this.deliveryByCourier = args.getBoolean(ARG_BY_COURIER);
        this.addressFrom = new Address(args.getBundle(ARG_SENDER_ADDRESS));

        // The views below are looked up in the inflated layout, so every id used must exist in
        // fragment_apply_info_for_customs.
        final View layout = inflater.inflate(R.layout.fragment_apply_info_for_customs, parent, false);
        presentRadio = (RadioButtonWithLabel) layout.findViewById(R.id.present_radio_button);
        saleOfGoodsRadio = (RadioButtonWithLabel) layout.findViewById(R.id.sale_of_goods_radio_button);
        commercialExampleRadio = (RadioButtonWithLabel) layout.findViewById(R.id.commercial_example_radio_button);
        returnCommodityRadio = (RadioButtonWithLabel) layout.findViewById(R.id.return_radio_button);
        documentsRadio = (RadioButtonWithLabel) layout.findViewById(R.id.documents_radio_button);
        otherRadio = (RadioButtonWithLabel) layout.findViewById(R.id.other_radio_button);
        descriptionField = (EditText) layout.findViewById(R.id.about_field);
        // Typing clears the error flag and re-enables submit, undoing what implementSubmit does
        // when the other option is chosen with an empty description.
        descriptionField.addValueChangedListener(item -> {
            descriptionField.setErrorState(false);
            setSubmitButtonState(SubmitButton.STATE_ENABLED);
        });
        contentLayoutContainer = (LinearLayout) layout.findViewById(R.id.more_info_container);

        presentRadio.setLabelText(R.string.present_label_radio);
        saleOfGoodsRadio.setLabelText(R.string.sale_of_goods_label_radio);

        // For EMS the sale-of-goods choice is hidden, and the documents choice is hidden above
        // 1000 g; for example, 1200 g hides it while exactly 1000 g keeps it.
        if(packageType == PackageType.EMS){
            saleOfGoodsRadio.setVisibility(View.GONE);
            //документы доступны только при весе до 1000 гр.
            if (parcelParameters.weightG > 1000) {
                documentsRadio.setVisibility(View.GONE);
            }
        }
        commercialExampleRadio.setLabelText(R.string.commercial_example_label_radio);
        returnCommodityRadio.setLabelText(R.string.return_commodity_label_radio);
        documentsRadio.setLabelText(R.string.documents_label_radio);
        otherRadio.setLabelText(R.string.other_label_radio);


        // Each listener acts only on selection, never on deselection: it records the code, shows
        // an AddMoreDetailedInformationTextController for that code, then hides and empties the
        // description, so text typed under the other option is discarded when another option is
        // picked.
        presentRadio.addSelectStateChangeListener(select -> {
            if(select){
                selectedRadio = PRESENT_RADIO_BUTTON;
            setContentLayout(new AddMoreDetailedInformationTextController(this, profileType, selectedRadio));
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }
        });

        saleOfGoodsRadio.addSelectStateChangeListener(select -> {
            if(select){
                selectedRadio = SALE_OF_GOODS_RADIO_BUTTON;
                setContentLayout(new AddMoreDetailedInformationTextController(this, profileType, selectedRadio));
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }
        });

        commercialExampleRadio.addSelectStateChangeListener(select->{
            if(select){
                selectedRadio = COMMERCIAL_EXAMPLE_RADIO_BUTTON;
                setContentLayout(new AddMoreDetailedInformationTextController(this, profileType, selectedRadio));
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }
        });

        returnCommodityRadio.addSelectStateChangeListener(select->{
            if(select){
                selectedRadio = RETURN_COMMODITY_RADIO_BUTTON;
                setContentLayout(new AddMoreDetailedInformationTextController(this, profileType, selectedRadio));
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }
        });

        // Documents get no detail controller; passing null empties the container and leaves
        // layoutController null, so implementSubmit builds an all-null CustomsInfo.
        documentsRadio.addSelectStateChangeListener(select->{
            if(select){
                selectedRadio = DOCUMENTS_RADIO_BUTTON;
                setContentLayout(null);
                descriptionField.setText("");
                descriptionField.setVisibility(View.GONE);
            }
        });

        // Other is the only option that shows the description and keeps its text, because
        // implementSubmit requires that text to be non-empty.
        otherRadio.addSelectStateChangeListener(select->{
            if(select){
                selectedRadio = OTHER_RADIO_BUTTON;
                setContentLayout(new AddMoreDetailedInformationTextController(this, profileType, selectedRadio));
                descriptionField.setVisibility(View.VISIBLE);
            }
        });

        //select by default gift
        if(!isParcelEdit) {
            // The array order decides which button leads; the edit path builds the same group with
            // the saved category's button first instead.
            new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{presentRadio, saleOfGoodsRadio, commercialExampleRadio,
                    returnCommodityRadio, documentsRadio, otherRadio});
        }
        else{
            // In edit mode the group is built inside fillTheFieldsWhenParcelEdit, so on a parse
            // failure there the buttons may get no group.
            fillTheFieldsWhenParcelEdit();
        }

        // Logs one analytics event per package type; a type outside these four logs nothing.
        if (packageType == PackageType.SMALL_BAG) {
//          analytics event being triggered
            ThisApp.logEvent(activity, "Ов_за_кордон_Пакет_7");
        } else if (packageType == PackageType.PARCEL) {
//          analytics event being triggered
            ThisApp.logEvent(activity, "Ов_за_кордон_Посилка_7");
        } else if (packageType == PackageType.EMS){
//          analytics event being triggered
            ThisApp.logEvent(activity, "Ов_за_кордон_EMS_7");
        } else if (packageType == PackageType.LETTER){
//          analytics event being triggered
            ThisApp.logEvent(activity, "Ов_за_кордон_Лист_7");
        }

        return layout;
    }

    @Override
    protected float getProgressFraction() {
        // This step reports 0.9 of the apply flow's progress.
        return  0.9f;
    }

    /**
     * Swaps the detail area below the buttons. The field is assigned before the null check, so
     * null both clears the views and forgets the previous controller. Callers that then call
     * layoutController.setValue rely on this assignment having happened first.
     */
    public void setContentLayout(ValueLayoutController<CustomsInfo> layoutController) {
        final LayoutInflater inflater = getParentActivity().getLayoutInflater();
        this.layoutController = layoutController;
        contentLayoutContainer.removeAllViews();
        if(layoutController == null){
            return;
        }
        contentLayoutContainer.addView(layoutController.createView(inflater, contentLayoutContainer));
    }


    @Override
    protected void implementSubmit() {
        final Activity activity = getParentActivity();
        String category = null;
        // The controller's value may fail validation; InvalidValue is rethrown unchecked rather
        // than handled here.
        if(this.layoutController != null) {
            try {
                this.customsInfo = layoutController.getValue();
            } catch (InvalidValue iv) {
                throw new RuntimeException(iv);
            }
        }
        else{
            customsInfo = new CustomsInfo(null, null, null, null);
        }
        // Other with an empty description stops the submit, marks the field and disables the
        // button until the text listener re-enables it; customsInfo has already been read by this
        // point.
        if(otherRadio.isSelected()){
            if(descriptionField.getValue().isEmpty()){
                descriptionField.setErrorState(true);
                setSubmitButtonState(SubmitButton.STATE_DISABLED);
                return;
            }
        }
        // These checks are independent, so if several buttons reported selected, the last match
        // wins; with none selected, category stays null.
        if(presentRadio.isSelected()){
            category = GIFT;
        }
        if(saleOfGoodsRadio.isSelected()){
            category = SALE_OF_GOODS;
        }
        if(commercialExampleRadio.isSelected()){
            category = COMMERCIAL_SAMPLE;
        }
        if(returnCommodityRadio.isSelected()){
            category = RETURNING_GOODS;
        }
        if(documentsRadio.isSelected()){
            category = DOCUMENTS;
        }
        if(otherRadio.isSelected()){
            category = OTHER;
        }

        // Read for every category; for options other than other, their listeners emptied the field
        // when they were selected.
        String explanation = descriptionField.getValue();

        // Hands all earlier values plus category, explanation and customsInfo to the next step, in
        // the order its constructor expects.
        activity.openFragment(new DeliveryMethodAndProcessingFragment(isParcelEdit, editInfo, country, packageType, parcelParameters, senderId, receiverId, enclosureList, category, explanation, customsInfo, profileType, deliveryMethod, deliveryByCourier, addressFrom), (byte) 1);
    }

    /**
     * Preloads the form from the editInfo JSON, parsed with Gson. The saved category decides which
     * button is placed first in the group and, for other, fills the description. Any exception,
     * such as a parse failure or a null category making equals throw, is caught and printed, and
     * the remaining steps are skipped.
     */
    private void fillTheFieldsWhenParcelEdit() {

        Gson gson = new Gson();

        try {

            EditShipmentAbroadData editsd = gson.fromJson(editInfo, EditShipmentAbroadData.class);

            // A category that matches none of the six strings matches no branch, so no selection
            // group is built at all.
            String cat = editsd.getInternationalData().getCategoryType();

            if (cat.equals(GIFT)) {
                new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{presentRadio, saleOfGoodsRadio, commercialExampleRadio,
                        returnCommodityRadio, documentsRadio, otherRadio});
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
                } else if (cat.equals(SALE_OF_GOODS)) {
                new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{saleOfGoodsRadio, presentRadio, commercialExampleRadio,
                        returnCommodityRadio, documentsRadio, otherRadio});
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
                } else if (cat.equals(COMMERCIAL_SAMPLE)) {
                new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{commercialExampleRadio, presentRadio, saleOfGoodsRadio,
                        returnCommodityRadio, documentsRadio, otherRadio});
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
                } else if (cat.equals(RETURNING_GOODS)) {
                new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{returnCommodityRadio, presentRadio, saleOfGoodsRadio,
                        commercialExampleRadio, documentsRadio, otherRadio});
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
                } else if (cat.equals(DOCUMENTS)){
                new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{documentsRadio, presentRadio, saleOfGoodsRadio,
                        commercialExampleRadio, returnCommodityRadio, otherRadio});
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
                } else if (cat.equals(OTHER)){
                new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{otherRadio, presentRadio, saleOfGoodsRadio,
                        commercialExampleRadio, returnCommodityRadio, documentsRadio});
                descriptionField.setVisibility(View.VISIBLE);
                descriptionField.setText(editsd.getInternationalData().getExplanation());
            }

            // These four values become a CustomsInfo in the constructor order used elsewhere:
            // licence, certificate, invoice, then additional info.
            String licNumber = editsd.getInternationalData().getLicenceNumber();
            String certNumber = editsd.getInternationalData().getCertificateNumber();
            String invoiceNumber = editsd.getInternationalData().getInvoiceNumber();
            String additionalInfoForCustoms = editsd.getInternationalData().getAdditionalInfoForCustoms();


            //fill the commercial information controller if any of the customs info is present
            if ((licNumber != null || certNumber != null || invoiceNumber != null || additionalInfoForCustoms != null)) {
                CustomsInfo cInfo = new CustomsInfo(licNumber, certNumber, invoiceNumber, additionalInfoForCustoms);
                setContentLayout(new CommercialInformationControllerSubmit(profileType, selectedRadio));
                layoutController.setValue(cInfo);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Bundle saveState(){

        // Captures the radio code, the profile type id and the description text under the keys
        // that restoreFromState reads.
        Bundle state = new Bundle();
        state.putByte("selectedRadio", selectedRadio);
        state.putByte("profileType", profileType.toId());
        //save text of the EditText field
        state.putString("description", descriptionField.getValue());

        // Customs info is saved only when the licence, certificate or invoice number is set; the
        // additional customs info is not checked here.
        if(customsInfo != null && (customsInfo.licenceNumber != null || customsInfo.certificateNumber != null || customsInfo.invoiceNumber !=null)){
            state.putBundle("customsInfo", customsInfo.toBundle());
        }

        return state;
    }

    @Override
    public void restoreFromState(Bundle state){
        // The profile type comes from the state rather than the field and is passed to the
        // restored controller.
        ProfileType type = ProfileType.fromId(state.getByte("profileType"));
        byte selectedRadioWhenChangingLocale = state.getByte("selectedRadio");

        // Selects the button matching the saved code; a code of 0 or any unknown value selects
        // nothing. Only the other option restores the description text.
        if(selectedRadioWhenChangingLocale == PRESENT_RADIO_BUTTON){
            presentRadio.setSelected(true);
        } else if(selectedRadioWhenChangingLocale == SALE_OF_GOODS_RADIO_BUTTON){
            saleOfGoodsRadio.setSelected(true);
        } else if(selectedRadioWhenChangingLocale == COMMERCIAL_EXAMPLE_RADIO_BUTTON){
            commercialExampleRadio.setSelected(true);
        } else if(selectedRadioWhenChangingLocale == RETURN_COMMODITY_RADIO_BUTTON){
            returnCommodityRadio.setSelected(true);
        } else if(selectedRadioWhenChangingLocale ==  DOCUMENTS_RADIO_BUTTON){
            documentsRadio.setSelected(true);
        } else if(selectedRadioWhenChangingLocale ==  OTHER_RADIO_BUTTON){
            otherRadio.setSelected(true);
            descriptionField.setText(state.getString("description"));
        }

        //fill restored commercial information controller with all the fields
        if(state.containsKey("customsInfo")) {
            CustomsInfo restoredCInfo = new CustomsInfo(state.getBundle("customsInfo"));
            setContentLayout(new CommercialInformationControllerSubmit(type, selectedRadioWhenChangingLocale));
            layoutController.setValue(restoredCInfo);
            state.remove("customsInfo");
        }

      }


}
