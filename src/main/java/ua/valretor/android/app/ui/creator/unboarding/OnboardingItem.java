/*
 * Describes the onboarding pages as fixed data: each item holds string and drawable resource ids,
 * and createView inflates the onboarding page layout and fills its image, title and message from
 * them.
 */
package ua.valretor.android.app.ui.creator.unboarding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewCreator1;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.view.TextView;

public class OnboardingItem implements ViewCreator1<AppCompatActivity>
{
  /**
   * The four pages in display order; each pairs a title and a message with its image.
   */
  public static final OnboardingItem[] UNBOARDING_ITEMS = new OnboardingItem[]{
          new OnboardingItem(R.string.unboard_title_0,
                             R.string.unboard_message_0,
                             R.drawable.unboard_1),
          new OnboardingItem(R.string.unboard_title_1,
                             R.string.unboard_message_1,
                             R.drawable.unboard_2),
          new OnboardingItem(R.string.unboard_title_2,
                             R.string.unboard_message_2,
                             R.drawable.unboard_3),
          new OnboardingItem(R.string.unboard_title_3,
                             R.string.unboard_message_3,
                             R.drawable.unboard_4)
  };
  
  
  /**
   * Resource ids rather than text; they are resolved when createView sets them on the views.
   */
  private final int titleText;
  private final int messageText;
  private final int imageSrc;
  
  
  @Override
  public View createView(LayoutInflater inflater, ViewGroup parent, AppCompatActivity activity)
  {
    // Inflated without attaching to parent, so the caller of createView adds the page.
    View item = inflater.inflate(R.layout.item_unboarding, parent, false);
    ((ImageView) item.findViewById(R.id.imageview)).setImageResource(imageSrc);
    ((TextView)item.findViewById(R.id.unboard_title_text)).setText(titleText);
    ((TextView)item.findViewById(R.id.message_textview)).setText(messageText);
    
    return item;
  }
  
  
  public OnboardingItem(int titleText, int messageText, int imageSrc)
  {
    this.titleText = titleText;
    this.messageText = messageText;
    this.imageSrc = imageSrc;
  }
}
