/*
 * Drawable that crops a bitmap to a circle: onBoundsChange fits a shader matrix that scales the
 * bitmap to cover the bounds and centres it, and draw paints a circle with that shader.
 */
package com.weldanor.LaoXin.objects;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap as a circle: the bitmap is scaled to cover the bounds, centred, and painted
 * inside the largest circle that fits them.
 */
public class CircledAvatarDrawable extends Drawable {
	private final Bitmap bitmap;
	private final BitmapShader shader;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircledAvatarDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// The larger of the two ratios makes the bitmap cover the bounds fully; a 200 x 100 bitmap
		// in 100 x 100 bounds scales by 1, and the translate shifts it left by 50 so its middle
		// shows.
		float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2,
				bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2);
		shader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// The radius is half the shorter side, so non-square bounds still give a full circle.
		canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
