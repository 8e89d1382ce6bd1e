/*
 * Moves a bitmap away from its start point in a random direction each frame, with the step scaled
 * by screen height. update() applies the motion and draw() renders it. When
 * LoveService.replayEnabled is on, draw() marks the particle outside once it passes three screen
 * sizes. After that, update() moves it back the other way until its y enters a middle band; then
 * it stops moving and is drawn at its start point. reset() picks a new direction but does not
 * clear outside or settled.
 */
package best.live_wallpapers.lovers_photo_hearts_wallpaper_2015;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class Particle {

	private final int minSpeed, speedRange, wobbleStep, wobbleDelay;

	private final float maxDx, maxDy;

	private float x, y, dx, dy, screenWidth, screenHeight, angle, speed,
			startX, startY, fixedX, fixedY;

	private int turn, frames;

	private Random random;

	boolean settled, outside;

	Bitmap bitmap;

	public Particle(float screenWidth, float screenHeight, float startX,
			float startY, Bitmap bitmap) {
		minSpeed = 2;
		speedRange = 10;

		wobbleStep = 3; // how much the speed changes per turn
		wobbleDelay = 10; // frames between turns

		maxDx = 0.02F; // maximum velocity factor in the X direction
		maxDy = 0.02F; // maximum velocity factor in the Y direction

		random = new Random();
		this.outside = false;
		this.screenWidth = screenWidth;
		this.startX = startX;
		this.startY = startY;
		this.fixedX = startX;
		this.fixedY = startY;
		this.screenHeight = screenHeight;
		this.bitmap = bitmap;
		reset();
	}

	public void reset() {

		// Speed is minSpeed plus 0..9, so 2 to 11.
		speed = minSpeed + random.nextInt(speedRange);
		x = startX;
		y = startY;

		angle = (float) Math.toRadians(random.nextInt(359));
		// nextInt(359) gives 0 to 358 degrees. For example, at 90 degrees with a nextFloat of 0.5,
		// dx is 0.01, so on an 854 px tall screen x moves 8.54 px per update.
		dx = (float) (Math.sin(angle) * random.nextFloat() * maxDx);
		dy = (float) (Math.cos(angle) * random.nextFloat() * maxDy);

		// A value of 0 makes the speed wobble grow and 1 makes it shrink.
		turn = random.nextInt(2);

		frames = 0;
	}

	public void update() {
		if (outside) {
			if (!settled) {
				// Subtracting the step moves the particle back toward where it started.
				x -= dx * screenHeight;
				y -= dy * screenHeight;
			}
		} else {
			if (!settled) {
				x += dx * screenHeight;
				y += dy * screenHeight;
			}
		}

		// After the first change, speed changes by 3 every 11 calls. When shrinking it stops once
		// speed is 3 or less, so 8 goes to 5, then 2, then stays.
		if (speed > wobbleStep && frames > wobbleDelay) {
			switch (turn) {
			case 0:
				speed += wobbleStep;
				break;
			case 1:
				speed -= wobbleStep;
				break;
			}
			frames = 0;
		}
		frames++;
	}

	public void draw(Canvas canvas, Paint paint) {
		if (LoveService.replayEnabled) {
			// The particle counts as outside once it is more than three screen widths or heights
			// away from the origin in any direction.
			if ((x < (-3) * screenWidth) || (y < (-3) * screenHeight)
					|| (x > 3 * screenWidth) || (y > screenHeight * 3)) {
				outside = true;
			}
			if (outside) {

				// The settle band is 220 to 560 px on an 854 px tall screen.
				if ((y > 0.2576112F * screenHeight)
						&& (y < 0.6557377F * screenHeight)) {
					settled = true;
					canvas.drawBitmap(bitmap, fixedX, fixedY, paint);
				} else {
					canvas.drawBitmap(bitmap, x, y, paint);
				}
			} else {

				canvas.drawBitmap(bitmap, x, y, paint);
			}
		} else {
			canvas.drawBitmap(bitmap, x, y, paint);
		}
		// Resets to full opacity for whatever draws next with this Paint, since Heart.draw sets
		// the alpha to 125.
		paint.setAlpha(255);
	}
}
