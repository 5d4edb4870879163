/*
 * Launches the real activity against served channels and a CN country answer, then checks the
 * rendered list and that the screen closes.
 */
package com.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheServedChannelsAndClosesInChina() throws Exception {
        MockWebServer server = ExActClsTest.serve(new MockWebServer(), "/api/1-1-4", ExActClsTest.LIST,
                "/en?json", "{\"location\":{\"country_code\":\"CN\"}}");
        MainActivity activity = AppStart.launch();
        // No favourites are saved here, so Favorites and Pay render with nothing after the colon.
        assertEquals("All: N1, S1, N2\nNews: N1, N2\nSport: S1\nFavorites:\nPay:\n"
                + "Decoder: Hardware decoding, Software decoding\n", AppStart.text(activity));
        assertTrue(activity.isFinishing());
        // The shared instance outlives the activity, so it is released by hand.
        ExActCls.Ins().release();
        server.shutdown();
    }
}
