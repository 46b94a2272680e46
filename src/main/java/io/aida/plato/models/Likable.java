package io.aida.plato.models;

import java.util.List;

/** An item users can like: its id, the first likers and the count. */
public interface Likable {
  String identity();

  List<User> likers();

  int likeCount();
}
