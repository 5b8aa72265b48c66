/*
 * Checks the receiver that copies boot animation and screen config files from a mounted USB drive
 * into the box folder. Both folders are fresh temporary directories whose paths go into system
 * properties. mount delivers MEDIA_MOUNTED the way the manifest routes it, and the tests then read
 * the copied files and the toasts.
 */
package com.hikvision.sadp.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemProperties;

import com.hikvision.dmb.system.InfoSystemApi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UsbDriveReceiverTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Application app;
    private File drive;
    private File box;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        drive = temp.newFolder("drive");
        box = temp.newFolder("box");
        // The receiver acts only on this platform, and the two paths tell it where the drive is
        // mounted and where files go.
        SystemProperties.set("ro.board.platform", "rk3288");
        SystemProperties.set(InfoSystemApi.USB_PATH, drive.getPath());
        SystemProperties.set(InfoSystemApi.BOX_FOLDER, box.getPath());
    }

    private void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        // Each file holds its own name, so a copy can be matched to its source.
        Files.write(file.toPath(), file.getName().getBytes());
    }

    private void writeLogos(int count) throws IOException {
        for (int i = 1; i <= count; i++) {
            // Logos are numbered from 1, so writeLogos(4) creates bootanimation1.zip through
            // bootanimation4.zip.
            write(new File(drive, "logo/bootanimation" + i + ".zip"));
        }
    }

    /** Delivers MEDIA_MOUNTED to the receivers whose manifest filters, with their data scheme, match. */
    private void mount() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(drive));
        // Each matching receiver is created by reflection and called directly. A manifest filter
        // that misses the file scheme finds no receiver, and the assertions fail.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getConstructor().newInstance())
                    .onReceive(app, intent);
        }
    }

    @Test
    public void aMountedDriveReplacesTheBootLogoAndTheScreenConfig() throws Exception {
        writeLogos(4);
        write(new File(drive, "config_lvds.ini"));
        mount();

        // Only the fourth animation is compared, together with the config file and a toast for
        // each.
        assertArrayEquals("bootanimation4.zip".getBytes(),
                Files.readAllBytes(new File(box, "bootanimation4.zip").toPath()));
        assertArrayEquals("config_lvds.ini".getBytes(), Files.readAllBytes(new File(box, "config_lvds.ini").toPath()));
        assertTrue(ShadowToast.showedToast("Logo replacement success！"));
        assertTrue(ShadowToast.showedToast("Screen replacement success！"));
    }

    @Test
    public void aLogoFolderMissingAnAnimationReplacesNothingAndAFailedCopyToastsItsCode() throws Exception {
        // With only three logos present, nothing is copied and no toast is shown.
        writeLogos(3);
        mount();
        assertEquals(0, box.list().length);
        assertEquals(0, ShadowToast.shownToastCount());

        writeLogos(4);
        write(new File(drive, "config_lvds.ini"));
        // Pointing the box folder at a directory that does not exist makes both copies fail, and
        // each toast carries the code -2.
        SystemProperties.set(InfoSystemApi.BOX_FOLDER, new File(box, "missing").getPath());
        mount();
        assertTrue(ShadowToast.showedToast("Logo replacement failure,errorCode: -2 !"));
        assertTrue(ShadowToast.showedToast("Screen replacement failure,errorCode: -2 !"));
    }

    @Test
    public void anotherPlatformOrAnotherActionDoesNothing() throws Exception {
        writeLogos(4);
        // rk3399 is ignored even though the files match; the platform is restored before the eject
        // is tried.
        SystemProperties.set("ro.board.platform", "rk3399");
        mount();
        SystemProperties.set("ro.board.platform", "rk3288");
        // MEDIA_EJECT is handed straight to the receiver, which ignores it.
        new UsbDriveReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(drive)));
        assertEquals(0, box.list().length);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
