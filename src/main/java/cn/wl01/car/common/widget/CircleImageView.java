/*
 * Draws the view's image as a filled circle. onDraw converts the drawable to a bitmap, scales it
 * to cover the padded content area with center cropping, and paints the largest circle that fits
 * through a bitmap shader. Drawables that are not bitmaps are first rendered into a new bitmap at
 * their intrinsic size, or at the view size when they have none.
 */
package cn.wl01.car.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：图片按中心裁剪填满控件，只画出控件内最大的圆
 */
public class CircleImageView extends ImageView {
	/**
	 * The paint and matrix are reused across draws; only the shader is rebuilt on each frame.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		// The content area excludes padding, and both the image and the circle are placed inside
		// it.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		// 按较大的比例缩放，使图片盖满控件，再居中
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Example: a 200x100 bitmap in a 100x100 area gets scale max(0.5, 1.0) = 1. The 100-pixel
		// horizontal overflow becomes a shift of -50, so the middle of the image shows.
		matrix.setScale(scale, scale);
		matrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
				getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
		// CLAMP only matters past the image edges, and after cover scaling the circle stays within
		// the image.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		// Uses the shorter side, so a 120x80 area gives radius 40, centered in the area.
		float radius = Math.min(width, height) / 2f;
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, paint);
	}

	/**
	 * 图片转为Bitmap；不是位图的图片按它的原始大小（没有则按控件大小）画出来
	 */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables such as plain colors report -1 for intrinsic size, so the view's own size is
		// used instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		// For drawables that are not bitmaps, a new bitmap is allocated on every draw.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(c);
		return bitmap;
	}
}
