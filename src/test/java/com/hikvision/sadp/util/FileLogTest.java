/*
 * Exercises file logging under /log/.dmbdata/.sadp. The first test checks that DLog writes
 * formatted lines to the file named in init and writes nothing after closeFileLog. The second
 * checks FileLog, which is stopped with onDestroy and then joined like a thread. A file one byte
 * short of 10 MiB must be moved to a .bak with no queued line lost, and the oldest .bak files in
 * the folder must be removed. Writes land on their own, so the tests poll, sleep or join before
 * reading.
 */
package com.hikvision.sadp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileLogTest {
    private static final File FOLDER = new File("/log/.dmbdata/.sadp");

    /**
     * Polls up to 100 times, 20 ms apart, about 2 s in all. It returns the file's text once the
     * file is non-empty and under 1 KiB, or "" when time runs out.
     */
    private static String waitForLine(File file) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (file.length() > 0 && file.length() < 1024) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
            Thread.sleep(20);
        }
        return "";
    }

    @Test
    public void dlogWritesLinesToTheNamedFileUntilItIsClosed() throws Exception {
        File file = new File(FOLDER, "dlogtest.log");
        // Deleting the file and closing any earlier file log makes init start from an empty file.
        file.delete();
        DLog.closeFileLog();
        DLog.init("dlogtest.log");
        DLog.i("LogTag", "hello");
        String line = waitForLine(file);
        // Expected form: "yyyy-MM-dd HH:mm:ss I/LogTag(pid): hello" plus a newline.
        assertTrue(line, line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d I/LogTag\\(\\d+\\): hello\\n"));

        DLog.closeFileLog();
        DLog.e("LogTag", "after");
        // The 200 ms gives a line that was still queued time to reach the file before the check
        // that "after" is absent.
        Thread.sleep(200);
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("after"));
        file.delete();
    }

    @Test
    public void aFileAt10MibIsBackedUpWithNoQueuedLineOrStopLostAndTheOldestBackupsAreCleared() throws Exception {
        FOLDER.mkdirs();
        // Ten empty backups get last-modified times that rise with the index, so old0 is the
        // oldest and old9 the newest.
        File[] old = new File[10];
        for (int i = 0; i < old.length; i++) {
            old[i] = new File(FOLDER, "old" + i + ".log.bak");
            old[i].createNewFile();
            old[i].setLastModified((i + 1) * 1000000L);
        }
        File file = new File(FOLDER, "rotate.log");
        try (RandomAccessFile full = new RandomAccessFile(file, "rw")) {
            // At 10 MiB minus one byte, the first line written pushes the file over the limit.
            full.setLength(10 * 1024 * 1024 - 1);
        }
        FileLog log = new FileLog("rotate.log");
        for (int i = 0; i < 50; i++) {
            log.write("W", "Rotate", "fresh" + i);
        }
        // The join, bounded at 2 s, lets the thread finish its queue before the file is read.
        log.onDestroy();
        log.join(2000);
        try {
            assertFalse(log.isAlive());
            String lines = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // Of 50 lines, 49 stay in the new file, so only the first line went into the backup.
            assertEquals(49, lines.split("\n").length);
            assertTrue(lines.endsWith(" W/Rotate(" + android.os.Process.myPid() + "): fresh49\n"));
            File[] backups = FOLDER.listFiles((dir, name) -> name.endsWith("rotate.log.bak"));
            assertEquals(1, backups.length);
            // Example: the backup holds 10 MiB - 1 bytes plus the "fresh0" line with its newline.
            // That line is one byte longer than indexOf('\n') of the "fresh1" line, which has the
            // same length, so the total is 10 MiB + indexOf.
            assertEquals(10 * 1024 * 1024 + lines.indexOf('\n'), backups[0].length());
            backups[0].delete();
            // With the new backup deleted, 7 entries are expected, with old0 removed and old9
            // kept.
            assertEquals(7, FOLDER.list().length);
            assertFalse(old[0].exists());
            assertTrue(old[9].exists());
        } finally {
            log.onDestroy();
            file.delete();
            for (File bak : old) {
                bak.delete();
            }
        }
    }
}
