/*
 * Stand-in for AvatarView (agency.tango.android.avatarview), an ImageView for avatars, which no
 * registry here serves. A plain ImageView; AvatarLoader fills it.
 */
package agency.tango.android.avatarview.views;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

public class AvatarView extends AppCompatImageView {
  public AvatarView(Context context) {
    super(context);
  }

  public AvatarView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
