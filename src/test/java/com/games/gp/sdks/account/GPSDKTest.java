/*
 * Drives the GPSDK static API end to end against the shared game server after AccountSupport.start
 * has launched, logged in and fetched all-params, then checks what the server received, the
 * messages sent to the game object SDKLinkUI or to a named object, the analytics events, and the
 * dialogs, toasts and intents shown. Calls complete asynchronously, so checks wait through
 * awaitMessage or waitFor, which run the main looper until the answer arrives or time runs out.
 * Helpers read the last request posted to a path and walk view trees by child index.
 */
package com.games.gp.sdks.account;

import static com.games.gp.sdks.TestSupport.awaitMessage;
import static com.games.gp.sdks.TestSupport.messages;
import static com.games.gp.sdks.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.games.gp.sdks.SDKMainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GPSDKTest {
    private SDKMainActivity act;

    @Before
    public void setUp() {
        act = AccountSupport.start();
        // Cleared after start so each test sees only the events it causes.
        FirebaseAnalytics.clearRecorded();
    }

    private static JSONObject last(String path) {
        List<JSONObject> posted = GameServer.posted(path);
        // Null while nothing has reached the path, so waitFor can poll on it.
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    /**
     * Each index picks a child of the current group, so (root, 2, 1) is the third child's second
     * child; a step on a non-group view throws ClassCastException.
     */
    private static View child(View v, int... path) {
        for (int i : path) {
            v = ((ViewGroup) v).getChildAt(i);
        }
        return v;
    }

    @Test
    public void initApiLogsInFetchesAllParamsAndShowsTheLaunchAd() throws Exception {
        // Start asked the server for the login type with app id 10001 and stored the answer 0.
        assertEquals(0, Global.loginType);
        assertEquals("10001", last("/game/getLoginType").get("app_id").toString());
        assertFalse(last("/user/fastLogin").getString("device_id").isEmpty());
        // The first fetch of the day, so day_count is 1.
        assertEquals("1", last("/game/getAllParam").getString("day_count"));
        assertTrue(awaitMessage("SDKLinkUI.onGotPackListData", 5000).contains("Starter pack"));
        // Start reported the two unread mails once.
        assertEquals("[2]", messages("SDKLinkUI.onMailCountChanged").toString());
        assertTrue(act.getSharedPreferences("activity_ad_file", Context.MODE_PRIVATE).getString("activity_ad", "").contains("Starter pack"));
        // The launch ad's image came with this start: it shows at the next one.
        assertNull(ShadowDialog.getLatestDialog());
        List<String> calls = new CopyOnWriteArrayList<>();
        // Clearing the page flag and the log-init marker lets a second initAPI, given a recording
        // callback instead of an object name, run its fetch again and be waited on.
        ReflectionHelpers.setStaticField(GPSDK.class, "hasRequestedAdPage", false);
        Constants.logInitJson = "";
        GPSDK.initAPI(act, true, AccountSupport.fake(SDKCallbackInf.class, calls));
        assertTrue(waitFor(() -> calls.toString().contains("onGotPackListData:{\"status\":1"), 5000));
        // Its login and all-params end within this test, reply read (log init set last), not in the next one:
        // read late, it would end the next test's start before that test's own login.
        assertTrue(waitFor(() -> GameServer.posted("/game/getAllParam").size() == 2, 5000));
        assertTrue(waitFor(() -> !Constants.logInitJson.isEmpty(), 5000));
        // On this second start the image saved by the first is present, so the launch ad dialog
        // shows.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void userInfo() throws Exception {
        // These values come from the login reply stored during start.
        assertEquals("10001", GPSDK.getUid());
        assertEquals("Player10001", GPSDK.getNickName());
        assertEquals("1000001", GPSDK.getChannelId());
        assertEquals(10001, GPSDK.getAppId());
        shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        // The country code is the SIM country in upper case.
        assertEquals("FR", GPSDK.getCountryCode());
        GPSDK.updateUserInfo("555", "Neo", "OnUser");
        // The answer goes to SDKLinkUI.OnUser as JSON carrying a status.
        assertEquals(1, new JSONObject(awaitMessage("SDKLinkUI.OnUser", 5000)).getInt("status"));
        assertEquals("Neo", last("/user/updateUser").getString("nickname"));
        // The token posted is the one the login's reply gave.
        String token = Global.curAccount.token;
        assertFalse(token.isEmpty());
        assertEquals(token, last("/user/updateUser").getString("token"));
        // A refused change (status 0) keeps the saved name.
        GPSDK.updateUserInfo("555", "", "OnUser2");
        assertEquals(0, new JSONObject(awaitMessage("SDKLinkUI.OnUser2", 5000)).getInt("status"));
        // Dropping the in-memory account forces the name to be read back from saved storage.
        Global.curAccount = null;
        assertEquals("Neo", GPSDK.getNickName());
    }

    @Test
    public void cdKeys() throws Exception {
        GPSDK.getCDKey("WELCOME100");
        // getCDKey answers to SDKLinkUI.onGotCDKey; the callback variant answers to OnResult on
        // the named object.
        assertTrue(awaitMessage("SDKLinkUI.onGotCDKey", 5000).contains("gold:100"));
        GPSDK.getCDKeyWithCallback("GEMS50", "Shop");
        assertTrue(awaitMessage("Shop.OnResult", 5000).contains("gem:50"));
        // The request carries the uid and the login token.
        assertEquals("10001", last("/game/getCDKey").getString("uid"));
        assertEquals(Global.curAccount.token, last("/game/getCDKey").getString("token"));
    }

    @Test
    public void ranksAndChargeConfig() throws Exception {
        GPSDK.uploadRankScoreT(70, "OnScore");
        assertNotNull(awaitMessage("SDKLinkUI.OnScore", 5000));
        GPSDK.getRanksDataT("OnRanks");
        String ranks = awaitMessage("SDKLinkUI.OnRanks", 5000);
        // The score uploaded just before shows in the ranks under the player's name.
        assertTrue(ranks, ranks.contains("\"nickname\":\"Player10001\",\"score\":70"));
        GPSDK.uploadUserRankDataT("OnData");
        assertNotNull(awaitMessage("SDKLinkUI.OnData", 5000));
        // The uploaded data is what the game's getter answers, lv:3 from AccountSupport.fake.
        assertEquals("lv:3", last("/game/uploadUserRankData").getString("data"));
        GPSDK.getDynamicChargeConfig("Charge");
        assertTrue(awaitMessage("Charge.OnResult", 5000).contains("gold_small"));
    }

    @Test
    public void mail() {
        // Two unread mails from start.
        assertEquals(2, GPSDK.getNeverReadMailNum());
        boolean[] closed = {false};
        GPSDK.showMailDialog(() -> closed[0] = true);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MailDialog, 2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The content view's first child holds the list as its second child.
        ListView list = (ListView) child(dialog.findViewById(android.R.id.content), 0, 1);
        TextView title = (TextView) child(list.getAdapter().getView(0, null, list), 0);
        // Unread mails show a [New] prefix in the title.
        assertEquals("[New] Welcome", title.getText().toString());
        list.performItemClick(null, 0, 0);
        // Clicking the same mail twice gives its reward once and lowers the unread count once,
        // from 2 to 1.
        list.performItemClick(null, 0, 0);
        assertEquals("[gold:100]", messages("SDKLinkUI.giveUserReward").toString());
        assertEquals("[2, 1]", messages("SDKLinkUI.onMailCountChanged").toString());
        assertEquals(1, GPSDK.getNeverReadMailNum());
        dialog.dismiss();
        // Dismissing the dialog runs the close callback.
        assertTrue(waitFor(() -> closed[0], 2000));
    }

    @Test
    public void toastAndTipsDialog() {
        GPSDK.showToastT("Saved");
        // The toast is posted to the main looper, so the check waits for it.
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()), 2000);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        GPSDK.showDialog("Read this");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Read this", shadowOf(dialog).getMessage().toString());
        // The tips dialog cannot be cancelled; only its button closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing(), 2000);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pushes() throws Exception {
        GPSDK.sendPushAtTime("Hi", "Come back", "tomorrow", "Push");
        GPSDK.sendPushAtTime("Hi", "Come back", "2030-01-02 03:04:05", "Push");
        // Only the dated call reaches the server, and the first OnResult message is its reply,
        // carrying the new push id.
        JSONObject sent = new JSONObject(awaitMessage("Push.OnResult", 5000));
        assertEquals(1, GameServer.posted("/push/sendFCMMessage").size());
        assertEquals("2030-01-02 03:04:05", last("/push/sendFCMMessage").getString("time"));
        GPSDK.delPush("" + sent.getJSONObject("data").getInt("id"), "Del");
        // Deleting by that id reports one deleted push.
        assertEquals(1, new JSONObject(awaitMessage("Del.OnResult", 5000)).getJSONObject("data").getInt("deleted"));
    }

    @Test
    public void activityDialogStoreHelpMemListenerAndUrlLog() throws Exception {
        GPSDK.showActivityDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 2000);
        // The layout matches ComplaintDialog: the input at index 1 and Send as the second button
        // of the row at index 2.
        View root = child(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), 0);
        ((EditText) child(root, 1)).setText("Too hard");
        child(root, 2, 1).performClick();
        // The thanks toast appears before the post finishes, so the post is awaited separately.
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
        waitFor(() -> last("/game/addComplaint") != null, 5000);
        assertEquals("Too hard", last("/game/addComplaint").getString("content"));

        GPSDK.jumpToGP();
        Intent store = shadowOf(act).getNextStartedActivity();
        // The store link is built from the app's package name.
        assertEquals("market://details?id=com.evberen.usfires", store.getDataString());

        assertTrue(GPSDK.gethelpstr().startsWith("Tap the screen"));
        assertTrue(GPSDK.getaboutstr().startsWith("Game service kit"));

        GPSDK.addMemListener();
        GPSDK.addMemListener();
        File listeners = new File(com.games.gp.sdks.Sysgetter.getSDCardPathOnly(".joym/listeners.txt"));
        List<String> lines = Files.readAllLines(listeners.toPath());
        // Registering twice leaves one line, so the same process is not appended again.
        assertEquals(1, lines.size());
        // The line holds the package name and the process id between | separators.
        assertTrue(lines.get(0).contains("|com.evberen.usfires|" + android.os.Process.myPid()));

        GPSDK.sendUrlLog("https://x.example/addIosLog", 500);
        GPSDK.sendUrlLog("https://x.example/a", 404);
        // The addIosLog address with 500 records nothing; the other address with 404 records one
        // UrlCheck event keyed by the URL.
        assertEquals("[UrlCheck {https://x.example/a=404}]",
                FirebaseAnalytics.recorded().stream().filter(e -> e.startsWith("UrlCheck")).collect(Collectors.toList()).toString());
    }

    @Test
    public void webPageArchiveAndAnimations() {
        String url = "https://api.game-service.example/files/page.zip";
        String dir = WebPageDownLoader.getWebPagePath(act);
        assertFalse(new File(dir + "page.zip").exists());
        // Downloads and unpacks the archive into the page folder, deleting the zip afterwards; a
        // missing file returns false.
        assertTrue(WebPageDownLoader.getWebPage(act, url));
        assertTrue(new File(dir + "page/index.html").isFile());
        assertFalse(new File(dir + "page.zip").exists());
        assertFalse(WebPageDownLoader.getWebPage(act, "https://api.game-service.example/files/missing.zip"));

        AnimationUtil anim = AnimationUtil.getInstance();
        View view = new View(act);
        anim.rotateView(view, 0, 360, 1000, 10, 10, true);
        // The rotation is the first animation in the set the view now holds.
        assertTrue(((AnimationSet) view.getAnimation()).getAnimations().get(0) instanceof RotateAnimation);
        anim.scaleView(view, 2f, 0.5f, 500, 0.5f, true, true, true);
        // The scale call builds a two-animation set with the scale first.
        assertEquals(2, ((AnimationSet) view.getAnimation()).getAnimations().size());
        // Pivot 0.5 is the centre of a 100 px view: halfway through, its x stays in place.
        Animation scale = ((AnimationSet) view.getAnimation()).getAnimations().get(0);
        // initialize supplies the 100 px size that the 0.5 pivot is taken from; whatever the scale
        // s at 250 ms, the pivot point maps to 50 + s * (50 - 50) = 50.
        scale.initialize(100, 100, 100, 100);
        scale.setStartTime(0);
        Transformation half = new Transformation();
        scale.getTransformation(250, half);
        float[] centre = {50, 50};
        half.getMatrix().mapPoints(centre);
        assertEquals(50, centre[0], 0.01f);
        anim.translateAnimation(view, 0, 10, 0, 10, 500, true, true);
        assertTrue(view.getAnimation() instanceof TranslateAnimation);
        // Placed on the circle at once (the looper is not run: these animations repeat for ever).
        anim.startAnimation(view, 0, 1000, new float[] {0, 0, 10});
        // The results fit the first two values as a centre and the third as a radius: angle 0 puts
        // x at 0 - 10, and angle 90 below puts y at 60 + 10.
        assertEquals(-10, view.getTranslationX(), 1.5f);
        anim.startAnimationRomate(view, 0, 1000, new float[] {50, 60, 10}, 90);
        assertEquals(50, view.getTranslationX(), 0.5f);
        assertEquals(70, view.getTranslationY(), 0.5f);
    }
}
