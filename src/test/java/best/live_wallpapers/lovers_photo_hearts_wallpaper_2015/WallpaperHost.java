/*
 * Test shadow and helpers that play the wallpaper host. start binds the service that the manifest
 * declares, makes its engine and gives it a surface whose canvas draws into the static screen
 * bitmap. Every engine that asks for its surface holder gets the one holder made by the last
 * start, so tests must call start before reading screen. Frames advance by idling the main looper.
 * The other helpers write settings, send touches and read engine fields for the tests' asserts.
 */
package best.live_wallpapers.lovers_photo_hearts_wallpaper_2015;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

/**
 * The host's part in the tests: the system binds the wallpaper service that the manifest
 * declares and runs its engine, and gives it a surface, here one over a bitmap.
 */
@Implements(WallpaperService.Engine.class)
public class WallpaperHost {
	/**
	 * Surface size in pixels; it is also the size of screen and of the area that count scans.
	 */
	static final int WIDTH = 480, HEIGHT = 854;
	static Bitmap screen;
	static SurfaceHolder holder;
	/** While set, the surface gives no canvas, as a real one may while it is not ready. */
	static boolean noCanvas;

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		// Hands the proxy to every engine in the test in place of the engine's own holder.
		return holder;
	}

	/** Binds the service, creates its engine and its surface, and runs the first frame. */
	static WallpaperService.Engine start() throws Exception {
		screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		// lockCanvas returns a fresh Canvas over screen unless noCanvas is set; every other holder
		// call returns null.
		holder = (SurfaceHolder) Proxy.newProxyInstance(
				SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas")
						&& !noCanvas ? new Canvas(screen) : null);
		ResolveInfo info = declared();
		WallpaperService service = Robolectric.buildService(
				Class.forName(info.serviceInfo.name).asSubclass(WallpaperService.class),
				new Intent(WallpaperService.SERVICE_INTERFACE)).create().bind().get();
		WallpaperService.Engine engine = service.onCreateEngine();
		// Same order a host uses: the engine is created, then its surface, then the surface size
		// is set, and then one frame is drawn.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, 1, WIDTH, HEIGHT);
		frames(1);
		return engine;
	}

	/** The wallpaper service that the manifest declares, with its meta-data. */
	static ResolveInfo declared() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE)
				.setPackage(context.getPackageName());
		// Takes the first matching service and throws if the package declares none.
		return context.getPackageManager()
				.queryIntentServices(intent, PackageManager.GET_META_DATA).get(0);
	}

	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			// Moves the clock on by 50 ms and runs what the main looper has due in that time. The
			// tests count each step as one frame, so in WallpaperTest 200 steps add 40 hearts.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	static void setting(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Booleans are stored as booleans, and any other value is cast to String.
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.apply();
	}

	/** Hands the engine a touch event at (x, y), at the given time in ms after the down. */
	static void touch(WallpaperService.Engine engine, int action, float x, float y, long time) {
		// The event's time is down plus time, so a call with 30 reports 30 ms since its own down.
		long down = android.os.SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(down, down + time, action, x, y, 0));
	}

	/** A fling from left to right across the screen. */
	static void fling(WallpaperService.Engine engine) {
		// Moves 200 px to the right in 30 ms along y = 400.
		touch(engine, MotionEvent.ACTION_DOWN, 100, 400, 0);
		touch(engine, MotionEvent.ACTION_MOVE, 200, 400, 10);
		touch(engine, MotionEvent.ACTION_MOVE, 300, 400, 20);
		touch(engine, MotionEvent.ACTION_UP, 300, 400, 30);
	}

	/** How many pixels of the last frame have this colour. */
	static int count(int color) {
		int[] pixels = new int[WIDTH * HEIGHT];
		screen.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
		int n = 0;
		for (int pixel : pixels) {
			// Counts only exact ARGB matches, alpha included, so blended edge pixels are left out.
			if (pixel == color) {
				n++;
			}
		}
		return n;
	}

	/** A field of the engine, read as the frames left it. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object engine, String name) throws Exception {
		// Looks only in the engine's own class, not in its superclasses.
		Field field = engine.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(engine);
	}
}
