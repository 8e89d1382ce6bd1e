/*
 * Robolectric tests that drive the settings screen the way the wallpaper picker opens it. They
 * check both the stored preferences and what a running engine, started through WallpaperHost, then
 * draws. Heart and background choices are clicked through the list dialogs. The photo flow is
 * followed through the pick and crop requests by reading the started intents from the activity's
 * shadow and feeding results back.
 */
package best.live_wallpapers.lovers_photo_hearts_wallpaper_2015;

import static best.live_wallpapers.lovers_photo_hearts_wallpaper_2015.WallpaperHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	/**
	 * Content URI given back as the picked image; crop must pass it on unchanged.
	 */
	static final Uri PICKED = Uri.parse("content://media/external/images/1");
	final Context context = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Before
	public void noOwnPhoto() {
		// selectedBitmap is static, so a photo set by one test would change what the next one
		// draws.
		LoveSettingsActivity.selectedBitmap = null;
	}

	/** Opens the activity that the wallpaper's meta-data names as its settings, as the picker does. */
	PreferenceActivity open() throws Exception {
		// The class name is taken from the meta-data of the declared service, so the test fails if
		// the manifest names another activity.
		WallpaperInfo info = new WallpaperInfo(context, declared());
		return (PreferenceActivity) Robolectric.buildActivity(
				Class.forName(info.getSettingsActivity()).asSubclass(Activity.class))
				.setup().get();
	}

	/** Clicks the row of the preference under key in the settings list. */
	static void click(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		// Finds the row whose item is the very Preference object, then clicks it by position as a
		// tap would. An absent key fails the test with the key as its message.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == activity.findPreference(key)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail(key);
	}

	static ListView dialogList() {
		// Returns the latest dialog shown by any code, so each call must follow the click that
		// opened the wanted dialog.
		return ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
	}

	static void addCropApp(String name) throws Exception {
		ComponentName app = new ComponentName(name, name + ".Crop");
		ShadowPackageManager packages = shadowOf(
				RuntimeEnvironment.getApplication().getPackageManager());
		// Registers an activity whose filter matches the crop intent's action and image type, so
		// queryIntentActivities in crop lists it.
		packages.addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
		filter.addDataType("image/*");
		packages.addIntentFilterForActivity(app, filter);
	}

	@Test
	public void settingsChangeTheRunningWallpaper() throws Exception {
		WallpaperService.Engine engine = start();
		PreferenceActivity activity = open();
		click(activity, "heart_selection");
		ListView rows = dialogList();
		// There are 13 rows, one per heart picture, and row 0 is checked because nothing is stored
		// yet.
		assertEquals(13, rows.getAdapter().getCount());
		assertTrue(((CheckedTextView) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.check1)).isChecked());
		rows.performItemClick(null, 4, 4);
		assertEquals("4", prefs.getString("heart_selection", null));
		// Five frames give the engine time to spawn a heart of the new kind after the setting
		// cleared the old ones.
		frames(5);
		Bitmap heart = WallpaperHost.<List<Heart>>field(engine, "hearts").get(0).getBitmap();
		assertEquals(Color.rgb(255, 140, 0), heart.getPixel(heart.getWidth() / 2,
				heart.getHeight() / 2));

		click(activity, "bg_selection");
		// Cancelling the dialog must store nothing.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertFalse(prefs.contains("bg_selection"));
		click(activity, "bg_selection");
		rows = dialogList();
		assertEquals(6, rows.getAdapter().getCount());
		rows.performItemClick(null, 2, 2);
		frames(1);
		// Index 2 is the third background, whose colour WallpaperTest names BG3.
		assertEquals(Color.rgb(76, 175, 80), screen.getPixel(2, 2));

		// Each click toggles a check box. The asserts show that touch starts off while swipe and
		// replay start on.
		click(activity, "touch");
		click(activity, "swipe");
		click(activity, "replay");
		assertTrue(WallpaperHost.<Boolean>field(engine, "touchEnabled"));
		assertFalse(WallpaperHost.<Boolean>field(engine, "swipeEnabled"));
		assertFalse(LoveService.replayEnabled);
	}

	@Test
	public void ownPhotoIsPickedAndCropped() throws Exception {
		// Two crop apps make crop show its chooser instead of starting one directly.
		addCropApp("crop.one");
		addCropApp("crop.two");
		start();
		PreferenceActivity activity = open();
		click(activity, "photo");
		ShadowActivity shadow = shadowOf(activity);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Feeding back the pick result calls onActivityResult with PICK_IMAGE, which opens the
		// chooser.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));

		ListView apps = dialogList();
		assertEquals(2, apps.getAdapter().getCount());
		// The label loaded for an app without one of its own is asserted to be its class name.
		assertEquals("crop.two.Crop", ((TextView) apps.getAdapter().getView(1, null, apps)
				.findViewById(R.id.tv_name)).getText().toString());
		apps.performItemClick(null, 1, 1);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("crop.two.Crop", crop.getComponent().getClassName());
		assertEquals(PICKED, crop.getData());
		assertTrue(crop.getBooleanExtra("return-data", false));

		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The very bitmap from the "data" extra is kept, not a copy.
		assertSame(cropped, LoveSettingsActivity.selectedBitmap);
		frames(1);
		// The first frame after the photo is set draws pixels of the colour WallpaperTest names
		// FILL.
		assertTrue(count(Color.rgb(207, 171, 35)) > 0);
	}

	@Test
	public void cancelledPickOrNoCropAppKeepsThePhoto() throws Exception {
		PreferenceActivity activity = open();
		ShadowActivity shadow = shadowOf(activity);
		click(activity, "photo");
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		// After a cancelled pick, nothing further is started.
		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivityForResult());

		click(activity, "photo");
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(PICKED));
		// No crop app is registered yet, so the toast appears and no crop is started.
		assertEquals(context.getString(R.string.no_crop_app), ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivityForResult());

		addCropApp("crop.one");
		click(activity, "photo");
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(PICKED));
		// A single crop app is started at once, with no chooser dialog.
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("crop.one.Crop", crop.getComponent().getClassName());
		shadow.receiveResult(crop, Activity.RESULT_CANCELED, null);
		assertNull(LoveSettingsActivity.selectedBitmap);
	}
}
