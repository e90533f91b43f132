package com.games.gp.sdks.account;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestSupport;
import com.unity3d.player.UnityPlayer;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;

import gameserver.GameServer;

/** Account tests' start: a fresh launch with the account state of earlier tests dropped. */
public final class AccountSupport {
    private AccountSupport() {
    }

    /** Launches SDKMainActivity with account singletons, flags and the server state reset. */
    public static SDKMainActivity launch() {
        TestSupport.server();
        GameServer.reset();
        UnityPlayer.clearMessages();
        // Singletons from earlier tests are dropped so the next getInstance builds afresh.
        for (Class<?> c : new Class<?>[] {GameAdBiz.class, GameUpdateUtil.class, AllParamBiz.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(GPSDK.class, "tryLoginTimes", 0);
        ReflectionHelpers.setStaticField(GPSDK.class, "hasRequestedAdPage", false);
        ReflectionHelpers.setStaticField(GPSDK.class, "isLoging", false);
        Global.appId = -1;
        Global.curAccount = null;
        Global.loginType = -1;
        Constants.arrLogInit = null;
        // start() waits for this to become non-empty, so it must begin empty.
        Constants.logInitJson = "";
        return TestSupport.launch();
    }

    /** Launches and starts the SDK as the game does (initAPI with the object SDKLinkUI), until all-params are in. */
    public static SDKMainActivity start() {
        SDKMainActivity act = launch();
        GPSDK.initAPI(act, true, fake(SDKGetterInf.class, null), "SDKLinkUI");
        // Log init is set last when all-params are read, so this waits for the whole reply. A
        // timeout is not reported.
        TestSupport.waitFor(() -> !Constants.logInitJson.isEmpty(), 10000);
        return act;
    }

    /** The game's side of an interface: records "method:arg", answers "lv:3" where a String is asked. */
    public static <T> T fake(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            if (calls != null) {
                // Only the first argument is recorded; calls with no arguments record "name:".
                calls.add(m.getName() + ":" + (a == null ? "" : a[0]));
            }
            // "lv:3" is the rank data uploadUserRankData posts in GPSDKTest.
            return m.getReturnType() == String.class ? "lv:3" : null;
        }));
    }
}
