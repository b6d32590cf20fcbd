package android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import throwables.HttpException;

/** A server's answer other than 200 reaches callers as HttpException with its code and body. */
@RunWith(RobolectricTestRunner.class)
public class StreamsHttpErrorTest {

  @Test
  public void non200AnswerBecomesHttpException() throws Exception {
    String body = "{\"message\":\"Shipment not found\"}";
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(404, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/shipments/RR000000000UA";
      Streams.getJsonObject(url, RuntimeEnvironment.getApplication(), Streams.MODE_NO_CACHE, "GET", null, new String[0]);
      fail("HttpException expected");
    } catch (HttpException e) {
      assertEquals(404, e.responseCode);
      assertEquals(body, e.errorMessage);
    } finally {
      server.stop(0);
    }
  }
}
