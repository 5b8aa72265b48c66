/*
 * Drives the activation dialog through ActiveActivity as a calling app would. Each test opens it
 * with an app name, types into its fields, and clicks its buttons or sends broadcasts. It then
 * checks the dialog, the activity, the toasts and the broadcasts the app sent. The helpers share
 * the opened activity and dialog through fields, so open must run before view, enter or strength.
 * focSinPlayer gets the layout with the SADP switch and QR code; focSignIn gets the plain password
 * form.
 */
package com.hikvision.sadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hikvision.dmb.network.InfonNetworkApi;
import com.hikvision.dmb.sadp.InfoSadpApi;
import com.hikvision.dmb.system.InfoSystemApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ActiveDialogTest {
    /**
     * The version sent as the extra; tests that need SADP running start it with the same string.
     */
    private static final String VERSION = "V1.0.0 build 20200224";
    private Application app;
    private Activity activity;
    /**
     * The latest dialog after open, replaced by each call to open.
     */
    private AlertDialog dialog;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Identity and address read by the dialog; the serial number, verification code and device
        // type reappear in the QR code.
        SystemProperties.set(InfoSystemApi.DEVICE_TYPE, "DS-D6043UN-B");
        SystemProperties.set(InfoSystemApi.SERIAL_NUMBER, "E12345678");
        SystemProperties.set(InfoSystemApi.VERIFICATION_CODE, "ABCDEF");
        SystemProperties.set(InfonNetworkApi.ETH_IP, "127.0.0.2");
    }

    private void open(String appName) {
        Intent intent = new Intent(app, ActiveActivity.class)
                .putExtra(ActiveActivity.EXTRA_APP_NAME, appName)
                .putExtra(ActiveActivity.EXTRA_VERSION, VERSION)
                .putExtra(ActiveActivity.EXTRA_IS_SHOW, true);
        // setup() runs create, start and resume, so the dialog is already showing when the latest
        // dialog is fetched.
        activity = Robolectric.buildActivity(ActiveActivity.class, intent).setup().get();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private <T extends View> T view(int id) {
        return dialog.findViewById(id);
    }

    /**
     * Appends to each field's Editable, so the fields' input filters see the text as they would
     * see typed input.
     */
    private void enter(String password, String confirmation) {
        ((EditText) view(R.id.diaPassWord)).getText().append(password);
        ((EditText) view(R.id.confirmPassWord)).getText().append(confirmation);
    }

    /**
     * True if the app sent a broadcast with this action at any point since the test began. The
     * list is never cleared, so order and repeats are not checked.
     */
    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** The filled segments of the strength bar and the colour of the first, as drawn. */
    private String strength() {
        // Robolectric's canvas only records draw calls, and each drawn rectangle keeps its paint.
        // FILL rectangles count the lit segments, and the first rectangle's colour is appended, so
        // four filled rectangles with first colour 0xff2e7d32 give "4 #ff2e7d32". At least one
        // rectangle must be drawn.
        Canvas canvas = new Canvas();
        view(R.id.pv_password_strength).draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        int filled = 0;
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            filled += drawn.getDrawnRect(i).paint.getStyle() == Paint.Style.FILL ? 1 : 0;
        }
        return filled + " #" + Integer.toHexString(drawn.getDrawnRect(0).paint.getColor());
    }

    @Test
    public void aGoodPasswordActivatesTheBoxAndClosesTheScreen() {
        // SADP must be running before activation; otherwise the failure path of the next test runs
        // instead.
        InfoSadpApi.startSadp(VERSION);
        open("focSinPlayer");
        assertTrue(dialog.isShowing());
        // Not cancelable, so back or a touch outside cannot skip activation.
        assertFalse(shadowOf(dialog).isCancelable());

        enter("Abcd1234", "Abcd1234");
        // Clicking OK stores the password, broadcasts the activation and swaps the dialog for a
        // progress dialog. The activity stays open until the result arrives.
        view(R.id.positiveButton).performClick();
        assertEquals("Abcd1234", InfoSadpApi.getPassword());
        assertTrue(broadcast("com.hikvision.sadp.service.ACTIVATE_SADP"));
        assertFalse(dialog.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertFalse(activity.isFinishing());

        // Idling delivers the posted result: a success toast, the progress dialog closed and the
        // activity finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Activated successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whenSadpDoesNotRunTheActivationFailsSadpRestartsAndTheDialogOpensAgainOnTheLiveScreen() throws Exception {
        // There is no startSadp call here, so the activation meets a stopped SADP.
        open("focSinPlayer");
        enter("Abcd1234", "Abcd1234");
        view(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Activation failed: SADP is not running, restarting it", ShadowToast.getTextOfLatestToast());
        Dialog progress = ShadowDialog.getLatestDialog();

        // The restart runs off the main thread. The loop polls up to 100 times at 50 ms, about
        // five seconds, idling each time so the restart result can close the progress dialog.
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        // The toast puts the restart result code, 0 here, before its text.
        assertEquals("0: SADP restart result", ShadowToast.getTextOfLatestToast());
        assertTrue(broadcast("com.hikvision.sadp.service.STOP_SADP"));
        assertTrue(broadcast("com.hikvision.sadp.service.START_SADP"));
        // A fresh activation dialog appears on the still-running activity, and the box stays
        // inactive.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(InfoSadpApi.isActivate());
    }

    @Test
    public void okChecksTheFieldsAndActivatesNothingOnAnError() {
        InfoSadpApi.startSadp(VERSION);
        open("focSinPlayer");
        EditText password = view(R.id.diaPassWord);
        EditText confirmation = view(R.id.confirmPassWord);
        // Columns are password, confirmation, expected password-field error and expected
        // confirmation-field error, with null meaning none. Empty or mismatched input flags the
        // confirmation field. A bad length or a single character class flags the password field:
        // "Ab1" fails on its 3 characters, and "abcdefgh" on using lower case only.
        String[][] cases = {
                {"", "", null, "Enter the password and confirm it"},
                {"Abcd1234", "Abcd12345", null, "The passwords do not match"},
                {"Ab1", "Ab1", "The password must be 8 to 16 characters long", null},
                {"abcdefgh", "abcdefgh", "Use at least two of: upper case, lower case, digits, symbols", null},
        };
        for (String[] c : cases) {
            // Text and errors are cleared first, so one case's error is not read as the next
            // one's.
            password.setText("");
            confirmation.setText("");
            password.setError(null);
            confirmation.setError(null);
            enter(c[0], c[1]);
            view(R.id.positiveButton).performClick();
            assertEquals(c[2], password.getError() == null ? null : password.getError().toString());
            assertEquals(c[3], confirmation.getError() == null ? null : confirmation.getError().toString());
        }
        // After all four errors the dialog is still open, and nothing was activated or broadcast.
        assertTrue(dialog.isShowing());
        assertFalse(InfoSadpApi.isActivate());
        assertFalse(broadcast("com.hikvision.sadp.service.ACTIVATE_SADP"));
    }

    @Test
    public void typingSetsTheStrengthBarAndTheFiltersRefuseChineseAndCutAt16() {
        open("focSignIn");
        EditText password = view(R.id.diaPassWord);
        // Each case pairs the text with the expected bar: filled segments plus the first segment's
        // colour. Class count alone does not decide the result. "Ab1" has three classes but gets
        // one segment. Among eight-character texts, lower case with digits gets two segments and
        // lower with upper case gets three.
        String[][] cases = {
                {"Ab1", "1 #ffd32f2f"},
                {"abcdefgh", "1 #ffd32f2f"},
                {"abcd1234", "2 #ffff8f00"},
                {"abcdEFGH", "3 #ffc9a800"},
                {"Ab1!cdef", "4 #ff2e7d32"},
        };
        for (String[] c : cases) {
            password.setText(c[0]);
            // The typed text is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], strength());
        }
        password.setText("");
        // Chinese characters are refused whole, which leaves the field empty.
        password.getText().append("密码");
        assertEquals("", password.getText().toString());
        // Seventeen characters are appended and only the first 16 are kept.
        password.getText().append("Abcd1234Abcd1234X");
        assertEquals("Abcd1234Abcd1234", password.getText().toString());
    }

    @Test
    public void theSadpSwitchSavesTheStateAndShowsTheActivationQrCode() throws Exception {
        open("focSinPlayer");
        Switch sadpSwitch = view(R.id.sadp_switch);
        ImageView qr = view(R.id.active_qr);
        assertTrue(sadpSwitch.isChecked());
        assertEquals(View.VISIBLE, qr.getVisibility());
        // The QR image is read back from its drawable's pixels and decoded with ZXing.
        // PURE_BARCODE tells the reader the bitmap holds only the code, with no surroundings.
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // Four lines: a fixed first line, then the serial number, verification code and device
        // type set in setUp.
        assertEquals("www.ys7.com\nE12345678\nABCDEF\nDS-D6043UN-B", new QRCodeReader()
                .decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

        // Turning the switch off saves 0, stops SADP and hides the code as INVISIBLE, so the
        // layout keeps its space. Turning it back on reverses all three.
        sadpSwitch.performClick();
        assertEquals(0, InfoSadpApi.getSadpEnable());
        assertTrue(broadcast("com.hikvision.sadp.service.STOP_SADP"));
        assertEquals(View.INVISIBLE, qr.getVisibility());
        sadpSwitch.performClick();
        assertEquals(1, InfoSadpApi.getSadpEnable());
        assertTrue(broadcast("com.hikvision.sadp.service.START_SADP"));
        assertEquals(View.VISIBLE, qr.getVisibility());
    }

    @Test
    public void focSignInShowsThePasswordDialogAtItsFixedWidthWithoutSwitchOrQrCode() {
        open("focSignIn");
        assertTrue(dialog.isShowing());
        // This layout has neither view, so findViewById returns null.
        assertNull(view(R.id.sadp_switch));
        assertNull(view(R.id.active_qr));
        // The window width in pixels, fixed for this app name.
        assertEquals(998, dialog.getWindow().getAttributes().width);
    }

    @Test
    public void cancelRemoteActivationAndKeysOutsideTheSetCloseOrAreConsumed() {
        open("focSinPlayer");
        EditText password = view(R.id.diaPassWord);
        password.requestFocus();
        // The star key is consumed without typing anything; a letter key still types, which shows
        // the field had focus.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STAR));
        assertEquals("", password.getText().toString());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals("a", password.getText().toString());

        // An activation broadcast from elsewhere closes the dialog and finishes the activity.
        app.sendBroadcast(new Intent("com.hikvision.sadp.service.ACTIVATE_SADP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());

        // open replaces activity and dialog, so the cancel path runs on a fresh screen.
        open("focSinPlayer");
        // Cancel dismisses the dialog, sends the cancel broadcast and finishes the activity.
        view(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(broadcast("com.hikvision.sadp.service.CANCEL_ACTIVATE_SADP"));
        assertTrue(activity.isFinishing());
    }
}
