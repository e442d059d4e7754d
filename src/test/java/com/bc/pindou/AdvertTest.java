/*
 * Drives ad registration and the ad views end to end. Each test launches the app, registers the ad
 * SDK against a local AdHost through AndroidBridgeChannel, and then asserts on the lines AppRunner
 * logs for Dart messages, replies, view trees, started activities and toasts. Some tests also
 * check the stored advert and timestamp. Static state such as FhLibConfig.timeStampNo is set by
 * hand wherever a test needs a known starting value.
 */
package com.bc.pindou;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bc.pindou.toutiaoad.view.AdTimestampOverlay;
import com.fh.library.config.FhLibConfig;
import com.fh.library.tools.database.DataBaseLoader;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {
    private static final String TT_VIEW = "view plugins.fanghe.top/TTAdView ";
    private static final String SIZE = "\"location\": \"home\", \"width\": 300, \"height\": 100";
    private final AppRunner app = new AppRunner();
    private AdHost host;

    @Before
    public void launch() throws Exception {
        app.launch(null);
    }

    @After
    public void stopHost() {
        if (host != null) {
            host.close();
        }
    }

    /** Registers with a host serving the list, and waits until the Dart side hears the outcome. */
    private void register(int configStatus, long configDelayMillis, String list, String isVip) throws Exception {
        // Outcome lines are counted before the call, so the loop below waits for a new outcome
        // rather than one left from an earlier registration in the same test.
        host = new AdHost(configStatus, configDelayMillis, list);
        long outcomes = outcomes();
        app.run("call AndroidBridgeChannel registerTTAdSdk {\"hostUrl\": \"" + host.url() + "\", \"isVip\": \"" + isVip + "\"}");
        // There are at most 100 waits of 50 ms, about 5 s in all, and the loop ends early as soon
        // as the count moves.
        for (int i = 0; i < 100 && outcomes() == outcomes; i++) {
            app.run("wait 50");
        }
    }

    private long outcomes() {
        // This matches advertLibSuccess, advertLibError, getAdvertListError and AdvertLib onError,
        // since onError also ends in rror; the getAdList line does not match.
        return app.log.stream().filter(line -> line.matches("dart AndroidBridgeChannel \\w.*(Success|rror) .*")).count();
    }

    private void registered() throws Exception {
        register(200, 0, AdHost.OPEN_FIRST, "false");
    }

    @Test
    public void registerFetchesStoresAndInitialisesTheAdSdk() throws Exception {
        // With the stored stamp reset to the string null, the value asserted below can only come
        // from the config's F_NO.
        FhLibConfig.timeStampNo = "null";
        registered();
        // The list reaches Dart as one JSON string, so its quotes appear escaped in the log line.
        assertThat(app.log, hasItem("dart AndroidBridgeChannel getAdList \"" + AdHost.OPEN_FIRST.replace("\"", "\\\"") + "\""));
        assertThat(app.log, hasItem("dart AndroidBridgeChannel advertLibSuccess \"\""));
        assertEquals("5001", DataBaseLoader.getAdvertAppId().getAdvert_param_0());
        assertEquals("20240101", FhLibConfig.getTimeStampNo());
        assertEquals(1, host.listFetches.get());
    }

    @Test
    public void registerReportsEachOutcome() throws Exception {
        register(200, 0, "[{\"advert_location\":\"banner\",\"advert_param_0\":\"5002\"}]", "false");
        // A list with no open entry ends in AdvertLib onError rather than in advertLibError.
        assertThat(app.log, hasItem("dart AndroidBridgeChannel AdvertLib onError \"isOpenAdvert.get() == false\""));
        register(200, 0, "[{\"advert_location\":\"open\",\"advert_param_0\":\"\"}]", "false");
        assertThat(app.log, hasItem("dart AndroidBridgeChannel advertLibError \"fail() code : -1 ; message : empty app id\""));
        register(200, 0, "[]", "false");
        assertThat(app.log, hasItem("dart AndroidBridgeChannel advertLibError \"model == null\""));
        // This calls the closed host's URL directly, because register would start a new host; the
        // connection is refused and reported as getAdvertListError.
        host.close();
        app.run("call AndroidBridgeChannel registerTTAdSdk {\"hostUrl\": \"" + host.url() + "\", \"isVip\": \"false\"}").run("wait 300");
        assertTrue(app.log.stream().anyMatch(line -> line.startsWith("dart AndroidBridgeChannel getAdvertListError \"java.net.ConnectException")));
    }

    @Test
    public void timestampPrefersAValidValueThenTheStoredOneThenTheTime() {
        // The first call stores a valid stamp; a padded NULL and an empty string then leave it
        // unchanged.
        AdTimestampOverlay.ensureTimestamp("20240101");
        AdTimestampOverlay.ensureTimestamp(" NULL ");
        AdTimestampOverlay.ensureTimestamp("");
        assertEquals("20240101", FhLibConfig.getTimeStampNo());
        FhLibConfig.timeStampNo = "null";
        long before = System.currentTimeMillis();
        // When nothing valid is given or stored, the stamp falls back to the current time in
        // milliseconds.
        AdTimestampOverlay.ensureTimestamp(null);
        assertTrue(Long.parseLong(FhLibConfig.getTimeStampNo()) >= before);
    }

    @Test
    public void advertListIsFetchedOnceWhetherTheConfigFailsOrTimesOut() throws Exception {
        FhLibConfig.timeStampNo = "";
        // A 404 config still leads to exactly one list fetch, and the stamp becomes a 13-digit
        // millisecond time.
        register(404, 0, AdHost.OPEN_FIRST, "false");
        app.run("wait 1600");
        assertEquals(1, host.listFetches.get());
        assertTrue(FhLibConfig.getTimeStampNo().matches("\\d{13}"));
        host.close();
        // This config answers only after 2.5 s. The new host still sees one list fetch, and the
        // late F_NO replaces the time-based stamp.
        register(200, 2500, AdHost.OPEN_FIRST, "false");
        app.run("wait 1500");
        assertEquals(1, host.listFetches.get());
        assertEquals("20240101", FhLibConfig.getTimeStampNo());
    }

    @Test
    public void splashAdShowsAndReportsTimeOver() throws Exception {
        registered();
        // In the tree output, a four-space indent marks a direct child of the returned root view,
        // here the AD label.
        app.run(TT_VIEW + "1 {\"type\": \"splashAd\", " + SIZE + "}");
        assertThat(app.log, hasItem("dart plugins.fanghe.top/TTAdView_1 TTAdViewActions {\"actionType\":\"onAdTimeOver\"}"));
        assertThat(app.log, hasItem("    TextView text=AD"));
    }

    @Test
    public void bannerAdShowsAndReportsClose() throws Exception {
        registered();
        app.run(TT_VIEW + "2 {\"type\": \"bannerAd\", " + SIZE + "}");
        assertThat(app.log, hasItem("dart plugins.fanghe.top/TTAdView_2 TTBannerAdClose {\"location\":\"home\"}"));
        assertThat(app.log, hasItem("    TextView text=AD"));
    }

    @Test
    public void quitAdOpensAnInterstitial() throws Exception {
        registered();
        app.run(TT_VIEW + "3 {\"type\": \"quitAd\", " + SIZE + "}");
        assertThat(app.log, hasItem("start action=null data=null type=null flags=0x0 class=com.fh.library.advert.AdActivity"));
    }

    @Test
    public void cardAdShowsAndReportsItsUpdate() throws Exception {
        registered();
        app.run(TT_VIEW + "4 {\"type\": \"cardAd\", \"userId\": \"u1\", " + SIZE + "}");
        // The reported size is 320 by 80, not the 300 by 100 that was asked for.
        assertThat(app.log, hasItem("dart plugins.fanghe.top/TTAdView_4 CardUpdate {\"width\":320,\"location\":\"home\",\"height\":80}"));
        assertThat(app.log, hasItem("    FhBanner"));
    }

    @Test
    public void activityChannelOpensAnInterstitial() throws Exception {
        registered();
        app.run("call TTActivityAdChannel activity {" + SIZE + "}");
        assertThat(app.log, hasItem("start action=null data=null type=null flags=0x0 class=com.fh.library.advert.AdActivity"));
    }

    @Test
    public void rewardedVideoAnswersTrueWithItsToast() throws Exception {
        registered();
        app.run("call TTVideoAdChannel incentiveVideo {\"location\": \"home\"}");
        assertThat(app.log, hasItem("reply TTVideoAdChannel incentiveVideo success true"));
        assertThat(app.log, hasItem("toast 奖励已发放，功能已解锁"));
    }

    @Test
    public void adsFailBeforeTheSdkIsInitialisedAndUnknownTypesStayEmpty() throws Exception {
        // An empty list leaves the SDK uninitialised, so each ad kind fails in its own way.
        register(200, 0, "[]", "false");
        app.run(TT_VIEW + "1 {\"type\": \"splashAd\", " + SIZE + "}")
                .run(TT_VIEW + "2 {\"type\": \"bannerAd\", " + SIZE + "}")
                .run(TT_VIEW + "3 {\"type\": \"other\", " + SIZE + "}")
                .run("call TTVideoAdChannel incentiveVideo {\"location\": \"home\"}");
        assertThat(app.log, hasItem("dart plugins.fanghe.top/TTAdView_1 TTAdViewActions {\"actionType\":\"onAdSkip\"}"));
        assertThat(app.log, hasItem("dart plugins.fanghe.top/TTAdView_2 TTBannerAdOnError \"advert sdk not initialised\""));
        // An unknown type gives a bare FrameLayout. The line after it is already the reply to the
        // next script line, which shows the layout has no children.
        int view = app.log.indexOf("view plugins.fanghe.top/TTAdView 3");
        assertEquals(List.of("  FrameLayout", "reply TTVideoAdChannel incentiveVideo success false"),
                app.log.subList(view + 1, view + 3));
        assertThat(app.log, hasItem("reply TTVideoAdChannel incentiveVideo success false"));
        // The toast text is the error code -2 run together with the message.
        assertThat(app.log, hasItem("toast -2advert sdk not initialised"));
    }

    @Test
    public void onlyTheExactTrueMakesAVip() throws Exception {
        // With isVip exactly true, ads finish or close at once and no AD label is ever drawn.
        register(200, 0, AdHost.OPEN_FIRST, "true");
        app.run(TT_VIEW + "1 {\"type\": \"splashAd\", " + SIZE + "}")
                .run(TT_VIEW + "2 {\"type\": \"cardAd\", \"userId\": \"u1\", " + SIZE + "}");
        assertThat(app.log, hasItem("dart plugins.fanghe.top/TTAdView_1 TTAdViewActions {\"actionType\":\"onAdTimeOver\"}"));
        assertThat(app.log, hasItem("dart plugins.fanghe.top/TTAdView_2 CardAdClose {\"location\":\"home\"}"));
        assertEquals(0, app.log.stream().filter(line -> line.endsWith("text=AD")).count());
        host.close();
        // Upper-case TRUE does not count as VIP, so one AD label appears.
        register(200, 0, AdHost.OPEN_FIRST, "TRUE");
        app.run(TT_VIEW + "3 {\"type\": \"splashAd\", " + SIZE + "}");
        assertEquals(1, app.log.stream().filter(line -> line.endsWith("text=AD")).count());
    }

    @Test
    public void h5AdViewLoadsItsPage() throws Exception {
        // This needs no registration; the WebView loads the url argument.
        app.run("view plugins.fanghe.top/H5AdView 5 {\"url\": \"https://example.org/h5\", \"userId\": \"u1\", \"webSite\": \"w\"}");
        assertThat(app.log, hasItem("    WebView url=https://example.org/h5"));
    }
}
