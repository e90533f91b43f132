package com.games.gp.sdks.account;

/**
 * A server reply: status (1 = ok) and data.
 */
public class Protocol<T> {

	/**
	 * The defaults describe a failed or unread reply: status 0 and no data.
	 */
	public int status = 0;
	public T data = null;
}
