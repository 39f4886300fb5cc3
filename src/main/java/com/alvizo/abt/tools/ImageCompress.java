/*
 * compressFromUri decodes an image at reduced size, in two passes over the uri: first the bounds,
 * then the pixels. compressImage is separate and static. It re-encodes a bitmap as JPEG at falling
 * quality until the result is small enough, and returns the decoded result.
 */
package com.alvizo.abt.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片压缩：按尺寸缩小读入，再按质量压缩。
 */
public class ImageCompress {
	// 读入时的最大宽高
	private static final int MAX_WIDTH = 720;
	private static final int MAX_HEIGHT = 1280;
	// 质量压缩的目标大小（KB）
	private static final int MAX_SIZE = 100;

	public static class CompressOptions {
		public Uri uri;
	}

	/**
	 * 从 uri 读入图片，读入时按 MAX_WIDTH x MAX_HEIGHT 缩小
	 */
	public Bitmap compressFromUri(Context context, CompressOptions compressOptions) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This pass reads only the width and height, without allocating pixels.
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(
					compressOptions.uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int inSampleSize = 1;
			// Doubles while half the current size still reaches a limit. Example: 3000x4000 gives
			// 2 and then 4, then stops because 375 and 500 are below both limits, so it decodes at
			// 750x1000. The result can exceed a limit by less than a factor of two.
			while (options.outWidth / (inSampleSize * 2) >= MAX_WIDTH
					|| options.outHeight / (inSampleSize * 2) >= MAX_HEIGHT) {
				inSampleSize *= 2;
			}
			options.inSampleSize = inSampleSize;
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(compressOptions.uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null is returned when the uri cannot be opened or read.
		return null;
	}

	/**
	 * JPEG 质量压缩到 MAX_SIZE KB 左右
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Sizes are whole KB, and the loop drops 10 quality points per step. It stops at quality
		// 10 even if the result is still over MAX_SIZE.
		while (baos.toByteArray().length / 1024 > MAX_SIZE && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// The returned bitmap keeps its width and height; only JPEG detail is lost.
		return BitmapFactory.decodeStream(isBm, null, null);
	}
}
