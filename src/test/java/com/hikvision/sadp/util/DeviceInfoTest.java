/*
 * Checks what DeviceInfo answers for a file at /secret/DS-D60.bin. It first writes a 256-byte file
 * with ASCII fields at fixed offsets and expects all three fields back. It then cuts the file to
 * 120 bytes and expects only the fields inside those bytes. After the finally deletes the file, it
 * expects every getter to answer "".
 */
package com.hikvision.sadp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    /**
     * Bytes not written here stay 0, and a value that runs past the array end makes arraycopy
     * throw.
     */
    private static void put(byte[] data, int offset, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, data, offset, bytes.length);
    }

    @Test
    public void readsSerialModelAndDateFromTheSecretFileAndNothingWithoutIt() throws Exception {
        File folder = new File("/secret");
        File file = new File(folder, "DS-D60.bin");
        // mkdir gives false when the folder already exists, so the folder is removed afterwards
        // only when this test made it.
        boolean made = folder.mkdir();
        byte[] data = new byte[256];
        // 'X' sits at 100 and 118 around the date at bytes 101-108 and the serial at 109-117, so
        // the expected strings show these exact ranges.
        put(data, 100, "X20200224E12345678X");
        // The expected model "DS-D6043UN-B" is bytes 164-175, so the trailing "12" must be left
        // out.
        put(data, 163, "XDS-D6043UN-B12");
        put(data, 180, "X");
        try {
            Files.write(file.toPath(), data);
            assertEquals("E12345678", DeviceInfo.getSn());
            assertEquals("DS-D6043UN-B", DeviceInfo.getDevModel());
            assertEquals("20200224", DeviceInfo.getDate());
            // The first 120 bytes still hold the serial, which ends at byte 117, but not the model
            // from byte 164.
            Files.write(file.toPath(), Arrays.copyOf(data, 120));
            assertEquals("E12345678", DeviceInfo.getSn());
            assertEquals("", DeviceInfo.getDevModel());
        } finally {
            file.delete();
            if (made) {
                folder.delete();
            }
        }
        assertEquals("", DeviceInfo.getSn());
        assertEquals("", DeviceInfo.getDevModel());
        assertEquals("", DeviceInfo.getDate());
    }
}
