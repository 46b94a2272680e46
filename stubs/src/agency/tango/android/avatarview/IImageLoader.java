/*
 * Stand-in for avatar-view's IImageLoader (agency.tango.android:avatar-view), which no registry
 * here serves: the interface an avatar image loader implements.
 */
package agency.tango.android.avatarview;

import agency.tango.android.avatarview.views.AvatarView;

public interface IImageLoader {
    void loadImage(AvatarView avatarView, String avatarUrl, String name);
}
