/*
 * Unit-checks the RangeHeaders helpers and DiskCache's trimming. The first test feeds header
 * strings through the parse, build and total-length helpers. The second fills a cache folder past
 * its limit and shows that asking for a data file deletes the oldest files until half the limit is
 * reached.
 */
package com.garvolia.common.android.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Headers;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class RangeRulesTest {

    @Test
    public void rangeHeadersAreParsedAndBuilt() {
        // parseRange writes into the array it is given, and -1 stays in place for an open end, as
        // with "bytes=500-".
        long[] range = {-1, -1};
        RangeHeaders.parseRange("bytes=100-199", range);
        assertArrayEquals(new long[]{100, 199}, range);
        range = new long[]{-1, -1};
        RangeHeaders.parseRange("bytes=500-", range);
        assertArrayEquals(new long[]{500, -1}, range);

        // A negative start is written as 0, and an end of -1 leaves the range open.
        assertEquals("bytes=0-200", RangeHeaders.buildRangeHeader(-5, 200));
        assertEquals("bytes=100-", RangeHeaders.buildRangeHeader(100, -1));

        // The total comes from the part after the slash in Content-Range, or else from
        // Content-Length. An unknown "*" total gives -1.
        assertEquals(6421675, RangeHeaders.getTotalLength(Headers.of("Content-Range", "bytes 1000-20000/6421675")));
        assertEquals(5000, RangeHeaders.getTotalLength(Headers.of("Content-Length", "5000")));
        assertEquals(-1, RangeHeaders.getTotalLength(Headers.of("Content-Range", "bytes 0-99/*")));
    }

    @Test
    public void diskCacheTrimsOldestFilesToHalfItsSize() throws Exception {
        File dir = Files.createTempDirectory("disk-cache").toFile();
        // Three files of 400 bytes (1200 in all) with modified times of 1,000,000, 2,000,000 and
        // 3,000,000 ms, so a is the oldest and c the newest.
        File[] files = {new File(dir, "a.0"), new File(dir, "b.0"), new File(dir, "c.0")};
        for (int i = 0; i < files.length; i++) {
            Files.write(files[i].toPath(), new byte[400]);
            files[i].setLastModified(1_000_000L * (i + 1));
        }
        DiskCache cache = new DiskCache(dir, 1000);

        // Trimming happens here. Removing a leaves 800 bytes, still above half of the 1000 limit,
        // so b goes too. That leaves 400, and c survives.
        File data = cache.getDataFile(HttpUrl.get("http://127.0.0.1/a.mp3"));

        assertEquals(dir, data.getParentFile());
        assertTrue(data.getName().endsWith(".0"));
        assertFalse(files[0].exists());
        assertFalse(files[1].exists());
        assertTrue(files[2].exists());
    }
}
