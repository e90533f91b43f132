/*
 * Static helpers that read device state through the activity from AdSDKApi: display metrics,
 * connectivity, cellular generation and storage paths. Most failures are caught and turned into
 * defaults such as -1, false, "Unknown" or an empty DisplayMetrics, not thrown. getNetworkClass
 * sends its result to Firebase Analytics rather than returning it. getPath picks external storage
 * when it is mounted and falls back to the app's internal data directory.
 */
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

public class Sysgetter {
    /**
     * Every helper depends on this activity, so all of them need AdSDKApi to hold a context first.
     */
    private static Activity getAct() {
        return AdSDKApi.GetContext();
    }

    private static WindowManager getWindowMgr() {
        try {
            return (WindowManager) getAct().getSystemService(Context.WINDOW_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static ConnectivityManager getConnectivityMgr() {
        try {
            return (ConnectivityManager) getAct().getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a blank DisplayMetrics, with zero width and height, when no WindowManager can be
     * had.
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
     * Returns -1 for no available network or an error, 1 for Wi-Fi, and 2 for any other active
     * network type.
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
            return ni.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
        } catch (Throwable th) {
            th.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns true only for an active non-Wi-Fi network whose telephony type is in the 2G group. A
     * null connectivity manager throws inside the try and gives false.
     */
    public static boolean is2GNet(Context context) {
        try {
            ConnectivityManager connectivityManager = getConnectivityMgr();
            NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            if (ni == null || !ni.isAvailable()) {
                return false;
            }
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                return false;
            }
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = mTelephonyManager.getNetworkType();
            // The 3G cases are listed for clarity only; they share the default return of false.
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                default:
                    return false;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    /**
     * Sends the event NetTypes_ plus a label, with the numeric network type as its value. For
     * example, on LTE it sends NetTypes_4G with "13". -2 means there was no ConnectivityManager
     * and -3 means there was no available network.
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
                    TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The telephony type is read even on Wi-Fi, so a Wi-Fi event still carries the
                    // cellular type code.
                    networkType = mTelephonyManager.getNetworkType();
                    if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                        netType = "WIFI";
                    } else {
                        switch (networkType) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                netType = "2G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                netType = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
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
            // networkType keeps whatever it held when the error happened, which is -1 if the
            // failure came before the telephony read.
            netType = "Unknown";
        }
        FirebaseAnalystics.Send("NetTypes_" + netType, networkType + "");
    }

    /**
     * True only when there is an active network and it reports itself available; any error gives
     * false.
     */
    public static boolean isNetWorking() {
        try {
            ConnectivityManager connectivityManager = getConnectivityMgr();
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
            return networkinfo != null && networkinfo.isAvailable();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static final boolean hasSdCard(Activity ctx) {
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    /**
     * Returns "" when external storage is not mounted. Without storage permission it uses the
     * app's own external files directory, and with permission it uses the storage root; the path
     * is then joined with a slash.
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

    /**
     * For example, getPath("a.txt") on a device without mounted storage gives
     * /data/data/<package>/a.txt.
     */
    public static String getPath(String path) {
        String sdpath = getSDCardPathOnly(path);
        if ("".equals(sdpath)) {
            sdpath = "/data/data/" + getAct().getPackageName() + "/" + path;
        }
        return sdpath;
    }
}
