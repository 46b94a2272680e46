package io.aida.plato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;
import androidx.core.content.FileProvider;
import com.squareup.picasso.PicassoProvider;
import io.aida.plato.data.Api;
import io.aida.plato.data.ResultCallback;
import io.aida.plato.stub.server.StubServer;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The tests' backend, a rule of each test class: the stand-in server on a free port, and the app pointed at it. */
public final class TestBackend extends ExternalResource {
  public static StubServer server;

  @Override
  protected void before() {
    server = StubServer.start(0, new File("stubs/server/seed"));
    // The manifest's providers are not created under Robolectric: Picasso.get() needs its own.
    Robolectric.setupContentProvider(PicassoProvider.class);
    // FileProvider keeps the folders of its authority in a static map, and each test has folders of its own.
    ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    AppHelper.AppSettings.setServerUrl(server.baseUrl());
  }

  @Override
  protected void after() {
    // The app's calls still queued are answered now, not in the next test.
    settle();
    server.stop();
  }

  /** Runs the main looper until the condition holds (the HTTP calls end on worker threads). */
  public static void await(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits until every call the app has made so far is answered (the app's calls run in order). */
  public static void settle() {
    boolean[] answered = {false};
    Api.get("api/config", new ResultCallback<JSONObject>() {
      @Override
      public void onSuccess(JSONObject data) {
        answered[0] = true;
      }

      @Override
      public void onError(List<String> messages) {
        answered[0] = true;
      }
    });
    await(() -> answered[0]);
  }

  /** Starts the launcher and follows it to the screen it opens. */
  public static Activity launch() {
    Activity launcher = Robolectric.setupActivity(LauncherActivity.class);
    await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
  }

  /** Builds and shows the activity an intent names. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T follow(Intent intent) {
    try {
      Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
      return Robolectric.buildActivity(type, intent).setup().get();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }
}
