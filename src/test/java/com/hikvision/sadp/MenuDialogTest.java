/*
 * Shows a MenuDialog with a given layout on a bare activity, then checks its window width, its
 * item lookup and its dismiss callback.
 */
package com.hikvision.sadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuDialogTest {

    @Test
    public void showsTheLayoutIn420dpAtTheSystemDensityFindsItsItemsAndDismisses() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float density = metrics.density;
        // A density of 2 makes the expected width easy to trace: 420 dp times 2 is 840 px.
        metrics.density = 2f;
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            MenuDialog menu = new MenuDialog(activity, R.layout.dialog_set_pwd);
            boolean[] dismissed = {false};
            menu.setDismissListener(dialog -> dismissed[0] = true);
            menu.showDiaLog();

            assertTrue(menu.getDialog().isShowing());
            assertEquals(840, menu.getDialog().getWindow().getAttributes().width);
            assertSame(menu.getItem(R.id.positiveButton), menu.getDialog().findViewById(R.id.positiveButton));

            menu.disMissDialog();
            // The dismiss listener is posted to the main looper, so it runs only after idling.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(menu.getDialog().isShowing());
            assertTrue(dismissed[0]);
        } finally {
            // The system metrics are shared by every test in the process, so the original density
            // is restored even when an assertion fails.
            metrics.density = density;
        }
    }
}
