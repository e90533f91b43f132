package com.games.gp.sdks.account;

/**
 * Addresses of the game's web pages (gp.server applies, as in HttpClientUtil).
 */
public class URLConfig {

	/**
	 * The "more games" page, opened when the app wall has nothing to show.
	 */
	public static String getH5ShareUrl() {
		String url = "https://api.game-service.example/h5/more.html";
		try {
			// If resolving throws, the default address is used unchanged.
			return HttpClientUtil.resolve(url);
		} catch (Exception e) {
			return url;
		}
	}
}
