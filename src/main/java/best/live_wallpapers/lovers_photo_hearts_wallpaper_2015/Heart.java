package best.live_wallpapers.lovers_photo_hearts_wallpaper_2015;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class Heart {
	float scale;
	private int width, height, resetY;
	private float sway, riseSpeed, driftX, wobble;
	private float x;
	private float y;
	private float resetX;
	private float initialOffset;
	private float pushStrength;
	private boolean touched;
	private Bitmap bitmap;

	public Heart(Bitmap bitmap, int yRange, int xRange) {
		Random rand = new Random();

		// wobble is 1 to 4 and riseSpeed is 1 to 7 px per update() call.
		wobble = rand.nextFloat() * 3 + 1;
		riseSpeed = rand.nextFloat() * 6 + 1;

		// width and height use the same scale factor so the bitmap keeps
		// its proportions.
		scale = 1.0F;
		width = (int) (bitmap.getWidth() * scale);
		height = (int) (bitmap.getHeight() * scale);

		if (width == 0 || height == 0) {
			width = bitmap.getWidth() / 4;
			height = bitmap.getHeight() / 4;
		}

		this.bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		resetX = rand.nextFloat() * xRange;
		x = resetX;
		initialOffset = rand.nextFloat() * yRange;
		// update() subtracts riseSpeed, so hearts rise. The first call already meets the wrap test
		// and moves the heart to resetY below the visible range.
		y = -this.bitmap.getHeight();
		// Restart position: one bitmap height past yRange.
		resetY = this.bitmap.getHeight() + yRange;
		pushStrength = 8;
		touched = false;

		// driftX starts at 0 to 3. Values of 1.5 or more are shifted down by 3, giving a range of
		// -1.5 up to 1.5.
		driftX = (rand.nextFloat() * 3);
		sway = rand.nextFloat() * 2;
		if (driftX >= 1.5) {
			driftX = driftX - 3;
		}
	}

	/**
	 * @return the x
	 */
	public float getX() {
		return x;
	}

	/**
	 * @return the y
	 */
	public float getY() {
		return y;
	}

	/**
	 * @return the touched
	 */
	public boolean isTouched() {
		return touched;
	}

	/**
	 * @param touched
	 *            the touched to set
	 */
	public void setTouched(boolean touched) {
		this.touched = touched;
	}

	/**
	 * @return the bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void draw(Canvas canvas, Paint paint) {
		paint.setAlpha(125);
		canvas.drawBitmap(bitmap, x, y, paint);
	}

	public void update() {

		y -= riseSpeed;
		x += driftX;
		// Wraps once the heart is fully above the top edge.
		if (y <= -bitmap.getHeight()) {
			y = resetY;
			x = resetX;
		}
	}

	public void updateTouched(float hit_x, float hit_y) {
		float cx = x + bitmap.getWidth() / 2.0F; // Center X
		float cy = y + bitmap.getHeight() / 2.0F; // Center Y
		// Moves the heart diagonally away from the hit point, comparing against the bitmap's
		// centre.
		if (cx <= hit_x) {
			x -= pushStrength;
			if (cy <= hit_y) {
				y -= pushStrength;
			} else {
				y += pushStrength;
			}
		} else {
			x += pushStrength;
			if (cy <= hit_y) {
				y -= pushStrength;
			} else {
				y += pushStrength;
			}

		}
		// Strength decays 10% per call: 8, 7.2, 6.48 and so on. It drops below 1 on the 20th call,
		// which ends the push and rearms it at 8.
		pushStrength *= 0.9;
		if (pushStrength < 1) {
			pushStrength = 8;
			touched = false;
		}
	}
}
