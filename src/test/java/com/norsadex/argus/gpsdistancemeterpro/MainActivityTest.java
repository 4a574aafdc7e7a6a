/*
 * Drives MainActivity under Robolectric through the permission request, the GPS prompt, location
 * fixes, point locking, units, night mode and reset. Results are read from its EditTexts, toasts,
 * dialogs and shadows. setUp resets the static unit fields and turns GPS on, so state does not
 * carry from one test to the next. open() grants location and then builds the activity. The Start
 * helpers push each fix and drain the main looper before the asserts run.
 */
package com.norsadex.argus.gpsdistancemeterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.RadioButton;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    LocationManager lm;
    ActivityController<MainActivity> c;
    MainActivity a;

    @Before
    public void setUp() {
        // unitFlagsLastOneWins leaves UNITST as "miles", so later tests need the defaults put
        // back.
        podesavanja.unt = 1f;
        podesavanja.UNITST = "meters";
        lm = Start.gps(true);
    }

    void open() {
        // The permission is granted before the build, so no request is made.
        // permissionAskedThenRefusedOrGranted builds without it to see the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
    }

    String text(int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    Intent menu(int id) {
        // Runs pending main-looper work first, so the toolbar menu is in place when the item is
        // triggered.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) a.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(id, 0);
        // Returns the intent the menu item started, or null if it started none.
        return shadowOf(a).getNextStartedActivity();
    }

    // Locks A, then B 1500 m north of it.
    void lockAB() {
        // The two points differ by 0.0135 degrees of latitude, about 111 km per degree, which is
        // roughly 1500 m.
        Start.fix(lm, 44.8176, 20.4633, 117, 5);
        a.findViewById(R.id.button6).performClick();
        Start.fix(lm, 44.8311, 20.4633, 117, 5);
        a.findViewById(R.id.button7).performClick();
    }

    void prefs(String key) {
        // commit writes synchronously and clears no other key, so flags set in earlier calls stay
        // true.
        a.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
        // Pausing and resuming makes MainActivity read the settings again.
        c.pause().resume();
    }

    @Test
    public void mainScreenOpens() {
        open();
        // Both lock buttons stay disabled until the first fix arrives.
        assertFalse(a.findViewById(R.id.button6).isEnabled());
        assertFalse(a.findViewById(R.id.button7).isEnabled());
        assertTrue(a.findViewById(R.id.adView).isShown());
        assertTrue(shadowOf(a.getWindow()).getFlag(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    @Test
    public void permissionAskedThenRefusedOrGranted() {
        // No permission is granted here, so the activity asks for it with request code 5.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(5, r.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, r.requestedPermissions[0]);
        // No location updates are requested before the grant.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        a.onRequestPermissionsResult(5, r.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission not accepted!", ShadowToast.getTextOfLatestToast());
        // A refusal only shows a toast; the activity stays open.
        assertFalse(a.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(5, r.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission accepted!", ShadowToast.getTextOfLatestToast());
        // A grant finishes this activity and starts a new one. The rebuilt instance then registers
        // itself for updates.
        assertTrue(a.isFinishing());
        MainActivity b = Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(b));
    }

    @Test
    public void gpsOffAsksToEnable() {
        // GPS is turned off before open, so the enable dialog appears when the activity is
        // created.
        Start.gps(false);
        open();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // GPS is still off, so resuming shows the dialog again.
        c.pause().resume();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        // The negative button only dismisses the dialog and starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void placeholdersThenReadout() {
        open();
        assertEquals("acquiring...", text(R.id.editText2));
        assertEquals("acquiring...", text(R.id.editText3));
        assertEquals("X", text(R.id.editText21));
        assertEquals("point A not locked", text(R.id.editText22));
        assertEquals("point B not locked", text(R.id.editText23));
        // An altitude of 117.9 shows as 117m and an accuracy of 5.5 as 5m, so the readout drops
        // the fraction.
        Start.fix(lm, 44.8176, 20.4633, 117.9, 5.5f);
        assertEquals("5m", text(R.id.editText2));
        assertEquals("117m", text(R.id.editText3));
        assertTrue(a.findViewById(R.id.button6).isEnabled());
        assertTrue(a.findViewById(R.id.button7).isEnabled());
    }

    @Test
    public void lockPoints() {
        open();
        lockAB();
        assertEquals("44.8176", text(R.id.editText16));
        assertEquals("20.4633", text(R.id.editText18));
        assertEquals("44.8311", text(R.id.editText17));
        assertEquals("20.4633", text(R.id.editText19));
    }

    @Test
    public void distancesInTheChosenUnit() {
        open();
        lockAB();
        // The distances stay "X" after locking until the next fix arrives.
        assertEquals("X", text(R.id.editText21));
        Start.fix(lm, 44.8176, 20.4633, 117, 5);
        // Standing at A, the readout gives A–B as 1500, the distance to A as 0 and the distance to
        // B as 1500.
        assertEquals("1500 meters", text(R.id.editText21));
        assertEquals("0 meters", text(R.id.editText22));
        assertEquals("1500 meters", text(R.id.editText23));
        prefs("kilometers");
        Start.fix(lm, 44.8176, 20.4633, 117, 5);
        assertEquals("1.5 kilometers", text(R.id.editText21));
        // Once a unit flag is set, the accuracy shows with a space ("5 m"), unlike "5m" in the
        // default readout.
        assertEquals("5 m", text(R.id.editText2));
    }

    // Flags are read in a fixed order and the last true one wins; miles show accuracy in feet.
    @Test
    public void unitFlagsLastOneWins() {
        open();
        prefs("miles");
        prefs("yards");
        Start.fix(lm, 44.8176, 20.4633, 117, 5);
        // Both flags stay true, since prefs never clears one. UNITST ending as "miles" shows that
        // miles is read after yards. 5 m is about 16.4 ft, shown as 16.
        assertEquals("16 ft", text(R.id.editText2));
        assertEquals("miles", podesavanja.UNITST);
    }

    @Test
    public void settingsChangeTheUnit() {
        open();
        // The home menu item starts the settings screen, and its intent is used to build that
        // screen.
        ActivityController<podesavanja> s = Robolectric.buildActivity(podesavanja.class, menu(R.id.home)).setup();
        s.get().findViewById(R.id.feets).performClick();
        // Each click rewrites all unit keys through the listener, so only yards stays true, unlike
        // with prefs().
        s.get().findViewById(R.id.yards).performClick();
        // The settings screen is torn down before the main activity resumes and reads the new
        // unit.
        s.pause().stop().destroy();
        c.pause().resume();
        lockAB();
        Start.fix(lm, 44.8176, 20.4633, 117, 5);
        // About 1500 m is converted at 0.9144 m per yard, which gives 1640.415.
        assertEquals("1640.415 yards", text(R.id.editText21));
        assertEquals("5 yd", text(R.id.editText2));
        s = Robolectric.buildActivity(podesavanja.class).setup();
        // A fresh settings screen reads the stored yards flag back and checks that button.
        assertTrue(((RadioButton) s.get().findViewById(R.id.yards)).isChecked());
    }

    @Test
    public void nightModeBackground() {
        open();
        podesavanja s = Robolectric.buildActivity(podesavanja.class).setup().get();
        // The first click turns night on; the second, below, turns it off.
        s.findViewById(R.id.night).performClick();
        c.pause().resume();
        // R.color.background is the night color and R.color.dan is the day color.
        assertEquals(ContextCompat.getColor(a, R.color.background), background());
        s.findViewById(R.id.night).performClick();
        c.pause().resume();
        assertEquals(ContextCompat.getColor(a, R.color.dan), background());
    }

    int background() {
        // The cast fails if the root background is not a plain color.
        return ((ColorDrawable) a.findViewById(R.id.bhck).getRootView().getBackground()).getColor();
    }

    @Test
    public void resetClearsPoints() {
        open();
        lockAB();
        Intent i = menu(R.id.resetf);
        // Reset finishes the activity and returns the restart intent.
        assertTrue(a.isFinishing());
        c.destroy();
        // Destroying the activity unregisters it from location updates.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(a));
        a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        Start.fix(lm, 44.8176, 20.4633, 117, 5);
        assertEquals("X", text(R.id.editText21));
        assertEquals("point A not locked", text(R.id.editText22));
        // Reset clears the locked coordinates, so the field is empty.
        assertEquals("", text(R.id.editText16));
    }
}
