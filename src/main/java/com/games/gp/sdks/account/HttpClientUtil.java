package com.games.gp.sdks.account;

import android.os.Looper;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.util.DataCenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Every server call and download of the SDK. The system property gp.server, when set, replaces
 * the scheme and host of each URL (path and query kept).
 */
public class HttpClientUtil {

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 15 * 1000;
	// How long a request waits for the remote-config fetch; after that nobody waits again.
	private static final long REMOTE_CONFIG_WAIT_MS = 3 * 1000;

	/**
	 * Counted down only once. After that, await returns at once for every request.
	 */
	private static final CountDownLatch remoteConfigLatch = new CountDownLatch(1);

	/**
	 * Called when the remote-config fetch ends, success or not; releases waiting requests.
	 */
	public static void setRemoteConfigComplete(boolean success) {
		Logger.i("remote config complete: " + success);
		// Extra calls are harmless, because countDown at zero does nothing.
		remoteConfigLatch.countDown();
	}

	/**
	 * Waits (bounded) for remote config when it is in use. Never on the main thread.
	 */
	private static void waitRemoteConfig() {
		// Nothing to wait for once the latch is released, or before the game context is known.
		if (remoteConfigLatch.getCount() == 0 || Global.gameContext == null) {
			return;
		}
		// Blocking the main thread for up to 3 s would freeze the UI, so requests made there go on
		// at once.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return;
		}
		try {
			// Only when DataCenter.isFcm is true does a request wait.
			if (!DataCenter.isFcm(Global.gameContext)) {
				return;
			}
			if (!remoteConfigLatch.await(REMOTE_CONFIG_WAIT_MS, TimeUnit.MILLISECONDS)) {
				Logger.i("remote config not complete, going on");
				// A timeout also releases the latch, so the 3 s delay is paid at most once.
				remoteConfigLatch.countDown();
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * The URL with its scheme and host replaced by gp.server when that is set.
	 */
	static String resolve(String url) throws Exception {
		String server = System.getProperty("gp.server");
		if (server == null || "".equals(server)) {
			return url;
		}
		URL u = new URL(url);
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + u.getFile();
	}

	/**
	 * POSTs params: as form field paramName (urlencoded JSON), or as the raw JSON body when
	 * paramName is empty. Returns the reply body, "" on any failure.
	 */
	public static String postString(String url, String paramName, JSONObject params) {
		waitRemoteConfig();
		HttpURLConnection conn = null;
		try {
			// A null params is sent as an empty JSON object.
			String json = params == null ? "{}" : params.toString();
			byte[] body;
			String contentType;
			if (paramName == null || "".equals(paramName)) {
				body = json.getBytes("UTF-8");
				contentType = "application/json; charset=UTF-8";
			} else {
				// In form mode the JSON is URL-encoded: name "data" with {"a":1} gives
				// data=%7B%22a%22%3A1%7D.
				body = (paramName + "=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8");
				contentType = "application/x-www-form-urlencoded; charset=UTF-8";
			}
			conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			// The length is known in advance, so the body streams without buffering and
			// Content-Length is set.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200 counts as a failure, including other 2xx codes.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.e("post " + url + " failed: " + conn.getResponseCode());
				return "";
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copy(conn.getInputStream(), bytes);
			// The reply is decoded as UTF-8 whatever charset the server declares.
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			Logger.e("post " + url + " failed: " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GETs url into destPath (parent dirs made). True when the reply was 200 and bytes were
	 * written; a failed download leaves no file behind. The bytes go to a file of this thread
	 * first and are then renamed, so no reader sees half a file.
	 */
	public static boolean download(String url, String destPath) {
		waitRemoteConfig();
		HttpURLConnection conn = null;
		File dest = new File(destPath);
		// The name is per thread, so two threads downloading to the same path never share one temp
		// file.
		File tmp = new File(destPath + "." + Thread.currentThread().getId() + ".tmp");
		try {
			File parent = dest.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.e("download " + url + " failed: " + conn.getResponseCode());
				return false;
			}
			// A 200 reply with an empty body counts as a failure.
			if (copy(conn.getInputStream(), new FileOutputStream(tmp)) == 0) {
				tmp.delete();
				return false;
			}
			if (dest.exists()) {
				// The old file is deleted first so the rename does not depend on replacing an
				// existing file.
				dest.delete();
			}
			return tmp.renameTo(dest);
		} catch (Exception e) {
			Logger.e("download " + url + " failed: " + e);
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Copies in to out and closes both; the number of bytes copied.
	 */
	private static long copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			long total = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				total += n;
			}
			return total;
		} finally {
			// Both streams are always closed here, so callers hand over freshly opened streams and
			// must not use them afterwards.
			in.close();
			out.close();
		}
	}
}
