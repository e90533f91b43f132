/*
 * Tests the exit prompt that ExitPushManager drives: the dialog GPSDK.exitGame shows, how each
 * session moves to another exit item, and how the more-games list binds icons. newSession() nulls
 * the manager's static _instance through reflection, so getInstance builds a new one. start()
 * resets the game server, starts a session, launches the activity and waits up to 10 s for
 * canShowExit. Any test that changes the static AdSDKApi.allPushDatas copies it first and restores
 * it in a finally block.
 */
package com.games.gp.sdks.exit;

import static com.games.gp.sdks.TestSupport.logged;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestSupport;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;

/**
 * The exit prompt with the exit data the game-server stand-in serves. Calls that could exit run only
 * once canShowExit holds (otherwise they call System.exit).
 */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    private SDKMainActivity act;

    // A new session: the manager is built again, as in a new process
    private static void newSession() throws Exception {
        // Reflection reaches the private static field, which is set to null with a null receiver.
        Field f = ExitPushManager.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void start() throws Exception {
        // Resets the server's state, so items recorded by earlier tests don't carry over.
        GameServer.reset();
        newSession();
        act = TestSupport.launch(); // it initializes the manager a second later
        assertTrue(TestSupport.waitFor(() -> ExitPushManager.getInstance().canShowExit(), 10000));
    }

    @Test
    public void exitGameShowsPromptWhoseImageMoreGamesAndCloseWork() {
        GPSDK.exitGame();
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog, 2000));
        Dialog exit = ShadowDialog.getLatestDialog();
        ViewGroup main = (ViewGroup) ((ViewGroup) exit.findViewById(android.R.id.content)).getChildAt(0);
        // In the prompt, the center's child 0 is the image and child 1 the close icon; the
        // bottom's child 1 is More games.
        ViewGroup center = (ViewGroup) main.getChildAt(1), bottom = (ViewGroup) main.getChildAt(2);
        center.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.funrace", shadowOf(act).getNextStartedActivity().getDataString());
        // Both the show and the image click are logged with the game's package.
        assertTrue(logged("exit_show", "com.example.funrace"));
        assertTrue(logged("exit_click", "com.example.funrace"));

        List<GameShowData> games = new ArrayList<>(AdSDKApi.allPushDatas);
        AdSDKApi.allPushDatas.clear(); // no games for the app wall: More games opens the web page
        try {
            // Clicks More games and gives the posted work 200 ms before the list is restored.
            bottom.getChildAt(1).performClick();
            TestSupport.runFor(200);
        } finally {
            AdSDKApi.allPushDatas.addAll(games);
        }
        Dialog page = ShadowDialog.getLatestDialog();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The page loads the server's base URL followed by /h5/more.html.
        assertEquals(TestSupport.server() + "/h5/more.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(logged("exit_more", ""));
        page.dismiss();
        // Closing the page leaves the exit prompt showing.
        assertTrue(exit.isShowing());
        center.getChildAt(1).performClick(); // the close icon (portrait)
        assertFalse(exit.isShowing());
    }

    /**
     * Builds a new manager, initializes it on act, waits up to 5 s for canShowExit and returns the
     * id of the current item.
     */
    private int session() throws Exception {
        newSession();
        ExitPushManager.getInstance().Initialize(act);
        assertTrue(TestSupport.waitFor(() -> ExitPushManager.getInstance().canShowExit(), 5000));
        return ExitPushManager.getInstance().getCurPushItem().id;
    }

    @Test
    public void eachSessionShowsTheNextItemAndLeavesOutInstalledGames() throws Exception {
        assertEquals(1, ExitPushManager.getInstance().getCurPushItem().id);
        // Showing the item records it, so the next session moves to the next item.
        ExitPushManager.getInstance().exitGame(); // shows it (canShowExit held) and records it
        assertEquals(2, session());
        ExitPushManager.getInstance().exitGame();
        assertEquals(1, session()); // after the last item, the first again
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.funrace";
        shadowOf(act.getPackageManager()).installPackage(info);
        // With Fun Race installed, its item is dropped, so item 2 is shown, and no item's linkUrl
        // still names Fun Race's package.
        assertEquals(2, session());
        for (ExitPushItem item : ExitPushManager.getInstance().getData().items) {
            assertNotEquals("com.example.funrace", item.linkUrl);
        }
    }

    @Test
    public void moreGamesRowShowsOnlyTheIconOfTheGameItNowShows() {
        // cached uses the current exit image, which is already stored; pending's URL carries
        // ?more, so it is not stored and must be downloaded.
        GameShowData cached = new GameShowData(), pending = new GameShowData();
        cached.icon = ExitPushManager.getInstance().getCurPushItem().imgUrl; // canShowExit: it is stored
        pending.icon = "https://api.game-service.example/files/icon1.png?more";
        List<GameShowData> games = new ArrayList<>(AdSDKApi.allPushDatas);
        AdSDKApi.allPushDatas.clear();
        AdSDKApi.allPushDatas.addAll(Arrays.asList(cached, pending));
        try {
            ExitMoreDialog more = new ExitMoreDialog(act, null);
            more.show();
            // An adapter of its own; the dialog's list binds its own rows.
            BaseAdapter rows = more.new ExitMoreAdapter(); // apart from the list's, which binds rows of its own
            View row = rows.getView(0, null, null);
            ImageView icon = (ImageView) ((ViewGroup) row).getChildAt(0);
            // Row 0 is rebound to the pending game; its icon stays empty while that download runs.
            rows.getView(1, row, null); // recycled while the pending icon downloads
            assertNull(icon.getDrawable());
            // Rebinding to row 0 shows the stored image again; own keeps that drawable.
            rows.getView(0, row, null);
            Drawable own = icon.getDrawable();
            assertTrue(TestSupport.waitFor(() -> new ImageDownloader(act).getPicWithoutDownload(pending.icon) != null, 5000));
            TestSupport.runFor(200);
            // The finished pending download must not replace the drawable of the row that was
            // rebound to row 0.
            assertSame(own, icon.getDrawable());
            more.dismiss();
        } finally {
            AdSDKApi.allPushDatas.clear();
            AdSDKApi.allPushDatas.addAll(games);
        }
    }
}
