/*
 * File helpers used for downloads: making a folder tree, taking the file name from a download URL,
 * and extracting a zip archive entry by entry into a folder.
 */
package com.games.gp.sdks.account;

import com.games.gp.sdks.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {
	public static void sureDirExists(String dir) {
		File file = new File(dir);
		// mkdirs also makes missing parents; its result is not checked.
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * The URL's last path segment, e.g. "http://h/a/page1.zip?v=2" gives "page1.zip".
	 */
	public static String getFileNameFromDownloadUrl(String url) {
		if (url == null) {
			return "";
		}
		String path = url;
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		// With no slash, lastIndexOf gives -1 and the whole string is returned; a path ending in
		// "/" gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Extracts the zip file into destDir.
	 */
	public static void Unzip(String zipFile, String destDir) {
		ZipInputStream zin = null;
		try {
			File dest = new File(destDir);
			zin = new ZipInputStream(new FileInputStream(zipFile));
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File out = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Zips may hold files without entries for their folders, so each file's parents
				// are made here.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					// read returns -1 at the end of the current entry, not of the whole archive.
					while ((n = zin.read(buffer)) != -1) {
						os.write(buffer, 0, n);
					}
				} finally {
					os.close();
				}
			}
		} catch (Exception e) {
			// Any failure stops the extraction; files already written stay.
			Logger.printStackTrace(e);
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
