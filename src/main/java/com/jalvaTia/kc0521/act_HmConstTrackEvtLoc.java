/*
 * Lets the user pick or view the meeting place of the selected event on a map. onCreate works out
 * whether the event is new (editable) or existing (view only), picks a start point, wires the Set
 * Location button and asks for the map asynchronously. onMapReady centres the camera and places
 * the single marker, and for a new event lets long taps move it. The latitude and longitude fields
 * are shared by all three: onCreate seeds them, long taps overwrite them and Set Location copies
 * them into act_MainActivity. Between onResume and onPause the screen is registered with
 * mListener, so onStateChange can close it.
 */
package com.jalvaTia.kc0521;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Meeting place of the selected event. For a new event a long tap on the map moves the marker and
 * "Set Location" stores the marker position and the description in act_MainActivity
 * (meetUpNowLat/Long, ctEvtLocInfor, ctEvtLocSet = 1), which act_HmConstTrackEvt reads on resume.
 * An existing event is shown view only.
 */
public class act_HmConstTrackEvtLoc extends FragmentActivity implements OnMapReadyCallback, booCtTrkEvtAct.Listener {

    /**
     * Name of the preferences file that act_MainActivity loads; here it is read only for the
     * stored start coordinates.
     */
    private static String userDataBase = "userData";
    private SharedPreferences sharedPreferences;
    private static TextView txtViewTitle1;
    private EditText edTextLocDes;
    private Button cmdSetLoc;

    /**
     * Assigned only in onMapReady, and only when fine location permission is granted; putMarker
     * depends on it being set.
     */
    private GoogleMap mMap;
    private Marker marker;
    /**
     * Current marker position: seeded in onCreate, changed by long taps and read by Set Location,
     * so an untouched map saves the start point.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Start zoom, inside the 1 to 19 range set in onMapReady.
     */
    private float zoomLevel = 17f;
    /**
     * 1 for a new, editable event; 2 for host, 3 or 4 for guest, all three view only.
     */
    private int ctEvtXStatus;
    private Boolean TF;

    /**
     * The class extends FragmentActivity rather than AppCompatActivity, so this delegate supplies
     * the toolbar as the action bar; the callback ignores action modes and returns null, so no
     * support action mode is offered.
     */
    private AppCompatDelegate delegate;

    public static booCtTrkEvtAct mListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        delegate = AppCompatDelegate.create(this, new AppCompatCallback() {
            @Override
            public void onSupportActionModeStarted(ActionMode mode) {
            }
            @Override
            public void onSupportActionModeFinished(ActionMode mode) {
            }
            @Nullable
            @Override
            public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
                return null;
            }
        });
        // delegate.onCreate has to run before the delegate's setContentView so that the AppCompat
        // decor is installed for the layout.
        delegate.onCreate(savedInstanceState);
        delegate.setContentView(R.layout.act_main_consttrkevtloc);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        delegate.setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.convergenceTextAppearance);
        delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        delegate.getSupportActionBar().setDisplayShowHomeEnabled(true);
        delegate.getSupportActionBar().setTitle("Location");

        txtViewTitle1 = (TextView) findViewById(R.id.txtView_Title1);
        edTextLocDes = (EditText) findViewById(R.id.edText_LocDes);
        cmdSetLoc = (Button) findViewById(R.id.cmd_SetLoc);

        // Same status rule as act_HmConstTrackEvtCon: 2 host, 3/4 guest, anything else a new event
        int tempInt = Integer.parseInt(act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0]);
        // ctEvtSel counts from 1, so event 1 reads row 0. For example, a first field of "3" gives
        // status 3 (view only), while "1" or "7" gives 1.
        if (tempInt == 2 || tempInt == 3 || tempInt == 4) {
            ctEvtXStatus = tempInt;
        } else {
            ctEvtXStatus = 1;
        }

        // Start point: the place already set, else the device's last fix, else the stored update
        if (ctEvtXStatus >= 2 || act_MainActivity.ctEvtLocSet == 1) {
            // An existing event, or one whose place was already set during this edit, reopens at
            // the stored point and description, so a second visit shows the earlier choice.
            latitude = act_MainActivity.meetUpNowLat;
            longitude = act_MainActivity.meetUpNowLong;
            edTextLocDes.setText(act_MainActivity.ctEvtLocInfor);
        } else {
            sharedPreferences = getApplicationContext().getSharedPreferences(userDataBase, MODE_PRIVATE);
            // The coordinates are stored as strings; the "0" defaults give 0,0 when nothing is
            // stored.
            latitude = Double.valueOf(sharedPreferences.getString("enLocSharLat", "0"));
            longitude = Double.valueOf(sharedPreferences.getString("enLocSharLong", "0"));
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                // The passive provider only returns a fix some other request already made. null
                // keeps the stored values.
                Location myLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (myLocation != null) {
                    latitude = myLocation.getLatitude();
                    longitude = myLocation.getLongitude();
                }
            }
        }

        // View-only mode hides the button, so the shared values are never written; onMapReady also
        // skips the long-tap listener for these statuses.
        if (ctEvtXStatus >= 2) {
            txtViewTitle1.setText("View only");
            edTextLocDes.setEnabled(false);
            cmdSetLoc.setVisibility(View.GONE);
        } else {
            txtViewTitle1.setText("Long tap on map to place the marker at the event location");
        }

        cmdSetLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true means a repeated tap, which is ignored.
                TF = actSubr_Utilities.chkDblClick(getApplicationContext());
                if (TF) {
                    return;
                }
                // "^" separates the fields of the event string, so it cannot be in the description
                String tempStr = edTextLocDes.getText().toString().trim();
                if (tempStr.isEmpty() || tempStr.contains("^")) {
                    Toast.makeText(getApplicationContext(), "jalvaTia error: Invalid entry.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The values saved are those of the marker at the time of the tap.
                act_MainActivity.ctEvtLocInfor = tempStr;
                act_MainActivity.meetUpNowLat = latitude;
                act_MainActivity.meetUpNowLong = longitude;
                act_MainActivity.ctEvtLocSet = 1;
                finish();
            }
        });

        // The map arrives later in onMapReady; latitude and longitude are already set by then.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterListener in onPause, so onStateChange arrives only while this
        // screen is in the foreground.
        mListener.registerListener(this);
    }

    @Override
    public void onStateChange(boolean resetCtTrkEvtAct) {
        // Clears the shared flag, then closes only for the event on screen. For example, trgEvtId
        // 103 with ctEvtSel 3 finishes the screen; 104 leaves it open.
        if (resetCtTrkEvtAct) {
            booCtTrkEvtAct.ctTrkEvtActBool = false;
            if ((act_MainActivity.trgEvtId - 100) == act_MainActivity.ctEvtSel) {
                finish();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Without the permission the map stays unstyled, with no marker and no listener, and mMap
        // stays null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this.getApplicationContext(), "jalvaTia error: Please allow permission to ACCESS FINE LOCATION at App settings.", Toast.LENGTH_SHORT).show();
        } else {
            mMap = googleMap;
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_json));
            mMap.setMinZoomPreference(1.0f);
            mMap.setMaxZoomPreference(19.0f);
            // setMyLocationEnabled needs the location permission, which the branch above has
            // confirmed.
            mMap.setMyLocationEnabled(true);
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            LatLng setLoc = new LatLng(latitude, longitude);
            // The camera and the first marker both use the start point from onCreate.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(setLoc, zoomLevel));
            putMarker(setLoc);

            // Only a new event can move its marker.
            if (ctEvtXStatus == 1) {
                mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    public void onMapLongClick(LatLng latLng) {
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;
                        putMarker(latLng);
                    }
                });
            }
        }
    }

    /**
     * The first call adds the marker with the app icon, and later calls only move it, so at most
     * one marker exists. It needs mMap, which only the permitted path of onMapReady sets.
     */
    private void putMarker(LatLng loc) {
        if (marker == null) {
            marker = mMap.addMarker(new MarkerOptions().position(loc).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_locmkr))));
        } else {
            marker.setPosition(loc);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow closes the screen without saving.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops state callbacks while the screen is not in the foreground.
        mListener.unregisterListener();
    }

}
