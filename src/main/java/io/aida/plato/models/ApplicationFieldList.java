/*
 * Holds the application fields parsed from a JSON array and narrows them to those whose visible or
 * required field lists for a job state are non-empty. The typed helpers reach ArrayList directly
 * through super, while the Object overrides check the type first, so an argument of another type
 * gets false or -1 without reaching ArrayList.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class ApplicationFieldList extends ArrayList<ApplicationField> {
  /**
   * Calls super.size() directly; size() below delegates here, so routing this through size()
   * instead would recurse without end.
   */
  public int fieldCount() {
    return super.size();
  }

  public boolean containsField(ApplicationField field) {
    return super.contains(field);
  }

  public int indexOfField(ApplicationField field) {
    return super.indexOf(field);
  }

  public int lastIndexOfField(ApplicationField field) {
    return super.lastIndexOf(field);
  }

  public boolean removeField(ApplicationField field) {
    return super.remove(field);
  }

  @Override
  public final boolean contains(Object obj) {
    return obj instanceof ApplicationField ? containsField((ApplicationField) obj) : false;
  }

  @Override
  public final int indexOf(Object obj) {
    return obj instanceof ApplicationField ? indexOfField((ApplicationField) obj) : -1;
  }

  @Override
  public final int lastIndexOf(Object obj) {
    return obj instanceof ApplicationField ? lastIndexOfField((ApplicationField) obj) : -1;
  }

  @Override
  public final boolean remove(Object obj) {
    return obj instanceof ApplicationField ? removeField((ApplicationField) obj) : false;
  }

  @Override
  public final int size() {
    return fieldCount();
  }

  /**
   * A field is kept when its own required list for the state is non-empty; the result is a new
   * list sharing the same field objects, in order. Example: field A with one required extra field
   * and field B with none give a list holding only A.
   */
  public final ApplicationFieldList getFieldsRequiredFor(JobState jobState) {
    ApplicationFieldList applicationFieldList = new ApplicationFieldList();
    Iterator it = iterator();
    while (it.hasNext()) {
      ApplicationField applicationField = (ApplicationField) it.next();
      if (applicationField.getRequiredFieldsFor(jobState).size() > 0) {
        applicationFieldList.add(applicationField);
      }
    }
    return applicationFieldList;
  }

  public final ApplicationFieldList getFieldsVisibleFor(JobState jobState) {
    ApplicationFieldList applicationFieldList = new ApplicationFieldList();
    Iterator it = iterator();
    while (it.hasNext()) {
      ApplicationField applicationField = (ApplicationField) it.next();
      if (applicationField.getVisibleFieldsFor(jobState).size() > 0) {
        applicationFieldList.add(applicationField);
      }
    }
    return applicationFieldList;
  }

  public ApplicationFieldList() {
  }

  public ApplicationFieldList(JSONArray post) {
    int length = post.length();
    int i = 0;
    // The index only advances after a successful add; a null element throws, which also ends the
    // loop.
    while (i < length) {
      JSONObject object = JsonParser.parser.getObject(post, i);
      if (object != null) {
        add(new ApplicationField(object));
        i++;
      } else {
        throw new NullPointerException();
      }
    }
  }
}
