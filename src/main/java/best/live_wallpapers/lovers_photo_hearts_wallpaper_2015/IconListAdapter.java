/*
 * Binds ListItem entries to crop_selector rows, showing each item's icon and label. It reuses the
 * passed-in view when there is one and inflates a new row only when it is null.
 */
package best.live_wallpapers.lovers_photo_hearts_wallpaper_2015;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class IconListAdapter extends ArrayAdapter<ListItem> {

	private LayoutInflater inflater;

	private ArrayList<ListItem> items;

	public IconListAdapter(Context context, ArrayList<ListItem> items) {
		super(context, R.layout.crop_selector, items);
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int pos, View view, ViewGroup parent) {
		if (view == null) {
			// Inflating with a null parent skips the root's layout params, which is why the
			// InflateParams lint warning is suppressed.
			view = inflater.inflate(R.layout.crop_selector, null);
		}
		ListItem information = items.get(pos);
		if (information != null) {
			((ImageView) view.findViewById(R.id.iv_icon))
					.setImageDrawable(information.icon);
			((TextView) view.findViewById(R.id.tv_name))
					.setText(information.label);

		} else {
			view = null;
		}
		return view;
	}
}
