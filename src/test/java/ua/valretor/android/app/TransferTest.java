/*
 * A Robolectric test opens the transfer tile from the home screen and checks each of its buttons.
 * The three card buttons each open WebViewTransferActivity, whose web view must have last loaded
 * the matching TransferURL constant with JavaScript turned on. The post and international buttons
 * open screens whose texts include their own string resources, and the back buttons finish their
 * screens.
 */
package ua.valretor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ua.valretor.android.app.ui.activity.transfer.InternationalTransferActivity;
import ua.valretor.android.app.ui.activity.transfer.PostTransferActivity;
import ua.valretor.android.app.ui.activity.transfer.TransferActivity;
import ua.valretor.android.app.ui.activity.transfer.TransferURL;
import ua.valretor.android.app.ui.activity.transfer.WebViewTransferActivity;

/** Job 15: the transfer tile, the card transfers' web pages and the two information screens. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

  @Test
  public void cardButtonsLoadTheirPagesAndTheOthersOpenTheirScreens() {
    Activity home = StartTest.launch();
    shadowOf(home).getNextStartedActivity(); // the first start's onboarding
    home.findViewById(R.id.transfer_tile).performClick();
    Activity transfer = Harness.next(home, TransferActivity.class);

    // The two arrays are paired by index: button i must load pages[i].
    int[] buttons = {R.id.card_to_home_button, R.id.card_to_post_office_button, R.id.card_to_card_button};
    String[] pages = {TransferURL.CARD_TO_HOME, TransferURL.CARD_TO_POST, TransferURL.CARD_TO_CARD};
    for (int i = 0; i < buttons.length; i++) {
      transfer.findViewById(buttons[i]).performClick();
      // Each click starts a new web activity, taken from the transfer screen's queue in turn.
      Activity web = Harness.next(transfer, WebViewTransferActivity.class);
      WebView view = web.findViewById(R.id.webView);
      assertEquals(pages[i], shadowOf(view).getLastLoadedUrl());
      assertTrue(view.getSettings().getJavaScriptEnabled());
    }

    transfer.findViewById(R.id.post_transfer_button).performClick();
    Activity post = Harness.next(transfer, PostTransferActivity.class);
    assertTrue(Harness.texts(post.getWindow().getDecorView()).contains(post.getString(R.string.post_transfer_text)));
    // The post screen's back button must finish it before the international screen is opened from
    // the transfer screen.
    post.findViewById(R.id.back_button).performClick();
    assertTrue(post.isFinishing());

    transfer.findViewById(R.id.international_transfer_button).performClick();
    Activity abroad = Harness.next(transfer, InternationalTransferActivity.class);
    assertTrue(Harness.texts(abroad.getWindow().getDecorView()).contains(abroad.getString(R.string.international_transfer_text)));

    transfer.findViewById(R.id.back_button).performClick();
    assertTrue(transfer.isFinishing());
  }
}
