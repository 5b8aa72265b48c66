package com.hikvision.sadp.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.hikvision.sadp.service.SadpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootAutoStartTest {

    @Test
    public void bootCompletedThroughTheManifestStartsSadpService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SadpService.ACTION_SERVICE_SADP_SERVICE, started.getAction());
        assertEquals(SadpService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
    }
}
