/*
 * Stand-in for AvatarView (agency.tango.android:avatarview), which no registry here serves: a
 * round image view that shows a user's picture, or the initial of the name while there is none.
 */
package agency.tango.android.avatarview.views;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

public class AvatarView extends AppCompatImageView {

  private String initial = "";

  public AvatarView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setInitial(String name) {
    initial = name == null || name.isEmpty() ? "" : name.substring(0, 1).toUpperCase();
    setContentDescription(initial);
  }

  public String getInitial() {
    return initial;
  }
}
