/*
 * Holds posts parsed from a JSON array, with type-checked Object overrides that answer false or -1
 * for non-Post arguments, and a helper for the case where exactly one post exists.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class PostList extends ArrayList<Post> {
  public int postCount() {
    return super.size();
  }

  public boolean containsPost(Post post) {
    return super.contains(post);
  }

  public int indexOfPost(Post post) {
    return super.indexOf(post);
  }

  public int lastIndexOfPost(Post post) {
    return super.lastIndexOf(post);
  }

  public boolean removePost(Post post) {
    return super.remove(post);
  }

  @Override
  public final boolean contains(Object obj) {
    return obj instanceof Post ? containsPost((Post) obj) : false;
  }

  @Override
  public final int indexOf(Object obj) {
    return obj instanceof Post ? indexOfPost((Post) obj) : -1;
  }

  @Override
  public final int lastIndexOf(Object obj) {
    return obj instanceof Post ? lastIndexOfPost((Post) obj) : -1;
  }

  @Override
  public final boolean remove(Object obj) {
    return obj instanceof Post ? removePost((Post) obj) : false;
  }

  @Override
  public final int size() {
    return postCount();
  }

  /**
   * Returns the single post only when the list has exactly one; an empty list or one with two or
   * more posts gives null, so callers must null-check.
   */
  public final Post getOnlyPost() {
    if (size() == 1) {
      return get(0);
    }
    return null;
  }

  public PostList() {
  }

  public PostList(JSONArray post) {
    int length = post.length();
    int i = 0;
    while (i < length) {
      JSONObject object = JsonParser.parser.getObject(post, i);
      // Non-object entries throw NullPointerException, so a malformed array yields no list at all.
      if (object != null) {
        add(new Post(object));
        i++;
      } else {
        throw new NullPointerException();
      }
    }
  }
}
