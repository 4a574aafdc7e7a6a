/*
 * gps and fix are shared with MainActivityTest. gps sets the shadow GPS provider on or off and
 * returns the application's LocationManager. fix delivers one Location and drains the main looper,
 * so the listeners have updated the views by the time it returns.
 */
package com.norsadex.argus.gpsdistancemeterpro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The start: runs MainActivity in Robolectric, its host here, with location granted and GPS on, then
// takes the steps of -Dsteps in order: a fix "lat,lon[,altitude,accuracy]" or a view id name to tap.
// It prints the fields after each step and saves target/screen.png. Not part of the plain test run.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The fields are A's latitude and longitude, B's latitude and longitude, the three distances,
     * the accuracy and the altitude.
     */
    static final int[] FIELDS = {R.id.editText16, R.id.editText18, R.id.editText17, R.id.editText19,
            R.id.editText21, R.id.editText22, R.id.editText23, R.id.editText2, R.id.editText3};

    static LocationManager gps(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider state must be set before the activity is built for its GPS check on
        // creation to see it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        return lm;
    }

    static void fix(LocationManager lm, double lat, double lon, double altitude, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(altitude);
        l.setAccuracy(accuracy);
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = gps(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(a, "start");
        // An empty property splits to a single "", which the next line skips. For example,
        // "-Dsteps=44.8,20.4 button6" gives one fix and then one tap.
        for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
            if (step.isEmpty()) continue;
            String[] n = step.split(",");
            if (n.length > 1) {
                // A step with two or three numbers gets altitude and accuracy 0, and a third
                // number is ignored. Only four or more numbers set both.
                boolean full = n.length > 3;
                fix(lm, Double.parseDouble(n[0]), Double.parseDouble(n[1]),
                        full ? Double.parseDouble(n[2]) : 0, full ? Float.parseFloat(n[3]) : 0);
            } else {
                // An unknown name gives id 0 and no view, so the step ends in an exception.
                a.findViewById(a.getResources().getIdentifier(step, "id", a.getPackageName())).performClick();
            }
            print(a, step);
        }
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void print(MainActivity a, String step) {
        System.out.println("after " + step + ":");
        for (int id : FIELDS) {
            EditText e = a.findViewById(id);
            // Each field's hint serves as its label in the output.
            System.out.println("  " + e.getHint() + ": " + e.getText());
        }
    }
}
