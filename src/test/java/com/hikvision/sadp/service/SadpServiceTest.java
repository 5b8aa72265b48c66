/*
 * Runs SadpService in Robolectric and checks it through the SADP tool. search returns the box's
 * advertised fields, and activate and modifyNet act as a remote tool would. Broadcasts carry the
 * app's own commands. setUp resets the shared SADP state and box properties, each test builds the
 * service and waits for SADP to answer, and tearDown destroys the service. Work the service posts
 * to the main looper runs only when a test idles it.
 */
package com.hikvision.sadp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemProperties;

import com.hikvision.dmb.network.InfonNetworkApi;
import com.hikvision.dmb.sadp.InfoSadpApi;
import com.hikvision.dmb.system.InfoSystemApi;
import com.hikvision.sadp.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

import sadptool.SadpTool;

@RunWith(RobolectricTestRunner.class)
public class SadpServiceTest {
    /**
     * The start of every search result; the network, port and activation fields after it vary by
     * test.
     */
    private static final String BOX = "model=DS-D6043UN-B, serial=E12345678, version=V2.1.0 build 201230, ";
    private static final String ACTIVATE = "com.hikvision.sadp.service.ACTIVATE_SADP";
    private Application app;
    private ServiceController<?> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // SADP state set through Util outlives each test, so it is first stopped and reset to not
        // activated, no password and port 8000.
        Util.stopSadp();
        Util.setActive(0);
        Util.setAppPwd("");
        Util.setPort(8000);
        SystemProperties.set(InfoSystemApi.DEVICE_TYPE, "DS-D6043UN-B");
        SystemProperties.set(InfoSystemApi.SERIAL_NUMBER, "E12345678");
        SystemProperties.set(InfoSystemApi.BUILD_DESC, "V2.1.0 build 201230");
        SystemProperties.set(InfonNetworkApi.ETH_IP, "127.0.0.2");
        SystemProperties.set(InfonNetworkApi.ETH_MASK, "255.0.0.0");
        SystemProperties.set(InfonNetworkApi.ETH_GATEWAY, "127.0.0.1");
        SystemProperties.set(InfonNetworkApi.ETH_DNS1, "127.0.0.53");
    }

    @After
    public void tearDown() {
        // Destroying the service lets the next test create its own.
        if (service != null) {
            service.destroy();
        }
    }

    private String startService() {
        service = Robolectric.buildService(SadpService.class).create();
        // null means SADP never answered.
        return waitForSadp();
    }

    private String waitForSadp() {
        // Runs up to 100 rounds of 20 ms, about two seconds. Each round idles the main looper so
        // posted start-up work runs before searching.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String box = SadpTool.search();
            if (box != null) {
                return box;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /**
     * Idling after sending lets the registered receivers run before the caller asserts.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int activations() {
        int count = 0;
        // Counts every activation broadcast the app has sent so far in this test.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            count += ACTIVATE.equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void bootStartsTheServiceWhichStartsSadpOnceTheBoxHasAnIp() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the start request, so the name is resolved from the manifest
        // and the service is created by hand.
        Intent started = shadowOf(app).getNextStartedService();
        String name = app.getPackageManager().resolveService(started, 0).serviceInfo.name;
        assertEquals(SadpService.class.getName(), name);
        service = Robolectric.buildService(SadpService.class, started).create();

        assertTrue(new File("/log/.dmbdata/.sadp/dmbsadp.log").isFile());
        assertEquals("V1.0.0 build 20200224", app.getSharedPreferences("sadpVersionInfo", Context.MODE_PRIVATE)
                .getString("versionInfo", null));
        // With no saved password, the box is listed as not activated on port 8000.
        assertEquals(BOX + "dhcp=1, ip=127.0.0.2, mask=255.0.0.0, gateway=127.0.0.1, port=8000, activated=0",
                waitForSadp());
    }

    @Test
    public void startSadpAppliesTheSavedPasswordAndPortAndEndsOnAnEmptyExtraOrWhenDisabled() {
        // A saved password and port are applied at start: the box comes up activated on 8100, and
        // that password unlocks modifyNet.
        SystemProperties.set(InfoSadpApi.PASSWORD, "Saved123");
        SystemProperties.set("sys.hik.sadp.port", "8100");
        assertEquals(BOX + "dhcp=1, ip=127.0.0.2, mask=255.0.0.0, gateway=127.0.0.1, port=8100, activated=1",
                startService());
        assertEquals(0, SadpTool.modifyNet("Saved123", 1, "127.0.0.2", "255.0.0.0", "127.0.0.1", 8100));

        Util.stopSadp();
        // A blank device type makes startSadp return 0, yet SADP is not listed.
        SystemProperties.set(InfoSystemApi.DEVICE_TYPE, "");
        assertEquals(0, InfoSadpApi.startSadp("V2.1.0 build 201230"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SadpTool.search());

        SystemProperties.set(InfoSystemApi.DEVICE_TYPE, "DS-D6043UN-B");
        // With the enable property at 0, startSadp starts nothing either.
        SystemProperties.set(InfoSadpApi.ENABLE, "0");
        InfoSadpApi.startSadp("V2.1.0 build 201230");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SadpTool.search());
    }

    @Test
    public void stopAndConnectivityChangeRestartOnlyOverAConnectedNetwork() {
        startService();
        // STOP ends SADP, and a connectivity change with no connected network leaves it stopped.
        send(new Intent("com.hikvision.sadp.service.STOP_SADP"));
        assertNull(SadpTool.search());

        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(SadpTool.search());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Once Ethernet reports connected, the same broadcast restarts SADP.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true,
                NetworkInfo.State.CONNECTED));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(waitForSadp().startsWith(BOX));
    }

    @Test
    public void recoveryModifyAndPortChangeReachSadpOnlyFromASenderWithThePermission() throws Exception {
        startService();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // A context for another installed package sends the three commands, which the service is
        // expected to ignore. The password, port and activation stay as setUp left them.
        Context sender = app.createPackageContext(other.packageName, 0);
        sender.sendBroadcast(new Intent("com.hikvision.sadp.service.RECOVERY_SADP").putExtra("recovery", 1));
        sender.sendBroadcast(new Intent("com.hikvision.sadp.service.MODIFY_SADP").putExtra("password", "Other123"));
        sender.sendBroadcast(new Intent("com.hikvision.sadp.service.PORT_CHANGE").putExtra("port", 9100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, SadpTool.modifyNet("Other123", 1, "127.0.0.2", "255.0.0.0", "127.0.0.1", 8000));
        assertTrue(SadpTool.search().endsWith("port=8000, activated=0"));

        // The same recovery sent by the app itself marks the box activated.
        send(new Intent("com.hikvision.sadp.service.RECOVERY_SADP").putExtra("recovery", 1));
        assertTrue(SadpTool.search().endsWith("activated=1"));

        // An empty password is not applied, while a non-empty one becomes the password modifyNet
        // accepts.
        send(new Intent("com.hikvision.sadp.service.MODIFY_SADP").putExtra("password", ""));
        assertEquals(-1, SadpTool.modifyNet("", 1, "127.0.0.2", "255.0.0.0", "127.0.0.1", 8000));
        send(new Intent("com.hikvision.sadp.service.MODIFY_SADP").putExtra("password", "Modify12"));
        assertEquals(-1, SadpTool.modifyNet("Wrong123", 1, "127.0.0.2", "255.0.0.0", "127.0.0.1", 8000));
        assertEquals(0, SadpTool.modifyNet("Modify12", 1, "127.0.0.2", "255.0.0.0", "127.0.0.1", 8000));

        // Port 0 is ignored; 9000 is applied to SADP and saved in the port property.
        send(new Intent("com.hikvision.sadp.service.PORT_CHANGE").putExtra("port", 0));
        assertTrue(SadpTool.search().contains("port=8000"));
        send(new Intent("com.hikvision.sadp.service.PORT_CHANGE").putExtra("port", 9000));
        assertTrue(SadpTool.search().contains("port=9000"));
        assertEquals("9000", SystemProperties.get("sys.hik.sadp.port"));
    }

    @Test
    public void theSadpToolActivatesTheBoxOnceAndItsPasswordReachesSadp() {
        startService();
        // Activation through the tool returns 0, posts one activation broadcast, stores the
        // password and marks the box activated. A second activate while activated returns -1.
        assertEquals(0, SadpTool.activate("Abcd1234"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activations());
        assertEquals("Abcd1234", InfoSadpApi.getPassword());
        assertTrue(SadpTool.search().endsWith("activated=1"));
        assertEquals(0, SadpTool.modifyNet("Abcd1234", 1, "127.0.0.2", "255.0.0.0", "127.0.0.1", 8000));
        assertEquals(-1, SadpTool.activate("Other123"));

        // Recovery 0 clears the activation, so the tool can activate again. The new password
        // reaches SADP while the broadcast count stays at one.
        send(new Intent("com.hikvision.sadp.service.RECOVERY_SADP").putExtra("recovery", 0));
        assertEquals(0, SadpTool.activate("Efgh5678"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activations());
        assertEquals("Efgh5678", InfoSadpApi.getPassword());
    }

    @Test
    public void anEmptyActivationPasswordIsDropped() {
        startService();
        // The tool gets 0 for an empty password, yet no broadcast goes out and the box stays
        // inactive.
        assertEquals(0, SadpTool.activate(""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activations());
        assertFalse(InfoSadpApi.isActivate());
    }

    @Test
    public void theSadpToolChangesTheNetworkWhichIsAppliedAfter500msAndSadpRestarts() {
        startService();
        // modifyNet needs the app password that is set here.
        Util.setAppPwd("Abcd1234");
        assertEquals(0, SadpTool.modifyNet("Abcd1234", 0, "127.0.0.7", "255.255.0.0", "127.0.0.1", 8200));
        // The port changes and is saved at once, while the address fields still show the old
        // values.
        assertTrue(SadpTool.search().contains("ip=127.0.0.2, mask=255.0.0.0, gateway=127.0.0.1, port=8200,"));
        assertEquals("8200", SystemProperties.get("sys.hik.sadp.port"));

        // The network change waits 500 ms, so at 499 ms the address is unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals("127.0.0.2", InfonNetworkApi.getOptimalIp());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // At 500 ms the Ethernet config's dhcp field reads 1 for the tool's 0, and the DNS from
        // setUp is kept. SADP then restarts with the new address.
        assertEquals(1, InfonNetworkApi.getEthernetConfig().dhcp);
        assertEquals("127.0.0.53", InfonNetworkApi.getEthernetConfig().dns1Address);
        assertEquals(BOX + "dhcp=0, ip=127.0.0.7, mask=255.255.0.0, gateway=127.0.0.1, port=8200, activated=0",
                waitForSadp());

        assertEquals(0, SadpTool.modifyNet("Abcd1234", 1, "127.0.0.8", "255.255.0.0", "127.0.0.1", 8200));
        // A tool dhcp of 1 gives a config dhcp of 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, InfonNetworkApi.getEthernetConfig().dhcp);

        assertEquals(0, SadpTool.modifyNet("Abcd1234", 1, "", "255.255.0.0", "127.0.0.1", 8300));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("127.0.0.8", InfonNetworkApi.getOptimalIp());
        assertTrue(SadpTool.search().contains("port=8200"));
    }
}
