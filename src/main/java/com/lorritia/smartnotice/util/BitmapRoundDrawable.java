/*
 * Paints a bitmap through a clamped shader and draws a circle with that paint, so the image shows
 * only inside the circle. The shader's local matrix is rebuilt whenever the bounds change, so
 * onBoundsChange must run before draw for the image to line up; until then the bitmap is drawn at
 * its own size from the origin. The intrinsic size reads the image view's current width and
 * height, less padding, on every call.
 */
package com.lorritia.smartnotice.util;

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
import android.widget.ImageView;

/**
 * 이미지 라운드 처리: draws the bitmap clipped to a circle, scaled to fill the bounds (centre
 * crop). Its size is the image view's size once the view is laid out, else the bitmap's.
 */
public class BitmapRoundDrawable extends Drawable {
	private Bitmap _bitmap;
	private ImageView _imageView;
	private Paint _paint;
	/**
	 * Also held by _paint, so changing its local matrix in onBoundsChange changes what the paint
	 * draws without setting the shader again.
	 */
	private BitmapShader _shader;

	public BitmapRoundDrawable(Bitmap bitmap, ImageView imageView) {
		_bitmap = bitmap;
		_imageView = imageView;
		_shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_paint.setShader(_shader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Takes the larger ratio so the image covers both sides: a 200x100 bitmap in 100x100
		// bounds gives max(0.5, 1.0) = 1.0 and stays 200x100, and the extra width is cropped.
		float scale = Math.max((float) bounds.width() / _bitmap.getWidth(),
				(float) bounds.height() / _bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Centres the scaled image: in that example x moves by left + (100 - 200) / 2 = left - 50,
		// so 50 pixels hang off each side.
		matrix.postTranslate(bounds.left + (bounds.width() - _bitmap.getWidth() * scale) / 2f,
				bounds.top + (bounds.height() - _bitmap.getHeight() * scale) / 2f);
		_shader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// The diameter is the shorter side, so non-square bounds leave the two ends of the longer
		// side empty.
		float radius = Math.min(bounds.width(), bounds.height()) / 2f;
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, _paint);
	}

	@Override
	public int getIntrinsicWidth() {
		int width = _imageView.getWidth() - _imageView.getPaddingLeft() - _imageView.getPaddingRight();
		// Before layout the view's width is 0, so after padding it is 0 or negative and the
		// bitmap's width is used instead.
		return width > 0 ? width : _bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		int height = _imageView.getHeight() - _imageView.getPaddingTop() - _imageView.getPaddingBottom();
		return height > 0 ? height : _bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		_paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		_paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
