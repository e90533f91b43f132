/*
 * Exercises how PushPoolManager picks the next banner unit, how PushController counts daily plays,
 * and how ADAdvanceConfig parses configs. setUp launches the activity and resets ad state, so each
 * test starts with an empty pool. unit() adds an admob banner unit to the Banner pool; when the
 * unit is ready, it also registers a view and a ready status with BannerManager. play() selects a
 * unit and then counts a play at position 0. Those counts move the loop and daily counters between
 * selections.
 */
package com.games.gp.sdks.ad.models;

import static org.junit.Assert.*;

import android.view.View;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestSupport;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.ChannelType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The pool's selection rules, daily limits and advance configs, on banner units made ready by hand. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
    private SDKMainActivity act;

    @Before
    public void setUp() throws Exception {
        act = TestSupport.launch();
        TestSupport.resetAds();
    }

    /**
     * priorityOrRate sets the order under PopType.顺序 and the weight under PopType.概率. A perDay of
     * 0 puts no daily cap on the unit (see the unlimited unit below).
     */
    private PushItem unit(String id, int priorityOrRate, int perDay, int perLoop, boolean ready) {
        PushItem item = new PushItem();
        item.mChannel = ChannelType.admob;
        item.mUnitType = item.mPoolType = PushType.Banner;
        item.mUnitId = id;
        item.mPriorityOrRate = priorityOrRate;
        item.mUnitMaxTimeOneDay = perDay;
        item.mUnitMaxTimeOneLoop = perLoop;
        if (ready) {
            BannerManager.setBannerView(id, new View(act));
            BannerManager.setBannerStatus(id, true);
        }
        PushPoolManager.addPushItem(PushType.Banner, item);
        return item;
    }

    /** Selects the next unit and counts a play of it, as a completed show does. */
    private static PushItem play() {
        // mPushItem is null when no unit qualifies, and then nothing is counted.
        PushItem item = PushPoolManager.findNextPushItem(PushType.Banner, ChannelType.Null).mPushItem;
        if (item != null) PushController.addPlaySuccessTimesToDay(0, item);
        return item;
    }

    @Test
    public void sequentialModeTakesLowestPriorityForItsLoopThenResets() {
        // notReady has the lowest priority but no banner view, so it is skipped. first (priority
        // 1, loop 2) plays twice, then second (loop 1) plays once.
        PushPoolManager.setPopType(PushType.Banner, PopType.顺序);
        PushItem second = unit("second", 2, 0, 1, true);
        PushItem first = unit("first", 1, 0, 2, true);
        unit("notReady", 0, 0, 1, false);
        assertSame(first, play());
        assertSame(first, play());
        assertSame(second, play());
        assertSame(first, play());  // every ready unit used its loop: a new loop starts
        assertEquals(1, first.mCurrentOneLoopTime);
    }

    @Test
    public void probabilityModeDrawsByWeight() {
        // The weights are heavy 3 and light 1. zero has weight 0 and is never drawn; notReady is
        // skipped even with weight 100. heavy's expected share is 3 / 4 of 400 = 300, and the test
        // accepts 241 to 359.
        PushPoolManager.setPopType(PushType.Banner, PopType.概率);
        PushItem never = unit("zero", 0, 0, 1, true);
        PushItem heavy = unit("heavy", 3, 0, 1, true);
        PushItem light = unit("light", 1, 0, 1, true);
        unit("notReady", 100, 0, 1, false);
        int heavies = 0, lights = 0;
        for (int i = 0; i < 400; i++) {
            PushItem item = PushPoolManager.findNextPushItem(PushType.Banner, ChannelType.Null).mPushItem;
            assertNotSame(never, item);
            if (item == heavy) heavies++;
            if (item == light) lights++;
        }
        // Every draw is heavy or light, so no draw came back null.
        assertEquals(400, heavies + lights);
        assertTrue(heavies > 240 && heavies < 360);
    }

    @Test
    public void dailyLimitsPerUnit() {
        // The order is twice, twice, once. After that both caps are used up, so the selection
        // returns no unit and sets isLimit.
        PushItem twice = unit("twice", 1, 2, 5, true);
        PushItem once = unit("once", 2, 1, 5, true);
        assertSame(twice, play());
        assertSame(twice, play());
        assertFalse(PushController.isPushItemHasPlayTimeToday(twice));
        assertSame(once, play());
        PushSelectResult none = PushPoolManager.findNextPushItem(PushType.Banner, ChannelType.Null);
        assertNull(none.mPushItem);
        assertTrue(none.isLimit);
        assertTrue(AdSDKApi.isLimit(0, PushType.Banner.value));
        // All three plays are counted at position 0 and none at position 1.
        assertEquals(3, PushController.getAdPlayedTimesToDayAtPosition(0));
        assertEquals(0, PushController.getAdPlayedTimesToDayAtPosition(1));

        // perDay 0: this unit still plays three times and still has plays left today.
        PushItem unlimited = unit("unlimited", 3, 0, 5, true);
        for (int i = 0; i < 3; i++) assertSame(unlimited, play());
        assertTrue(PushController.isPushItemHasPlayTimeToday(unlimited));
    }

    @Test
    public void advanceConfigParseAndConversionLimit() throws Exception {
        // ext_site "3,-4" yields one config per position, and both share the other fields.
        List<ADAdvanceConfig> two = ADAdvanceConfig.Parse(new JSONObject("{\"ext_site\":\"3,-4\",\"ext_prop\":500,"
                + "\"ext_site_num\":2,\"ext_plat\":\"facebook\",\"ext_cd\":1}"));
        assertEquals(2, two.size());
        assertEquals(3, two.get(0).position);
        assertEquals(-4, two.get(1).position);
        assertEquals(PushType.AD, two.get(0).getRealPushType());     // no ext_type: by the sign
        assertEquals(PushType.Video, two.get(1).getRealPushType());
        // ext_prop 500 becomes mPushRate, ext_site_num 2 becomes maxPlayTimeOneDay, and ext_cd 1
        // sets useCd.
        assertEquals(500, two.get(1).mPushRate);
        assertEquals(2, two.get(1).maxPlayTimeOneDay);
        assertTrue(two.get(1).useCd);
        assertEquals(ChannelType.facebook, two.get(1).getRealSignChannel());
        assertEquals(ChannelType.Null, two.get(1).getSignChannel());  // ext_limit 0: never converts
        // A config with only ext_site 5 parses to an empty list.
        assertTrue(ADAdvanceConfig.Parse(new JSONObject("{\"ext_site\":5}")).isEmpty());

        // ext_type 3 gives Video, with unity as the channel and a conversion limit of 2.
        String converting = "{\"ext_type\":3,\"ext_plat\":\"unity\",\"ext_limit\":2,\"ext_site\":";
        ADAdvanceConfig six = ADAdvanceConfig.Parse(new JSONObject(converting + "\"6\"}")).get(0);
        ADAdvanceConfig seven = ADAdvanceConfig.Parse(new JSONObject(converting + "\"7\"}")).get(0);
        assertEquals(PushType.Video, six.getPushType());
        assertEquals(ChannelType.unity, six.getSignChannel());
        // After the second successful conversion the limit of 2 is reached. The type falls back to
        // AD and the sign channel becomes Null.
        six.setConvertSuccess();
        assertEquals(PushType.Video, six.getPushType());
        six.setConvertSuccess();
        assertEquals(PushType.AD, six.getPushType());
        assertEquals(ChannelType.Null, six.getSignChannel());
        assertEquals(PushType.Video, seven.getPushType());  // counted per position
    }
}
