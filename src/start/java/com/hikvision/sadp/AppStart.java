/*
 * Boots the app inside Robolectric and prints what a user would meet. System properties give the
 * box its identity and Ethernet address, and BOOT_COMPLETED runs the manifest's receivers. The
 * service they ask for is built by hand, and the SADP tool is polled until it lists the box.
 * ActiveActivity is then launched as another app would launch it. Nothing is asserted; each step
 * only prints its result.
 */
package com.hikvision.sadp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.hikvision.dmb.network.InfonNetworkApi;
import com.hikvision.dmb.system.InfoSystemApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sadptool.SadpTool;

/**
 * Starts the app under Robolectric, which plays only Android's part: the stand-in box gets its
 * identity and network, BOOT_COMPLETED goes to the manifest's receivers, the service that they
 * start is created, and the SADP tool's search shows the box once SADP is up. Then a calling app
 * starts ActiveActivity and the dialog's views are printed.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // These values are set before the boot broadcast because the search result printed below
        // is built from them.
        SystemProperties.set(InfoSystemApi.DEVICE_TYPE, "DS-D6043UN-B");
        SystemProperties.set(InfoSystemApi.SERIAL_NUMBER, "E12345678");
        SystemProperties.set(InfoSystemApi.VERIFICATION_CODE, "ABCDEF");
        SystemProperties.set(InfoSystemApi.BUILD_DESC, "V2.1.0 build 201230");
        SystemProperties.set(InfonNetworkApi.ETH_IP, "127.0.0.2");
        SystemProperties.set(InfonNetworkApi.ETH_MASK, "255.0.0.0");
        SystemProperties.set(InfonNetworkApi.ETH_GATEWAY, "127.0.0.1");

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the queued broadcast; Robolectric only records the
        // service start that the receivers request and never creates the service itself.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The class name comes from resolving the recorded intent against the manifest, so the
        // launch works whatever service the receiver targets.
        String serviceName = app.getPackageManager().resolveService(started, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(serviceName).asSubclass(Service.class), started).create();
        System.out.println("Service started: " + serviceName);

        String box = null;
        // Runs up to 100 rounds of 100 ms, about ten seconds. Each round idles the looper so the
        // service's posted work can run; box stays null if SADP never answers, and prints as null.
        for (int i = 0; i < 100 && box == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            box = SadpTool.search();
        }
        System.out.println("SADP tool lists: " + box);

        Intent intent = new Intent(app, ActiveActivity.class)
                .putExtra(ActiveActivity.EXTRA_APP_NAME, "focSinPlayer")
                .putExtra(ActiveActivity.EXTRA_VERSION, "V1.0.0 build 20200224")
                .putExtra(ActiveActivity.EXTRA_IS_SHOW, true);
        // setup() runs create, start and resume, so onCreate has already shown the dialog and it
        // is the latest one Robolectric recorded.
        Robolectric.buildActivity(ActiveActivity.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Activation dialog showing: " + dialog.isShowing());
        System.out.println("  password field: " + describe(dialog.findViewById(R.id.diaPassWord)));
        System.out.println("  confirmation field: " + describe(dialog.findViewById(R.id.confirmPassWord)));
        System.out.println("  strength bar: " + describe(dialog.findViewById(R.id.pv_password_strength)));
        Switch sadpSwitch = dialog.findViewById(R.id.sadp_switch);
        System.out.println("  switch \"" + sadpSwitch.getText() + "\": " + (sadpSwitch.isChecked() ? "on" : "off"));
        System.out.println("  activation QR code: " + describe(dialog.findViewById(R.id.active_qr)));
        System.out.println("  buttons: " + ((Button) dialog.findViewById(R.id.negativeButton)).getText()
                + ", " + ((Button) dialog.findViewById(R.id.positiveButton)).getText());
    }

    /**
     * Gives the class name, the text of any TextView such as a Button or EditText, and visible or
     * hidden, where INVISIBLE and GONE both print as hidden. The view must not be null.
     */
    private static String describe(View view) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + text
                + (view.getVisibility() == View.VISIBLE ? ", visible" : ", hidden");
    }
}
