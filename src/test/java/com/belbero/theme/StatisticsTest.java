/*
 * Tests the daily click statistics. Each day's counts go into a JSON file in the files directory,
 * named after the date with the extension .kc. Files of earlier days are sent encrypted to
 * /theme/statistics and disappear once the upload succeeds. Each test first writes one earlier
 * day's file holding three clicks of type 32 for theme 1001.
 */
package com.belbero.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belbero.theme.statistic.DateUtils;
import com.belbero.theme.statistic.KeyboardClickStatistics;
import com.belbero.theme.utils.AESUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import themeserver.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * The upload is compared against the exact encryption of this text, so the app must send the
     * earlier file unchanged.
     */
    private static final String EARLIER = "{\"themeId\":\"1001\",\"pvs\":[{\"type\":32,\"pv\":3}]}";
    private final Application app = RuntimeEnvironment.getApplication();
    private ThemeServer server;
    private File earlier;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        earlier = new File(app.getFilesDir(), "2020-01-01.kc");
        Files.writeString(earlier.toPath(), EARLIER);
    }

    /**
     * Keeps only the statistics uploads from the server log, where each request is logged as its
     * path, a space and its body.
     */
    private List<String> uploads() {
        return server.received.stream().filter(r -> r.startsWith("/theme/statistics")).collect(Collectors.toList());
    }

    @Test
    public void launchCountsAndUploadsEarlierDays() throws Exception {
        TestSupport.launch();
        // The earlier file disappearing is the sign that its upload succeeded.
        TestSupport.waitFor(() -> !earlier.exists());

        // Exactly one upload: the earlier file's text encrypted with this key, so the key must
        // equal the one the app uses.
        assertEquals(List.of("/theme/statistics " + AESUtils.encrypt(EARLIER, "YOUR_AES_KEY_16B")), uploads());
        // Launching also adds one click of type 31 to today's file.
        assertEquals(1, ThemeActionsTest.pv(app, 31));
    }

    @Test
    public void countsPerTypeInTodaysFile() throws Exception {
        KeyboardClickStatistics statistics = KeyboardClickStatistics.instance(app);
        statistics.addClickStatistics(8);
        statistics.addClickStatistics(8);
        statistics.addClickStatistics(9);

        JSONObject today = new JSONObject(Files.readString(new File(app.getFilesDir(), DateUtils.getDate() + ".kc").toPath()));
        assertEquals("1001", today.getString("themeId"));
        assertEquals(DateUtils.getDate(), today.getString("statDate"));
        assertFalse(today.getString("terminalId").isEmpty());
        // pvs holds one entry per type, in order of first click: clicks 8, 8, 9 give type 8 with
        // pv 2, then type 9 with pv 1.
        assertEquals("[{\"type\":8,\"pv\":2},{\"type\":9,\"pv\":1}]", today.getJSONArray("pvs").toString());

        // Today's file is still being written: it is not sent.
        statistics.sendPreviousStatisticsToServer();
        TestSupport.waitFor(() -> !earlier.exists());
        // Runs a further 200 ms so that a second upload, if one were sent, would reach the log
        // before the count is checked.
        TestSupport.runFor(200);
        assertEquals(1, uploads().size());
        assertTrue(new File(app.getFilesDir(), DateUtils.getDate() + ".kc").exists());
    }

    @Test
    public void failedUploadKeepsTheFile() throws Exception {
        // Every request fails while down is set; the upload still shows in the log.
        server.down = true;
        KeyboardClickStatistics.instance(app).sendPreviousStatisticsToServer();
        TestSupport.waitFor(() -> uploads().size() == 1);
        // Gives a late deletion 300 ms to happen before checking that the file is kept for another
        // attempt.
        TestSupport.runFor(300);
        assertTrue(earlier.exists());
    }
}
