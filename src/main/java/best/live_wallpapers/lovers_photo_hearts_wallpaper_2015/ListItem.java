/*
 * Holds one entry's label, intent and icon; IconListAdapter shows the icon and label.
 */
package best.live_wallpapers.lovers_photo_hearts_wallpaper_2015;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class ListItem {
	public CharSequence label;
	public Intent intent;
	public Drawable icon;
}
