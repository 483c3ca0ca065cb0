package com.tv.loadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadManagerTest {
    @Test
    public void lookupMappingGivesTheMappedValueOrTheIdItself() {
        assertEquals("11", LoadManager.lookupMapping("ggpd", "zhpd=1#lysw=2#ggpd=11"));
        assertEquals("cctv1", LoadManager.lookupMapping("cctv1", "zhpd=1#lysw=2#ggpd=11"));
    }

    @Test
    public void channelAddressGivesItsIdAndParams() {
        assertEquals("tvid=5&rate=hd", LoadManager.extractId("migu://tvid=5&rate=hd"));
        LoadManager manager = LoadManager.getInstance();
        manager.parseParams("migu://tvid=5&rate=hd");
        assertEquals("5", manager.paramMap.get("tvid"));
        assertEquals("hd", manager.paramMap.get("rate"));
        manager.parseParams("migu://live?tvid=7");
        assertEquals("7", manager.paramMap.get("tvid"));
        assertFalse(manager.paramMap.containsKey("rate"));
    }

    @Test
    public void randomIntStaysWithinBoundsGivenInEitherOrder() {
        for (int i = 0; i < 100; i++) {
            int ascending = LoadManager.randomInt(10, 12);
            int descending = LoadManager.randomInt(12, 10);
            assertTrue(ascending >= 10 && ascending <= 12 && descending >= 10 && descending <= 12);
        }
    }

    @Test
    public void formatTimeIsInUtcPlus8() {
        assertEquals("19700101080000", LoadManager.formatTime(8, 0));
    }
}
