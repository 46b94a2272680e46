package io.aida.plato.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.R;
import java.util.Arrays;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

  @Test
  public void resourcesLoadThroughBothAppPackages() {
    assertEquals(io.aida.plato.app.R.drawable.profile_default,
        io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R.drawable.profile_default);
    assertTrue(RuntimeEnvironment.getApplication().getResources()
        .getDrawable(io.aida.plato.app.R.drawable.profile_default, null) != null);
    android.content.res.TypedArray a = new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), io.aida.plato.app.R.style.AppTheme).obtainStyledAttributes(new int[] {R.attr.colorPrimary});
    assertEquals(0xFF1E5AA8, a.getColor(0, 0));
  }

  @Test
  public void applicationFieldsVisibleForAStateKeepOnlyFieldsWithAVisibleFieldInIt() throws Exception {
    JSONArray fields = new JSONArray()
        .put(field("a", "[{\"id\":\"f1\",\"states\":[\"open\"]}]"))
        .put(field("b", "[{\"id\":\"f2\",\"states\":[\"done\"]}]"))
        .put(field("c", "[{\"id\":\"f3\",\"visible\":false,\"required\":true,\"states\":[\"open\"]}]"));
    ApplicationFieldList list = new ApplicationFieldList(fields);
    JobState open = new JobState(new JSONObject("{\"id\":\"open\"}"));
    assertEquals(1, list.getFieldsVisibleFor(open).size());
    assertEquals("a", list.getFieldsVisibleFor(open).get(0).getId());
    assertEquals("c", list.getFieldsRequiredFor(open).get(0).getId());
  }

  private static JSONObject field(String id, String additional) throws Exception {
    return new JSONObject().put("id", id).put("additional_job_fields", new JSONArray(additional));
  }

  @Test
  public void sortedItemListSortsByPositionAndFiltersByTitle() throws Exception {
    SortedItemList list = new SortedItemList(new JSONArray(
        "[{\"title\":\"Zeta\",\"position\":3},{\"title\":\"alpha\",\"position\":1},{\"title\":\"Alps\",\"position\":2}]"));
    assertEquals("alpha", list.get(0).getTitle());
    assertEquals("Zeta", list.get(2).getTitle());
    assertEquals(2, list.filterByTitle("AL").size());
  }

  @Test
  public void attendeeFieldValuesCountsAndTemplateMap() throws Exception {
    Attendee attendee = new Attendee(new JSONObject("{\"code\":\"C1\",\"id\":\"7\",\"first_name\":\"Ann\","
        + "\"last_name\":\"Lee\",\"adults\":2,\"kids\":1,\"alternate_codes\":[\"A9\"],"
        + "\"user\":{\"id\":\"u1\",\"company\":\"Acme\",\"diet\":\"b,a\"}}"));
    assertEquals(Arrays.asList("A9", "C1"), attendee.getAllCodes());
    assertEquals("3", attendee.getAdultsLabel());
    assertEquals("4", attendee.getTotalCount());
    assertTrue(attendee.matchesSearch("a9"));
    assertEquals("Acme", attendee.getFieldValue(new AttendeeField(new JSONObject("{\"field\":\"company\"}"))));
    AdditionalFieldList extra = new AdditionalFieldList(new JSONArray("[{\"id\":\"diet\",\"name\":\"Diet\","
        + "\"type\":\"multi_select\",\"options\":[{\"id\":\"a\",\"label\":\"A\"},{\"id\":\"b\",\"label\":\"B\"}]}]"));
    Map<String, String> map = attendee.toFieldMap(extra);
    assertEquals("Ann Lee", map.get("Full Name"));
    assertEquals("A,B", map.get("Diet"));
  }
}
