/*
 * Launches the app's launcher against the stub server and reports the first screen it leads to.
 * The test prints the text of every visible, non-empty TextView in depth-first order, then draws
 * the decor view into a PNG. NATIVE graphics mode makes Robolectric render real pixels, so the
 * saved image shows the screen.
 */
package io.aida.plato;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the stand-in backend, then the app's launcher under Robolectric;
 * prints the texts of the screen it opens and saves the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Rule public final TestBackend backend = new TestBackend();

  @Test
  public void start() throws Exception {
    Activity screen = TestBackend.launch();
    // The window is measured and laid out by hand at 480 by 800, the same size as the bitmap, so
    // the views have the sizes the draw below needs.
    View root = screen.getWindow().getDecorView();
    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 480, 800);
    List<String> texts = new ArrayList<>();
    collect(root, texts);
    System.out.println("Screen " + screen.getClass().getSimpleName() + ": " + texts);
    Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // Creates the folder first so that opening the output stream does not fail when target is
    // missing.
    new File("target").mkdirs();
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Passes for the bottom-navigation home even when it shows no text, and for any other screen
    // only when some text was collected.
    assertTrue(screen instanceof BottomNavigationActivity || !texts.isEmpty());
  }

  private static void collect(View view, List<String> texts) {
    // A view that is INVISIBLE or GONE is skipped together with all its children.
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
  }
}
