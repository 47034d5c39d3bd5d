/*
 * Shows a drawable that first fits and centres itself in the padded view, then follows pinch, drag
 * and double-tap gestures. The drawn transform comes from two matrices. baseMatrix maps the
 * drawable's intrinsic size into the view with a centred aspect fit, and suppMatrix holds the
 * user's scaling and panning in view coordinates on top of it. Every change goes through
 * applyMatrix, which shifts suppMatrix so the image keeps to the view's edges and then hands base
 * followed by supp to the ImageView. A new drawable or a new size resets both matrices.
 */
package cn.wl01.car.zoom;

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
 * 可缩放的图片：图片先居中完整显示，两指捏合缩放（1 到 MAX_SCALE 倍），双击在原大小和 DOUBLE_TAP_SCALE 倍间切换，
 * 放大后可拖动查看，图片边缘不离开控件边缘
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4.0f;
	private static final float DOUBLE_TAP_SCALE = 2.0f;

	/**
	 * 居中完整显示时的矩阵
	 */
	private Matrix baseMatrix = new Matrix();
	/**
	 * 用户的缩放和拖动，叠在 baseMatrix 上
	 */
	private Matrix suppMatrix = new Matrix();
	/**
	 * Reused for the combined transform on every update; values is the scratch array that getScale
	 * reads suppMatrix into.
	 */
	private Matrix drawMatrix = new Matrix();
	private float[] values = new float[9];

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The image matrix only takes effect in MATRIX scale type.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// 限制在 1 到 MAX_SCALE 倍之间
				if (scale * factor < 1.0f) {
					// Clamps the step so the product lands on the limit: at scale 3.5 a factor of
					// 1.5 would give 5.25, so the factor becomes 4 / 3.5 and the scale ends at
					// exactly 4.
					factor = 1.0f / scale;
				} else if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				}
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning is skipped while a pinch runs, so two-finger movement does not also
				// drag. The distances are old minus new position, hence the negation.
				if (!scaleDetector.isInProgress()) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above the fitted size goes back to the fit; otherwise the image doubles
				// around the tapped point.
				if (getScale() > 1.0f) {
					suppMatrix.reset();
				} else {
					suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Both detectors see every event, and consuming it keeps the rest of the gesture coming to
		// this view.
		return true;
	}

	/**
	 * 当前相对完整显示的放大倍数
	 */
	private float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 新图片或新尺寸：回到居中完整显示
	 */
	private void resetMatrix() {
		Drawable d = getDrawable();
		// 构造时 ImageView 可能已先调用 setImageDrawable，此时字段还没建好
		if (baseMatrix == null) {
			return;
		}
		baseMatrix.reset();
		suppMatrix.reset();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout the size is zero, so the base stays identity until onSizeChanged resets it
		// again.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, vw, vh);
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/**
	 * 把图片限制在控件里：比控件小的方向居中，比控件大的方向边缘不留空，再显示
	 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			int vw = getWidth() - getPaddingLeft() - getPaddingRight();
			int vh = getHeight() - getPaddingTop() - getPaddingBottom();
			float dx = 0, dy = 0;
			// On a 1000-wide view, an 800-wide image at left 50 gets dx 50 and is centred. A
			// 2000-wide image at left 30 gets dx -30. One spanning -1200 to 800 gets dx 200, so
			// its right edge meets the view.
			if (rect.width() <= vw) {
				dx = (vw - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < vw) {
				dx = vw - rect.right;
			}
			if (rect.height() <= vh) {
				dy = (vh - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < vh) {
				dy = vh - rect.bottom;
			}
			// The correction goes into suppMatrix itself, so the next gesture starts from the
			// clamped position.
			suppMatrix.postTranslate(dx, dy);
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}
}
