/*
 * Adds no drawing of its own to ImageView. Its one piece of logic is the static makeRoundCorner,
 * which crops a bitmap's centred square and masks it to a circle in a new ARGB_8888 bitmap; the
 * input bitmap is only read.
 */
package com.cydatra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：makeRoundCorner 把一张图从中间裁成正方形，再裁成圆形（圆外透明）。
 */
public class SphereImageView extends ImageView {

	public SphereImageView(Context context) {
		super(context);
	}

	public SphereImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SphereImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 返回一张新的圆形位图，边长为原图的短边，取原图中间部分。
	 * 原图为 null（比如资源解码失败）或宽高为 0 时返回 null。
	 */
	public static Bitmap makeRoundCorner(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The shorter side sets the square's size. For a 300x200 image, size is 200, left is 50
		// and top is 0, so src is (50,0)-(250,200).
		int size = Math.min(width, height);
		if (size <= 0) {
			return null;
		}
		// 取中间的正方形
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		Rect src = new Rect(left, top, left + size, top + size);
		Rect dst = new Rect(0, 0, size, size);

		// ARGB_8888 keeps an alpha channel, which the transparent corners outside the circle need.
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawARGB(0, 0, 0, 0);
		// 先画圆作为遮罩，再用 SRC_IN 把图片画进圆里
		float radius = size / 2f;
		canvas.drawCircle(radius, radius, radius, paint);
		// SRC_IN keeps bitmap pixels only where the circle was already drawn, so the circle must
		// be painted before the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
