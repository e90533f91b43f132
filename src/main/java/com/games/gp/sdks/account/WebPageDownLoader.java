package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.Sysgetter;

import java.io.File;

/**
 * Unpacks an already downloaded page archive into the web page directory; it downloads nothing
 * itself, and returns false when the archive file is not there yet.
 */
public class WebPageDownLoader {
	public static boolean getWebPage(Context mContext, String url) {
		String pagePath = getWebPagePath(mContext);
		FileUtil.sureDirExists(pagePath);
		String pageName = FileUtil.getFileNameFromDownloadUrl(url);
		String curPagePath = pagePath + pageName;
		File pageFile = new File(curPagePath);
		if (pageFile.exists()) {
			// Extracts into the page directory itself, so the archive's own top-level folder
			// becomes the page folder.
			FileUtil.Unzip(curPagePath, pagePath); //要解压成一个文件夹
			// The archive is removed only after unzipping, so a later call finds no file and
			// returns false.
			delZip(mContext, url);
			return true;
		}
		
		return false;
	}
	
	public static String getWebPagePath(Context mContext) {
		String pagePath = Constants.getWebPagePath();
		return Sysgetter.getPath(pagePath);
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
