/*
 * Runs a live wallpaper whose engine animates hearts over a background bitmap. The engine decodes
 * its bitmaps in onCreate, scales them in onSurfaceCreated once the canvas reports the screen
 * size, and then keeps a self-rescheduling frame chain on its handler. Each frame may spawn a
 * rising heart, draws the scene, and queues the next frame. Touch and fling gestures toggle a
 * burst state that hides the small-heart outline and fills the particle list, and a down event
 * near a rising heart marks it as touched. Settings are read once in onCreate, later changes
 * arrive through the preference listener, and the static screen size fields must be set before any
 * scaling or placement code runs.
 */
package best.live_wallpapers.lovers_photo_hearts_wallpaper_2015;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Random;

/**
 * Hands out a new HeartEngine for each onCreateEngine call. The static fields are read through the
 * class name, so every engine in the process shares one set of values, and the most recently
 * created surface sets them.
 */
public class LoveService extends WallpaperService {

	/**
	 * Only the latest engine is kept; a second onCreateEngine call replaces the reference without
	 * affecting the engine created before it.
	 */
	private HeartEngine engine;

	/**
	 * Set in onSurfaceCreated from the locked canvas and 0 until then. Bitmap.createScaledBitmap
	 * needs positive sizes, so any scaling sized from these fails before that point.
	 */
	static int screenWidth;
	static int screenHeight;
	/**
	 * Mirrors the "replay" preference, default true; being static, it can be read through
	 * LoveService without an engine reference.
	 */
	static boolean replayEnabled; 

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		// Debug trace on standard output each time the system asks for an engine.
		System.out.println("Service: onCreateEngine");
		engine = new HeartEngine();
		return engine;
	}

	@Override
	public void onDestroy() {
		// Drops the reference to the last engine; each engine stops its own frame chain in its own
		// onDestroy.
		engine = null;
		super.onDestroy();
	}

	/**
	 * Draws rising hearts from a list, an outline of small hearts built from two mirrored halves,
	 * and a particle burst toggled by touch or fling. All drawing is driven by message 0 on
	 * handler.
	 */
	private class HeartEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener,
			GestureDetector.OnGestureListener {

		/**
		 * Rising hearts in spawn order. drawFrame appends to it and only a heart_selection change
		 * empties it; only the first 30 entries are moved, drawn and hit-tested.
		 */
		private ArrayList<Heart> hearts;
		/**
		 * Burst particles, filled by onTouchEvent or onFling when a burst starts and emptied when
		 * it ends. drawFrame moves and draws them only while LoveSettingsActivity.selectedBitmap
		 * is non-null.
		 */
		private ArrayList<Particle> particles;
		/**
		 * With the check size < MAX_HEARTS + 1 the list grows to at most 101 entries; at one spawn
		 * every 5 frames that limit is reached after frame 500, counting from frame 0.
		 */
		private static final int MAX_HEARTS = 100;
		/**
		 * One new rising heart every 5 frames.
		 */
		private static final int ITERATIONS_BETWEEN_HEARTS = 5;

		/**
		 * Decoded at resource size in onCreate and replaced by square copies sized from the screen
		 * width in onSurfaceCreated; heart_selection "0" through "12" picks heart1 through
		 * heart13.
		 */
		private Bitmap heart1;
		private Bitmap heart2;
		private Bitmap heart3;
		private Bitmap heart4;
		private Bitmap heart5;
		private Bitmap heart6;
		private Bitmap heart7;
		private Bitmap heart8;
		private Bitmap heart9;
		private Bitmap heart10;
		private Bitmap heart11;
		private Bitmap heart12;
		private Bitmap heart13;
		/**
		 * Picture drawn when LoveSettingsActivity.selectedBitmap is null; scaled to 93.75% of the
		 * screen width and 41% of its height.
		 */
		private Bitmap photo;

		/**
		 * Bitmap for the outline and for burst particles. It is assigned only on spawn frames, so
		 * a new heart_selection reaches the outline at the next frame whose count is a multiple of
		 * 5.
		 */
		private Bitmap selectedHeart;

		/**
		 * Full-screen layer drawn after the base layer in both scenes; loadBackground recycles the
		 * old one before each reload.
		 */
		private Bitmap background;

		/**
		 * Raw preference strings: heartSelection is compared with "0" to "12" and
		 * backgroundSelection with "0" to "5".
		 */
		private String heartSelection;
		private String backgroundSelection;

		/**
		 * Point of the latest down event, -1 until the first one; drawFrame passes it to
		 * updateTouched of each touched heart every frame.
		 */
		float touchX;
		float touchY;

		/**
		 * Top-left corner of the outline's reference heart. Each outline heart and each burst
		 * particle is placed at an offset from it, given as a fraction of screen width or height.
		 */
		float anchorX;
		float anchorY;
		
		/**
		 * Count of down events while touch is enabled; its parity, not burstActive, decides
		 * whether the next down starts or ends a burst.
		 */
		int touchCount;
		
		/**
		 * Count of flings while swipe is enabled, with the same parity rule as touchCount but kept
		 * separately.
		 */
		int flingCount;
		
		/**
		 * True during a burst, when drawFrame draws selectedBitmap instead of the flat colour
		 * fill. These Booleans are unboxed in conditions; each starts with a value and is only
		 * assigned literals or results of prefs.getBoolean.
		 */
		private Boolean burstActive = false;
		private Boolean touchEnabled = false;
		private Boolean swipeEnabled = true;

		/**
		 * paint is shared by hearts and particles; heartPaint carries the outline alpha, 0 during
		 * a burst and 255 otherwise.
		 */
		Paint paint;
		Paint heartPaint;

		/**
		 * Starts at -1 so the first drawFrame sees 0 and spawns at once. It wraps at 10000, a
		 * multiple of 5, so the spawn after 9995 still comes 5 frames later, at the reset to 0.
		 */
		private int frameCount;

		private Random random;

		/**
		 * Smaller side of the surface, set in onSurfaceChanged; multiplied by offset to get the
		 * horizontal shift of the base layers.
		 */
		int minSize;
		float offset;
		float scaleX = 1;
		float scaleY = 1;

		/**
		 * Built in onCreate with this engine as listener; onTouchEvent feeds it every event, and
		 * it calls back onDown and onFling.
		 */
		private GestureDetector gestureDetector;

		HeartEngine() {
			super();
		}

		/**
		 * Sets up everything that does not need the surface size: lists, bitmaps at resource size,
		 * paints and preference values. Scaling waits for onSurfaceCreated, where the screen size
		 * becomes known.
		 */
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			particles = new ArrayList<Particle>();
			hearts = new ArrayList<Heart>();
			heart1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.heart1);
			heart2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.heart2);
			heart3 = BitmapFactory.decodeResource(getResources(),
					R.drawable.heart3);
			heart4 = BitmapFactory.decodeResource(getResources(),
					R.drawable.heart4);
			heart5 = BitmapFactory.decodeResource(getResources(),
					R.drawable.heart5);
			heart6 = BitmapFactory.decodeResource(getResources(),
					R.drawable.heart6);
			heart7 = BitmapFactory.decodeResource(getResources(),
					R.drawable.heart7);
			heart8 = BitmapFactory.decodeResource(getResources(),
					R.drawable.heart8);
			heart9 = BitmapFactory.decodeResource(getResources(),
					R.drawable.heart9);
			heart10 = BitmapFactory.decodeResource(getResources(),
					R.drawable.heart10);
			heart11 = BitmapFactory.decodeResource(getResources(),
					R.drawable.heart11);
			heart12 = BitmapFactory.decodeResource(getResources(),
					R.drawable.heart12);
			heart13 = BitmapFactory.decodeResource(getResources(),
					R.drawable.heart13);
			photo = BitmapFactory.decodeResource(getResources(),
					R.drawable.pic_photo);
			// -1 means no down event has happened yet.
			touchX = -1;
			touchY = -1;
			paint = new Paint();
			heartPaint = new Paint();
			heartPaint.setAlpha(255);
			paint.setAntiAlias(true);
			frameCount = -1;

			random = new Random();

			this.gestureDetector = new GestureDetector(this);

			// The listener is registered before the values are read, so a change made after this
			// point reaches onSharedPreferenceChanged.
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(LoveService.this);
			prefs.registerOnSharedPreferenceChangeListener(this);
			// Defaults: background "0", heart "0", touch off, swipe on and replay on;
			// onSharedPreferenceChanged uses the same defaults.
			backgroundSelection = prefs.getString("bg_selection", "0");
			heartSelection = prefs.getString("heart_selection", "0");
			touchEnabled = prefs.getBoolean("touch", false);
			swipeEnabled = prefs.getBoolean("swipe", true);
			replayEnabled = prefs.getBoolean("replay", true);

			// Without this call the engine gets no onTouchEvent calls, so neither gesture handling
			// nor the burst toggle would run.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			// Drops any queued frame message so drawFrame is not called again for a destroyed
			// engine; the listener is then removed so preference changes stop reaching it.
			handler.removeMessages(0);
			PreferenceManager.getDefaultSharedPreferences(LoveService.this)
					.unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// minSize takes the smaller side: 720 x 1280 gives 720, and 1280 x 720 also gives 720.
			if (width < height) {
				minSize = width;
			} else {
				minSize = height;
			}
			super.onSurfaceChanged(holder, format, width, height);
			// Reloads the background at screenWidth x screenHeight; those fields come from
			// onSurfaceCreated and are not updated from width and height here.
			loadBackground(backgroundSelection);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			// Locks the canvas once only to learn the surface size, then scales the bitmaps,
			// places the outline anchor, loads the background and starts the frame chain.
			super.onSurfaceCreated(holder);
			// Any exception in this block, such as one from a null canvas, is swallowed before the
			// first message is sent, so no frames run for this surface.
			try {
				Canvas c = holder.lockCanvas();

				// Static fields, so a later surface on any engine overwrites them for all engines.
				screenHeight = c.getHeight();
				screenWidth = c.getWidth();

				// Scales the bitmaps currently held, so on a later surface creation the source is
				// the copy scaled here before, not the decoded resource.
				photo = Bitmap.createScaledBitmap(photo,
						(int) (LoveService.screenWidth * .9375f),
						(int) (LoveService.screenHeight * .41f), true);

				// Heart sprites are square, each side 9.375% of the width: on a 480-pixel-wide
				// screen, 480 * .09375 = 45, giving 45 x 45 pixels.
				heart1 = Bitmap.createScaledBitmap(heart1,
						(int) (LoveService.screenWidth * .09375f),
						(int) (LoveService.screenWidth * .09375f), true);
				
				heart2 = Bitmap.createScaledBitmap(heart2,
						(int) (LoveService.screenWidth * .09375f),
						(int) (LoveService.screenWidth * .09375f), true);
				heart3 = Bitmap.createScaledBitmap(heart3,
						(int) (LoveService.screenWidth * .09375f),
						(int) (LoveService.screenWidth * .09375f), true);
				heart4 = Bitmap.createScaledBitmap(heart4,
						(int) (LoveService.screenWidth * .09375f),
						(int) (LoveService.screenWidth * .09375f), true);

				heart5 = Bitmap.createScaledBitmap(heart5,
						(int) (LoveService.screenWidth * .09375f),
						(int) (LoveService.screenWidth * .09375f), true);

				heart6 = Bitmap.createScaledBitmap(heart6,
						(int) (LoveService.screenWidth * .09375f),
						(int) (LoveService.screenWidth * .09375f), true);

				heart7 = Bitmap.createScaledBitmap(heart7,
						(int) (LoveService.screenWidth * .09375f),
						(int) (LoveService.screenWidth * .09375f), true);
				
				heart8 = Bitmap.createScaledBitmap(heart8,
						(int) (LoveService.screenWidth * .09375f),
						(int) (LoveService.screenWidth * .09375f), true);
				
				heart9 = Bitmap.createScaledBitmap(heart9,
						(int) (LoveService.screenWidth * .09375f),
						(int) (LoveService.screenWidth * .09375f), true);
				
				heart10 = Bitmap.createScaledBitmap(heart10,
						(int) (LoveService.screenWidth * .09375f),
						(int) (LoveService.screenWidth * .09375f), true);
				
				heart11 = Bitmap.createScaledBitmap(heart11,
						(int) (LoveService.screenWidth * .09375f),
						(int) (LoveService.screenWidth * .09375f), true);
				
				heart12 = Bitmap.createScaledBitmap(heart12,
						(int) (LoveService.screenWidth * .09375f),
						(int) (LoveService.screenWidth * .09375f), true);
				
				heart13 = Bitmap.createScaledBitmap(heart13,
						(int) (LoveService.screenWidth * .09375f),
						(int) (LoveService.screenWidth * .09375f), true);

				// Starting anchor as screen fractions: on 480 x 854 it is x = 220 and y about 269.
				// onTouchEvent and onFling restore these values when a burst ends.
				anchorX = LoveService.screenWidth * .45833334f;
				anchorY = LoveService.screenHeight * .3149883f;

				// Has to follow the size assignment above, because loadBackground scales to
				// screenWidth x screenHeight.
				loadBackground(backgroundSelection);
				// Posts the unchanged canvas; the first drawn frame comes from the message sent
				// next.
				holder.unlockCanvasAndPost(c);
				// Starts the frame chain; each drawFrame then queues its own successor.
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// Stops queued frames so drawFrame does not lock a canvas on a surface that is gone;
			// onSurfaceCreated starts a new chain.
			handler.removeMessages(0);
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
		}

		/**
		 * Runs once per frame message on the handler's thread. It may append one rising heart,
		 * then locks the canvas, paints, posts and schedules the next frame 50 ms later. A frame
		 * without a canvas, or whose drawing throws, is dropped, and the next one is still
		 * scheduled.
		 */
		private void drawFrame() {
			// Drives the spawn cadence: spawns happen at counts 0, 5, 10 and so on.
			frameCount++;

			if (frameCount >= 10000) {
				frameCount = 0;
			}

			// heart1 is the fallback when heartSelection matches none of "0" to "12"; in that case
			// selectedHeart keeps its earlier value.
			Bitmap bitmapToUse = heart1;
			// Spawns only on every fifth frame and while the list has at most 100 entries, so once
			// it holds 101, later frames add none.
			if (frameCount % ITERATIONS_BETWEEN_HEARTS == 0
					&& hearts.size() < MAX_HEARTS + 1) {
				// Maps "n" to heart(n+1), for example "4" to heart5, and gives the outline the
				// same bitmap.
				if (heartSelection.equals("0")) {
					bitmapToUse = heart1;
					selectedHeart = heart1;
				} else if (heartSelection.equals("1")) {
					bitmapToUse = heart2;
					selectedHeart = heart2;
				} else if (heartSelection.equals("2")) {
					bitmapToUse = heart3;
					selectedHeart = heart3;
				} else if (heartSelection.equals("3")) {
					bitmapToUse = heart4;
					selectedHeart = heart4;
				} else if (heartSelection.equals("4")) {
					bitmapToUse = heart5;
					selectedHeart = heart5;
				} else if (heartSelection.equals("5")) {
					bitmapToUse = heart6;
					selectedHeart = heart6;
				} else if (heartSelection.equals("6")) {
					bitmapToUse = heart7;
					selectedHeart = heart7;
				} else if (heartSelection.equals("7")) {
					bitmapToUse = heart8;
					selectedHeart = heart8;
				} else if (heartSelection.equals("8")) {
					bitmapToUse = heart9;
					selectedHeart = heart9;
				} else if (heartSelection.equals("9")) {
					bitmapToUse = heart10;
					selectedHeart = heart10;
				} else if (heartSelection.equals("10")) {
					bitmapToUse = heart11;
					selectedHeart = heart11;
				} else if (heartSelection.equals("11")) {
					bitmapToUse = heart12;
					selectedHeart = heart12;
				} else if (heartSelection.equals("12")) {
					bitmapToUse = heart13;
					selectedHeart = heart13;
				}

				// Appended at the end, so entries past index 29 are held but neither moved nor
				// drawn.
				hearts.add(new Heart(bitmapToUse, screenHeight, screenWidth));
			}

			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {

				c = holder.lockCanvas();

				// Clears the frame to white under the same shift the base layers use; save and
				// restore keep the shift from reaching later draws.
				c.save();
				c.translate(-minSize * offset, 0);
				c.drawRGB(255, 255, 255);
				c.restore();

				// A non-null LoveSettingsActivity.selectedBitmap selects the full scene with the
				// small-heart outline and particles. A null one draws only the bundled photo and
				// the rising hearts.
				if (LoveSettingsActivity.selectedBitmap != null) {

					// Without a burst the base is a flat colour; during one, selectedBitmap is
					// drawn with its top at 25.5% of the height, about y = 218 on an 854-pixel
					// screen.
					if (!burstActive) {

						c.save();
						c.translate(-minSize * offset, 0);
						c.drawRGB(207, 171, 35);
						c.restore();

					} else {

						c.save();
						c.translate(-minSize * offset, 0);
						c.drawBitmap(LoveSettingsActivity.selectedBitmap, 0,
								LoveService.screenHeight * .25526932f, null);
						c.restore();

					}

					// Drawn over the base layer, so the base shows only where background pixels
					// are not fully opaque.
					c.save();
					c.translate(-minSize * offset, 0);
					c.drawBitmap(background, 0, 0, null);
					c.restore();

					// Only the first 30, the oldest hearts, are animated, which matches the range
					// onDown tests.
					int max = Math.min(30, hearts.size());
					for (int i = 0; i < max; i++) {
						Heart h = hearts.get(i);
						// Touched hearts get updateTouched with the last down point instead of
						// their own update.
						if (h.isTouched()) {
							h.updateTouched(touchX, touchY);
						} else {
							h.update();
						}
						h.draw(c, paint);
					}

					// First of two particle passes: each particle is updated, then drawn
					// unmirrored. The second pass, after the reflection below, draws and updates
					// again, so each particle advances twice per frame and appears on both sides.
					for (int i = 0; i < particles.size(); i++) {
						particles.get(i).update();
						particles.get(i).draw(c, paint);
					}

					// right half of the heart outline made of small hearts
					c.drawBitmap(selectedHeart, anchorX, anchorY, heartPaint);

					// Each outline heart sits at the anchor plus fractions of width and height,
					// negative height fractions placing it above the anchor. On 480 x 854 with
					// anchor (220, 269): 480 * .05208333 = 25 and 854 * .02224824 = 19, giving
					// (245, 250). heartPaint's alpha of 0 during a burst makes all of these draws
					// invisible.
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .05208333f, anchorY - screenHeight
							* .02224824f, heartPaint);

					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .10416667f, anchorY - screenHeight
							* .04683841f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .16666667f,
							anchorY - screenHeight * .05971897f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .23333333f, anchorY - screenHeight
							* .05854801f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .2875f,
							anchorY - screenHeight * .04566745f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .3375f,
							anchorY - screenHeight * .02459016f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .375f,
							anchorY - screenHeight * .00117096f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .4f,
							anchorY + screenHeight * .02459016f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .40625f,
							anchorY + screenHeight * .05386417f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .40208334f, anchorY + screenHeight
							* .08313817f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .38958332f, anchorY + screenHeight
							* .11592506f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .37083334f, anchorY + screenHeight * .1440281f,
							heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .33333334f, anchorY + screenHeight
							* .17213115f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .3125f,
							anchorY + screenHeight * .20023419f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .275f,
							anchorY + screenHeight * .22599532f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .23333333f, anchorY + screenHeight
							* .24941452f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .1875f,
							anchorY + screenHeight * .2704918f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .13541667f, anchorY + screenHeight
							* .29156908f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .08125f,
							anchorY + screenHeight * .3114754f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX, anchorY + screenHeight
							* .04215457f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .05208333f, anchorY + screenHeight
							* .01990632f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .10416667f, anchorY - screenHeight
							* .004683841f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .16666667f, anchorY - screenHeight
							* .01990632f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .22916667f, anchorY - screenHeight
							* .01990632f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .2875f,
							anchorY - screenHeight * .003512881f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .31666666f, anchorY + screenHeight
							* .02459016f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .32291666f, anchorY + screenHeight
							* .05971897f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .3125f,
							anchorY + screenHeight * .0971897f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .29583332f, anchorY + screenHeight
							* .1323185f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .26041666f, anchorY + screenHeight
							* .15925059f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .225f,
							anchorY + screenHeight * .18852459f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .17916667f, anchorY + screenHeight
							* .21428572f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .12916666f, anchorY + screenHeight
							* .2412178f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .075f,
							anchorY + screenHeight * .26229507f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX, anchorY + screenHeight
							* .08313817f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .05208333f, anchorY + screenHeight
							* .05737705f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .10416667f, anchorY + screenHeight
							* .03629977f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .16666667f, anchorY + screenHeight
							* .02107728f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .22916667f, anchorY + screenHeight
							* .02459016f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .24583334f, anchorY + screenHeight
							* .05971897f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .23958333f, anchorY + screenHeight
							* .0971897f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .20833333f, anchorY + screenHeight
							* .1323185f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .16666667f, anchorY + screenHeight
							* .16510539f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .11875f, anchorY + screenHeight
							* .18852459f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .07083333f, anchorY + screenHeight
							* .21428572f, heartPaint);
					// This offset appears only in this half; the mirrored list below has no entry
					// for it.
					c.drawBitmap(selectedHeart, anchorX - screenWidth
							* .004166667f, anchorY + screenHeight
							* .12412178f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .05208333f, anchorY + screenHeight
							* .10070258f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .10416667f, anchorY + screenHeight
							* .07962529f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .16666667f, anchorY + screenHeight
							* .06557377f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .15208334f, anchorY + screenHeight
							* .10421546f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .10416667f, anchorY + screenHeight
							* .12997659f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .06666667f, anchorY + screenHeight
							* .1557377f, heartPaint);

					// mirror horizontally to draw the left half
					c.scale(-1, 1, LoveService.screenWidth / 2,
							LoveService.screenHeight);

					// The reflection maps x to screenWidth - x and flips each bitmap, so the same
					// offsets land on the left: with width 480 and a 45-pixel heart, the one drawn
					// at anchorX 220 spans 215 to 260 after mirroring.
					c.drawBitmap(selectedHeart, anchorX, anchorY, heartPaint);

					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .05208333f, anchorY - screenHeight
							* .02224824f, heartPaint);

					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .10416667f, anchorY - screenHeight
							* .04683841f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .16666667f,
							anchorY - screenHeight * .05971897f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .23333333f, anchorY - screenHeight
							* .05854801f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .2875f,
							anchorY - screenHeight * .04566745f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .3375f,
							anchorY - screenHeight * .02459016f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .375f,
							anchorY - screenHeight * .00117096f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .4f,
							anchorY + screenHeight * .02459016f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .40625f,
							anchorY + screenHeight * .05386417f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .40208334f, anchorY + screenHeight
							* .08313817f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .38958332f, anchorY + screenHeight
							* .11592506f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .37083334f, anchorY + screenHeight * .1440281f,
							heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .33333334f, anchorY + screenHeight
							* .17213115f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .3125f,
							anchorY + screenHeight * .20023419f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .275f,
							anchorY + screenHeight * .22599532f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .23333333f, anchorY + screenHeight
							* .24941452f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .1875f,
							anchorY + screenHeight * .2704918f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .13541667f, anchorY + screenHeight
							* .29156908f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .08125f,
							anchorY + screenHeight * .3114754f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX, anchorY + screenHeight
							* .04215457f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .05208333f, anchorY + screenHeight
							* .01990632f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .10416667f, anchorY - screenHeight
							* .004683841f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .16666667f, anchorY - screenHeight
							* .01990632f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .22916667f, anchorY - screenHeight
							* .01990632f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .2875f,
							anchorY - screenHeight * .003512881f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .31666666f, anchorY + screenHeight
							* .02459016f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .32291666f, anchorY + screenHeight
							* .05971897f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .3125f,
							anchorY + screenHeight * .0971897f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .29583332f, anchorY + screenHeight
							* .1323185f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .26041666f, anchorY + screenHeight
							* .15925059f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .225f,
							anchorY + screenHeight * .18852459f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .17916667f, anchorY + screenHeight
							* .21428572f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .12916666f, anchorY + screenHeight
							* .2412178f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth * .075f,
							anchorY + screenHeight * .26229507f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX, anchorY + screenHeight
							* .08313817f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .05208333f, anchorY + screenHeight
							* .05737705f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .10416667f, anchorY + screenHeight
							* .03629977f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .16666667f, anchorY + screenHeight
							* .02107728f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .22916667f, anchorY + screenHeight
							* .02459016f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .24583334f, anchorY + screenHeight
							* .05971897f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .23958333f, anchorY + screenHeight
							* .0971897f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .20833333f, anchorY + screenHeight
							* .1323185f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .16666667f, anchorY + screenHeight
							* .16510539f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .11875f, anchorY + screenHeight
							* .18852459f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .07083333f, anchorY + screenHeight
							* .21428572f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .05208333f, anchorY + screenHeight
							* .10070258f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .10416667f, anchorY + screenHeight
							* .07962529f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .16666667f, anchorY + screenHeight
							* .06557377f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .15208334f, anchorY + screenHeight
							* .10421546f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .10416667f, anchorY + screenHeight
							* .12997659f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .06666667f, anchorY + screenHeight
							* .1557377f, heartPaint);

					// Second particle pass, in mirrored space, giving the burst its left half from
					// the same particle list.
					for (int i = 0; i < particles.size(); i++) {
						particles.get(i).draw(c, paint);
						particles.get(i).update();
					}

					// Mirroring again undoes the mirror above.
					c.scale(-1, 1, LoveService.screenWidth / 2,
							LoveService.screenHeight);

					// The stem below the outline is drawn unmirrored, which depends on the second
					// reflection: two reflections about the same vertical line cancel, and no save
					// was made to restore to instead.
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .02083333f, anchorY + screenHeight
							* .3290398f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX - screenWidth
							* .03125f, anchorY + screenHeight
							* .32552692f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX - screenWidth
							* .03125f, anchorY + screenHeight
							* .2822014f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX - screenWidth
							* .03125f, anchorY + screenHeight
							* .2295082f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX - screenWidth
							* .03125f, anchorY + screenHeight
							* .18266979f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .01041667f, anchorY + screenHeight
							* .16510539f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .01458333f, anchorY + screenHeight
							* .20023419f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .02083333f, anchorY + screenHeight
							* .24355972f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .02083333f, anchorY + screenHeight
							* .28805622f, heartPaint);
					c.drawBitmap(selectedHeart, anchorX + screenWidth
							* .02083333f, anchorY + screenHeight
							* .3290398f, heartPaint);

				} else {

					// Photo-only scene: the photo's top is at 27% of the height, about y = 230 on
					// an 854-pixel screen, with background over it under the same shift.
					c.save();
					c.translate(-minSize * offset, 0);

					c.drawBitmap(photo, 0, screenHeight * .27f, null);

					c.drawBitmap(background, 0, 0, null);
					c.restore();

					// Same heart pass as the full scene. Particles and the outline are skipped
					// here, although touch and fling still change burst state and the particle
					// list.
					int max = Math.min(30, hearts.size());
					for (int i = 0; i < max; i++) {
						Heart h = hearts.get(i);
						if (h.isTouched()) {
							h.updateTouched(touchX, touchY);
						} else {
							h.update();
						}
						h.draw(c, paint);
					}

				}

			} catch (Exception ex) {
			} finally {
				// A locked canvas is posted even when drawing failed. The 50 ms delay caps the
				// rate at about 20 frames per second.
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
				// The queued message is what onSurfaceDestroyed and onDestroy remove to stop the
				// chain.
				handler.sendEmptyMessageDelayed(0, 50);
			}
		}

		/**
		 * Built with the default constructor, so it delivers on the looper of the thread that
		 * builds the engine, and each drawFrame runs on that thread.
		 */
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Message 0 is the only one used: onSurfaceCreated sends the first, and each
				// drawFrame sends the next. A NullPointerException from the spawn step, which lies
				// outside drawFrame's own try, is swallowed here and ends the chain.
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					try {
						drawFrame();
					} catch (NullPointerException e) {
					}
					break;
				}
			}
		};

		/**
		 * The gesture detector sees each event first, so onDown marks hearts before the burst
		 * toggle below. The toggle acts only on ACTION_DOWN and only when the touch preference is
		 * on.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			this.gestureDetector.onTouchEvent(event);

			// The two counters are independent, so mixed gestures can repeat a state: after a tap
			// starts a burst (touchCount 1), a fling's own down makes touchCount 2 and ends it,
			// then onFling makes flingCount 1 and starts a new one.
			if (touchEnabled && event.getAction() == MotionEvent.ACTION_DOWN) {

				// touchCount counts touches, one for each down, so a tap or a drag counts once.
				// Odd counts start a burst and even counts end it.
				touchCount++;

				// Even count ends the burst: the outline becomes visible, removeAll with the list
				// itself empties particles, and the anchor returns to its starting fractions.
				if (touchCount % 2 == 0) {

					heartPaint.setAlpha(255);
					particles.removeAll(particles);
					burstActive = false;

					anchorX = LoveService.screenWidth * .45833334f;
					anchorY = LoveService.screenHeight * .3149883f;

				} else {

					// Odd count starts a burst: the outline is hidden and one particle is added at
					// each right-half outline offset and each stem offset, plus one at the screen
					// centre. drawFrame's mirrored particle pass supplies the left half.
					heartPaint.setAlpha(0);

					// The body runs exactly once.
					for (int i = 0; i < 1; i++) {
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX, anchorY,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .05208333f, anchorY
										- screenHeight * .02224824f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .10416667f, anchorY
										- screenHeight * .04683841f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .16666667f, anchorY
										- screenHeight * .05971897f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .23333333f, anchorY
										- screenHeight * .05854801f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .2875f, anchorY
										- screenHeight * .04566745f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .3375f, anchorY
										- screenHeight * .02459016f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .375f, anchorY
										- screenHeight * .00117096f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .4f, anchorY
										+ screenHeight * .02459016f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .40625f, anchorY
										+ screenHeight * .05386417f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .40208334f, anchorY
										+ screenHeight * .08313817f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .38958332f, anchorY
										+ screenHeight * .11592506f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .37083334f, anchorY
										+ screenHeight * .1440281f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .33333334f, anchorY
										+ screenHeight * .17213115f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .3125f, anchorY
										+ screenHeight * .20023419f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .275f, anchorY
										+ screenHeight * .22599532f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .23333333f, anchorY
										+ screenHeight * .24941452f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .1875f, anchorY
										+ screenHeight * .2704918f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .13541667f, anchorY
										+ screenHeight * .29156908f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .08125f, anchorY
										+ screenHeight * .3114754f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX, anchorY
										+ screenHeight * .04215457f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .05208333f, anchorY
										+ screenHeight * .01990632f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .10416667f, anchorY
										- screenHeight * .004683841f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .16666667f, anchorY
										- screenHeight * .01990632f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .22916667f, anchorY
										- screenHeight * .01990632f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .2875f, anchorY
										- screenHeight * .003512881f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .31666666f, anchorY
										+ screenHeight * .02459016f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .32291666f, anchorY
										+ screenHeight * .05971897f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .3125f, anchorY
										+ screenHeight * .0971897f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .29583332f, anchorY
										+ screenHeight * .1323185f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .26041666f, anchorY
										+ screenHeight * .15925059f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .225f, anchorY
										+ screenHeight * .18852459f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .17916667f, anchorY
										+ screenHeight * .21428572f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .12916666f, anchorY
										+ screenHeight * .2412178f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .075f, anchorY
										+ screenHeight * .26229507f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX, anchorY
										+ screenHeight * .08313817f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .05208333f, anchorY
										+ screenHeight * .05737705f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .10416667f, anchorY
										+ screenHeight * .03629977f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .16666667f, anchorY
										+ screenHeight * .02107728f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .22916667f, anchorY
										+ screenHeight * .02459016f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .24583334f, anchorY
										+ screenHeight * .05971897f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .23958333f, anchorY
										+ screenHeight * .0971897f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .20833333f, anchorY
										+ screenHeight * .1323185f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .16666667f, anchorY
										+ screenHeight * .16510539f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .11875f, anchorY
										+ screenHeight * .18852459f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .07083333f, anchorY
										+ screenHeight * .21428572f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX - screenWidth
										* .004166667f, anchorY + screenHeight
										* .12412178f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .05208333f, anchorY + screenHeight
										* .10070258f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .10416667f, anchorY + screenHeight
										* .07962529f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .16666667f, anchorY + screenHeight
										* .06557377f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .15208334f, anchorY + screenHeight
										* .10421546f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .10416667f, anchorY + screenHeight
										* .12997659f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .06666667f, anchorY + screenHeight
										* .1557377f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .02083333f, anchorY + screenHeight
										* .3290398f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX - screenWidth
										* .03125f, anchorY + screenHeight
										* .32552692f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX - screenWidth
										* .03125f, anchorY + screenHeight
										* .2822014f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX - screenWidth
										* .03125f, anchorY + screenHeight
										* .2295082f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX - screenWidth
										* .03125f, anchorY + screenHeight
										* .18266979f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .01041667f, anchorY + screenHeight
										* .16510539f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .01458333f, anchorY + screenHeight
										* .20023419f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .02083333f, anchorY + screenHeight
										* .24355972f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .02083333f, anchorY + screenHeight
										* .28805622f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .02083333f, anchorY + screenHeight
										* .3290398f, selectedHeart));

						// Centre particle uses integer division: 480 x 854 gives (240, 427).
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight,
								LoveService.screenWidth / 2,
								LoveService.screenHeight / 2, selectedHeart));

					}

					// Switches drawFrame's base layer from the flat colour to selectedBitmap.
					burstActive = true;

				}

			}
		}

		/**
		 * Marks untouched hearts whose centre lies within 80 pixels of the down point on both
		 * axes, and only sets marks, never clears them. Returns true to report the event as
		 * consumed.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			touchX = e.getX();
			touchY = e.getY();
			// Tests only the first 30 hearts, the same ones drawFrame shows.
			int max = Math.min(30, hearts.size());

			for (int i = 0; i < max; i++) {
				Heart h = hearts.get(i);
				// getX and getY are used as the top-left corner, so half the bitmap size is added
				// to reach the centre: a heart at x = 100 with a 45-pixel bitmap has centre 122.5,
				// and downs with x from 42.5 to 202.5 pass on that axis.
				float heartX = h.getX()
						+ 0.5f
						* h.getBitmap().getWidth();
				float heartY = h.getY()
						+ 0.5f
						* h.getBitmap().getHeight();
				// A down whose x equals the centre x exactly is not taken, even when inside the
				// box.
				if (!h.isTouched() && Math.abs(heartX - touchX) <= 80
						&& Math.abs(heartY - touchY) <= 80 && heartX != touchX) {
					h.setTouched(true);
				}
			}
			return true;
		}

		/**
		 * Same burst toggle as onTouchEvent, driven by flingCount and the swipe preference. The
		 * particle offsets here must stay in step with onTouchEvent's list and with the outline
		 * drawn in drawFrame.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			if (swipeEnabled) {

				// Counts only while swipe is enabled, so the first fling after enabling it may
				// start or end a burst depending on earlier flings.
				flingCount++;

				// Even flings end the burst and odd ones start it; the first fling ever,
				// flingCount 1, starts one.
				if (flingCount % 2 == 0) {

					heartPaint.setAlpha(255);
					particles.removeAll(particles);
					burstActive = false;

					anchorX = LoveService.screenWidth * .45833334f;
					anchorY = LoveService.screenHeight * .3149883f;

				} else {

					heartPaint.setAlpha(0);

					for (int i = 0; i < 1; i++) {
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX, anchorY,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .05208333f, anchorY
										- screenHeight * .02224824f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .10416667f, anchorY
										- screenHeight * .04683841f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .16666667f, anchorY
										- screenHeight * .05971897f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .23333333f, anchorY
										- screenHeight * .05854801f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .2875f, anchorY
										- screenHeight * .04566745f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .3375f, anchorY
										- screenHeight * .02459016f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .375f, anchorY
										- screenHeight * .00117096f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .4f, anchorY
										+ screenHeight * .02459016f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .40625f, anchorY
										+ screenHeight * .05386417f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .40208334f, anchorY
										+ screenHeight * .08313817f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .38958332f, anchorY
										+ screenHeight * .11592506f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .37083334f, anchorY
										+ screenHeight * .1440281f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .33333334f, anchorY
										+ screenHeight * .17213115f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .3125f, anchorY
										+ screenHeight * .20023419f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .275f, anchorY
										+ screenHeight * .22599532f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .23333333f, anchorY
										+ screenHeight * .24941452f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .1875f, anchorY
										+ screenHeight * .2704918f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .13541667f, anchorY
										+ screenHeight * .29156908f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .08125f, anchorY
										+ screenHeight * .3114754f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX, anchorY
										+ screenHeight * .04215457f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .05208333f, anchorY
										+ screenHeight * .01990632f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .10416667f, anchorY
										- screenHeight * .004683841f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .16666667f, anchorY
										- screenHeight * .01990632f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .22916667f, anchorY
										- screenHeight * .01990632f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .2875f, anchorY
										- screenHeight * .003512881f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .31666666f, anchorY
										+ screenHeight * .02459016f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .32291666f, anchorY
										+ screenHeight * .05971897f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .3125f, anchorY
										+ screenHeight * .0971897f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .29583332f, anchorY
										+ screenHeight * .1323185f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .26041666f, anchorY
										+ screenHeight * .15925059f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .225f, anchorY
										+ screenHeight * .18852459f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .17916667f, anchorY
										+ screenHeight * .21428572f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .12916666f, anchorY
										+ screenHeight * .2412178f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .075f, anchorY
										+ screenHeight * .26229507f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX, anchorY
										+ screenHeight * .08313817f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .05208333f, anchorY
										+ screenHeight * .05737705f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .10416667f, anchorY
										+ screenHeight * .03629977f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .16666667f, anchorY
										+ screenHeight * .02107728f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .22916667f, anchorY
										+ screenHeight * .02459016f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .24583334f, anchorY
										+ screenHeight * .05971897f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .23958333f, anchorY
										+ screenHeight * .0971897f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .20833333f, anchorY
										+ screenHeight * .1323185f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .16666667f, anchorY
										+ screenHeight * .16510539f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .11875f, anchorY
										+ screenHeight * .18852459f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX
										+ screenWidth * .07083333f, anchorY
										+ screenHeight * .21428572f,
								selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX - screenWidth
										* .004166667f, anchorY + screenHeight
										* .12412178f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .05208333f, anchorY + screenHeight
										* .10070258f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .10416667f, anchorY + screenHeight
										* .07962529f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .16666667f, anchorY + screenHeight
										* .06557377f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .15208334f, anchorY + screenHeight
										* .10421546f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .10416667f, anchorY + screenHeight
										* .12997659f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .06666667f, anchorY + screenHeight
										* .1557377f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .02083333f, anchorY + screenHeight
										* .3290398f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX - screenWidth
										* .03125f, anchorY + screenHeight
										* .32552692f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX - screenWidth
										* .03125f, anchorY + screenHeight
										* .2822014f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX - screenWidth
										* .03125f, anchorY + screenHeight
										* .2295082f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX - screenWidth
										* .03125f, anchorY + screenHeight
										* .18266979f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .01041667f, anchorY + screenHeight
										* .16510539f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .01458333f, anchorY + screenHeight
										* .20023419f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .02083333f, anchorY + screenHeight
										* .24355972f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .02083333f, anchorY + screenHeight
										* .28805622f, selectedHeart));
						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight, anchorX + screenWidth
										* .02083333f, anchorY + screenHeight
										* .3290398f, selectedHeart));

						particles.add(new Particle(LoveService.screenWidth,
								LoveService.screenHeight,
								LoveService.screenWidth / 2,
								LoveService.screenHeight / 2, selectedHeart));

					}

					burstActive = true;

				}

			}

			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		/**
		 * Scroll and tap-up are not handled; false reports them as not consumed.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		/**
		 * Handles one key per call; the defaults match onCreate, so a key that has no value falls
		 * back to the same setting.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			if (key.equals("bg_selection")) {
				backgroundSelection = prefs.getString(key, "0");
				// The reload happens at once and scales to screenWidth x screenHeight.
				loadBackground(backgroundSelection);
			} else if (key.equals("heart_selection")) {
				heartSelection = prefs.getString(key, "0");
				// Clearing the rising hearts means the new kind shows from the next spawn frame
				// instead of mixing with the old ones. selectedHeart, and with it the outline,
				// also changes at that frame.
				hearts.removeAll(hearts);
			} else if (key.equals("touch")) {
				touchEnabled = prefs.getBoolean(key, false);
			} else if (key.equals("swipe")) {
				swipeEnabled = prefs.getBoolean(key, true);
			} else if (key.equals("replay")) {
				// Stored only in the static field.
				replayEnabled = prefs.getBoolean(key, true);
			}
		}

		/**
		 * Decodes bg1 to bg6 for selections "0" to "5" and scales the result to the full screen,
		 * stretching it when the aspect ratios differ. The previous background is recycled first,
		 * so it cannot be drawn between the recycle and the new assignment.
		 */
		private void loadBackground(String selection) {
			Bitmap tempBackground = null;
			// Recycling frees the old pixels at once instead of waiting for garbage collection;
			// the isRecycled check avoids recycling a bitmap twice.
			if (background != null && !background.isRecycled()) {
				background.recycle();
				background = null;
			}

			if (selection.equals("0")) {
				tempBackground = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg1);
			} else if (selection.equals("1")) {
				tempBackground = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg2);
			} else if (selection.equals("2")) {
				tempBackground = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg3);
			} else if (selection.equals("3")) {
				tempBackground = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg4);
			} else if (selection.equals("4")) {
				tempBackground = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg5);
			} else if (selection.equals("5")) {
				tempBackground = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg6);
			} 

			// Scales to exactly the current screen size, so on a 480 x 854 screen any source
			// becomes 480 x 854.
			background = Bitmap.createScaledBitmap(tempBackground, screenWidth,
					screenHeight, true);
		}

	}
}
