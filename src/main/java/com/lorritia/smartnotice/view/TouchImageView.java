/*
 * One Matrix holds the whole transform. fitImage rebuilds it from scratch, while the pinch and
 * drag handlers post-multiply it and then call fixTranslation before passing it to the view.
 * _fitScale is the lower zoom limit, and _fitScale times MAX_ZOOM is the upper limit. Every touch
 * goes to both detectors and is consumed, so the confirmed single tap is the only way the click
 * listener is called.
 */
package com.lorritia.smartnotice.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 이미지 크게 보기(NoticeImageView)용 ImageView.
 * 이미지를 화면에 맞춰 가운데에 보여주고, 두 손가락으로 확대/축소(최대 4배), 한 손가락으로 이동한다.
 * 한 번 탭하면 performClick() 으로 OnClickListener 를 부른다.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4.0f;

	/**
	 * Only ever holds a uniform scale plus a translation, which is why MSCALE_X alone gives the
	 * zoom level.
	 */
	private Matrix _matrix;
	/**
	 * Stays 1.0 until fitImage runs with a laid-out view and a drawable that has a size.
	 */
	private float _fitScale = 1.0f;
	private ScaleGestureDetector _scaleDetector;
	private GestureDetector _gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		_matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		setClickable(true);

		_scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float current = getCurrentScale();
				float factor = detector.getScaleFactor();
				// 화면 맞춤 크기보다 작게, 최대 배율보다 크게는 되지 않게 한다.
				if (current * factor < _fitScale) {
					factor = _fitScale / current;
				} else if (current * factor > _fitScale * MAX_ZOOM) {
					// Clamps the step: at current 2.0, fit 1.0 and factor 2.5 the product 5.0
					// passes 4.0, so the factor becomes 4.0 / 2.0 = 2.0.
					factor = _fitScale * MAX_ZOOM / current;
				}
				// Scaling about the fingers' focus point keeps the spot between them in place, and
				// then fixTranslation pulls back any gap.
				_matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				setImageMatrix(_matrix);
				return true;
			}
		});

		_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets GestureDetector go on to report scrolls and the
				// confirmed tap.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The distances are the old position minus the new one, so they are negated to
				// move the image with the finger.
				_matrix.postTranslate(-distanceX, -distanceY);
				fixTranslation();
				setImageMatrix(_matrix);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView 생성자에서 불릴 때는 아직 _matrix 가 없다.
		if (_matrix != null) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refits on every size change, so any zoom and pan are lost when the view is resized.
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		_scaleDetector.onTouchEvent(event);
		_gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * 이미지 전체가 보이도록 맞추고 가운데에 놓는다.
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (d == null || viewWidth == 0 || viewHeight == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// The smaller ratio fits the whole image: 1000x500 in a 500x800 view gives min(0.5, 1.6) =
		// 0.5, and offsets (0, 275) centre the 500x250 result.
		_fitScale = Math.min(viewWidth / dw, viewHeight / dh);
		_matrix.setScale(_fitScale, _fitScale);
		_matrix.postTranslate((viewWidth - dw * _fitScale) / 2f, (viewHeight - dh * _fitScale) / 2f);
		setImageMatrix(_matrix);
	}

	private float getCurrentScale() {
		float[] values = new float[9];
		_matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 화면보다 작은 쪽은 가운데에, 큰 쪽은 가장자리가 화면 안으로 들어오지 않게 위치를 맞춘다.
	 */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// Maps the drawable's full rectangle through the current matrix to find where the image
		// now lies in the view.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		_matrix.mapRect(rect);
		int viewWidth = getWidth();
		int viewHeight = getHeight();

		float dx = 0;
		if (rect.width() <= viewWidth) {
			// A side no larger than the view is centred; a larger side is moved only if a gap
			// shows at one edge.
			dx = (viewWidth - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
		}

		float dy = 0;
		if (rect.height() <= viewHeight) {
			dy = (viewHeight - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		_matrix.postTranslate(dx, dy);
	}
}
