/*
 * Picasso transformation that crops a bitmap to a square whose side is the shorter edge, and
 * recycles the source when a new bitmap is made.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * @Description: 正方形剪切类
 */
public class SquareTransform implements Transformation {
	final UploadPicturesActivity activity;

	/**
	 * 构造
	 */
	public SquareTransform(UploadPicturesActivity activity) {
		this.activity = activity;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// The offsets take the whole surplus, so the kept square sits at the bottom-right: a
		// 400×300 source gives x=100, y=0.
		int x = (source.getWidth() - size);
		int y = (source.getHeight() - size);
		Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
		if (result != source) {
			source.recycle();
		}
		return result;
	}

	@Override
	public String key() {
		return "square()";
	}
}
