/*
 * Circular image view. onDraw takes the current drawable as a bitmap, scales and centres it with a
 * shader matrix, then paints a circle filled by that shader, so only the inscribed circle of the
 * padded area shows. getBitmapFromDrawable first turns any drawable that is not a bitmap into one.
 * ImageView's own drawing is skipped, so scaleType has no effect.
 */
package com.example.chargetwo.circleimageview;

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
 * 圆形头像。把当前图片按居中裁剪缩放到控件大小，只绘制控件内切圆以内的部分。
 * setImageBitmap、setImageResource 等设置图片的方法照常使用。
 */
public class CircleImageView extends ImageView {

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmapFromDrawable(getDrawable());
		if (bitmap == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		// 居中裁剪：按较大的缩放比例铺满控件，再把图片中心移到控件中心
		float scale = Math.max((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight());
		// Example: an area of 100x100 and a bitmap of 200x100 give scale max(0.5, 1) = 1 and dx =
		// (100 - 200) / 2 = -50, so the middle 100px of the width show.
		float dx = (width - bitmap.getWidth() * scale) / 2f + getPaddingLeft();
		float dy = (height - bitmap.getHeight() * scale) / 2f + getPaddingTop();
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(dx, dy);
		// CLAMP repeats the edge pixels outward, but the scale already covers the area, so the
		// circle stays inside the bitmap.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		float radius = Math.min(width, height) / 2f;
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop()
				+ height / 2f, radius, mBitmapPaint);
	}

	/**
	 * 取出图片的位图；不是位图的图片画到一张与其大小相同的位图上
	 */
	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as plain colours, report -1 and take the view's
		// size instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth()
				: getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable
				.getIntrinsicHeight() : getHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
