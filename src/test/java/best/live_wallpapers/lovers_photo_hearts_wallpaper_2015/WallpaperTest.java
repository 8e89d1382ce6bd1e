/*
 * Robolectric tests of the running wallpaper engine through WallpaperHost. Each test starts the
 * engine, advances frames and checks the engine's hearts and particles lists and the pixels of
 * screen. Settings are written straight to shared preferences, and the asserts show the engine
 * takes them up on the next frame or, for the heart kind, at once. Tests that need the photo scene
 * set selectedBitmap before start, and each test resets it first because it is static.
 */
package best.live_wallpapers.lovers_photo_hearts_wallpaper_2015;

import static best.live_wallpapers.lovers_photo_hearts_wallpaper_2015.WallpaperHost.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	/**
	 * Pixel colours that the asserts expect from the drawables and scenes, compared as exact ARGB
	 * values.
	 */
	static final int PHOTO = Color.rgb(0, 150, 136), BG1 = Color.rgb(233, 30, 99),
			BG3 = Color.rgb(76, 175, 80), HEART5 = Color.rgb(255, 140, 0),
			FILL = Color.rgb(207, 171, 35), OWN = Color.MAGENTA;

	@Before
	public void noOwnPhoto() {
		LoveSettingsActivity.selectedBitmap = null;
	}

	static void ownPhoto() {
		// Fills the whole surface size with OWN, so any OWN pixel on screen comes from the photo.
		LoveSettingsActivity.selectedBitmap = Bitmap.createBitmap(WIDTH, HEIGHT,
				Bitmap.Config.ARGB_8888);
		LoveSettingsActivity.selectedBitmap.eraseColor(OWN);
	}

	@Test
	public void wallpaperRuns() throws Exception {
		WallpaperService.Engine engine = start();
		assertEquals(BG1, screen.getPixel(2, 2));
		// Samples a corner for the first background, a point a third of the way down the centre
		// for PHOTO, and a point a tenth of the way down for white.
		assertEquals(PHOTO, screen.getPixel(WIDTH / 2, (int) (HEIGHT * .3f)));
		assertEquals(Color.WHITE, screen.getPixel(WIDTH / 2, HEIGHT / 10));
		Bitmap first = screen.copy(Bitmap.Config.ARGB_8888, false);
		List<Heart> hearts = field(engine, "hearts");
		assertEquals(1, hearts.size());
		frames(5);
		// There is one heart after the first frame and one more every 5 frames, so 201 frames give
		// 1 + 200 / 5 = 41.
		assertEquals(2, hearts.size());
		assertTrue(hearts.get(0).getY() < HEIGHT + hearts.get(0).getBitmap().getHeight());
		frames(195);
		assertEquals(41, hearts.size());
		assertFalse("risen hearts are drawn", first.sameAs(screen));
		// Writes the last frame as a PNG under target so it can be checked by eye.
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void framesGoOnAfterAFrameWithoutCanvas() throws Exception {
		List<Heart> hearts = field(start(), "hearts");
		// One frame without a canvas must not stop later frames from being scheduled.
		noCanvas = true;
		frames(1);
		noCanvas = false;
		frames(5);
		assertEquals(2, hearts.size());
	}

	@Test
	public void heartsStopAt101AndWrapAboveTheTop() throws Exception {
		List<Heart> hearts = field(start(), "hearts");
		Heart heart = hearts.get(0);
		float lowest = heart.getY();
		boolean wrapped = false;
		// A rise in y between two frames marks the heart being moved back down after reaching the
		// top. The cap of 101 hearts is reached well before 1000 frames.
		for (int i = 0; i < 1000; i++) {
			float y = heart.getY();
			frames(1);
			wrapped |= heart.getY() > y;
			lowest = Math.min(lowest, heart.getY());
		}
		assertEquals(101, hearts.size());
		assertTrue(wrapped);
		// The heart never gets fully above the top edge before it wraps.
		assertTrue(lowest > -heart.getBitmap().getHeight());
	}

	@Test
	public void backgroundChangesAtOnce() throws Exception {
		start();
		setting("bg_selection", "2");
		frames(1);
		assertEquals(BG3, screen.getPixel(2, 2));
	}

	@Test
	public void heartKindClearsAndChangesHearts() throws Exception {
		WallpaperService.Engine engine = start();
		frames(10);
		List<Heart> hearts = field(engine, "hearts");
		setting("heart_selection", "4");
		// The list empties as soon as the setting is written, before any frame runs.
		assertTrue(hearts.isEmpty());
		frames(5);
		Bitmap heart = hearts.get(0).getBitmap();
		assertEquals(HEART5, heart.getPixel(heart.getWidth() / 2, heart.getHeight() / 2));
		// The selectedHeart field takes on the new kind's colour too.
		Bitmap outline = field(engine, "selectedHeart");
		assertEquals(HEART5, outline.getPixel(outline.getWidth() / 2, outline.getHeight() / 2));
	}

	@Test
	public void touchPushesNearHeartsAway() throws Exception {
		WallpaperService.Engine engine = start();
		Heart heart = WallpaperHost.<List<Heart>>field(engine, "hearts").get(0);
		float x = heart.getX() + heart.getBitmap().getWidth() / 2f;
		float y = heart.getY() + heart.getBitmap().getHeight() / 2f;
		// A touch 81 px from the heart's centre does not reach it, but one 10 px right and down
		// does.
		touch(engine, MotionEvent.ACTION_DOWN, x + 81, y, 0);
		assertFalse(heart.isTouched());
		touch(engine, MotionEvent.ACTION_DOWN, x + 10, y + 10, 0);
		assertTrue(heart.isTouched());
		float left = heart.getX();
		frames(1);
		// A touch to the right of the centre moves the heart 8 px left in one frame, and 25 frames
		// later it is no longer touched.
		assertEquals(left - 8, heart.getX(), 0.01f);
		frames(25);
		assertFalse(heart.isTouched());
	}

	@Test
	public void touchBurstTogglesWithItsSetting() throws Exception {
		ownPhoto();
		WallpaperService.Engine engine = start();
		List<Particle> particles = field(engine, "particles");
		touch(engine, MotionEvent.ACTION_DOWN, 10, 10, 0);
		frames(1);
		// Touch bursts start off, so nothing happens until the setting is turned on.
		assertTrue(particles.isEmpty());
		assertEquals(0, count(OWN));
		setting("touch", true);
		touch(engine, MotionEvent.ACTION_DOWN, 10, 10, 0);
		frames(1);
		// A burst makes 64 particles that show the photo, and the up event adds none.
		assertEquals(64, particles.size());
		assertTrue(count(OWN) > 0);
		touch(engine, MotionEvent.ACTION_UP, 10, 10, 50);
		frames(1);
		assertEquals("one touch, one burst", 64, particles.size());
		touch(engine, MotionEvent.ACTION_DOWN, 10, 10, 0);
		frames(1);
		// A second down removes the burst and the photo pixels, leaving FILL.
		assertTrue(particles.isEmpty());
		assertEquals(0, count(OWN));
		assertTrue(count(FILL) > 0);
	}

	@Test
	public void swipeBurstTogglesWithItsSetting() throws Exception {
		ownPhoto();
		WallpaperService.Engine engine = start();
		List<Particle> particles = field(engine, "particles");
		// Swipe bursts start on. A second fling clears the burst, and with the setting off a fling
		// makes none.
		fling(engine);
		frames(1);
		assertEquals(64, particles.size());
		assertTrue(count(OWN) > 0);
		fling(engine);
		frames(1);
		assertTrue(particles.isEmpty());
		setting("swipe", false);
		fling(engine);
		frames(1);
		assertTrue(particles.isEmpty());
		assertEquals(0, count(OWN));
	}

	@Test
	public void replayBringsParticlesBack() throws Exception {
		ownPhoto();
		WallpaperService.Engine engine = start();
		List<Particle> particles = field(engine, "particles");
		fling(engine);
		frames(300);
		// With replay on, some particles end up outside and settled after 300 frames.
		assertTrue(particles.stream().anyMatch(p -> p.outside && p.settled));
		// This fling clears the first burst, so the next fling starts a new burst under the new
		// setting.
		fling(engine);
		setting("replay", false);
		fling(engine);
		frames(300);
		assertEquals(64, particles.size());
		// With replay off, the new burst's particles neither leave nor settle.
		assertTrue(particles.stream().noneMatch(p -> p.outside || p.settled));
	}
}
