package ua.valretor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Streams;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.robolectric.Robolectric;
import stubs.server.FakeServer;

/**
 * Test support: the host's part of a start (the fake server of stubs/ for the run), the app's next
 * screen as Android would start it, and waiting for the app's background work.
 */
public final class Harness {
  private static FakeServer server;

  private Harness() {
  }

  /**
   * The host's part of a start: the fake server (android.util.Streams pointed at it), and the
   * manifest's FirebaseInitProvider and FacebookInitProvider, which Android creates before the app
   * and Robolectric doesn't.
   */
  public static synchronized FakeServer host() {
    Robolectric.setupContentProvider(FirebaseInitProvider.class,
        "ua.valretor.android.app.firebaseinitprovider");
    Robolectric.setupContentProvider(FacebookInitProvider.class,
        "ua.valretor.android.app.FacebookInitProvider");
    if (server == null) {
      try {
        server = FakeServer.start(0);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
    }
    // Each Robolectric sandbox has its own copy of this class and server: point at this one.
    System.setProperty(Streams.SERVER_PROPERTY, server.baseUrl());
    return server;
  }

  /** Streams pointed at a port that nothing listens on, so every request fails; host() points it back. */
  public static void serverDown() throws IOException {
    try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
      System.setProperty(Streams.SERVER_PROPERTY, "http://127.0.0.1:" + s.getLocalPort());
    }
  }

  /**
   * Android's SAX parsers report element local names unless told otherwise (namespaces on); the
   * JDK's, which Robolectric leaves in place, report none by default. The app's XML readers match
   * on local names, so the host gives them Android's default.
   */
  public static final class AndroidSaxParserFactory extends SAXParserFactory {
    private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

    public AndroidSaxParserFactory() {
      jdk.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
      return jdk.newSAXParser();
    }

    @Override
    public void setNamespaceAware(boolean aware) {
      jdk.setNamespaceAware(aware);
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
      jdk.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
      return jdk.getFeature(name);
    }
  }

  /** Runs the main looper (and real time for background threads) until done, 30 s at most. */
  public static void until(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 30000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** The activity that `from` started last, created and resumed as Android would. */
  public static <T extends Activity> T next(Activity from, Class<T> type) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertNotNull("no activity started", intent);
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** The texts shown under root, one a line. */
  public static String texts(View root) {
    StringBuilder out = new StringBuilder();
    collect(root, out);
    return out.toString();
  }

  private static void collect(View view, StringBuilder out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), out);
      }
    }
  }
}
