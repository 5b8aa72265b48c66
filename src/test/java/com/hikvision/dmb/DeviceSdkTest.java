/*
 * Exercises the device SDK layer against the in-process box. Capability getters read system
 * properties, utility calls store state that their getters read back, and an alarm press reaches
 * only registered callbacks. The AIDL stub is checked both as a local object in process and
 * through a proxy over a foreign binder.
 */
package com.hikvision.dmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemProperties;

import com.hikvision.dmb.capability.InfoCapabilityApi;
import com.hikvision.dmb.util.InfoUtilApi;
import com.hikvision.dmb.util.InfoUtilManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceSdkTest {

    /**
     * A stub that records each alarm as two flattened entries, button id then armed status, so one
     * press of (3, 1) yields [3, 1].
     */
    private static class Recorder extends AlarmButtonCallback.Stub {
        final List<Integer> calls = new ArrayList<>();

        @Override
        public void alarm(int alarmButtonID, int isArmedStatus) {
            calls.add(alarmButtonID);
            calls.add(isArmedStatus);
        }
    }

    @Test
    public void capabilitiesAreTheBoxValuesAndResolutionsAreCheckedAgainstItsMaximum() throws RemoteException {
        // The capability getters return these property strings unchanged, and the maximum
        // resolution is what isDecodeResolutionValid checks against.
        SystemProperties.set("ro.board.platform", "rk3288");
        SystemProperties.set("ro.hik.cap.is_support_mcu", "1");
        SystemProperties.set("ro.hik.cap.resoltion_max", "3840x2160");
        assertEquals("rk3288", InfoCapabilityApi.getBoardPlatform());
        assertEquals("1", InfoCapabilityApi.isSupportMcu());
        assertEquals("3840x2160", InfoCapabilityApi.getResoltionMax());
        InfoCapabilityApi api = new InfoCapabilityApi();
        assertTrue(api.isDecodeResolutionValid("H.264", 3840, 2160));
        // Each side is checked on its own. 4096 exceeds the width 3840, and 2400 exceeds the
        // height 2160 even though its width of 1920 fits.
        assertFalse(api.isDecodeResolutionValid("H.264", 4096, 2160));
        assertFalse(api.isDecodeResolutionValid("H.264", 1920, 2400));
    }

    @Test
    public void utilityCallsReachTheBoxAndReadBack() {
        InfoUtilApi.addWhiteList("com.example.player");
        InfoUtilApi.addWhiteList("com.example.viewer");
        // Removing one name leaves the other, so the list holds only the player.
        InfoUtilApi.removeWhiteList("com.example.viewer");
        assertEquals(Arrays.asList("com.example.player"), InfoUtilApi.getWhiteList());
        assertTrue(InfoUtilApi.isInWhiteList("com.example.player"));
        assertFalse(InfoUtilApi.isInWhiteList("com.example.viewer"));

        // Each lock index keeps its own state.
        InfoUtilApi.setElectricLock(1, true);
        InfoUtilApi.setElectricLock(2, false);
        assertTrue(InfoUtilApi.getElectricLock(1));
        assertFalse(InfoUtilApi.getElectricLock(2));

        InfoUtilApi.startUp("com.example.player", "MainActivity");
        assertTrue(InfoUtilApi.isStartup());
        // closeDown with the same package turns isStartup back off.
        InfoUtilApi.closeDown("com.example.player");
        assertFalse(InfoUtilApi.isStartup());
        InfoUtilApi.setPairingFuncState(2);
        assertEquals(2, InfoUtilApi.getPairingFuncState());
        // getProperty reads the raw system property, so the value set here comes back as the same
        // string.
        SystemProperties.set("sys.hik.sadp.port", "8000");
        assertEquals("8000", InfoUtilApi.getProperty("sys.hik.sadp.port"));
    }

    @Test
    public void anAlarmPressReachesTheRegisteredCallbacksOnly() throws RemoteException {
        Recorder registered = new Recorder();
        Recorder unregistered = new Recorder();
        assertTrue(InfoUtilApi.registerAlarmButtonCallback(registered));
        assertTrue(InfoUtilApi.registerAlarmButtonCallback(unregistered));
        // Unregistering a callback that was registered returns true, and only the other recorder
        // should then see the press.
        assertTrue(InfoUtilApi.unregisterAlarmButtonCallback(unregistered));
        // The press goes straight through the manager instance that getInstance returns.
        InfoUtilManager.getInstance().pressAlarmButton(3, 1);
        // Dropping the remaining registration leaves nothing of this test on the shared manager
        // instance.
        InfoUtilApi.unregisterAlarmButtonCallback(registered);
        assertEquals(Arrays.asList(3, 1), registered.calls);
        assertTrue(unregistered.calls.isEmpty());
    }

    @Test
    public void asInterfaceIsLocalInProcessAndAProxyOverARemoteBinderThatKeepsTheOrderAndTheToken()
            throws RemoteException {
        Recorder stub = new Recorder();
        // asInterface maps null to null, and for a binder in the same process it returns the stub
        // itself instead of a proxy.
        assertNull(AlarmButtonCallback.Stub.asInterface(null));
        assertSame(stub, AlarmButtonCallback.Stub.asInterface(stub));

        // A plain Binder has no local interface attached, so asInterface must wrap it in a proxy.
        // Its onTransact hands each parcel to the stub, as a remote process would.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        AlarmButtonCallback proxy = AlarmButtonCallback.Stub.asInterface(remote);
        assertFalse(proxy instanceof AlarmButtonCallback.Stub);
        assertSame(remote, proxy.asBinder());
        // The proxy marshals the call into a parcel and the stub unmarshals it, so the recorder
        // sees 7 and 0 in order.
        proxy.alarm(7, 0);
        assertEquals(Arrays.asList(7, 0), stub.calls);

        Parcel data = Parcel.obtain();
        // A foreign interface token with two int arguments, sent with code 1
        // (IBinder.FIRST_CALL_TRANSACTION), the code a stub gives its first method.
        data.writeInterfaceToken("com.example.Other");
        data.writeInt(1);
        data.writeInt(1);
        Parcel reply = Parcel.obtain();
        // The stub is expected to write the token mismatch into the reply as a SecurityException
        // rather than throw it. readException then raises it, and no call is recorded.
        stub.transact(1, data, reply, 0);
        try {
            reply.readException();
            fail("a wrong interface token was accepted");
        } catch (SecurityException expected) {
            assertEquals(Arrays.asList(7, 0), stub.calls);
        }
    }
}
