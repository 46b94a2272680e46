/*
 * Holds the categories parsed from a JSON array in array order. Type-checked overrides of
 * contains, indexOf, lastIndexOf and remove return false or -1 for non-Category arguments, and the
 * typed helpers reach ArrayList through super, so overrides and helpers never call each other in a
 * loop.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class CategoryList extends ArrayList<Category> {
  public int categoryCount() {
    return super.size();
  }

  public boolean containsCategory(Category category) {
    return super.contains(category);
  }

  public int indexOfCategory(Category category) {
    return super.indexOf(category);
  }

  public int lastIndexOfCategory(Category category) {
    return super.lastIndexOf(category);
  }

  public boolean removeCategory(Category category) {
    return super.remove(category);
  }

  @Override
  public final boolean contains(Object obj) {
    return obj instanceof Category ? containsCategory((Category) obj) : false;
  }

  @Override
  public final int indexOf(Object obj) {
    return obj instanceof Category ? indexOfCategory((Category) obj) : -1;
  }

  @Override
  public final int lastIndexOf(Object obj) {
    return obj instanceof Category ? lastIndexOfCategory((Category) obj) : -1;
  }

  @Override
  public final boolean remove(Object obj) {
    return obj instanceof Category ? removeCategory((Category) obj) : false;
  }

  @Override
  public final int size() {
    return categoryCount();
  }

  public CategoryList(JSONArray categories) {
    int length = categories.length();
    int i = 0;
    // Each element must parse as an object; the first one that does not throws
    // NullPointerException, and the index only advances after a successful add.
    while (i < length) {
      JSONObject object = JsonParser.parser.getObject(categories, i);
      if (object != null) {
        add(new Category(object));
        i++;
      } else {
        throw new NullPointerException();
      }
    }
  }
}
