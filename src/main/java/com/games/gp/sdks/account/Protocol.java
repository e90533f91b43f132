package com.games.gp.sdks.account;

/**
 * A server reply: status (1 = ok), message and data.
 */
public class Protocol<T> {

	public int status = 0;
	public String message = "";
	public T data = null;
}
