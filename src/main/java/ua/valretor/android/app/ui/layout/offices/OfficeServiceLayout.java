/*
 * Shows which services an office offers by switching rows of an inflated service layout between
 * visible and gone, according to flags in an OfficeInfo. The instance initializer looks up the
 * rows once, and setData later toggles five of them. Rows that setData does not touch keep the
 * visibility the layout gives them.
 */
package ua.valretor.android.app.ui.layout.offices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Tab;
import android.view.View;
import android.widget.FrameLayout;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.OfficeInfo;
import ua.valretor.android.app.ui.activity.PopupActivity;

public class OfficeServiceLayout extends FrameLayout implements Tab {

    /**
     * This is initialized before the block below, which needs it. The activity field is declared
     * after the block, so it is still null while the block runs.
     */
    private final LayoutInflater inflater = ((PopupActivity) getContext()).getLayoutInflater();
    private View postStandard;
    private View postExpress;
    private View postOnline;
    private View postAbroad;
    private View postDHL;
    private View postPayCard;
    private View postCashCard;
    private View postTransfer;
    private View postPayment;
    private View postPayoff;
    private View postSmartBox;
    private final PopupActivity activity = (PopupActivity) getContext();

    @Override
    public String getTitle() {
        return getResources().getString(R.string.services);
    }

    {
        // The layout is inflated with attachToRoot false and added once through addView, so its
        // root becomes this frame's only child.
        View view = inflater.inflate(R.layout.layout_office_service, this, false);
        postStandard = view.findViewById(R.id.postStandard);
        postExpress = view.findViewById(R.id.postExpress);
        postOnline = view.findViewById(R.id.postOnline);
        postAbroad = view.findViewById(R.id.postAbroad);
        postDHL = view.findViewById(R.id.postDHL);
        postPayCard = view.findViewById(R.id.postPayCard);
        postCashCard = view.findViewById(R.id.postCashCard);
        postTransfer = view.findViewById(R.id.postTransfer);
        postPayment = view.findViewById(R.id.postPayment);
        postPayoff = view.findViewById(R.id.postPayoff);
        addView(view);
    }

    public OfficeServiceLayout(Context context) {
        super(context);
    }

    public OfficeServiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfficeServiceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OfficeServiceLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setData(OfficeInfo officeInfo) {
        // A null OfficeInfo leaves every row as it is.
        if (officeInfo != null) {
            // Only the exact string "1" shows a row, and any other value, including null, hides
            // it. Express and online both follow the automated flag, so they always appear or
            // disappear together.
            postExpress.setVisibility("1".equals(officeInfo.getiSAUTOMATED()) ? View.VISIBLE : View.GONE);
            postOnline.setVisibility("1".equals(officeInfo.getiSAUTOMATED()) ? View.VISIBLE : View.GONE);
            postDHL.setVisibility("1".equals(officeInfo.getiSDHL()) ? View.VISIBLE : View.GONE);
            postPayCard.setVisibility("1".equals(officeInfo.getpOSTTERMINAL()) ? View.VISIBLE : View.GONE);
            postCashCard.setVisibility("1".equals(officeInfo.getiSCASH()) ? View.VISIBLE : View.GONE);
        }
    }
}
