/*
 * Stand-in for avatar-view's AvatarView (agency.tango.android:avatar-view), which no registry here
 * serves: an image view that shows a user's avatar, filled by an IImageLoader.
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
