package com.games.gp.sdks.account;

/**
 * Superclass of the *Net classes; they share nothing yet.
 */
public class BaseNet {
}
