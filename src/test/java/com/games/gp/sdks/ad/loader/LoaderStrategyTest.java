/*
 * Checks the order in which three ILoader implementations hand out the next units to load from
 * per-type queues, and when LoaderManager moves on after a batch. queues() builds the same start
 * for each loader: AD holds a1, f1, a2 (admob, facebook, admob) and Video holds v1. The first test
 * swaps LoaderManager's static _loaderImpl for a stub through reflection and sets it back to null
 * in a finally block.
 */
package com.games.gp.sdks.ad.loader;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.games.gp.sdks.TestSupport;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushChannelItem;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.models.UnitLoadStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The three orders in which LoaderManager hands units to the channels, and when a round goes on. */
@RunWith(RobolectricTestRunner.class)
public class LoaderStrategyTest {
    /**
     * Four units with only a channel and a unit type set; the assertions compare lists of these
     * same instances.
     */
    private final PushItem a1 = unit(ChannelType.admob, PushType.AD), f1 = unit(ChannelType.facebook, PushType.AD),
            a2 = unit(ChannelType.admob, PushType.AD), v1 = unit(ChannelType.unity, PushType.Video);

    private static PushItem unit(ChannelType channel, PushType type) {
        PushItem item = new PushItem();
        item.mChannel = channel;
        item.mUnitType = type;
        return item;
    }

    /**
     * Copies into ArrayLists, because asList alone is fixed-size and a loader can then change its
     * queues.
     */
    private HashMap<PushType, List<PushItem>> queues() {
        HashMap<PushType, List<PushItem>> map = new HashMap<>();
        map.put(PushType.AD, new ArrayList<>(asList(a1, f1, a2)));
        map.put(PushType.Video, new ArrayList<>(asList(v1)));
        return map;
    }

    @Test
    public void aChannelsBatchGoesOnOnceAllItsUnitsAnswered() throws Exception {
        // Starts the server and resets the pool, so only the two batch units below are in it.
        TestSupport.server();
        TestSupport.resetAds();
        // Registers a config for the admob channel that both batch units name.
        PushChannelItem admob = new PushChannelItem();
        admob.mChannel = ChannelType.admob;
        admob.mAppId = "admob-app";
        PushPoolManager.addPushChannelConfig(admob);
        a1.mUnitId = "batch-1";
        a2.mUnitId = "batch-2";
        List<PushItem> batch = asList(a1, a2);
        for (PushItem item : batch) {
            item.mPoolType = PushType.AD;
            // A daily maximum of 5 on each unit.
            item.mUnitMaxTimeOneDay = 5;
            PushPoolManager.addPushItem(PushType.AD, item);
        }
        // A one-element array, so the anonymous loader can change the count from inside.
        int[] rounds = {0};
        ReflectionHelpers.setStaticField(LoaderManager.class, "_loaderImpl", new ILoader(new HashMap<>()) {
            public boolean isInitFinished(PushType type) {
                // The first call sees 0 > 0, returns false and moves the count to 1; the next call
                // returns true. The test expects exactly two calls once both units succeed.
                return rounds[0]++ > 0;
            }

            public List<PushItem> getNextInitItems(PushType type) {
                return batch;
            }
        });
        try {
            LoaderManager.startInit();
            // Waits up to 5 s for both batch units to reach SUCCESS.
            assertTrue(TestSupport.waitFor(() -> a1.mLoadStatus == UnitLoadStatus.SUCCESS && a2.mLoadStatus == UnitLoadStatus.SUCCESS, 5000));
            assertEquals(2, rounds[0]);
        } finally {
            // Resets the static loader, so later tests don't get the stub.
            ReflectionHelpers.setStaticField(LoaderManager.class, "_loaderImpl", null);
        }
    }

    @Test
    public void unitsLoadOneOfEachTypeAtATime() {
        // With PushType.Null, the first call gives the head of each queue (a1 from AD, v1 from
        // Video). Video is then finished, and each AD call gives the next unit in order.
        ILoader loader = new ILoader_MulQueue_WithUnits_Impl(queues());
        assertEquals(asList(a1, v1), loader.getNextInitItems(PushType.Null));
        assertTrue(loader.isInitFinished(PushType.Video));
        assertFalse(loader.isInitFinished(PushType.AD));
        assertEquals(asList(f1), loader.getNextInitItems(PushType.AD));
        assertEquals(asList(a2), loader.getNextInitItems(PushType.AD));
        assertTrue(loader.isInitFinished(PushType.Null));
    }

    @Test
    public void channelsLoadAllUnitsOfTheFirstChannel() {
        // An AD call gives every admob unit at once (a1, a2); the next call with Null gives the
        // rest, f1 and v1.
        ILoader loader = new ILoader_MulQueue_WithChannels_Impl(queues());
        assertEquals(asList(a1, a2), loader.getNextInitItems(PushType.AD));
        assertEquals(asList(f1, v1), loader.getNextInitItems(PushType.Null));
        assertTrue(loader.isInitFinished(PushType.Null));
    }

    @Test
    public void oneQueueLoadsOneUnitAtATimeAdFirst() {
        // The type argument does not pick the queue. AD units come out one at a time, then Video,
        // so asking for Video still returns a1 first.
        ILoader loader = new ILoader_OneQueue_Impl(queues());
        assertEquals(asList(a1), loader.getNextInitItems(PushType.Video));
        assertEquals(asList(f1), loader.getNextInitItems(PushType.Video));
        assertEquals(asList(a2), loader.getNextInitItems(PushType.AD));
        assertFalse(loader.isInitFinished(PushType.AD));  // finished only when the whole queue is
        assertEquals(asList(v1), loader.getNextInitItems(PushType.AD));
        assertTrue(loader.isInitFinished(PushType.Video));
        // Once the queue is used up, the next call returns an empty list.
        assertTrue(loader.getNextInitItems(PushType.Null).isEmpty());
    }
}
