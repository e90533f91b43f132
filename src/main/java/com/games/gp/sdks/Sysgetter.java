package com.games.gp.sdks;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.analysis.FirebaseAnalystics;

/**
 * Static helpers built on the activity from AdSDKApi.GetContext().
 */
public class Sysgetter {
    private static Activity getAct() {
        return AdSDKApi.GetContext();
    }

    /**
     * Returns null on failure, and callers check for it.
     */
    private static WindowManager getWindowMgr() {
        try {
            Object obj = getAct().getSystemService("window");
            return (WindowManager) obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static ConnectivityManager getConnectivityMgr() {
        try {
            Object obj = getAct().getSystemService("connectivity");
            return (ConnectivityManager) obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Never returns null. On failure, the metrics keep their zero defaults.
     */
    public static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        try {
            WindowManager wm = getWindowMgr();
            if (wm == null) {
                return dm;
            }
            wm.getDefaultDisplay().getMetrics(dm);
            return dm;
        } catch (Exception e) {
            e.printStackTrace();
            return dm;
        }
    }

    /**
     * Returns -1 for no manager or no available network, 1 for Wi-Fi (TYPE_WIFI), and 2 for any
     * other connection.
     */
    public static int getNetType() {
        try {
            ConnectivityManager connectivityManager = getConnectivityMgr();
            if (connectivityManager == null) {
                return -1;
            }
            NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            if (ni == null || !ni.isAvailable()) {
                return -1;
            }
            return ni.getType() == 1 ? 1 : 2;
        } catch (Throwable th) {
            th.printStackTrace();
            return -1;
        }
    }

    /**
     * A null manager throws here and is caught, so the result is false. False is also returned for
     * Wi-Fi or no network.
     */
    public static boolean is2GNet(Context context) {
        try {
            ConnectivityManager connectivityManager = getConnectivityMgr();
            NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            if (ni == null || !ni.isAvailable()) {
                return false;
            }
            if (ni.getType() == 1) {
                return false;
            }
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService("phone");
            int networkType = mTelephonyManager.getNetworkType();
            switch (networkType) {
                // These are TelephonyManager GPRS, EDGE, CDMA, 1xRTT and IDEN. Every other type
                // counts as not 2G.
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                    return true;
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                default:
                    return false;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    /**
     * The value sent is the raw telephony type, or -2 for no manager or -3 for no available
     * network. For example, mobile LTE sends "NetTypes_4G" with "13". Wi-Fi sends "NetTypes_WIFI"
     * with the telephony type.
     */
    public static void getNetworkClass(Context context) {
        String netType;
        int networkType = -1;
        try {
            ConnectivityManager connectivityManager = getConnectivityMgr();
            if (connectivityManager == null) {
                netType = "Unknown";
                networkType = -2;
            } else {
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                if (ni == null || !ni.isAvailable()) {
                    netType = "Unknown";
                    networkType = -3;
                } else {
                    TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService("phone");
                    networkType = mTelephonyManager.getNetworkType();
                    if (ni.getType() == 1) {
                        netType = "WIFI";
                    } else {
                        switch (networkType) {
                            case 1:
                            case 2:
                            case 4:
                            case 7:
                            case 11:
                                netType = "2G";
                                break;
                            case 3:
                            case 5:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 12:
                            // eHRPD (14) and HSPA+ (15) count as 3G here.
                            case 14:
                            case 15:
                                netType = "3G";
                                break;
                            case 13:
                                netType = "4G";
                                break;
                            default:
                                netType = "Unknown";
                                break;
                        }
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
            // An exception keeps any networkType already read, otherwise -1.
            netType = "Unknown";
        }
        FirebaseAnalystics.Send("NetTypes_" + netType, networkType + "");
    }

    public static boolean isNetWorking() {
        try {
            ConnectivityManager connectivityManager = getConnectivityMgr();
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
            return (networkinfo == null || !networkinfo.isAvailable()) ? false : true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static final boolean hasSdCard(Activity ctx) {
        String status = Environment.getExternalStorageState();
        // "mounted" is Environment.MEDIA_MOUNTED.
        return "mounted".equals(status);
    }

    /**
     * Returns "" when no external storage is mounted. Without storage permission, the app-specific
     * external directory is used instead of the storage root. For example, "x/y.txt" gives
     * "<root>/x/y.txt".
     */
    public static String getSDCardPathOnly(String path) {
        String sdcard = "";
        if (hasSdCard(getAct())) {
            if (!PermissionUtils.hasStoragePermission(getAct())) {
                sdcard = getAct().getExternalFilesDir("").getPath();
            } else {
                sdcard = Environment.getExternalStorageDirectory().getPath();
            }
            sdcard = sdcard + "/" + path;
        }
        return sdcard;
    }

    public static String getPath(String path) {
        String sdpath = getSDCardPathOnly(path);
        // The internal fallback is "/data/data/<package>/x/y.txt".
        if ("".equals(sdpath)) {
            sdpath = "/data/data/" + getAct().getPackageName() + "/" + path;
        }
        return sdpath;
    }
}
