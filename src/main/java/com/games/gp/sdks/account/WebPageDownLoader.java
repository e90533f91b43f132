package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.Sysgetter;

import java.io.File;

/**
 * Unpacks a page archive into the web page directory, downloading it from url first when the
 * archive file is not there; returns false only when that download fails.
 */
public class WebPageDownLoader {
	public static boolean getWebPage(Context mContext, String url) {
		String pagePath = getWebPagePath(mContext);
		FileUtil.sureDirExists(pagePath);
		String pageName = FileUtil.getFileNameFromDownloadUrl(url);
		String curPagePath = pagePath + pageName;
		File pageFile = new File(curPagePath);
		if (pageFile.exists() || HttpClientUtil.download(url, curPagePath)) {
			// Extracts into the page directory itself, so the archive's own top-level folder
			// becomes the page folder.
			FileUtil.Unzip(curPagePath, pagePath); //要解压成一个文件夹
			// The archive is removed after unzipping, so a later call downloads it again.
			delZip(mContext, url);
			return true;
		}
		
		return false;
	}
	
	public static String getWebPagePath(Context mContext) {
		return Sysgetter.getPath(Constants.getWebPagePath());
	}
	
	
	private static void delZip(Context mContext, String url) {
		String pagePath = getWebPagePath(mContext);
		FileUtil.sureDirExists(pagePath);
		String pageName = FileUtil.getFileNameFromDownloadUrl(url);
		String curPagePath = pagePath + pageName;
		File pageFile = new File(curPagePath);
		if (pageFile.exists()) {
			pageFile.delete();
		}
		
	}
}
