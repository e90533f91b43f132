/*
 * Drives AdSDKApi's cross-promotion and app-wall calls inside a Robolectric activity. It checks
 * the JSON they return, the activities they start and the events they log. start() runs before
 * each test: it launches the activity, clears ad state and posts left by earlier tests,
 * initializes the SDK and waits until the app wall can show, so every test runs on a loaded game
 * list. install() marks a package as installed for the SDK. opened() reads the next started intent
 * as "package data".
 */
package com.games.gp.sdks.ad;

import static com.games.gp.sdks.TestSupport.logged;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestSupport;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;
import com.games.gp.sdks.exit.ExitMoreDialog;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;


/** Cross-promotion and the app wall, with the games the game-server stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    /**
     * Launched by TestSupport.launch() in start(); opened() reads the intents it started.
     */
    private SDKMainActivity act;

    @Before
    public void start() throws Exception {
        act = TestSupport.launch();
        TestSupport.resetAds(); // the ad state earlier tests left; the posts too
        GPSDK.initAPI(act, true, null, "SDKLinkUI"); // loads MobiGame's data
        // Waits up to 20000 ms for the served game list, which every test reads.
        assertTrue(TestSupport.waitFor(AdSDKApi::canAppWallShow, 20000));
    }

    /**
     * Adds a PackageInfo that has only a package name to the shadow package manager of AdSDKApi's
     * context, so the SDK's install checks find that package.
     */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(AdSDKApi.GetContext().getPackageManager()).installPackage(info);
    }

    /**
     * Reads the next intent act started. A web link with no package prints as "null <url>". Throws
     * NullPointerException if nothing was started.
     */
    private String opened() {
        Intent i = shadowOf(act).getNextStartedActivity();
        return i.getPackage() + " " + i.getDataString();
    }

    @Test
    public void promotionLeavesOutInstalledGamesAndOpensPageOrStore() throws Exception {
        // With Sky Jump installed, the two games returned are Fun Race, whose logo is ready, and
        // the game with id 3.
        install("com.example.skyjump");
        JSONArray games = new JSONArray(AdSDKApi.GetPushDataJson(false, 2));
        assertEquals(2, games.length());
        assertEquals("Fun Race", games.getJSONObject(0).getString("title"));
        assertTrue(games.getJSONObject(0).getBoolean("IsLogoReady"));
        assertEquals(3, games.getJSONObject(1).getInt("id"));
        // Id 3 opens the web page with no package; id 1 opens the store app with Fun Race's market
        // link. The two clicks are logged as web and gp at position 2.
        AdSDKApi.CallPushEvent(3, 2);
        assertEquals("null https://api.game-service.example/h5/more.html", opened());
        AdSDKApi.CallPushEvent(1, 2);
        assertEquals("com.android.vending market://details?id=com.example.funrace", opened());
        AdSDKApi.SendGamePromotionLog(2, "menu");
        assertTrue(logged("gp_promote_request", "", "position", 2));
        assertTrue(logged("gp_promote_click", "web", "position", 2));
        assertTrue(logged("gp_promote_click", "gp", "position", 2));
        assertTrue(logged("gp_promote_show", "menu", "position", 2));
    }

    @Test
    public void eachSingleRequestGivesTheNextGame() throws Exception {
        // Four single-game requests. From the second on, each id must equal last % 3 + 1, so the
        // ids cycle through three games: after 2 comes 2 % 3 + 1 = 3, and after 3 comes 3 % 3 + 1
        // = 1.
        int last = 0;
        for (int i = 0; i < 4; i++) {
            int id = new JSONArray(AdSDKApi.GetPushDataJson(true, 1)).getJSONObject(0).getInt("id");
            // The first id is not checked; each later one is checked only against the one before
            // it.
            if (i > 0) {
                assertEquals(last % 3 + 1, id);
            }
            last = id;
        }
    }

    @Test
    public void appWallListsGamesWithInstallStateAndClosesWhenEmpty() {
        // Fun Race is installed, so its row's button reads ACHIEVED while the other rows read
        // INSTALL.
        install("com.example.funrace");
        AdSDKApi.showAppWall();
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExitMoreDialog, 2000));
        Dialog wall = ShadowDialog.getLatestDialog();
        // Follows the dialog's view tree: the content view's first child is the root, and the
        // root's second child holds the ListView as its first child.
        ViewGroup root = (ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
        List<String> rows = new ArrayList<>();
        Button skyJump = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row straight from the adapter. In a row, view id 3 is the button and
            // view id 4 is the title.
            View row = list.getAdapter().getView(i, null, list);
            Button b = row.findViewById(3);
            String title = ((TextView) row.findViewById(4)).getText().toString();
            rows.add(title + " " + b.getText());
            if (title.equals("Sky Jump")) {
                skyJump = b;
            }
        }
        assertEquals("[Fun Race ACHIEVED, Sky Jump INSTALL, Block Town INSTALL]", rows.toString());
        skyJump.performClick();
        assertEquals("com.android.vending market://details?id=com.example.skyjump", opened());
        // The display is logged at position -1 and the Sky Jump download at position 1.
        assertTrue(logged("gp_wall", "display", "position", -1));
        assertTrue(logged("gp_wall_download", "com.example.skyjump", "position", 1));
        wall.dismiss();

        // allPushDatas is static and shared. It is copied, then cleared to give an empty wall, and
        // the finally block refills it for later tests.
        List<GameShowData> games = new ArrayList<>(AdSDKApi.allPushDatas);
        AdSDKApi.allPushDatas.clear();
        try {
            assertFalse(AdSDKApi.canAppWallShow());
            AdSDKApi.showAppWall();
            // Gives the work that showAppWall posted 200 ms to run.
            TestSupport.runFor(200);
            // With no games, showAppWall builds a new dialog that is not showing and logs no fill.
            assertNotSame(wall, ShadowDialog.getLatestDialog());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(logged("gp_wall", "no fill", "position", -1));
        } finally {
            AdSDKApi.allPushDatas.addAll(games);
        }
    }
}
