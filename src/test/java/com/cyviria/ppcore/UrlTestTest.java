/*
 * Checks UrlTest against files in a temporary folder. A whole playlist is read and timed, an
 * unknown type or a missing file reads nothing, release can be repeated, and stopping then
 * restarting the shared polling thread resumes reading. Each read test waits for the reported rate
 * to settle before asserting on it, because reading goes on in the background after the
 * constructor returns.
 */
package com.cyviria.ppcore;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UrlTest against the plain stand-in for its native core (stubs/ppcore, built by build/native.sh). */
@RunWith(RobolectricTestRunner.class)
public class UrlTestTest {
    /**
     * The rule gives each test its own folder and deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A playlist of 300 segments, alternately 10.0 and 4.5 seconds long: 2175 seconds in all. */
    private File playlist() throws IOException {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        for (int i = 0; i < 300; i++) {
            // Even i gets 10.0 and odd i gets 4.5, so 150 × 10.0 + 150 × 4.5 = 1500 + 675 = 2175
            // seconds, the duration asserted below.
            sb.append("#EXTINF:").append(i % 2 == 0 ? "10.0" : "4.5").append(",\nsegment").append(i).append(".ts\n");
        }
        sb.append("#EXT-X-ENDLIST\n");
        File f = tmp.newFile("list.m3u8");
        Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** The rate once it has stopped growing over 100 ms (5 s at most). */
    private static int settledRate(UrlTest u) throws InterruptedException {
        // Starting last at -1 makes the loop run at least once. It stops when two reads 100 ms
        // apart agree, or after 5 s.
        int last = -1, rate = u.getRate();
        for (long end = System.currentTimeMillis() + 5000; rate != last && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            last = rate;
            rate = u.getRate();
        }
        return rate;
    }

    @Test
    public void playlistIsReadWholeAndTimed() throws Exception {
        File f = playlist();
        // A "file:" URI is passed here, while the other tests pass a plain path, so both forms are
        // exercised.
        UrlTest u = new UrlTest(UrlTest.URL_TYPE_M3U8, f.toURI().toString()); // "file:/..."
        assertEquals(f.length(), settledRate(u));
        assertEquals(2175, u.getDuration());
        u.release();
    }

    @Test
    public void unknownTypeOrMissingFileReadsNothing() throws Exception {
        // Type 3 serves as the unknown type in this test.
        UrlTest unknown = new UrlTest(3, playlist().getPath());
        UrlTest missing = new UrlTest(UrlTest.URL_TYPE_M3U8, new File(tmp.getRoot(), "none.m3u8").getPath());
        for (UrlTest u : new UrlTest[] {unknown, missing}) {
            assertEquals(0, settledRate(u));
            assertEquals(0, u.getDuration());
            u.release();
            // After release, the rate reads 0 even when it already was 0.
            assertEquals(0, u.getRate());
        }
    }

    @Test
    public void releaseTwiceIsHarmless() throws Exception {
        UrlTest u = new UrlTest(UrlTest.URL_TYPE_M3U8, playlist().getPath());
        u.release();
        // Calling finalize directly after release makes a second release run, which must not throw
        // and must leave both readings at zero.
        u.finalize();
        assertEquals(0, u.getRate());
        assertEquals(0, u.getDuration());
    }

    @Test
    public void stopThenStartRunsPassesAgain() throws Exception {
        File f = playlist();
        // The thread is stopped before the object exists, so no pass can run. The 200 ms sleep
        // shows that the rate stays 0 until startThread is called.
        UrlTest.stopThread();
        try {
            UrlTest u = new UrlTest(UrlTest.URL_TYPE_TS, f.getPath());
            Thread.sleep(200);
            assertEquals(0, u.getRate());
            UrlTest.startThread();
            assertEquals(f.length(), settledRate(u));
            u.release();
        } finally {
            // The thread is restarted even if an assertion fails, so later tests still find it
            // running. On the normal path startThread is therefore called twice.
            UrlTest.startThread(); // leaves the polling thread running
        }
    }
}
