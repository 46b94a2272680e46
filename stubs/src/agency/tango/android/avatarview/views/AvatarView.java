/*
 * Stand-in for AvatarView (agency.tango.android:avatarview), which no registry here serves: a
 * image view that shows a user's picture; the initial of the name is its content description.
 */
package agency.tango.android.avatarview.views;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

public class AvatarView extends AppCompatImageView {

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitial(String name) {
        setContentDescription(name == null || name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
    }
}
