/* Stand-in for AvatarView's (agency.tango.android:avatar-view) image-loader interface, which no registry serves. */
package agency.tango.android.avatarview;

import agency.tango.android.avatarview.views.AvatarView;

public interface IImageLoader {
    void loadImage(AvatarView avatarView, String avatarUrl, String name);
}
