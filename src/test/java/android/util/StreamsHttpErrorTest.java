package android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import throwables.HttpException;
import ua.valretor.android.app.Harness;

/**
 * Requests go to the server that the setting names, path and query kept; an answer other than 200
 * reaches callers as HttpException with its code and body.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamsHttpErrorTest {

  @Test
  public void non200AnswerBecomesHttpException() throws Exception {
    Harness.host();
    try {
      Streams.getJsonArray("https://www.post.example/status-tracking/0.0.1/statuses?barcode=RR000000000UA",
          RuntimeEnvironment.getApplication(), Streams.MODE_NO_CACHE, "GET", null, new String[0]);
      fail("HttpException expected");
    } catch (HttpException e) {
      assertEquals(404, e.responseCode);
      assertTrue(new JSONObject(e.errorMessage).getString("message").length() > 0);
    }
  }
}
