package io.aida.plato;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import io.aida.plato.components.fragments.ViewPagerAdapter;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

/** Test helpers for the home's pages and lists. */
public final class Screens {
  private Screens() {}

  /** Shows the home page of the feature with this id, lays it out and gives its fragment. */
  @SuppressWarnings("unchecked")
  public static <T extends Fragment> T page(Activity home, String featureId) {
    ViewPager pager = home.findViewById(R.id.pager);
    ViewPagerAdapter adapter = (ViewPagerAdapter) pager.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      if (featureId.equals(adapter.getItem(i).getArguments().getString("feature_id"))) {
        pager.setCurrentItem(i, false);
        TestBackend.await(() -> true);
        T page = (T) adapter.getItem(i);
        layout(home);
        return page;
      }
    }
    throw new AssertionError("no page " + featureId);
  }

  /** Lays the window out, as a frame would. */
  public static void layout(Activity activity) {
    View root = activity.getWindow().getDecorView();
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 1080, 4000);
    TestBackend.await(() -> true);
  }

  /** Taps the row of a list (laid out first) whose text contains the given text. */
  public static void tapRow(Activity activity, RecyclerView list, String text) {
    layout(activity);
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (contains(row, text)) {
        row.performClick();
        TestBackend.await(() -> true);
        return;
      }
    }
    throw new AssertionError("no row with " + text);
  }

  /** Taps the row with this text in the menu of the bottom sheet (the view given, or in it). */
  public static void tapSheetRow(View sheetHost, String text) {
    ViewGroup sheet = sheetHost.findViewById(R.id.bottomsheet);
    ViewGroup menu = (ViewGroup) sheet.getChildAt(sheet.getChildCount() - 1);
    for (int i = 0; i < menu.getChildCount(); i++) {
      if (((android.widget.TextView) menu.getChildAt(i)).getText().toString().equals(text)) {
        menu.getChildAt(i).performClick();
        return;
      }
    }
    throw new AssertionError("no row " + text);
  }

  private static boolean contains(View view, String text) {
    if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text)) return true;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
    }
    return false;
  }
}
