package io.aida.plato.models;

import java.util.ArrayList;
import org.json.JSONArray;

/** A list of users, as the backend sends them. */
public final class UserList extends ArrayList<User> {

  public UserList(JSONArray json) {
    for (int i = 0; i < json.length(); i++) add(new User(json.optJSONObject(i)));
  }

  public boolean containsUser(User user) {
    for (User u : this) if (u.getId().equals(user.getId())) return true;
    return false;
  }
}
