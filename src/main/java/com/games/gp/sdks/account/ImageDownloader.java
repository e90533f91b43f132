package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * A disk cache of downloaded images: each URL has one file, named from the URL's MD5, in the
 * "images" folder of the app's external cache (or internal cache when there is none).
 */
public class ImageDownloader {
	private final File mDir;

	public ImageDownloader(Context context) {
		// The external cache dir is null when shared storage is unavailable.
		File root = context.getExternalCacheDir();
		if (root == null) {
			root = context.getCacheDir();
		}
		mDir = new File(root, "images");
	}

	/**
	 * The cached image, downloaded first when not cached; null on failure. Blocks: call it off
	 * the main thread.
	 */
	public Bitmap getPic(String url) {
		Bitmap bitmap = getPicWithoutDownload(url);
		// A cached image, or an empty URL, returns here without any network call.
		if (bitmap != null || TextUtils.isEmpty(url)) {
			return bitmap;
		}
		File file = getCacheFile(url);
		// The download goes through a temp file and a rename, so no reader decodes half a file.
		if (!HttpClientUtil.download(url, file.getPath())) {
			Logger.e("image download failed: " + url);
			return null;
		}
		bitmap = getLocalPic(file.getPath());
		if (bitmap == null) {
			// Not an image: dropped, so the next call tries again
			file.delete();
		}
		return bitmap;
	}

	/**
	 * The cached image, null when it is not cached.
	 */
	public Bitmap getPicWithoutDownload(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return getLocalPic(getCacheFile(url).getPath());
	}

	/**
	 * Decodes an image file, null when it is missing or not an image.
	 */
	public Bitmap getLocalPic(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		// A zero-length file is treated as missing.
		if (!file.isFile() || file.length() == 0) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (Throwable e) {
			Logger.e("image not decoded: " + path + " " + e);
			return null;
		}
	}

	private File getCacheFile(String url) {
		return new File(mDir, md5(url));
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// Zero-padded to 32 hex digits. BigInteger drops leading zeros, so a digest starting
			// with byte 0x0a would otherwise give 31 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Fallback name; it may start with '-'.
			return String.valueOf(text.hashCode());
		}
	}
}
