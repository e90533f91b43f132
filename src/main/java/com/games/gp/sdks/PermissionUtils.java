package com.games.gp.sdks;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage permissions the SDK needs.
 */
public class PermissionUtils {
    /**
     * The grant and requestPermissions get the same code, so one handler can match either way the
     * answer arrives.
     */
    private static final int CODE_MULTI_PERMISSION = 100;
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Asks for the storage permissions not granted yet. When none is missing (or the system grants
     * them at install, before API 23) the grant is told at once; otherwise the answer reaches the
     * activity's onRequestPermissionsResult.
     */
    public static void requestMultiPermissions(Activity activity, PermissionGrant grant) {
        List<String> missing = new ArrayList<>();
        for (String permission : STORAGE_PERMISSIONS) {
            if (!isGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        // Activity.requestPermissions exists only from API 23, and calling it earlier would throw
        // NoSuchMethodError.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (grant != null) {
                grant.onPermissionGranted(CODE_MULTI_PERMISSION);
            }
            return;
        }
        Logger.i("request permissions " + missing);
        // Only the missing permissions are asked for, so the result arrays list just those.
        activity.requestPermissions(missing.toArray(new String[0]), CODE_MULTI_PERMISSION);
    }

    public static boolean hasReadStoragePermission(Context context) {
        return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasStoragePermission(Context context) {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean isGranted(Context context, String permission) {
        // A null context counts as not granted.
        return context != null && context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
