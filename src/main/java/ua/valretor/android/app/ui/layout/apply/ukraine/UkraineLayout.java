/*
 * Builds the Ukraine tab of the apply screen: three tariff buttons (express, standard, document)
 * form an exactly-one group, and selecting one creates a LayoutController whose view fills the
 * content container. setLayoutController is the single swap point: it saves the outgoing
 * controller's state, replaces the view and restores the incoming controller's saved state if it
 * has any. setData stores the parcel fields, selects the button for the tariff and forwards
 * everything to the current controller, so a controller must already be set by then. saveState and
 * restoreFromState keep the selected tariff as a byte id next to the controller's own nested
 * Bundle.
 */
package ua.valretor.android.app.ui.layout.apply.ukraine;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ExactlyOneSelectableGroup;
import android.view.LayoutInflater;
import android.view.Retainable;
import android.view.Tab;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.UkraineTariffType;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.controller.apply.ukraine.LayoutController;
import ua.valretor.android.app.ui.controller.apply.ukraine.documents.DocumentsLayoutController;
import ua.valretor.android.app.ui.controller.apply.ukraine.express.ExpressLayoutController;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.ui.view.VerticalSelectButton;

public class UkraineLayout extends FrameLayout implements Tab, Retainable {
    /**
     * The hosting screen, taken by casting the context; the listeners use it to record events and
     * hide its popup, and controllers receive it when they are created.
     */
    private final ApplyActivity activity;
    private final LayoutInflater inflater;
    /**
     * Holds the single view built by the current controller; setLayoutController clears it before
     * each insert, so it never holds two controller views.
     */
    private final ViewGroup layoutContainer;
    private final SubmitButton submitButton;
    private final VerticalSelectButton expressButton;
    private final VerticalSelectButton standardButton;
    private final VerticalSelectButton documentButton;
    /**
     * Shown instead of layoutContainer while the document tariff is selected, and hidden for
     * express and standard.
     */
    private LinearLayout documentLayoutContainer ;
    private ExactlyOneSelectableGroup<VerticalSelectButton> selectableGroup;
    /**
     * The controller for the selected tariff. It is null until the first selection or direct
     * setLayoutController call, and saveState, restoreFromState and setData all dereference it.
     */
    private LayoutController layoutController;
    /**
     * These fields mirror the arguments of the last setData call; fromPostCode and toPostCode
     * receive the fromIndex and toIndex arguments.
     */
    private boolean isParcelEdit ;
    private String editInfo;
    private City fromCity;
    private String fromPostCode;
    private City toCity;
    private String toPostCode;
    private ParcelParameters parcelParameters;
    private UkraineTariffType tariffType;
    private boolean takeWithCourier;
    private boolean deliverWithCourier;
    private boolean sms;
    /**
     * blockButtons is made visible and inputWrapper is dimmed to half opacity only when setData is
     * called with isParcelEdit true.
     */
    private  FrameLayout blockButtons;
    private  FrameLayout inputWrapper;



    @Override
    public String getTitle() {
        // Text comes from a string resource, so it follows the device locale.
        return getContext().getString(R.string.tab_title_ukraine);
    }
    /**
     * All four constructors run the same wiring sequence and differ only in the super call. The
     * context must be an ApplyActivity, or the cast throws ClassCastException before any view is
     * built.
     */
    public UkraineLayout(Context context) {
       super(context);


        this.activity = (ApplyActivity) getContext();
        this.inflater = activity.getLayoutInflater();


        // Inflating with this as parent but attachToRoot false gives the root layout params from
        // the FrameLayout. The view is attached only at the end of the constructor, after every
        // child lookup and listener is in place.
        View layout = inflater.inflate(R.layout.layout_apply_ukraine, this, false);
        layoutContainer = (ViewGroup) layout.findViewById(R.id.content_layout_container);
        documentLayoutContainer = (LinearLayout) layout.findViewById(R.id.document_layout_container);
        submitButton = (SubmitButton) layout.findViewById(R.id.submit_button);

        expressButton = (VerticalSelectButton) layout.findViewById(R.id.express_button);
        // Each selection builds a new controller object. Express and standard share
        // ExpressLayoutController and differ only in the tariff passed to it.
        expressButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                // The group reports both selection and deselection; false is ignored, so only the
                // button that became selected swaps the controller.
                if (!newValue)
                    return;
                ExpressLayoutController expressLayoutController = new ExpressLayoutController(activity, submitButton, UkraineTariffType.EXPRESS);
                // Records an event through ThisApp.logEvent with this button's fixed tag; the
                // standard and document listeners pass their own tags.
                ThisApp.logEvent(activity, "Ов_укр_Ек_1");
                setLayoutController(expressLayoutController);
                activity.hidePopup();

                // Express and standard show the shared content container and hide the document
                // container; the document listener does the reverse.
                documentLayoutContainer.setVisibility(View.GONE);
                layoutContainer.setVisibility(View.VISIBLE);
            }
        });
        standardButton = (VerticalSelectButton) layout.findViewById(R.id.standard_button);
        standardButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                if (!newValue)
                    return;

                ThisApp.logEvent(activity, "Ов_укр_Ст_1");
                ExpressLayoutController expressLayoutController = new ExpressLayoutController(activity, submitButton, UkraineTariffType.STANDARD);

                setLayoutController(expressLayoutController);
                activity.hidePopup();
                documentLayoutContainer.setVisibility(View.GONE);
                layoutContainer.setVisibility(View.VISIBLE);

            }
        });

        documentButton = (VerticalSelectButton) layout.findViewById(R.id.document_button);
        documentButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                if (!newValue)
                    return;

                ThisApp.logEvent(activity, "Ов_укр_Док_1");
                // The document tariff uses DocumentsLayoutController instead of
                // ExpressLayoutController. setLayoutController still places its view in
                // layoutContainer, which is hidden just below.
                DocumentsLayoutController documentLayoutController = new DocumentsLayoutController(activity, submitButton, UkraineTariffType.DOCUMENT);
                setLayoutController(documentLayoutController);
                activity.hidePopup();

                documentLayoutContainer.setVisibility(View.VISIBLE);
                layoutContainer.setVisibility(View.GONE);

            }
        });

        // Lets one of the three buttons be selected at a time. saveState asks this group which
        // button is current.
        selectableGroup = new ExactlyOneSelectableGroup<>(expressButton, standardButton, documentButton);


        // Looked up after the group is built but before addView; setData uses both views when
        // editing a parcel.
        blockButtons =  (FrameLayout) layout.findViewById(R.id.block_buttons);
        inputWrapper = (FrameLayout) layout.findViewById(R.id.input_wrapper);
        addView(layout);
    }

    /**
     * Constructor for inflation from XML. It repeats the single-argument constructor's wiring and
     * passes attrs to FrameLayout.
     */
    public UkraineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.activity = (ApplyActivity) getContext();
        this.inflater = activity.getLayoutInflater();


        View layout = inflater.inflate(R.layout.layout_apply_ukraine, this, false);
        layoutContainer = (ViewGroup) layout.findViewById(R.id.content_layout_container);
        documentLayoutContainer = (LinearLayout) layout.findViewById(R.id.document_layout_container);
        submitButton = (SubmitButton) layout.findViewById(R.id.submit_button);

        expressButton = (VerticalSelectButton) layout.findViewById(R.id.express_button);
        expressButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                if (!newValue)
                    return;
                ExpressLayoutController expressLayoutController = new ExpressLayoutController(activity, submitButton, UkraineTariffType.EXPRESS);
                ThisApp.logEvent(activity, "Ов_укр_Ек_1");
                setLayoutController(expressLayoutController);
                activity.hidePopup();

                documentLayoutContainer.setVisibility(View.GONE);
                layoutContainer.setVisibility(View.VISIBLE);
            }
        });
        standardButton = (VerticalSelectButton) layout.findViewById(R.id.standard_button);
        standardButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                if (!newValue)
                    return;

                ThisApp.logEvent(activity, "Ов_укр_Ст_1");
                ExpressLayoutController expressLayoutController = new ExpressLayoutController(activity, submitButton, UkraineTariffType.STANDARD);

                setLayoutController(expressLayoutController);
                activity.hidePopup();
                documentLayoutContainer.setVisibility(View.GONE);
                layoutContainer.setVisibility(View.VISIBLE);

            }
        });

        documentButton = (VerticalSelectButton) layout.findViewById(R.id.document_button);
        documentButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                if (!newValue)
                    return;

                ThisApp.logEvent(activity, "Ов_укр_Док_1");
                DocumentsLayoutController documentLayoutController = new DocumentsLayoutController(activity, submitButton, UkraineTariffType.DOCUMENT);
                setLayoutController(documentLayoutController);
                activity.hidePopup();

                documentLayoutContainer.setVisibility(View.VISIBLE);
                layoutContainer.setVisibility(View.GONE);

            }
        });
        selectableGroup = new ExactlyOneSelectableGroup<>(expressButton, standardButton, documentButton);
        blockButtons =  (FrameLayout) layout.findViewById(R.id.block_buttons);
        inputWrapper = (FrameLayout) layout.findViewById(R.id.input_wrapper);
        addView(layout);
    }

    /**
     * Same wiring as the other constructors, with a default style attribute passed to FrameLayout.
     */
    public UkraineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.activity = (ApplyActivity) getContext();
        this.inflater = activity.getLayoutInflater();


        View layout = inflater.inflate(R.layout.layout_apply_ukraine, this, false);
        layoutContainer = (ViewGroup) layout.findViewById(R.id.content_layout_container);
        documentLayoutContainer = (LinearLayout) layout.findViewById(R.id.document_layout_container);
        submitButton = (SubmitButton) layout.findViewById(R.id.submit_button);

        expressButton = (VerticalSelectButton) layout.findViewById(R.id.express_button);
        expressButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                if (!newValue)
                    return;
                ExpressLayoutController expressLayoutController = new ExpressLayoutController(activity, submitButton, UkraineTariffType.EXPRESS);
                ThisApp.logEvent(activity, "Ов_укр_Ек_1");
                setLayoutController(expressLayoutController);
                activity.hidePopup();

                documentLayoutContainer.setVisibility(View.GONE);
                layoutContainer.setVisibility(View.VISIBLE);
            }
        });
        standardButton = (VerticalSelectButton) layout.findViewById(R.id.standard_button);
        standardButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                if (!newValue)
                    return;

                ThisApp.logEvent(activity, "Ов_укр_Ст_1");
                ExpressLayoutController expressLayoutController = new ExpressLayoutController(activity, submitButton, UkraineTariffType.STANDARD);

                setLayoutController(expressLayoutController);
                activity.hidePopup();
                documentLayoutContainer.setVisibility(View.GONE);
                layoutContainer.setVisibility(View.VISIBLE);

            }
        });

        documentButton = (VerticalSelectButton) layout.findViewById(R.id.document_button);
        documentButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                if (!newValue)
                    return;

                ThisApp.logEvent(activity, "Ов_укр_Док_1");
                DocumentsLayoutController documentLayoutController = new DocumentsLayoutController(activity, submitButton, UkraineTariffType.DOCUMENT);
                setLayoutController(documentLayoutController);
                activity.hidePopup();

                documentLayoutContainer.setVisibility(View.VISIBLE);
                layoutContainer.setVisibility(View.GONE);

            }
        });
        selectableGroup = new ExactlyOneSelectableGroup<>(expressButton, standardButton, documentButton);
        blockButtons =  (FrameLayout) layout.findViewById(R.id.block_buttons);
        inputWrapper = (FrameLayout) layout.findViewById(R.id.input_wrapper);
        addView(layout);
    }

    /**
     * Same wiring as the other constructors, also passing a default style resource to FrameLayout.
     */
    public UkraineLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.activity = (ApplyActivity) getContext();
        this.inflater = activity.getLayoutInflater();


        View layout = inflater.inflate(R.layout.layout_apply_ukraine, this, false);
        layoutContainer = (ViewGroup) layout.findViewById(R.id.content_layout_container);
        documentLayoutContainer = (LinearLayout) layout.findViewById(R.id.document_layout_container);
        submitButton = (SubmitButton) layout.findViewById(R.id.submit_button);

        expressButton = (VerticalSelectButton) layout.findViewById(R.id.express_button);
        expressButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                if (!newValue)
                    return;
                ExpressLayoutController expressLayoutController = new ExpressLayoutController(activity, submitButton, UkraineTariffType.EXPRESS);
                ThisApp.logEvent(activity, "Ов_укр_Ек_1");
                setLayoutController(expressLayoutController);
                activity.hidePopup();

                documentLayoutContainer.setVisibility(View.GONE);
                layoutContainer.setVisibility(View.VISIBLE);
            }
        });
        standardButton = (VerticalSelectButton) layout.findViewById(R.id.standard_button);
        standardButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                if (!newValue)
                    return;

                ThisApp.logEvent(activity, "Ов_укр_Ст_1");
                ExpressLayoutController expressLayoutController = new ExpressLayoutController(activity, submitButton, UkraineTariffType.STANDARD);

                setLayoutController(expressLayoutController);
                activity.hidePopup();
                documentLayoutContainer.setVisibility(View.GONE);
                layoutContainer.setVisibility(View.VISIBLE);

            }
        });

        documentButton = (VerticalSelectButton) layout.findViewById(R.id.document_button);
        documentButton.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                if (!newValue)
                    return;

                ThisApp.logEvent(activity, "Ов_укр_Док_1");
                DocumentsLayoutController documentLayoutController = new DocumentsLayoutController(activity, submitButton, UkraineTariffType.DOCUMENT);
                setLayoutController(documentLayoutController);
                activity.hidePopup();

                documentLayoutContainer.setVisibility(View.VISIBLE);
                layoutContainer.setVisibility(View.GONE);

            }
        });
        selectableGroup = new ExactlyOneSelectableGroup<>(expressButton, standardButton, documentButton);
        blockButtons =  (FrameLayout) layout.findViewById(R.id.block_buttons);
        inputWrapper = (FrameLayout) layout.findViewById(R.id.input_wrapper);
        addView(layout);
    }

    /**
     * The submit button is re-enabled on every swap, whatever state the previous controller left
     * it in.
     */
    public void setLayoutController(LayoutController layoutController) {
        submitButton.setState(SubmitButton.STATE_ENABLED);
        // The outgoing controller's state is saved before the reference is replaced; afterward
        // only the new controller is reachable. The returned Bundle is discarded here, so the
        // controller must keep that state itself.
        if (this.layoutController != null)
            this.layoutController.saveState();

        this.layoutController = layoutController;
        // The container is cleared first, so the new controller's view is its only child after
        // createView.
        layoutContainer.removeAllViews();
        layoutContainer.addView(layoutController.createView(inflater, layoutContainer));

        // Restores from the controller's own getState only when that returns non-null. A
        // controller with no saved state keeps the view createView just built.
        if (this.layoutController.getState() != null)
            this.layoutController.restoreFromState(this.layoutController.getState());
    }

    /**
     * Stores the parcel values, selects the button matching the tariff and forwards to the current
     * controller. layoutController must be non-null by the forwarding call, or it throws
     * NullPointerException.
     */
    public void setData(boolean isParcelEdit, String editInfo,
                        String fromIndex,
                        City fromCity, String toIndex, City toCity,
                        ParcelParameters parcelParameters,
                        UkraineTariffType tariffType, boolean take, boolean deliver, boolean sms) {

        this.isParcelEdit = isParcelEdit;
        this.editInfo = editInfo;
        this.fromPostCode = fromIndex;
        this.fromCity = fromCity;
        this.toPostCode = toIndex;
        this.toCity = toCity;
        this.parcelParameters = parcelParameters;
        this.tariffType = tariffType;
        this.takeWithCourier = take;
        this.deliverWithCourier = deliver;
        this.sms = sms;

        // A null tariff becomes EXPRESS. For example, setData(..., null, ...) stores EXPRESS and
        // selects expressButton, and the controller receives EXPRESS rather than null.
        if(tariffType == null || tariffType == UkraineTariffType.EXPRESS)
            this.tariffType = UkraineTariffType.EXPRESS;

        // Exactly one of these three checks can match. Any other tariff value leaves the current
        // selection untouched.
        if(this.tariffType == UkraineTariffType.EXPRESS)
            this.expressButton.setSelected(true);

        if(this.tariffType == UkraineTariffType.STANDARD)
            this.standardButton.setSelected(true);

        if(this.tariffType == UkraineTariffType.DOCUMENT)
            this.documentButton.setSelected(true);

        // The controller receives the normalized this.tariffType; every other argument is passed
        // through exactly as given.
        this.layoutController.setData(isParcelEdit, editInfo, fromPostCode,
                fromCity, toPostCode,  toCity,
                parcelParameters , this.tariffType, take, deliver, sms) ;

        // Only true changes the views. A later call with false neither hides blockButtons nor
        // restores inputWrapper's opacity.
        if(isParcelEdit){
            blockButtons.setVisibility(View.VISIBLE);
            inputWrapper.setAlpha(0.5f);}
    }

    /**
     * Writes the selected tariff under the key "tariffType" as its byte id. The controller's state
     * goes in a nested Bundle under "layoutControllerState".
     */
    @Override
    public Bundle saveState() {
        Bundle dst = new Bundle();
        VerticalSelectButton selected = selectableGroup.getSelected();
        // If the group reports none of the three buttons, no "tariffType" entry is written.
        if (selected == expressButton)
            dst.putByte("tariffType", UkraineTariffType.EXPRESS.toId());
        else if (selected == standardButton)
            dst.putByte("tariffType", UkraineTariffType.STANDARD.toId());
        else if (selected == documentButton)
            dst.putByte("tariffType", UkraineTariffType.DOCUMENT.toId());

        // The controller's Bundle is stored even when no tariff key was written, so restoring
        // always finds it.
        dst.putBundle("layoutControllerState", layoutController.saveState());
        return dst;
    }

    /**
     * Reads the same two keys that saveState writes.
     */
    @Override
    public void restoreFromState(Bundle src) {
        // Bundle.getByte returns 0 when the key is missing, so the result then depends on what
        // fromId maps 0 to. If it maps to none of the three tariffs, the current selection stays
        // as it is.
        UkraineTariffType tariffType = UkraineTariffType.fromId(src.getByte("tariffType"));
        if (tariffType == UkraineTariffType.EXPRESS)
            expressButton.setSelected(true);
        else if (tariffType == UkraineTariffType.STANDARD)
            standardButton.setSelected(true);
        else if (tariffType == UkraineTariffType.DOCUMENT)
            documentButton.setSelected(true);

        // Runs after the selection change. If selecting a button replaces the controller through
        // its listener, the saved state goes into the controller that is current afterward.
        layoutController.restoreFromState(src.getBundle("layoutControllerState"));
    }
}
