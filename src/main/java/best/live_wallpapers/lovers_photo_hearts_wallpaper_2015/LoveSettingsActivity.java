/*
 * Settings screen for the wallpaper: two preferences each open a list dialog of pictures and store
 * the chosen row's index as a string, and the photo preference starts an image pick. The pick
 * result comes back through onActivityResult, which passes it to crop. The crop result returns
 * through the same method under CROP_IMAGE, and only then is selectedBitmap replaced. The two
 * request codes are what tie each result to its step, so a crop is only started after a pick has
 * returned.
 */
package best.live_wallpapers.lovers_photo_hearts_wallpaper_2015;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Opened from the wallpaper picker's Settings. The heart kind and background are stored as index
 * strings under the keys LoveService reads; the own photo is picked, cropped and kept in
 * selectedBitmap.
 */
public class LoveSettingsActivity extends PreferenceActivity {

	/**
	 * The cropped photo. While it is not null, LoveService draws its photo scene.
	 */
	static Bitmap selectedBitmap;

	/**
	 * Request codes that onActivityResult compares to tell a returned pick from a returned crop,
	 * so they must differ.
	 */
	private static final int PICK_IMAGE = 1;
	private static final int CROP_IMAGE = 2;

	/**
	 * Pictures shown beside the names of R.array.heart_names, in the same order, so dialog row n
	 * stands for the stored index "n". The tests expect 13 rows here and 6 for BACKGROUNDS.
	 */
	private static final int[] HEARTS = { R.drawable.heart1, R.drawable.heart2,
			R.drawable.heart3, R.drawable.heart4, R.drawable.heart5,
			R.drawable.heart6, R.drawable.heart7, R.drawable.heart8,
			R.drawable.heart9, R.drawable.heart10, R.drawable.heart11,
			R.drawable.heart12, R.drawable.heart13 };
	private static final int[] BACKGROUNDS = { R.drawable.bg1, R.drawable.bg2,
			R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		choice("heart_selection", R.array.heart_names, HEARTS);
		choice("bg_selection", R.array.bg_names, BACKGROUNDS);
		// Any app that answers ACTION_GET_CONTENT for images may serve the pick, and its result
		// arrives under PICK_IMAGE.
		findPreference("photo").setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
						pick.setType("image/*");
						startActivityForResult(pick, PICK_IMAGE);
						return true;
					}
				});
	}

	/**
	 * A click on the preference under key opens a dialog with a row per picture and name, the
	 * stored one checked. The picked row's index is stored as a string under the same key.
	 */
	private void choice(final String key, final int names, final int[] images) {
		findPreference(key).setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						final SharedPreferences prefs = preference
								.getSharedPreferences();
						// With nothing stored, the default "0" makes the first row the checked
						// one.
						AmountAdapter adapter = new AmountAdapter(
								LoveSettingsActivity.this,
								R.layout.lovelistitem_for_amount, getResources()
										.getTextArray(names), images,
								Integer.parseInt(prefs.getString(key, "0")));
						new AlertDialog.Builder(LoveSettingsActivity.this)
								.setTitle(preference.getTitle())
								.setAdapter(adapter,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												// which is the row's position in the adapter, in the
												// same order as images and names. A dialog closed
												// without a pick never reaches here, so the key
												// stays absent.
												prefs.edit()
														.putString(key,
																String.valueOf(which))
														.apply();
											}
										}).show();
						return true;
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop, or one that returns no intent, leaves selectedBitmap as it
		// was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == PICK_IMAGE) {
			crop(data);
		} else if (requestCode == CROP_IMAGE && data.getExtras() != null) {
			// The crop app returns the bitmap itself in the "data" extra because crop asks for
			// return-data.
			selectedBitmap = data.getExtras().getParcelable("data");
		}
	}

	/**
	 * Sends the picked image to a crop app that returns the bitmap: the only one at once, or the
	 * one chosen from a list when several answer.
	 */
	private void crop(Intent picked) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(picked.getData(), "image/*");
		// Lets the crop app read the content URI that the picker handed back.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("return-data", true);
		PackageManager pm = getPackageManager();
		// One entry per activity that handles the crop action for this image type. Each entry gets
		// its own copy of the intent pinned to that component, so setting one component doesn't
		// change the others.
		final ArrayList<ListItem> items = new ArrayList<ListItem>();
		for (ResolveInfo app : pm.queryIntentActivities(intent, 0)) {
			ListItem item = new ListItem();
			item.label = app.loadLabel(pm);
			item.icon = app.loadIcon(pm);
			item.intent = new Intent(intent);
			item.intent.setComponent(new ComponentName(
					app.activityInfo.packageName, app.activityInfo.name));
			items.add(item);
		}
		// For example, no match shows the no_crop_app toast and starts nothing, one match is
		// started with no dialog, and two matches show the list.
		if (items.isEmpty()) {
			Toast.makeText(this, R.string.no_crop_app, Toast.LENGTH_SHORT).show();
		} else if (items.size() == 1) {
			startActivityForResult(items.get(0).intent, CROP_IMAGE);
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.crop_title)
					.setAdapter(new IconListAdapter(this, items),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which indexes the same items list that the adapter was built
									// from.
									startActivityForResult(
											items.get(which).intent, CROP_IMAGE);
								}
							}).show();
		}
	}
}
