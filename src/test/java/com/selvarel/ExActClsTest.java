/*
 * Exercises the shared ExActCls against a MockWebServer under Robolectric. It covers channel
 * scanning into AppMain's static state, saved favourites and the last position, update download
 * and install, and the country lookup. serve points the data.host and ip.url properties at the
 * mock server. A HandlerThread collects copies of every message sent, and each test releases the
 * shared instance and stops the server so no scan or state leaks into the next one.
 */
package com.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.galroro.BuildConfig;
import com.linklib.utils.AppAdapter;
import com.selvarel.datas.Kind;
import com.utils.AppMain;
import com.utils.Chal;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExActClsTest {

    /**
     * Three channels: News holds N1 and N2, and Sport holds S1; the first entry's extra type field
     * must not stop it from being parsed.
     */
    static final String LIST = "{\"data\":[{\"category\":\"News\",\"type\":\"tv\",\"name\":\"N1\",\"url\":\"u1\"},"
            + "{\"category\":\"Sport\",\"name\":\"S1\",\"url\":\"u2\"},{\"category\":\"News\",\"name\":\"N2\",\"url\":\"u3\"}]}";

    static final String UPDATE = "/api/static/ug2ydw78/20284/update.json";

    private final MockWebServer server = new MockWebServer();

    /**
     * Filled on the handler thread and polled by the tests, so a blocking queue bridges the two
     * threads.
     */
    private final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();

    private final AppAdapter store = AppAdapter.getInstance();

    private Handler handler;

    //answers each given path with its body, and any other with 404; data.host and ip.url name it
    static MockWebServer serve(MockWebServer server, String... pathBodies) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Arguments come in path and body pairs; an unpaired last path would index past
                // the end once a request matched it.
                for (int i = 0; i < pathBodies.length; i += 2) {
                    if (pathBodies[i].equals(request.getPath())) {
                        return new MockResponse().setBody(pathBodies[i + 1]);
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        System.setProperty("data.host", server.url("/api").toString());
        System.setProperty("ip.url", server.url("/en?json").toString());
        return server;
    }

    @Before
    public void setUp() {
        HandlerThread thread = new HandlerThread("handler");
        thread.start();
        // The looper recycles a message after dispatch, so a copy is queued instead of the
        // original.
        handler = new Handler(thread.getLooper(), msg -> messages.add(Message.obtain(msg)));
    }

    @After
    public void tearDown() throws Exception {
        // Releasing here means the next test's Ins() starts from a fresh instance.
        ExActCls.Ins().release();
        server.shutdown();
    }

    private void scan() throws InterruptedException {
        ExActCls.Ins().release(); //a scan that has told its listeners may not yet have cleared its running flag
        CountDownLatch dataOver = new CountDownLatch(1);
        // The latch drops when the listeners hear that the scan ended, whether it succeeded or
        // failed.
        ExActCls.Ins().addActListener(dataOver::countDown);
        ExActCls.Ins().scanChalList(Robolectric.buildActivity(Activity.class).get());
        assertTrue(dataOver.await(10, TimeUnit.SECONDS));
    }

    private static String kinds() {
        List<String> kinds = new ArrayList<>();
        for (Kind kind : AppMain.kindKeys) {
            List<Chal> chals = AppMain.kindVals.get(kind.getName());
            // Renders each kind as Name[channels], or just Name when kindVals has no entry, as Pay
            // shows in the expected string.
            kinds.add(kind.getName() + (chals == null ? "" : chals.stream().map(Chal::getName).collect(Collectors.toList())));
        }
        return String.join(" ", kinds);
    }

    @Test
    public void scanChalListFillsTheKindsAndRestoresTheLastChannel() throws Exception {
        serve(server, "/api/1-1-4", LIST);
        // Gone matches no served channel, so only S1 should survive in the favourites.
        store.saveObj("FAV-LIST", List.of("Gone", "S1"));
        store.saveObj("CUR-KIND", "News");
        store.saveObj("CUR-CHAL", "N2");
        scan();
        assertTrue(ExActCls.Ins().isListOk());
        assertEquals(3, ExActCls.Ins().getChalTotalNum());
        assertEquals("All[N1, S1, N2] News[N1, N2] Sport[S1] Favorites[S1] Pay"
                + " Decoder[Hardware decoding, Software decoding]", kinds());
        // The stored list is rewritten without Gone, and Gson reads it back as a list equal to
        // List.of.
        assertEquals(List.of("S1"), store.getObj("FAV-LIST"));
        // News is second in All, News, Sport, Favorites, Pay, Decoder, giving index 1; it holds N1
        // and N2, so chalNum is 2 and N2 sits at index 1, while kindNum counts all six kinds.
        assertEquals(1, AppMain.kindIndex);
        assertEquals(1, AppMain.selKindIndex);
        assertEquals(2, AppMain.chalNum);
        assertEquals(1, AppMain.curChalIndex);
        assertEquals(6, AppMain.kindNum);
    }

    @Test
    public void aNullOrBrokenChannelIsSkipped() throws Exception {
        // substring(9) drops the opening of LIST up to its array bracket, so its three entries
        // follow a null entry and a nameless one, and the total still counts three.
        serve(server, "/api/1-1-4", "{\"data\":[null,{\"category\":\"News\",\"name\":null,\"url\":\"u0\"},"
                + LIST.substring(9));
        scan();
        assertTrue(ExActCls.Ins().isListOk());
        assertEquals(3, ExActCls.Ins().getChalTotalNum());
    }

    @Test
    public void goneFavouritesAreRemovedAndAnUnknownKindFallsBackToAll() throws Exception {
        serve(server, "/api/1-1-4", LIST);
        store.saveObj("FAV-LIST", List.of("Gone"));
        store.saveObj("CUR-KIND", "Gone");
        scan();
        // Every favourite was gone, so the stored value reads back as null.
        assertNull(store.getObj("FAV-LIST"));
        // The unknown saved kind falls back to index 0, All, which holds all three channels, with
        // the first one selected.
        assertEquals(0, AppMain.kindIndex);
        assertEquals(3, AppMain.chalNum);
        assertEquals(0, AppMain.curChalIndex);
    }

    @Test
    public void anEmptyOrBrokenListIsNotOkAndListenersStillHear() throws Exception {
        serve(server, "/api/1-1-4", "");
        scan();
        assertFalse(ExActCls.Ins().isListOk());
        // An empty body makes the scan ask the server four times in all.
        assertEquals(4, server.getRequestCount());
        serve(server, "/api/1-1-4", "[\"not\", \"an object\"]");
        scan();
        assertFalse(ExActCls.Ins().isListOk());
        // A body that is JSON but not an object leaves AppMain.kindKeys null.
        assertNull(AppMain.kindKeys);
        serve(server, "/api/1-1-4", "{\"data\":null}");
        scan();
        assertFalse(ExActCls.Ins().isListOk());
    }

    @Test
    public void releaseStopsARunningScanAndDropsTheInstance() throws Exception {
        // Delaying the headers by 500 ms keeps the scan's request in flight while release runs.
        server.enqueue(new MockResponse().setBody(LIST).setHeadersDelay(500, TimeUnit.MILLISECONDS));
        System.setProperty("data.host", server.url("/api").toString());
        AppMain.kindKeys = null;
        ExActCls old = ExActCls.Ins();
        CountDownLatch dataOver = new CountDownLatch(1);
        old.addActListener(dataOver::countDown);
        old.scanChalList(Robolectric.buildActivity(Activity.class).get());
        // Blocks until the request reaches the server, so release lands in the middle of the scan.
        server.takeRequest();
        old.release();
        assertFalse(dataOver.await(2, TimeUnit.SECONDS));
        assertNull(AppMain.kindKeys);
        // release discards the singleton, and the next Ins() builds a new one.
        assertNotSame(old, ExActCls.Ins());
    }

    private Message checkUpdate(String json) throws InterruptedException {
        // Replaces the dispatcher on the same server, so each call serves only the given update
        // list and the apk body APK.
        serve(server, UPDATE, json, "/new.apk", "APK");
        ExActCls.Ins().checkUpdate(RuntimeEnvironment.getApplication(), handler);
        return messages.poll(10, TimeUnit.SECONDS);
    }

    /**
     * One update entry for the app's package, with the given version and apk url and the password
     * pw.
     */
    private static String entry(String version, String apk) {
        return "{\"package_name\":\"com.qtv.live\",\"version\":\"" + version + "\",\"url\":\"" + apk + "\",\"password\":\"pw\"}";
    }

    @Test
    public void checkUpdateInstallsTheNewerApkAndHandsOnThePassword() throws Exception {
        // The second entry has a higher version but a different package, so only the first entry's
        // apk is fetched, and 22 carries its password.
        Message msg = checkUpdate("[" + entry("20221113", server.url("/new.apk").toString())
                + ",{\"package_name\":\"other.app\",\"version\":\"30000000\",\"url\":\"" + server.url("/other.apk") + "\"}]");
        assertEquals(22, msg.what);
        assertEquals("pw", msg.obj);
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getExternalFilesDir(null), BuildConfig.APK_NAME);
        assertEquals("APK", new String(Files.readAllBytes(apk.toPath())));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(apk), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void checkUpdateSkipsTheSameVersionAndReportsAFailedDownload() throws Exception {
        // The lower version counts as the current one, so 22 still arrives but no installer
        // starts; a newer entry whose apk answers 404 yields 23.
        assertEquals(22, checkUpdate("[" + entry("20221112", server.url("/new.apk").toString()) + "]").what);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(23, checkUpdate("[" + entry("20221113", server.url("/gone.apk").toString()) + "]").what);
    }

    @Test
    public void closeChinaHandsOnTheCountryCodeOrNull() throws Exception {
        serve(server, "/en?json", "{\"ip\":\"10.0.0.1\",\"location\":{\"country_code\":\"CN\"}}");
        ExActCls.Ins().closeChina(RuntimeEnvironment.getApplication(), handler);
        Message msg = messages.poll(10, TimeUnit.SECONDS);
        assertEquals(40, msg.what);
        assertEquals("CN", msg.obj);
        // With the server down the lookup fails, and 40 still arrives, carrying null.
        server.shutdown();
        ExActCls.Ins().closeChina(RuntimeEnvironment.getApplication(), handler);
        msg = messages.poll(10, TimeUnit.SECONDS);
        assertEquals(40, msg.what);
        assertNull(msg.obj);
    }
}
