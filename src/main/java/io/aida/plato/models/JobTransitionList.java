/*
 * Holds job transitions built from a JSON array, where the Object-typed overrides reject
 * non-JobTransition arguments with false or -1 and the typed helpers delegate to ArrayList via
 * super. The empty constructor allows filling the list by hand.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class JobTransitionList extends ArrayList<JobTransition> {
  public int transitionCount() {
    return super.size();
  }

  public boolean containsTransition(JobTransition transition) {
    return super.contains(transition);
  }

  public int indexOfTransition(JobTransition transition) {
    return super.indexOf(transition);
  }

  public int lastIndexOfTransition(JobTransition transition) {
    return super.lastIndexOf(transition);
  }

  public boolean removeTransition(JobTransition transition) {
    return super.remove(transition);
  }

  @Override
  public final boolean contains(Object obj) {
    return obj instanceof JobTransition ? containsTransition((JobTransition) obj) : false;
  }

  @Override
  public final int indexOf(Object obj) {
    return obj instanceof JobTransition ? indexOfTransition((JobTransition) obj) : -1;
  }

  @Override
  public final int lastIndexOf(Object obj) {
    return obj instanceof JobTransition ? lastIndexOfTransition((JobTransition) obj) : -1;
  }

  @Override
  public final boolean remove(Object obj) {
    return obj instanceof JobTransition ? removeTransition((JobTransition) obj) : false;
  }

  /**
   * size() goes through transitionCount, which reads super.size(), so both report the same count
   * without recursion.
   */
  @Override
  public final int size() {
    return transitionCount();
  }

  public JobTransitionList() {
  }

  public JobTransitionList(JSONArray post) {
    int length = post.length();
    int i = 0;
    // A null element aborts the whole build with NullPointerException; transitions already added
    // are lost with the unfinished list.
    while (i < length) {
      JSONObject object = JsonParser.parser.getObject(post, i);
      if (object != null) {
        add(new JobTransition(object));
        i++;
      } else {
        throw new NullPointerException();
      }
    }
  }
}
