package com.tv.live.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tv.loadmanager.LoadManager;
import com.tv.loadmanager.StreamCache;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Each job against the stand-in for the stations' servers (stubs/Stations.java), reached as an HTTP proxy
@RunWith(RobolectricTestRunner.class)
public class SourcesTest {
    private static Process stations;

    @BeforeClass
    public static void startStations() throws Exception {
        stations = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Stations.java")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String port = new BufferedReader(new InputStreamReader(stations.getInputStream())).readLine();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
    }

    @AfterClass
    public static void stopStations() {
        stations.destroy();
    }

    // What url serves: a live playlist of the channel
    private static String assertServes(String url, String channel) {
        String playlist = LoadManager.getInstance().fetchText(url);
        assertTrue(url + " serves: " + playlist, playlist.startsWith("#EXTM3U") && playlist.contains(channel));
        return playlist;
    }

    @Test
    public void cztvPutsTheChannelIntoTheTemplate() {
        assertServes(CztvSource.getInstance().resolveUrl("cztv://channel02"), "channel02_playlist");
    }

    @Test
    public void liaozhaiAsksTheSiteForTheLiveAddress() {
        assertServes(LiaozhaiSource.getInstance().resolveUrl("liaozhai://2"), "live_2_index");
    }

    @Test
    public void miguPlaysTheTvidAtTheHighestRate() {
        assertServes(MiguSource.getInstance().resolveUrl("migu://tvid=1"), "migu_61001_2500_index");
    }

    @Test
    public void miguChannelPlaysTheProgramOnAir() {
        String hour = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        assertServes(MiguSource.getInstance().resolveChannel("migu://61002"), "migu_61002p" + hour + "_2500_index");
    }

    @Test
    public void sxgdFindsTheMappedChannelInTheList() {
        assertServes(SxgdSource.getInstance().resolveUrl("sxgd://ggpd"), "live_11_index");
    }

    @Test
    public void programSwitchSitesGiveTheChannelOfTheirType() {
        assertServes(ThmzSource.getInstance().resolveUrl("thmz://8"), "live_8_7_index");
        assertServes(TwentyOneYtvSource.getInstance().resolveUrl("21ytv://1"), "live_1_7_index");
        assertServes(ZhyantaiSource.getInstance().resolveUrl("zhyantai://5"), "live_5_4_index");
    }

    @Test
    public void wasuPlaysTheSignedUrlWithThePageCookieThroughTheRelay() throws Exception {
        String url = WasuSource.getInstance().resolveUrl("wasu://101");
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        String[] playlist = assertServes(url, "live_101_index").split("\n");
        String segment = LoadManager.getInstance().fetchText(new URL(new URL(url), playlist[playlist.length - 1]).toString());
        assertEquals(0x47, segment.charAt(0));
    }

    @Test
    public void yanbianPlaysTheMappedStreamWithItsReferer() {
        String url = YanbianSource.getInstance().resolveUrl("yanbian://yanbianws");
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        assertServes(url, "s10006-cys-sd");
    }

    @Test
    public void yangzhouAsksIqiyiForTheMappedChannel() {
        assertServes(YangzhouSource.getInstance().resolveUrl("yangzhou://yangzhoujd"), "live_290_index");
    }

    @Test
    public void miguKeepsAPlayableUrlFor20Minutes() {
        String first = MiguSource.getInstance().resolveUrl("migu://tvid=3");
        assertEquals(first, MiguSource.getInstance().resolveUrl("migu://tvid=3"));
        StreamCache.store("moretv_tvmigu3", first, System.currentTimeMillis() - 1);
        assertNotEquals(first, MiguSource.getInstance().resolveUrl("migu://tvid=3"));
    }

    @Test
    public void unknownChannelGivesTheSourcesEmptyAnswer() {
        assertEquals("", SxgdSource.getInstance().resolveUrl("sxgd://cctv1"));
        assertEquals("", LiaozhaiSource.getInstance().resolveUrl("liaozhai://99"));
        assertEquals("", ThmzSource.getInstance().resolveUrl("thmz://99"));
        assertEquals("", WasuSource.getInstance().resolveUrl("wasu://999"));
        assertEquals("", YangzhouSource.getInstance().resolveUrl("yangzhou://yangzhou99"));
        assertNull(MiguSource.getInstance().resolveUrl("migu://tvid=99"));
        assertNull(MiguSource.getInstance().resolveChannel("migu://61009"));
    }
}
