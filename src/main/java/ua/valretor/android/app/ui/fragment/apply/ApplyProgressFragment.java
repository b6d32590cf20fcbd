/*
 * Base for step-by-step apply screens: it builds a common page whose content comes from
 * createContentView and whose submit button calls implementSubmit, shows a progress bar scaled to
 * the step's fraction in the title bar, and puts a cancel button on the right that finishes the
 * ApplyActivity.
 */
package ua.valretor.android.app.ui.fragment.apply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.view.SubmitButton;

public abstract class ApplyProgressFragment extends ApplyActivityFragment
{

  protected abstract float getProgressFraction();
  protected abstract View createContentView(LayoutInflater inflater, ViewGroup parent);
  protected abstract void implementSubmit();
  
  private SubmitButton submitButton;
  
  
  /**
   * Only usable after onCreateView has set submitButton.
   */
  public void setSubmitButtonState(byte state)
  {
    submitButton.setState(state);
  }
  
  
  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.fragment_apply_progress, parent, false);
    submitButton = (SubmitButton)rootView.findViewById(R.id.submit_button);
    // Steps below 0.95 read next: e.g. 0.5 shows next, while 1.0 shows the final apply label.
    if(getProgressFraction() < 0.95f)
      submitButton.setText(R.string.next);
    else
      submitButton.setText(R.string.apply_box);
    submitButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        ApplyProgressFragment.this.implementSubmit();
      }
    });
    ViewGroup contentContainer = (ViewGroup)rootView.findViewById(R.id.content_container);
    contentContainer.addView(createContentView(inflater, contentContainer));

    return rootView;
  }
  
  @Override
  protected View createTitleBarBottomView(LayoutInflater inflater, ViewGroup parent)
  {
    View rootView = inflater.inflate(R.layout.view_progress, parent, false);
    View progressBar = rootView.findViewById(R.id.progress_bar);
    // Scaling on X makes the bar's visible width that fraction of its full width, e.g. 0.25 fills
    // a quarter.
    progressBar.setScaleX(getProgressFraction());
    return rootView;
  }
  
  @Override
  protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup parent)
  {
    final ApplyActivity applyActivity = (ApplyActivity)getParentActivity();
    View rootView = inflater.inflate(R.layout.titlebar_right_view_cancel2, parent, false);
    rootView.findViewById(R.id.cancel_button).setOnClickListener(view -> 
    {
      applyActivity.finish();
    });
    return rootView;
  }
}
