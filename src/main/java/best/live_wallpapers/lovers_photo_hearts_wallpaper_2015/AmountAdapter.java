/*
 * Builds the rows of a single-choice list. Each row pairs the icon at the same index in images
 * with the item text, and the row at checkedPosition is drawn checked.
 */
package best.live_wallpapers.lovers_photo_hearts_wallpaper_2015;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

public class AmountAdapter extends ArrayAdapter<CharSequence> {
	private int[] images = null;
	private int checkedPosition = 0;

	public AmountAdapter(Context context, int textViewResourceId,
			CharSequence[] objects, int[] images, int checkedPosition) {
		super(context, textViewResourceId, objects);
		this.checkedPosition = checkedPosition;
		this.images = images;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and never reuses convertView. It needs the context to
		// be an Activity, because the cast fails otherwise.
		View row = ((Activity) this.getContext()).getLayoutInflater().inflate(
				R.layout.lovelistitem_for_amount, parent, false);
		row.setBackgroundResource(android.R.color.black);
		ImageView image = row.findViewById(R.id.image1);
		// images must have at least as many entries as objects, since both use the same position.
		image.setImageResource(images[position]);
		CheckedTextView check = row.findViewById(R.id.check1);
		check.setTextColor(Color.WHITE);
		check.setText(this.getItem(position));
		// checkedPosition is set only in the constructor, so at most one fixed row is shown
		// checked.
		if (position == checkedPosition) {
			check.setChecked(true);
		}
		return row;
	}
}
