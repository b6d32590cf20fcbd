/*
 * Base for the apply flow's fragments: on each resume it clears the host ApplyActivity's title-bar
 * bottom and right containers and refills them with views the subclass creates.
 */
package ua.valretor.android.app.ui.fragment.apply;

import android.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.ui.activity.apply.ApplyActivity;

public abstract class ApplyActivityFragment extends Fragment
{
  
  protected abstract View createTitleBarBottomView(LayoutInflater inflater, ViewGroup parent);
  
  protected abstract View createTitleBarRightView(LayoutInflater inflater, ViewGroup parent);
  
  
  @Override
  public void onResume()
  {
    super.onResume();

    // The parent activity must be an ApplyActivity, or this cast fails.
    ApplyActivity applyActivity = (ApplyActivity)getParentActivity();
    
    LayoutInflater inflater = applyActivity.getLayoutInflater();
    
    ViewGroup bottomContainer = applyActivity.getTitleBarBottomViewContainer();
    // Clearing first drops views left by the previously shown fragment; a subclass returning null
    // leaves the slot empty.
    bottomContainer.removeAllViews();
    View bottomTitleBarView = createTitleBarBottomView(inflater, bottomContainer);
    if(bottomTitleBarView != null) 
      bottomContainer.addView(bottomTitleBarView);
    
    ViewGroup rightViewContainer = applyActivity.getTitleBarRightViewContainer();
    rightViewContainer.removeAllViews();
    View rightView = createTitleBarRightView(inflater, rightViewContainer);
    if(rightView != null) 
      rightViewContainer.addView(rightView);
  }

}
