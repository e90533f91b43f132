package com.games.gp.sdks;

import android.content.Intent;

/**
 * One onActivityResult call, handed to the activity result listeners.
 */
public class ActivityResultData {
    /**
     * Copied from onActivityResult's arguments; intent is null when the result carried no data.
     */
    public int requestCode;
    public int resultCode;
    public Intent intent;
}
