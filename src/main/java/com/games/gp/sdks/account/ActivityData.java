package com.games.gp.sdks.account;

/**
 * Data the game hands over for activities.
 */
public class ActivityData {
}
