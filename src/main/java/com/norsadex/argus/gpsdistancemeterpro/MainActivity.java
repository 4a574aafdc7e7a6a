/*
 * Measures GPS distances on screen: the current fix can be locked in as point A or point B, and
 * each new fix refreshes the A-to-B distance, the distance from the current position to each
 * locked point, and the fix's accuracy and altitude. Fixes from the GPS provider arrive through
 * onLocationChanged, which also re-binds the two lock buttons to the newest fix. Units come from
 * the "UserInfo" shared preferences, which preferenceees reads on every resume into the static
 * podesavanja.unt and UNITST fields and the instance fields preciznost and precunits. Permission
 * must be granted before zahtevi registers for updates, and granting it or choosing reset restarts
 * the activity, which clears both points.
 */
package com.norsadex.argus.gpsdistancemeterpro;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;

public class MainActivity extends AppCompatActivity implements LocationListener {
    private EditText lonA, latA, latB, lonB;
    private AdView mAdView;
    private Button buttonA, buttonB;
    public EditText Dist, tuA, tuB, acct, calt;
    public Button Calc;
    /**
     * Each flag is set once its point has been locked by its button, and both must be set before
     * the A-to-B distance replaces the "X" placeholder.
     */
    public boolean IDA = false;
    public boolean IDB = false;
    /**
     * Factor and suffix for accuracy and altitude, kept apart from podesavanja.unt so that miles
     * or kilometers still show these small values in feet or meters.
     */
    public float preciznost = 1;
    public String precunits = "m";
    /**
     * Latest argument to onLocationChanged; the lock buttons are enabled once it is non-null.
     */
    public Location locK;

    /**
     * Locked points; only their latitude and longitude are ever set.
     */
    final Location loc1 = new Location("Point A");
    final Location loc2 = new Location("Point B");
    /**
     * Scratch location reused for the current position when measuring to A and to B.
     */
    final Location tloc1 = new Location("Trenutna udaljenost");
    // Scaled distances are shown with up to three decimals.
    final DecimalFormat decimals = new DecimalFormat("#.###");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        latA = findViewById(R.id.editText16);
        lonA = findViewById(R.id.editText18);
        buttonA = findViewById(R.id.button6);
        latB = findViewById(R.id.editText17);
        lonB = findViewById(R.id.editText19);
        buttonB = findViewById(R.id.button7);
        Dist = findViewById(R.id.editText21);
        tuA = findViewById(R.id.editText22);
        tuB = findViewById(R.id.editText23);
        acct = findViewById(R.id.editText2);
        calt = findViewById(R.id.editText3);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Runs before onResume, but its initial null update only writes placeholder text, so no
        // unit settings are needed yet.
        zahtevi();

    }



/**
 * Later checks override earlier ones, so if several flags are true the last one, feets, wins; if
 * none is true the current units stay. For example, miles sets the distance factor 0.000621 but
 * shows accuracy and altitude in feet using 3.28084.
 */
public void preferenceees(){
    SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);

    boolean yards = settings.getBoolean("yards", false);
    if (yards) {
        podesavanja.unt = 1.09361f;
        podesavanja.UNITST = "yards";
        preciznost = 1.09361f;
        precunits = " yd";
    }
    boolean meters = settings.getBoolean("meters", false);
    if (meters) {
        podesavanja.unt = 1f;
        podesavanja.UNITST = "meters";
        preciznost = 1f;
        precunits = " m";
    }
    boolean miles = settings.getBoolean("miles", false);
    if (miles) {
        podesavanja.unt = 0.000621f;
        podesavanja.UNITST = "miles";
        preciznost = 3.28084f;
        precunits = " ft";
    }
    boolean kilometers = settings.getBoolean("kilometers", false);
    if (kilometers) {
        podesavanja.unt = 0.001f;
        podesavanja.UNITST = "kilometers";
        preciznost = 1f;
        precunits = " m";
    }
    boolean feets = settings.getBoolean("feets", false);
    if (feets) {
        podesavanja.unt = 3.28084f;
        podesavanja.UNITST = "feets";
        preciznost = 3.28084f;
        precunits = " ft";
    }

}




    // BEZBEDNOST I DOZVOLA ZA LOKACIJU
    public void zahtevi(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
        {
            // Request code 5 is matched in onRequestPermissionsResult; no updates are registered
            // on this path.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    5);
        } else {

            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Zero minimum time and zero minimum distance ask for every GPS fix.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            // A null fix fills each field with its placeholder text until the first real fix
            // arrives.
            onLocationChanged((Location) null);
        }
    }

    private void showDialogGPS() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        // The dialog can be left only through one of its two buttons.
        builder.setCancelable(false);
        builder.setTitle("Enable GPS");
        builder.setMessage("GPS service must be enabled to keep everything working properly");
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On return from the system location settings, onResume checks the provider again.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission accepted!", Toast.LENGTH_LONG).show();
                    // Restarting reruns onCreate, where zahtevi now finds the permission granted
                    // and registers for updates.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Permission not accepted!", Toast.LENGTH_LONG).show();
                }
            }

        }
    }


    @Override
    public void onLocationChanged(final Location location) {
        // Computed before the rest of this call, from the points as locked so far.
        // Location.distanceTo gives meters and the cast drops the fraction, so 1234.7 m becomes
        // 1234 and is shown as 1.234 kilometers.
        final int distance = (int) loc1.distanceTo(loc2);
        locK = location;

        // PUT LOCATION IN POINT A
        buttonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                latA.setText(String.valueOf(location.getLatitude()));
                lonA.setText(String.valueOf(location.getLongitude()));
                loc1.setLatitude(location.getLatitude());
                loc1.setLongitude(location.getLongitude());
                IDA = true;
            }
        });
        // PUT LOCATION IN POINT B
        buttonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                latB.setText(String.valueOf(location.getLatitude()));
                lonB.setText(String.valueOf(location.getLongitude()));
                loc2.setLatitude(location.getLatitude());
                loc2.setLongitude(location.getLongitude());
                IDB = true;
            }
        });

        if (IDA == true && IDB == true) {
            // For example, 1500 m with the kilometers factor 0.001 shows "1.5 kilometers".
            Dist.setText(decimals.format(distance * podesavanja.unt) + " " + podesavanja.UNITST);
        } else {
            Dist.setText("X");
        }
        // DISTANCE FOR POINT A
        if (location != null && IDA == true) {
            tloc1.setLatitude(location.getLatitude());
            tloc1.setLongitude(location.getLongitude());

            // Truncated to whole meters before scaling, as with the A-to-B distance.
            int tdistanceA = (int) tloc1.distanceTo(loc1);
            tuA.setText(decimals.format(tdistanceA * podesavanja.unt) + " " + podesavanja.UNITST);
        } else {
            tuA.setText("point A not locked");
        }
        // DISTANCE FOR POINT B
        if (location != null && IDB == true) {
            tloc1.setLatitude(location.getLatitude());
            tloc1.setLongitude(location.getLongitude());

            int tdistanceB = (int) tloc1.distanceTo(loc2);
            tuB.setText(decimals.format(tdistanceB * podesavanja.unt) + " " + podesavanja.UNITST);
        } else {
            tuB.setText("point B not locked");
        }

        // Accuracy and altitude use preciznost rather than unt. For example, an accuracy of 4.6 m
        // with feet gives 4.6 × 3.28084 = 15.09, truncated to 15 ft.
        if (location == null)
            acct.setText("acquiring...");
        else
            acct.setText(String.valueOf((int)(location.getAccuracy()* preciznost)) + precunits);

        if (location == null)
            calt.setText("acquiring...");
        else
            calt.setText(String.valueOf((int)(location.getAltitude()*preciznost)) + precunits);

        // The buttons are enabled from the first non-null fix onward.
        if (locK != null) {
            buttonA.setEnabled(true);
            buttonB.setEnabled(true);
        }


    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onResume() {
        super.onResume();

        final LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Checked on every resume, including the return from the settings screen that the dialog
        // opens.
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps_enabled) {
            showDialogGPS();
        }

        SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
        boolean night = settings.getBoolean("night", false);
        if (night) {
            // The root view is reached through R.id.bhck and recolored according to the night
            // preference.
            View someView = findViewById(R.id.bhck);
            View root = someView.getRootView();
            root.setBackgroundColor(ContextCompat.getColor(this, R.color.background));
            root.invalidate();
        }
         else{ // dan
            View someView = findViewById(R.id.bhck);
            View root = someView.getRootView();
            root.setBackgroundColor(ContextCompat.getColor(this, R.color.dan));
            root.invalidate();
        }
       // Read here rather than in onCreate, so units saved on the settings screen apply when this
       // activity comes back.
       preferenceees();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener was registered in zahtevi; a finished instance must stop receiving fixes.
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu rm) {
        getMenuInflater().inflate(R.menu.navigation, rm);
        return super.onCreateOptionsMenu(rm);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean deal;
        switch (item.getItemId()) {
            case R.id.home:
                // Any units saved to the UserInfo preferences are read by preferenceees when this
                // activity resumes.
                Intent settingsIntent = new Intent(this, podesavanja.class);
                startActivity(settingsIntent);
                deal = true;
                break;

            case R.id.resetf:
                // Restarting with the same intent gives a fresh instance, so both locked points
                // and their flags start unset.
                Intent resetIntent = getIntent();
                finish();
                startActivity(resetIntent);
                deal = true;
                break;


            default:
                deal = super.onOptionsItemSelected(item);
        }
        return deal;
    }




}
