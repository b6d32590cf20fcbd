/*
 * Lets the user pick a package type for a route between two Ukrainian post codes, and places the
 * form for that type below the type buttons. Each type gets a new controller that builds the form
 * and handles submit, and this fragment only forwards the submit button to the current controller.
 * Changing the type, or pressing clear, replaces the controller. saveState and restoreFromState
 * keep the type and, when the controller implements Retainable, the controller's own state.
 */
package ua.valretor.android.app.ui.fragment.calc.ukraine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Retainable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.PostCodeWithCity;
import ua.valretor.android.app.ui.activity.calc.CalcActivity;
import ua.valretor.android.app.ui.controller.SubmitLayoutController;
import ua.valretor.android.app.ui.controller.calc.DocumentCalcLayoutController;
import ua.valretor.android.app.ui.controller.calc.LetterCalcLayoutController;
import ua.valretor.android.app.ui.controller.calc.ParcelCalcLayoutController;
import ua.valretor.android.app.ui.fragment.calc.CalcActivityFragment;
import ua.valretor.android.app.ui.layout.PackageTypeButtonsLayout;
import ua.valretor.android.app.ui.view.SubmitButton;

public class SelectTypeCalcFragment extends CalcActivityFragment {

    
    private static final String ARG_FROM = "from";
    private static final String ARG_TO = "to";
    private PostCodeWithCity from;
    private PostCodeWithCity to;
    private SubmitButton submitButton;
    private PackageTypeButtonsLayout packageTypeButtonsLayout;
    private ViewGroup layoutContainer;
    private SubmitLayoutController layoutController;
    
    /**
     * Clears the container before inflating the new controller's view, so only one form is shown
     * at a time. This needs layoutContainer, which exists only after onCreateView.
     */
    public void setLayoutController(SubmitLayoutController layoutController) {
        CalcActivity context = (CalcActivity) getParentActivity();
        
        LayoutInflater inflater = context.getLayoutInflater();
        
        this.layoutController = layoutController;
        
        layoutContainer.removeAllViews();
        View layout = layoutController.createView(inflater, layoutContainer);
        layoutContainer.addView(layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        CalcActivity context = (CalcActivity) getParentActivity();
        
        {
            Bundle args = getArguments();
            from = new PostCodeWithCity(args.getBundle(ARG_FROM));
            to = new PostCodeWithCity(args.getBundle(ARG_TO));
        }
        
        View root = inflater.inflate(R.layout.fragment_calc_select_type, container, false);
        
        TextView fromToTextView = (TextView) root.findViewById(R.id.from_to_textview);
        fromToTextView.setText(
                from.city.nameUa + " - " + to.city.nameUa
                );
        
        layoutContainer = (ViewGroup) root.findViewById(R.id.content_layout_container);
        submitButton = (SubmitButton) root.findViewById(R.id.submit_button);
        submitButton.setText(R.string.calculate);
        // The submit logic belongs to whichever controller is current when the button is pressed,
        // not to the one that existed at creation.
        submitButton.setOnClickListener(v -> {
            
            if (packageTypeButtonsLayout.getValue() == PackageType.PARCEL) {
                ThisApp.logEvent(context, "Роз_Варт_укр_Посилка_1");
            } else if (packageTypeButtonsLayout.getValue() == PackageType.LETTER) {
                ThisApp.logEvent(context, "Роз_Варт_укр_Лист_1");
            } else if (packageTypeButtonsLayout.getValue() == PackageType.DOCUMENTS) {
            }
            
            layoutController.onSubmit();
         });
        
        packageTypeButtonsLayout = (PackageTypeButtonsLayout) root.findViewById(R.id.package_type_buttons);
        // submitButton is assigned above this call because each controller receives it in its
        // constructor. The first controller is built before the listener is added, so the initial
        // type passes through setController directly.
        PackageType packageType = packageTypeButtonsLayout.getValue();
        setController(packageType);
        packageTypeButtonsLayout.addValueChangedListener((newPackageType) -> {
            setController(newPackageType);
        });
        
        return root;
    }
    
    /**
     * Each call builds a new controller, so any entries in the previous form are discarded. A type
     * other than the three handled leaves the current controller in place.
     */
    private void setController(PackageType type) {
        CalcActivity context = (CalcActivity) getParentActivity();
        if (type == PackageType.PARCEL) {
            
            ThisApp.logEvent(context, "Роз_Варт_укр_Посилка");
            
            setLayoutController(new ParcelCalcLayoutController(context, submitButton, from, to));
        } else if (type == PackageType.LETTER) {
            
            ThisApp.logEvent(context, "Роз_Варт_укр_Лист");
            
            setLayoutController(new LetterCalcLayoutController(context, submitButton, from, to));
        } else if (type == PackageType.DOCUMENTS) {
            
            ThisApp.logEvent(context, "Роз_Варт_укр_Док");
            
            setLayoutController(new DocumentCalcLayoutController(context, submitButton, from, to));
        }
    }

    
    @Override
    protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.titlebar_right_view_clear, container, false);
        view.findViewById(R.id.clear_button).setOnClickListener(v -> {
            // Clear resets the form by rebuilding the controller for the type that is already
            // selected.
            setController(packageTypeButtonsLayout.getValue());
        });
        return view;
    }

    
    @Override
    protected View createTitleBarBottomView(LayoutInflater inflater, ViewGroup container) {return null;}

    
    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        // The type is stored as its byte id. The controller's state is added only when it
        // implements Retainable; any other controller causes a ClassCastException, which is
        // ignored.
        bundle.putByte("packageType", packageTypeButtonsLayout.getValue().toId());
        if (layoutController != null) {
            try {
                bundle.putBundle("layoutController", ((Retainable)layoutController).saveState());
            } catch (ClassCastException ex) {
            }
        }
        return bundle;
    }
    
    @Override
    public void restoreFromState(Bundle bundle) {
        // The state is restored into whatever controller is current after setValue. With no
        // controller at all, this throws instead of losing the state silently.
        PackageType type = PackageType.fromId(bundle.getByte("packageType"));
        packageTypeButtonsLayout.setValue(type);
        
        if (layoutController != null) {
            try {
                ((Retainable)layoutController).restoreFromState(bundle.getBundle(("layoutController")));
            } catch (ClassCastException ex) {
            }
        } else {
            throw new RuntimeException("state: " + type.toString());
        }
    }
    
    
    /**
     * Stores both endpoints as nested Bundles so onCreateView can rebuild them.
     */
    public SelectTypeCalcFragment(PostCodeWithCity from, PostCodeWithCity to) {
        Bundle arguments = new Bundle();
        arguments.putBundle(ARG_FROM, from.toBundle());
        arguments.putBundle(ARG_TO, to.toBundle());
        setArguments(arguments);
    }

    /**
     * No-argument constructor; onCreateView still requires the from and to arguments to be set.
     */
    public SelectTypeCalcFragment() {}
}
