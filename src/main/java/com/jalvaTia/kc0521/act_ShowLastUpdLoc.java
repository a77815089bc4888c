/*
 * Shows a stored or device location on a Google map with one marker, a scrolling status banner and
 * buttons that switch the map type. Because the activity extends FragmentActivity, onCreate routes
 * the layout and toolbar through an AppCompatDelegate and requests the map asynchronously.
 * onResume reads the saved coordinates and time from the "userData" preferences and uses
 * act_MainActivity.accConfigStatus to choose the banner text and the marker title. When the map is
 * ready, onMapReady centres the camera and places the marker, preferring the device's last known
 * fix over the stored coordinates. A long tap on the map returns the camera to that point.
 */
package com.jalvaTia.kc0521;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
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
 * FragmentActivity lets it host the SupportMapFragment, and OnMapReadyCallback lets getMapAsync
 * deliver the map to onMapReady.
 */
public class act_ShowLastUpdLoc extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Holds the bitmap most recently built by getMarkerBitmapFromView.
     */
    private Bitmap mkrBitmap;
    private static String userDataBase = "userData";
    private TextView txtViewTitle1;
    private SharedPreferences sharedPreferences;

    private Handler handler;
    private Runnable runnable;

    private GoogleMap mMap;
    private Marker marker;

    /**
     * These starting values are replaced in onResume by the stored coordinates, and in onMapReady
     * by the device fix when one exists.
     */
    private double latitude = 2;
    private double longitude = 100;
    /**
     * Matches the 19.0 maximum zoom that onMapReady sets, so the camera opens fully zoomed in.
     */
    private float zoomLevel = 19f;
    /**
     * Assigned once in onMapReady and reused by the long-click listener as the fixed return point.
     */
    private LatLng setLoc;
    private CameraUpdate camUpdate;

    /**
     * Becomes the marker title and is set in onResume, either to the stored time plus "hrs" or to
     * a default label.
     */
    private String timeStamp;
    private String latLnogTime = "";

    protected LocationManager locationManager;
    private Location myLocation = null;
    boolean isGPSEnabled;
    boolean isNetworkEnabled;

    private GoogleApiClient client;

    private RadioGroup radGrpViewType;
    private RadioButton radBtnViewNorm;
    private RadioButton radBtnViewTerrain;
    private RadioButton radBtnViewHybr;
    
    /**
     * Gives this non-AppCompat activity an AppCompat action bar, so every action bar call goes
     * through it and not through the activity.
     */
    private AppCompatDelegate delegate;

    /**
     * The seven menu items that onCreateOptionsMenu hides.
     */
    private MenuItem itemToHide1;
    private MenuItem itemToHide2;
    private MenuItem itemToHide3;
    private MenuItem itemToHide4;
    private MenuItem itemToHide5;
    private MenuItem itemToHide6;
    private MenuItem itemToHide7;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because onWindowStartingSupportActionMode returns null, the delegate creates any support
        // action mode itself. The other two callbacks do nothing.
        delegate = AppCompatDelegate.create(this,new AppCompatCallback() {
            @Override
            public void onSupportActionModeStarted(ActionMode mode) {
            }
            @Override
            public void onSupportActionModeFinished(ActionMode mode) {
            }
            @Nullable
            @Override
            public androidx.appcompat.view.ActionMode onWindowStartingSupportActionMode(androidx.appcompat.view.ActionMode.Callback callback) {
                return null;
            }
        });
        // The delegate has to receive onCreate before setContentView, and the findViewById calls
        // below work only once its content view is installed.
        delegate.onCreate(savedInstanceState);
        delegate.setContentView(R.layout.act_main_showlastupdloc);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        delegate.setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this,R.style.convergenceTextAppearance);
        // getSupportActionBar is non-null here only because setSupportActionBar was called two
        // lines earlier.
        delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        delegate.getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Status 2 gives the "Recent" title. The same value also picks the banner text in onResume
        // and the marker icon in putMarker.
        if(act_MainActivity.accConfigStatus == 2){
            delegate.getSupportActionBar().setTitle("My Recent Update Location");
        }else{
            delegate.getSupportActionBar().setTitle("My Last Update Location");
        }

        txtViewTitle1 = (TextView) findViewById(R.id.txtView_Title1);
        radGrpViewType = (RadioGroup) findViewById(R.id.radGrp_ViewType);
        radBtnViewNorm = (RadioButton) findViewById(R.id.radBtn_ViewNorm);
        radBtnViewTerrain = (RadioButton) findViewById(R.id.radBtn_ViewTerrain);
        radBtnViewHybr = (RadioButton) findViewById(R.id.radBtn_ViewHybr);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady, so mMap stays null until then.
        mapFragment.getMapAsync(this);

        // Every case dereferences mMap, which onMapReady assigns with or without fine-location
        // permission.
        radGrpViewType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) { 

                // Each case sets the map type, then tints the chosen button royal blue and the
                // other two black. The highlight colour is applied on every API level.
                switch(checkedId){
                    case R.id.radBtn_ViewNorm:
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        // setButtonTintList exists only from API 21, so older devices get only the
                        // highlight colour change.
                        if (Build.VERSION.SDK_INT >= 21) {
                            radBtnViewNorm.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.royalBlue)));
                            radBtnViewTerrain.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.black)));
                            radBtnViewHybr.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.black)));
                        } 
                        radBtnViewNorm.setHighlightColor(getResources().getColor(R.color.royalBlue));
                        radBtnViewTerrain.setHighlightColor(getResources().getColor(R.color.black));
                        radBtnViewHybr.setHighlightColor(getResources().getColor(R.color.black)); 
                        break;
                    case R.id.radBtn_ViewTerrain:
                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        if (Build.VERSION.SDK_INT >= 21) {
                            radBtnViewNorm.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.black)));
                            radBtnViewTerrain.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.royalBlue)));
                            radBtnViewHybr.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.black)));
                        } 
                        radBtnViewNorm.setHighlightColor(getResources().getColor(R.color.black));
                        radBtnViewTerrain.setHighlightColor(getResources().getColor(R.color.royalBlue));
                        radBtnViewHybr.setHighlightColor(getResources().getColor(R.color.black)); 
                        break;
                    case R.id.radBtn_ViewHybr:
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        if (Build.VERSION.SDK_INT >= 21) {
                            radBtnViewNorm.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.black)));
                            radBtnViewTerrain.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.black)));
                            radBtnViewHybr.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.royalBlue)));
                        } 
                        radBtnViewNorm.setHighlightColor(getResources().getColor(R.color.black));
                        radBtnViewTerrain.setHighlightColor(getResources().getColor(R.color.black));
                        radBtnViewHybr.setHighlightColor(getResources().getColor(R.color.royalBlue)); 
                        break;
                }

            }
        });

    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Coordinates are stored as strings, so a non-numeric value makes
        // Double.valueOf throw NumberFormatException.
        sharedPreferences = getApplicationContext().getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        // A missing key falls back to "0", which parses to 0.0, so a location that was never saved
        // counts as blank below.
        latitude = Double.valueOf(sharedPreferences.getString("enLocSharLat", "0"));
        longitude = Double.valueOf(sharedPreferences.getString("enLocSharLong", "0"));
        latLnogTime = sharedPreferences.getString("enLocSharTime", "0ops");
        // Blank only when both values are zero: latitude 0 with longitude 100 still counts as a
        // valid location.
        Boolean blankLatLong = (latitude == 0 && longitude == 0)?true:false;
        // Deselecting the view stops the marquee, so the delayed reselection further down restarts
        // the scroll for the new text.
        txtViewTitle1.setSelected(false); 
        String scrollingText = "";
        // There are three outcomes. Status 2 with coordinates gives the online text, worded by
        // accNotShareReason. Status 3 with coordinates gives the offline text. Any other status,
        // or blank coordinates, gives the default label and the "no location yet" text.
        if(act_MainActivity.accConfigStatus == 2 && !blankLatLong){
            if(act_MainActivity.accNotShareReason.equals("1")){
                scrollingText = "You are online and location updating is active. Perform a long tap on map to return to recent update location. ";
            }else{
                scrollingText = "You are online and location updating is deactivated (No active event require location sharing). Perform a long tap on map to return to recent update location. ";
            }
            timeStamp = latLnogTime + "hrs";
        }else if(act_MainActivity.accConfigStatus == 3 && !blankLatLong){
            timeStamp = latLnogTime + "hrs";
            scrollingText = "You are offline and location updating is deactivated (Last update location will be available to 'Show Loc' active events). Perform a long tap on map to return to last update location.";
        }else{
            timeStamp = "jalvaTia default location";
            scrollingText = "You are online but jalvaTia has not obtain device location yet. Enable location (GPS) or start an event to register a valid location."; 
        }
        txtViewTitle1.setText(scrollingText);
        // Start the marquee scrolling after a short delay
        handler = new Handler();
        runnable = new Runnable() { public void run() { txtViewTitle1.setSelected(true); } };
        handler.postDelayed(runnable, 2000);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // setMyLocationEnabled throws SecurityException without this permission. When it is denied
        // the map is left unconfigured; only the map type buttons act on it.
        mMap = googleMap;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this.getApplicationContext(), "jalvaTia error: Please allow permission to ACCESS FINE LOCATION at App settings.", Toast.LENGTH_SHORT).show();
        }else{
            // The custom style, zoom limits, my-location layer and listener are applied only on
            // this permission-granted branch.
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_json));
            mMap.setMinZoomPreference(1.0f);
            mMap.setMaxZoomPreference(19.0f);
            mMap.setMyLocationEnabled(true);
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if(isGPSEnabled == false && isNetworkEnabled == false){
                Toast.makeText(getApplicationContext(), "jalvaTia: Device location not available.", Toast.LENGTH_SHORT).show(); 
            }
            // With GPS on, the code reads the passive provider's cached fix rather than a GPS fix.
            // The network provider is read only when GPS is off. myLocation stays null when both
            // are off or no fix is cached.
            if(isGPSEnabled){  
                myLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }else{
                if(isNetworkEnabled){
                    myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
                }
            } 

            // A device fix overwrites the coordinates read in onResume, so the camera and marker
            // follow the device instead. Without a fix, the stored coordinates are used.
            if(myLocation != null){
                latitude = myLocation.getLatitude();
                longitude = myLocation.getLongitude();

                LatLng latLng = new LatLng(latitude, longitude);
                // Jumps straight to the fix. The animateCamera below then targets the same point
                // and zoom.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
            }

            // Saved once here, so later long taps always return to this point.
            setLoc = new LatLng(latitude, longitude);
            camUpdate = CameraUpdateFactory.newLatLngZoom(setLoc, zoomLevel);
            mMap.animateCamera(camUpdate);
            putMarker(setLoc);
            mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener()
            {
                public void onMapLongClick(LatLng latLng)
                {
                    // The tapped latLng is ignored. The camera animates back to setLoc and the
                    // marker is moved there again.
                    camUpdate = CameraUpdateFactory.newLatLngZoom(setLoc, zoomLevel);
                    mMap.animateCamera(camUpdate);
                    putMarker(setLoc);
                }
            });
        }
    }
    
    /**
     * The first call creates the marker, fixing its title from timeStamp and its icon from the
     * status. Later calls only move the marker. Every call reopens the info window so the title
     * stays visible.
     */
    private void putMarker(LatLng loc) {
        if (marker == null) {
            if(act_MainActivity.accConfigStatus == 2){
                marker = mMap.addMarker(new MarkerOptions().position(loc).title(timeStamp).icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.drawable.icon_locmkr))));
            }else{
                marker = mMap.addMarker(new MarkerOptions().position(loc).title(timeStamp).icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.drawable.icon_loclastupd))));
            }
        } else {
            marker.setPosition(loc);
        }
        marker.showInfoWindow();
    }
    
    /**
     * Inflates the marker layout with the given image, measures it with UNSPECIFIED so it takes
     * its natural size, lays it out at that size, and draws it into an ARGB_8888 bitmap of the
     * same size.
     */
    private Bitmap getMarkerBitmapFromView(int resId) {
        final View customMarkerView   = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.maplocmarker, null);
        final ImageView markerImageView = (ImageView)customMarkerView.findViewById(R.id.img_LocMarker);
        markerImageView.setImageResource(resId);
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        mkrBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), 
                                    customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(mkrBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The background, if any, is drawn first, and the view is drawn over it.
        Drawable drawable = customMarkerView.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        customMarkerView.draw(canvas);
        return mkrBitmap;
    }
   
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the shared main menu and hides all seven action items, so only the up arrow
        // enabled in onCreate is left.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        itemToHide1 = menu.findItem(R.id.action_1);
        itemToHide2 = menu.findItem(R.id.action_2);
        itemToHide3 = menu.findItem(R.id.action_3);
        itemToHide4 = menu.findItem(R.id.action_4);
        itemToHide5 = menu.findItem(R.id.action_5);
        itemToHide6 = menu.findItem(R.id.action_6);
        itemToHide7 = menu.findItem(R.id.action_7);
        itemToHide1.setVisible(false); 
        itemToHide2.setVisible(false); 
        itemToHide3.setVisible(false); 
        itemToHide4.setVisible(false); 
        itemToHide5.setVisible(false);
        itemToHide6.setVisible(false);
        itemToHide7.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() { 
        super.onPause();
        // The handler is set to null after its callbacks are removed, so a second onPause without
        // an onResume between them does nothing.
        if(handler != null){ 
            handler.removeCallbacks(runnable); 
            handler = null; 
        } 
    } 

}
