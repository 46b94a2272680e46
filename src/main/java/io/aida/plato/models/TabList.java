/*
 * Builds the tabs of one owner type from a JSON array, handing that type to each Tab so it finds
 * its sections, then sorts them.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class TabList extends ArrayList<Tab> {
  public int tabCount() {
    return super.size();
  }

  public boolean containsTab(Tab tab) {
    return super.contains(tab);
  }

  public int indexOfTab(Tab tab) {
    return super.indexOf(tab);
  }

  public int lastIndexOfTab(Tab tab) {
    return super.lastIndexOf(tab);
  }

  public boolean removeTab(Tab tab) {
    return super.remove(tab);
  }

  @Override
  public final boolean contains(Object obj) {
    return obj instanceof Tab ? containsTab((Tab) obj) : false;
  }

  @Override
  public final int indexOf(Object obj) {
    return obj instanceof Tab ? indexOfTab((Tab) obj) : -1;
  }

  @Override
  public final int lastIndexOf(Object obj) {
    return obj instanceof Tab ? lastIndexOfTab((Tab) obj) : -1;
  }

  @Override
  public final boolean remove(Object obj) {
    return obj instanceof Tab ? removeTab((Tab) obj) : false;
  }

  @Override
  public final int size() {
    return tabCount();
  }

  public TabList(JSONArray tabs, String type) {
    int length = tabs.length();
    int i = 0;
    while (i < length) {
      JSONObject object = JsonParser.parser.getObject(tabs, i);
      // A null element throws NullPointerException before the sort, so no partly built list is
      // returned.
      if (object != null) {
        add(new Tab(object, type));
        i++;
      } else {
        throw new NullPointerException();
      }
    }
    // Sorts in place by the natural ordering Tab gets from Orderable rather than JSON order;
    // Collections.sort is stable, so tabs that compare equal keep their JSON order.
    Collections.sort(this);
  }
}
