package com.jalvaTia.kc0521;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class act_HmConstTrackEvtLocStart extends FragmentActivity implements OnMapReadyCallback, booCtTrkEvtAct.Listener {

    protected LocationManager locationManager;
    private GoogleMap mMap;
	public static booCtTrkEvtAct mListener;
    private static int tempTokenCnt, ctEvtXStatus, tempInt, tempIntCnt, tempPtr;
    private String[] strRes;
	private static String tempStr;
	private static float tempflt;
	private Handler handler;
	private Runnable runnable;
	private String timeStamp;
	private AppCompatDelegate delegate;
	private SharedPreferences sharedPreferences;
    private ImageView imgViewShare, imgViewCar, imgViewCarMono, imgViewGuestChge, imgViewLocChge;
    private MenuItem itemToHide1;
    private MenuItem itemToHide2;
    private TextView txtViewtimerCnt;
    private float zoomLevel = 19;
    private int zoomLevelNew = 19;
    private Circle circle;
    private double newWidth = 0;
	private double newHeight = 0;
    private static String userDataBase = "userData";
    private Spinner spinOpt1;
    private RelativeLayout relLayout02a, relLayout03, relLayout03a;
    private FloatingActionButton fltActBtnListStEvt;
    private ListView lvl;
    private CameraUpdate camUpdate;
	private TextView txtViewView;
	private RadioGroup radGrpViewType;				
	private RadioButton radBtnViewNorm, radBtnViewTerrain, radBtnViewHybr;			
    private AdView mAdView;
    private Handler mAdHandler;
    private Runnable mAdRunnable;
	private ValueEventListener dataFetchEventListener = null;
    private ValueEventListener dataFetchEventListener2 = null;
	private String tempLocEnUser;
    private LinearLayout linLayout01;
    private MenuItem itemToHide3;
    private MenuItem itemToHide4;
    private MenuItem itemToHide5;
    private MenuItem itemToHide6;
    private MenuItem itemToHide7;
    private Boolean TF;
    private String[] tempArr;
    private Double[] dblLat = new Double[21];
	private Double[] dblLong = new Double[21];
	private String[] strConNum = new String[20];
	private String[] strConNumPrevRd = new String[20];
	private String[] strLocType = new String[]{"NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA"};
	private String[] strLocTime = new String[]{"----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----"};
	private String[] strTimeStamp = new String[]{"0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000"};
	private String[] strConName = new String[20];
	private String[] strStatus = new String[20];
    private String[] strStatusPrevRd = new String[20];
	private String[] strEvtId = new String[20];
	private Marker[] mkrUser = new Marker[21];
	private Bitmap[] mkrBitmap = new Bitmap[21];
	private Bitmap iconStare;
	private Bitmap[] mkrUserPic = new Bitmap[20];
	private int[] imageWidth = new int[21];
	private int[] imageHeight = new int[21];
	private int tgMapOutline = 0, timerCnt = 16, refreshEvtDataCnt = 4;
	private String namecsv = "", phonecsv = "", phonecountrycsv = "", phonenocountrycsv = "", evtTokenStr = "", evtFcmStr = "";
	private String[] namearray; private String[] phonearray; private String[] phonearraynocountry; private String[] phonearraycountry;
	private ArrayList<SpinnerMapOptions> arrayOfOptions;
	private SpinnerMapOptions newOptions;
	private LocStart_SpinnerInforAdapter locStart_SpinnerInforAdapter;
	private String[] mapOpt = {"View selection", 
								"View user define", 
								"View max around location", 
								"View max around me", 
								"View 0.2km around location", 
								"View 0.2km around me", 
								"View 1km around location", 
								"View 1km around me",
								"View 5km around location",
								"View 5km around me",
								"Set driving mode"
								};
	private int[] mapOptState = new int[]{2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	private boolean mapView = false;
	private int mapViewType = -1;
	private int mMapBear = 0, mMapBearPrev = 0;
	private Boolean mMapRotate = false, mMapRotateValid = false;
	boolean isGPSEnabled;
    boolean isNetworkEnabled;
    private MapCon_ListviewInforAdapter adapter;
    private ArrayList<LstVwMapContacts> arrayOfUsers;
	private LstVwMapContacts newUser;
	private Bitmap tempGuestProPic;
	private Double[] dblOwnLatLong = new Double[2];
	private Boolean accessData = true;
	private DatabaseReference reference; private DatabaseReference reference2;
	private String curTimeMmDd;
	private int mMapBearUser = 0;
	private Boolean timerPause = false, locChge = false, guestChge = false;
    private int[] dayInMth = new int[] {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private String curTimeHhMm;
	private Boolean sendNoti = false;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		delegate = AppCompatDelegate.create(this, new AppCompatCallback() {
			@Override
			public void onSupportActionModeStarted(ActionMode mode) { }

			@Override
			public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
				return null;
			}

			@Override
			public void onSupportActionModeFinished(ActionMode mode) { }
		});
		delegate.onCreate(savedInstanceState);
		delegate.setContentView(R.layout.act_main_consttrkevtstart);
		Toolbar toolbar = findViewById(R.id.toolbar);
		delegate.setSupportActionBar(toolbar);
		toolbar.setTitleTextAppearance(this, R.style.convergenceTextAppearance);
		delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		delegate.getSupportActionBar().setDisplayShowHomeEnabled(true);
		delegate.getSupportActionBar().setTitle("Admin: ");
		txtViewtimerCnt = (TextView) findViewById(R.id.txtView_timerCnt);
		txtViewView = (TextView) findViewById(R.id.txtView_View);
		radGrpViewType = (RadioGroup) findViewById(R.id.radGrp_ViewType);
		radBtnViewNorm = (RadioButton) findViewById(R.id.radBtn_ViewNorm);			
		radBtnViewTerrain = (RadioButton) findViewById(R.id.radBtn_ViewTerrain);		
		radBtnViewHybr = (RadioButton) findViewById(R.id.radBtn_ViewHybr);			
		spinOpt1 = (Spinner) findViewById(R.id.spin_Opt1); 
		relLayout03 = (RelativeLayout) findViewById(R.id.RelativeLayout03);
		relLayout03a = (RelativeLayout) findViewById(R.id.RelativeLayout03a);
		relLayout02a = (RelativeLayout) findViewById(R.id.RelativeLayout02a);
		linLayout01 = (LinearLayout) findViewById(R.id.LinearLayout01);
		fltActBtnListStEvt = (FloatingActionButton) findViewById(R.id.fltActBtn_ListStEvt);	
	    mAdView = (AdView) findViewById(R.id.adView); 
        imgViewShare = (ImageView) findViewById(R.id.imgView_Share);
		imgViewCar = (ImageView) findViewById(R.id.imgView_Car);
		imgViewCarMono = (ImageView) findViewById(R.id.imgView_CarMono);
        imgViewGuestChge = (ImageView) findViewById(R.id.imgView_GuestChge);
        imgViewLocChge = (ImageView) findViewById(R.id.imgView_LocChge);

		linLayout01.setVisibility(View.VISIBLE);			
		relLayout03a.setVisibility(View.VISIBLE);					//- show MAP INFOR		
		relLayout02a.setVisibility(View.VISIBLE);			
        imgViewShare.setVisibility(View.GONE);
		imgViewCar.setVisibility(View.GONE);
		imgViewCarMono.setVisibility(View.GONE);
        imgViewGuestChge.setVisibility(View.GONE);
        imgViewLocChge.setVisibility(View.GONE);
		delegate.getSupportActionBar().show();


		//****************************************** MAP STARTS HERE ******************************************//	
		//- START MAP FEATURES *********************************************************************** START -//
		dblLat[20] = act_MainActivity.meetUpNowLat;		//- (20) store event LOC into this pointer
		dblLong[20] = act_MainActivity.meetUpNowLong;
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);									

		//START RadioButton changes color when selected
		radGrpViewType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			  	switch(checkedId) {
					case(R.id.radBtn_ViewNorm): 
						mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);			
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							radBtnViewNorm.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.royalBlue)));				//- radio button selected show color
							radBtnViewTerrain.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.black)));	
							radBtnViewHybr.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.black)));	
						}
						radBtnViewNorm.setHighlightColor(getResources().getColor(R.color.royalBlue));
						radBtnViewTerrain.setHighlightColor(getResources().getColor(R.color.black));
						radBtnViewHybr.setHighlightColor(getResources().getColor(R.color.black));		
						break;
					case(R.id.radBtn_ViewTerrain): 
						mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							radBtnViewNorm.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.black)));			//- radio button selected show color
							radBtnViewTerrain.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.royalBlue)));	
							radBtnViewHybr.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.black)));
						}
						radBtnViewNorm.setHighlightColor(getResources().getColor(R.color.black));
						radBtnViewTerrain.setHighlightColor(getResources().getColor(R.color.royalBlue));
						radBtnViewHybr.setHighlightColor(getResources().getColor(R.color.black));		
						break;
					case(R.id.radBtn_ViewHybr): 
						mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);			
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							radBtnViewNorm.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.black)));		//- radio button selected show color
							radBtnViewTerrain.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.black)));	
							radBtnViewHybr.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.royalBlue)));	
						}
						radBtnViewNorm.setHighlightColor(getResources().getColor(R.color.black));
						radBtnViewTerrain.setHighlightColor(getResources().getColor(R.color.black));
						radBtnViewHybr.setHighlightColor(getResources().getColor(R.color.royalBlue));		
						break;			  
				}// switch
			}//onChecked
		});//listener
		//END RadioButton changes color when selected

		//START Spinner DropDown Option
		arrayOfOptions = new ArrayList<SpinnerMapOptions>();		
		locStart_SpinnerInforAdapter = new LocStart_SpinnerInforAdapter(getApplicationContext(), arrayOfOptions);
		spinOpt1.setAdapter(locStart_SpinnerInforAdapter);

		for (int i = 0; i <= 10; i++) {																	
			newOptions = new SpinnerMapOptions(mapOpt[i], mapOptState[i]);										//- mapOpt, mapOptState put into class SpinnerMapOptions thru pointer "newOptions"
			locStart_SpinnerInforAdapter.add(newOptions);														//- populate SpinnerInforAdapter thru pointer "locStart_SpinnerInforAdapter"	 
		}																																																							
		spinOpt1.setAdapter(locStart_SpinnerInforAdapter);
		//END Spinner DropDown Option

		//START ListView
        lvl = (ListView) findViewById(R.id.listView1);					
		arrayOfUsers = new ArrayList<LstVwMapContacts>();																	
		adapter = new MapCon_ListviewInforAdapter(getApplicationContext(), arrayOfUsers);
		lvl.setAdapter(adapter);													
        tempGuestProPic = BitmapFactory.decodeResource(getResources(), R.drawable.icon_noaccpropic);
        tempGuestProPic = Bitmap.createScaledBitmap(tempGuestProPic, (int) (160 * act_MainActivity.screenFactor), (int) (160 * act_MainActivity.screenFactor), false);	   	
		for (int i = 0; i <= 9; i++) {	
			newUser = new LstVwMapContacts(tempGuestProPic, "-", "0", 0, "0", "0", "0");			//- placeholder rows for the guest list
			adapter.add(newUser);
		}
		lvl.setAdapter(adapter);
		//END ListView

		SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();			
		editor.putBoolean("carMode", false);
		editor.commit();
		        
        //START Center map on Guest
        fltActBtnListStEvt.setOnClickListener(new View.OnClickListener() {						
            @Override
            public void onClick(View view) {
				if ( mapViewType >= 1 ) {								//- if mapViewType = -1 then no need to adjust map button
					fltActBtnListStEvt.hide(); 
					if (mMapRotate) {
						imgViewCarMono.setVisibility(View.GONE);
						imgViewCar.setVisibility(View.VISIBLE);
					}
					CameraPosition cameraPosition = mMap.getCameraPosition();					//- get user set bearing now
					mMapBearUser = (int) cameraPosition.bearing;								//- save user set bearing to mMapBearUser
					mapView = true;
					if ( mapViewType >= 1 && mapView == true) {
						if ( mapViewType == 1 || mapViewType == 2 ) {										
							mapShowAll();
						} else {
							mapShowType();
						}	
					}
				}
            }// onClick
        });
        //END Center map on Guest

        //START Connt location pin on map from list view (Admin)
        lvl.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                if (position < strConNum.length & mkrUser[position] != null ) {					//- check for available pin
					LatLng latLng = new LatLng(dblLat[position], dblLong[position]);								//- get guest latlong
					float zoomLevelCenter = 19;
					camUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevelCenter);		//- set camera view at zoom level 19
					mMap.animateCamera(camUpdate);													//- animate the camera view zooming to a preference
					mkrUser[position].showInfoWindow();	
					Toast.makeText(getApplicationContext(), "jalvaTia: " + strConName[position], Toast.LENGTH_SHORT).show();	
                } else if (position < strConNum.length & mkrUser[position] == null ) {
                    Toast.makeText(getApplicationContext(), "jalvaTia: " + strConName[position] + "\nMarker not available.", Toast.LENGTH_SHORT).show();				
                }            
                return false;
            }
        });
        //END Connt location pin on map from list view (Admin)
		//****************************************** MAP ENDS HERE ******************************************//		
    }//onCreate
																											

	@Override
    protected void onResume() {
        super.onResume();

		if ( ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(getApplicationContext(), "jalvaTia error: Please allow permission to READ CONTACTS at App settings.", Toast.LENGTH_SHORT).show();
		} else {

			mListener.registerListener(this);					//- Register for listener callbacks

			//- START Save values in userData sharedPreferences ******************************************** START -//
			sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("startCtTrkEvt_active", true);
			editor.putString("startCtTrkEvtNum", String.valueOf(act_MainActivity.ctEvtSel));
			editor.commit();
			//- END Save values in userData sharedPreferences ********************************************** END -//

			//- START assign timestamp ******************************************************************** START -//
			timeStamp = act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1].length - 1];
			timeStamp = timeStamp.substring(timeStamp.indexOf(',') + 1);
			tempInt = Integer.parseInt(act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0]);
			if (tempInt == 2 || tempInt == 3 || tempInt == 4) {
				ctEvtXStatus = tempInt;								
			} else {
				ctEvtXStatus = 1;
			}
			//- END assign timestamp ********************************************************************** END -//
			
			//- START Set label ************************************************************************** START -//		
			String tempPhoNum = act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][1];
			strRes = actSubr_Utilities.getUserContacts(getApplicationContext(), act_MainActivity.phoNumCtyCodNum, act_MainActivity.phoNumCtyCodLet);								
			namecsv = strRes[0];
			phonecsv = strRes[1];
			phonenocountrycsv = strRes[2];
			phonecountrycsv = strRes[3];

			namearray = namecsv.split("\u0006"); 											
			phonearray = phonecsv.split("\\u005E");
			phonearraynocountry = phonenocountrycsv.split("\\u005E");
			phonearraycountry = phonecountrycsv.split("\\u005E");
			if (ctEvtXStatus == 2) {
				tempStr = "Admin: You";
			} else {
				tempInt = -1;
				tempInt = Arrays.asList(phonearraycountry).indexOf(tempPhoNum);
				if (tempInt >= 0) {
					tempStr = "Admin: " + namearray[tempInt];
				} else {
					tempStr = "Admin: +" + tempPhoNum;
				}
			}		
			delegate.getSupportActionBar().setTitle(tempStr);	
			//- END Set label **************************************************************************** END -//

			//- START Keep screen always on ************************************************************** START -//
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			//- END Keep screen always on **************************************************************** END -//

			loadAd();

			if (timerPause == true) {				//- resume timer after a pause
				//- Start Handler ************************************************************************* START -//
				handler = new Handler();
				runnable = new Runnable() {

					public void run() {
						timerPause = false;
					}
				};
				handler.postDelayed(runnable, 2000);			//- run once after 2 secs
				//- End Handler *************************************************************************** END -//
			}

		}
    }//onResume

	public void onButtonClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.btn_StopEvt :     
				finish();
				break;
		}     	        	
	}

	private void loadAd() {
		mAdView.setVisibility(View.GONE);
		MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mAdView.setVisibility(View.VISIBLE);
				if (mAdHandler != null) {
					mAdHandler.removeCallbacks(mAdRunnable);
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				mAdView.setVisibility(View.GONE);
				if (mAdHandler != null) {
					mAdHandler.removeCallbacks(mAdRunnable);
				}
				mAdHandler = new Handler();
				mAdRunnable = new Runnable() {
					@Override
					public void run() {
						MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
						AdRequest adRequest = new AdRequest.Builder().build();
						mAdView.loadAd(adRequest);
					}
				};
				mAdHandler.postDelayed(mAdRunnable, 5000);
			}

			@Override
			public void onAdOpened() {
				mAdView.setVisibility(View.GONE);
			}

			@Override
			public void onAdLeftApplication() {
				mAdView.setVisibility(View.GONE);
			}

			@Override
			public void onAdClosed() {
				mAdView.setVisibility(View.GONE);
			}
		});
	}

	private void callSetView() {

		if (relLayout03a.getVisibility() == View.VISIBLE) {
			linLayout01.setVisibility(View.GONE);							//- GONE means not visible and not accupy space		
			relLayout03a.setVisibility(View.GONE);				
			relLayout02a.setVisibility(View.GONE);
			delegate.getSupportActionBar().hide();					
		} else {
			linLayout01.setVisibility(View.VISIBLE);						
			relLayout03a.setVisibility(View.VISIBLE);				
			relLayout02a.setVisibility(View.VISIBLE);
			delegate.getSupportActionBar().show(); 
		} 			
	}

    @Override
    public void onMapReady(GoogleMap googleMap) {

		mMap = googleMap;				//- the view controls use it even without the permission
		//- GET ACCESS FINE LOCATION PERMISSION
		if ( ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(getApplicationContext(), "jalvaTia error: Please allow permission to ACCESS FINE LOCATION at App settings.", Toast.LENGTH_SHORT).show();	   
		} else {
			
			mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_json));
			mMap.setMinZoomPreference(1);
			mMap.setMaxZoomPreference(19);
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.getUiSettings().setMapToolbarEnabled(false);		
			
			camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(dblLat[20], dblLong[20]), zoomLevel);
			mMap.animateCamera(camUpdate);
									
			setLocMkr();

			//- ZOOM LEVEL IS DETECTIVED HERE *******************************************************	START       
			mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
				@Override
				public void onCameraMove() {
					CameraPosition cameraPosition = mMap.getCameraPosition();
					zoomLevelNew = Math.round(cameraPosition.zoom);
				}
			});
			//- ZOOM LEVEL IS DETECTIVED HERE *******************************************************	END
																										   
			//- long click detected -> ACTION *******************************************************	START
			mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
				@Override
				public void onMapLongClick(LatLng latLng) {	
					callSetView();							//- toggle the info panels and action bar
				}//onMapClick
			});
			//- long click detected -> ACTION *******************************************************	END

			//- touch and drag detected -> ACTION *******************************************************	START
			mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
				@Override
				public void onCameraMoveStarted(int i) {
					if (mapView == true && mapViewType >= 1 ) {
						mapView = false;
						fltActBtnListStEvt.show();
						if (mMapRotate) {
							imgViewCar.setVisibility(View.GONE);
							imgViewCarMono.setVisibility(View.VISIBLE);
						}
					}
				} // end onCameraMoveStarted
			});
			//- touch and drag detected -> ACTION *******************************************************	END

			if (act_MainActivity.waitTimer00 == null) {
				timerNetwkStatus();	
			}
						
			if (act_MainActivity.waitTimer01 == null) {
                timerCnt = 16;
                refreshEvtDataCnt = 4;       
				timerGetData();
			}     				 	
		}
    }//onMapReady

	@Override
    public void onStateChange(boolean switchState) {
        if (switchState) {
            booCtTrkEvtAct.ctTrkEvtActBool = false;
			if ((act_MainActivity.trgEvtId - 100) == act_MainActivity.ctEvtSel) {
				finish();
			}
        }
    }

    private void mapShowAll() {

		float fltZoom;
		LatLng latLngHost = new LatLng(dblLat[20], dblLong[20]);
		if (mapViewType == 1 || mapViewType == 0) 
		{
			tempInt = 20;					//- Host
  		} else {
			if (ctEvtXStatus == 2) {				
				tempInt = 0;									//- Admin
			} else {
				tempInt = -1;
				tempInt = Arrays.asList(strConNum).indexOf(act_MainActivity.accPhoNum);		
				if (tempInt < 0) {
					tempInt = 20;			
				} 
			}
		}
		Location locHost = new Location("");
		locHost.setLatitude(latLngHost.latitude);
		locHost.setLongitude(latLngHost.longitude);
		float maxDist = 0;
		tempStr = "";
		for (int i = 0; i <= strConNum.length - 1; i++) {			
			if (!strLocType[i].equals("NA")) {
				LatLng latLngCon = new LatLng(dblLat[i], dblLong[i]);			
				Location locCon = new Location("");
				locCon.setLatitude(latLngCon.latitude);
				locCon.setLongitude(latLngCon.longitude);
				float dist = locHost.distanceTo(locCon);
				if (dist > maxDist) {
					maxDist = dist;
				}
			}
			tempStr = tempStr + strConNum[i] + " | ";
		}
		float mapMaxDist = maxDist * 1.1f;

		//- START draw circle ************************************************************************** START -//
		if (circle != null) {
			circle.remove();
		}
		circle = mMap.addCircle(new CircleOptions()
			.center(new LatLng(dblLat[tempInt], dblLong[tempInt]))        			// center map at LatLng(),	
			.radius(mapMaxDist * 1.1)      	  		 	 							// size in metres
			.strokeWidth(0)                				 							// border size
			.strokeColor(R.color.cornFlowerBlue) 						
			.fillColor(0x506495ED));
		//- END draw circle **************************************************************************** END -// 

		fltZoom = (int) (16 - Math.log( circle.getRadius() / 500 ) / Math.log( 2 ));
		if ( fltZoom <= 1 ) { fltZoom = 1; txtViewView.setText("View -> *Max zoom out"); }

		sharedPreferences = getApplicationContext().getSharedPreferences(userDataBase, Context.MODE_PRIVATE);			
		mMapBear = sharedPreferences.getInt("mMapBear", 888);		
		if (mMapRotate == true && mMapRotateValid == true) {		
			CameraPosition cameraPos = new CameraPosition.Builder().target(new LatLng(dblLat[tempInt], dblLong[tempInt])).zoom( fltZoom ).bearing(mMapBear).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));	
			mMapBearPrev = mMapBear;
		} else if (mMapRotate == true && mMapRotateValid == false) {
			CameraPosition cameraPos = new CameraPosition.Builder().target(new LatLng(dblLat[tempInt], dblLong[tempInt])).zoom( fltZoom ).bearing(mMapBearPrev).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
		} else {
			CameraPosition cameraPos = new CameraPosition.Builder().target(new LatLng(dblLat[tempInt], dblLong[tempInt])).zoom( fltZoom ).bearing(mMapBearUser).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
		}

		fltActBtnListStEvt.hide();						//- disable map center button
		if (mMapRotate) {
			imgViewCarMono.setVisibility(View.GONE);
			imgViewCar.setVisibility(View.VISIBLE);
		}
		if ( mapViewType >= 1 ) { mapView = true; }
		mMapRotateValid = false;
		if (mapViewType == 0) {
			circle.remove();
		}
	}
	
	private void mapShowType() {
			
		//- GET SHAPE ******************************************************************************* START -///
		float fltZoom;
		fltZoom = mMap.getCameraPosition().zoom;
		float shapeSize;							//- circle radius in metres per view type
		switch (mapViewType) {
			case 3:
			case 4:
				shapeSize = 220;
				break;
			case 5:
			case 6:
				shapeSize = 1100;
				break;
			case 7:
			case 8:
				shapeSize = 5500;
				break;
			default:
				shapeSize = 1000;
				break;
		}
		if (mapViewType == 4 || mapViewType == 6 || mapViewType == 8) 
		{	
			if (ctEvtXStatus == 2) {				
				tempInt = 0;									//- Admin
			} else {
				tempInt = -1;
				tempInt = Arrays.asList(strConNum).indexOf(act_MainActivity.accPhoNum);		
				if (tempInt < 0) {
					tempInt = 20;			
				} 
			}			
  		} else {
			tempInt = 20;					//- Host		
		}

		//- START draw circle ************************************************************************** START -//	
		if (circle != null) {
			circle.remove();
		}
		circle = mMap.addCircle(new CircleOptions()
				.center(new LatLng(dblLat[tempInt], dblLong[tempInt]))        	// center map at LatLng(),	
				.radius(shapeSize)      				 						// size in metres
				.strokeWidth(0)                				 						// border size
				.strokeColor(R.color.cornFlowerBlue) 
				.fillColor(0x506495ED));
		//- END draw circle ******************************************************************************  END -//

		fltZoom = (int) (16 - Math.log( circle.getRadius() / 500 ) / Math.log( 2 ));		//- set the zoom level
		if ( fltZoom <= 1 ) { fltZoom = 1; txtViewView.setText("View -> *Max zoom out"); }

		sharedPreferences = getApplicationContext().getSharedPreferences(userDataBase, Context.MODE_PRIVATE);			
		mMapBear = sharedPreferences.getInt("mMapBear", 888);	
		if (mMapRotate == true && mMapRotateValid == true) {			
			CameraPosition cameraPos = new CameraPosition.Builder().target(new LatLng(dblLat[tempInt], dblLong[tempInt])).zoom( fltZoom ).bearing(mMapBear).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));	
			mMapBearPrev = mMapBear;
		} else if (mMapRotate == true && mMapRotateValid == false) {
			CameraPosition cameraPos = new CameraPosition.Builder().target(new LatLng(dblLat[tempInt], dblLong[tempInt])).zoom( fltZoom ).bearing(mMapBearPrev).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
		} else {
			CameraPosition cameraPos = new CameraPosition.Builder().target(new LatLng(dblLat[tempInt], dblLong[tempInt])).zoom( fltZoom ).bearing(mMapBearUser).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
		}

		fltActBtnListStEvt.hide();							//- disable map center button
		if (mMapRotate) {
			imgViewCarMono.setVisibility(View.GONE);
			imgViewCar.setVisibility(View.VISIBLE);
		}
		if ( mapViewType >= 1 ) { mapView = true; }
		mMapRotateValid = false;
					
    }//mapShowTyp

    private void timerGetData() {
        act_MainActivity.waitTimer01 = new CountDownTimer(600000, 1000) {				//- 600secs; x1000 millisecs tick
            public void onTick(long millisUntilFinished) {
                timerCnt -= 1;
                if (locChge == true) {
                    if (imgViewLocChge.getVisibility() == View.VISIBLE) {
                        imgViewLocChge.setVisibility(View.GONE);
                    } else {
                        imgViewLocChge.setVisibility(View.VISIBLE);
                    }
                }
                if (guestChge == true) {
                    if (imgViewGuestChge.getVisibility() == View.VISIBLE) {
                        imgViewGuestChge.setVisibility(View.GONE);
                    } else {
                        imgViewGuestChge.setVisibility(View.VISIBLE);
                    }
                }

                if (tgMapOutline == 2 || timerPause == true) {
                    if (tgMapOutline == 2) {
                        itemToHide1.setVisible(false);
                        txtViewtimerCnt.setText("No GPS/NETWK");
                    } else {
                        txtViewtimerCnt.setText("Restarting");
                    }
                    timerCnt = 16;
                    refreshEvtDataCnt = 4;
                } else {

                    if (timerCnt == 15) {
                        if (refreshEvtDataCnt == 4) {
                            txtViewtimerCnt.setText("*" + String.valueOf(timerCnt));
                            if (accessData == true) {
                                curTimeMmDd = actSubr_Utilities.getDate(getApplicationContext(), 0).replace("/", "").substring(4, 8);
                                curTimeHhMm = actSubr_Utilities.get24HrTime(getApplicationContext(), 0);
                                if (Integer.parseInt(actSubr_Utilities.getDate(getApplicationContext(), 0).replace("/", "").substring(0, 4)) % 4 == 0) {
                                    dayInMth[1] = 29;
                                }
                                refreshEvtData();
                            }
                        } else {
                            locChge = false;
                            imgViewLocChge.setVisibility(View.GONE);
                            guestChge = false;
                            imgViewGuestChge.setVisibility(View.GONE);
                            txtViewtimerCnt.setText(String.valueOf(timerCnt));
                            if (accessData == true) {
                                placeConMkr();
                            }
                        }
                        refreshEvtDataCnt -= 1;
                        if (refreshEvtDataCnt == 0) {
                            refreshEvtDataCnt = 4;
                        }
                    } else {
                        txtViewtimerCnt.setText(String.valueOf(timerCnt));
                        if (timerCnt == 1) {
                            timerCnt = 16;
                        }
                        if (timerCnt % 3 == 0 && accessData == true && mkrUser[tempPtr] != null) {
                            sharedPreferences = getApplicationContext().getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
                            dblOwnLatLong[0] = Double.valueOf(sharedPreferences.getString("enLocSharLat", "0"));    //- retrieve enLocSharLat
                            dblOwnLatLong[1] = Double.valueOf(sharedPreferences.getString("enLocSharLong", "0"));   //- retrieve enLocSharLong
                            mMapBear = sharedPreferences.getInt("mMapBear", 888);                                                //- retrieve Map bearing

                            if ((!dblLat[tempPtr].equals(dblOwnLatLong[0]) || !dblLong[tempPtr].equals(dblOwnLatLong[1])) && dblOwnLatLong[0] != 0 && dblOwnLatLong[1] != 0) {
                                //- if position changes then do below = TEMP MARKER ********************* START -//	
                                mMapRotateValid = false;
                                if (mapViewType != -1 && mMapBear != 888) {
                                    LatLng latLngHost = new LatLng(dblLat[tempPtr], dblLong[tempPtr]);
                                    Location locHost = new Location("");
                                    locHost.setLatitude(latLngHost.latitude);
                                    locHost.setLongitude(latLngHost.longitude);
                                    LatLng latLngCon = new LatLng(dblOwnLatLong[0], dblOwnLatLong[1]);
                                    Location locCon = new Location("");
                                    locCon.setLatitude(latLngCon.latitude);
                                    locCon.setLongitude(latLngCon.longitude);
                                    float dist = locHost.distanceTo(locCon);
                                    if (((int) dist) > 1) {        //- 1m distance from centre
                                        mMapRotateValid = true; //- validate map bearing changed to trigger animateCamera()
                                    }
                                    strLocType[tempPtr] = "1";
                                } else {
                                    strLocType[tempPtr] = "2";
                                }
                                if (tempLocEnUser.equals("2")) {
                                    mkrBitmap[tempPtr] = getMarkerBitmapFromView(mkrUserPic[tempPtr], 1, strConName[tempPtr], strLocTime[tempPtr], tempPtr, "hrs");  //- draw LOBB on top of marker pin
                                } else {
                                    mkrBitmap[tempPtr] = getMarkerBitmapFromView(mkrUserPic[tempPtr], 2, strConName[tempPtr], strLocTime[tempPtr], tempPtr, "hrs");  //- draw LOSH on top of marker pin
                                }

                                imageWidth[tempPtr] = (int) (mkrBitmap[tempPtr].getWidth() * 0.8);
                                imageHeight[tempPtr] = (int) (mkrBitmap[tempPtr].getHeight() * 0.8);
                                dblLat[tempPtr] = dblOwnLatLong[0];
                                dblLong[tempPtr] = dblOwnLatLong[1];
                                LatLng latLng = new LatLng(dblLat[tempPtr], dblLong[tempPtr]);
                                newWidth = ((double) imageWidth[tempPtr] * (double) zoomLevelNew) / 18;
                                newHeight = ((double) imageHeight[tempPtr] * (double) zoomLevelNew) / 18;

                                if (mkrUser[tempPtr] != null) {
                                    mkrUser[tempPtr].remove();
                                }
                                mkrUser[tempPtr] = mMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .title("Hi")
                                        .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(mkrBitmap[tempPtr], (int) newWidth, (int) newHeight, false))));

                                if (mapViewType >= 1 && mapView == true) {
                                    if (mapViewType == 1 || mapViewType == 2) {
                                        mapShowAll();
                                    } else {
                                        mapShowType();
                                    }
                                }
                            }
                            updateMkrSize();
                        }//if
                    }//if

                }// if tgMapOutline else timerPause != true
            }//onTick

            public void onFinish() {
                timerCnt = 16;          //- reset to 16
                refreshEvtDataCnt = 4;          //- reset to 4
                timerGetData();
            }
        }.start();

    }//timerGetData


    private void timerNetwkStatus() {

        act_MainActivity.waitTimer00 = new CountDownTimer(30000, 2000) {									//- 30secs; x2secs tick
            public void onTick(long millisUntilFinished) {

                // FLAG FOR GPS STATUS
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // FLAG FOR NETWORK STATUS
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if ((isGPSEnabled || isNetworkEnabled) && actSubr_Utilities.checkNetworkConnection(getApplicationContext())) {
                    //- (gps enable or network enable) and (network connected)
                    if (tgMapOutline == 0 || tgMapOutline == 2) {
                        tgMapOutline = 1;
                    } else {
                        tgMapOutline = 0;
                    }
                } else {
                    tgMapOutline = 2;
                }

            }//onTick

            public void onFinish() {
                timerNetwkStatus();
            }
        }.start();

    }//timerNetwkStatus


    private void refreshEvtData() {
		
		if ( ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(getApplicationContext(), "jalvaTia error: Please allow permission to WRITE EXTERNAL STORAGE at App settings.", Toast.LENGTH_SHORT).show();	
		} else {
            dataFetchEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()) {
                        String evtDetailStr = dataSnapshot.getValue().toString();
                        act_MainActivity.ctEvtXStr = evtDetailStr.substring(evtDetailStr.indexOf('=') + 1, evtDetailStr.length() - 1);
                        if (!act_MainActivity.ctEvtXStr.equals("1")) {
                            strConNum = new String[20];
                            strStatus = new String[20];
                            strEvtId = new String[20];
                            strRes = actSubr_Utilities.getCtEvtXCon(getApplicationContext(), 1, "");    //- getCtEvt() array index starts with ZERO
                            strConNum = strRes[0].split("\\u005E");                    //- get conNumCsv
                            strStatus = strRes[1].split("\\u005E");                    //- get conNumUpCsv
                            strEvtId = strRes[2].split("\\u005E");                    //- get evtIdCsv
                            if (strConNumPrevRd[0] != null) {
                                if (Arrays.equals(strConNum, strConNumPrevRd) && Arrays.equals(strStatus, strStatusPrevRd)) {
                                    imgViewGuestChge.setVisibility(View.GONE);
                                } else {
                                    imgViewGuestChge.setVisibility(View.VISIBLE);
                                    guestChge = true;
                                    strConNumPrevRd = new String[20];
                                    strStatusPrevRd = new String[20];
                                    strConNumPrevRd = Arrays.copyOf(strConNum, strConNum.length);       //- copy contents in strCon into strConPrev for checking new guest updates
                                    strStatusPrevRd = Arrays.copyOf(strStatus, strStatus.length);       //- copy contents in strCon into strConPrev for checking new guest updates
                                }
                            } else {
                                strConNumPrevRd = Arrays.copyOf(strConNum, strConNum.length);           //- copy contents in strCon into strConPrev for checking new guest updates
                                strStatusPrevRd = Arrays.copyOf(strStatus, strStatus.length);           //- copy contents in strCon into strConPrev for checking new guest updates
                            }

                            strRes = actSubr_Utilities.getCtEvtXLatLong(getApplicationContext(), act_MainActivity.ctEvtXStr);
                            double latt = Double.parseDouble(strRes[0]);
                            double longg = Double.parseDouble(strRes[1]);
                            if (act_MainActivity.meetUpNowLat == latt && act_MainActivity.meetUpNowLong == longg) {
                                imgViewLocChge.setVisibility(View.GONE);
                            } else {
                                act_MainActivity.meetUpNowLat = latt;
                                act_MainActivity.meetUpNowLong = longg;
                                dblLat[20] = latt;
                                dblLong[20] = longg;
                                imgViewLocChge.setVisibility(View.VISIBLE);
                                locChge = true;
                            }
                            for (int i = 0; i <= strConNum.length - 1; i++) {
                                if (strConNum[i].equals(act_MainActivity.accPhoNum)) {
                                    strConName[i] = "You";
                                } else {
                                    tempInt = -1;
                                    tempInt = Arrays.asList(phonearraycountry).indexOf(strConNum[i]);
                                    if (tempInt >= 0) {
                                        strConName[i] = namearray[tempInt];
                                    } else {
                                        strConName[i] = "+" + strConNum[i];
                                    }
                                }
                            }

                            //- START LOAD & UPDATE contact BITMAP/TEMP bitmap ***********************	START -//
                            Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_defaccpropic);
                            tempBitmap = Bitmap.createScaledBitmap(tempBitmap, (int) (160 * act_MainActivity.screenFactor), (int) (160 * act_MainActivity.screenFactor), false);
                            File path = getApplicationContext().getExternalFilesDir("");

                            for (int i = 0; i <= strConNum.length - 1; i++) {
                                File file = new File(path.getAbsolutePath() + "/jalvaTia/.Images/" + strConNum[i] + ".png");
                                if (file.exists()) {            //- load stored img and remove the trailing number digit
                                    try {
                                        byte[] buf = new byte[(int) file.length()];
                                        InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
                                        inputStream.read(buf);
                                        inputStream.close();
                                        byte[] borderArray = Arrays.copyOfRange(buf, buf.length - 2, buf.length - 1);
                                        int borderThickness = Integer.parseInt(new String(borderArray));        //- get border thickness
                                        int borderHiden = borderThickness + 2;                                    //- border thickness + 2 trailing bytes
                                        mkrUserPic[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(buf, 0, buf.length - borderHiden), (int) (160 * act_MainActivity.screenFactor), (int) (160 * act_MainActivity.screenFactor), false);
                                    } catch (IOException e) {
                                        mkrUserPic[i] = tempBitmap;
                                    }
                                } else {                        //- Load default image cause no such file
                                    mkrUserPic[i] = tempBitmap;
                                }
                            }
                            //- END LOAD & UPDATE contact BITMAP/TEMP bitmap **************************	END -//

                            for (int i = strConNum.length; i <= 9; i++) {	
                                newUser = new LstVwMapContacts(tempGuestProPic, "Clear", "0", 0, "0", "0", "0");		
                                arrayOfUsers.set(i, newUser);												
                                ((MapCon_ListviewInforAdapter) lvl.getAdapter()).notifyDataSetChanged();	
                            }
                            placeConMkr();
                            if (sendNoti == false) {
                                itemToHide1.setVisible(true);           //- enable send notification button
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "jalvaTia: Admin has deleted the event.", Toast.LENGTH_SHORT).show();
                            //- act_MainActivity.evtTtlStatus[][0] 8-Delete
                            act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel-1][0] = "8";
                            finish();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "jalvaTia error: Event data is no longer available. The event shall be reset.", Toast.LENGTH_SHORT).show();
                        hostDataNtValid();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(getApplicationContext(), "jalvaTia error: Event data is no longer available. The event shall be reset.", Toast.LENGTH_SHORT).show();
                    hostDataNtValid();
                }
            };
            accessData = false;
            reference = FirebaseDatabase.getInstance().getReference("users/").child(act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][1]).child("E").child("E" + act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][2]);
            reference.addListenerForSingleValueEvent(dataFetchEventListener);
        }
    }//refreshEvtData


    public void hostDataNtValid() {

        //- store the share event number
        act_MainActivity.evtShareStatus = sharedPreferences.getString("evtShareStatus", "E1,0,E2,0,E3,0,E4,0,E5,0,E6,0,E7,0,E8,0,E9,0,E10,0,E11,0,E12,0,E13,0,E14,0,E15,0,E16,0,E17,0,E18,0,E19,0,E20,0");
        String[] evtShareArr = act_MainActivity.evtShareStatus.split(",");
        evtShareArr[act_MainActivity.ctEvtSel * 2 - 1] = "0";              //- [] locates the switch which is odd number; act_MainActivity.ctEvtSel*2 is for switch off
        evtShareArr[act_MainActivity.ctEvtSel * 2 - 2] = "E" + String.valueOf(act_MainActivity.ctEvtSel);
        String evtShareStr = "";
        for (int i = 0; i <= evtShareArr.length - 1; i++) {
            evtShareStr = evtShareStr + evtShareArr[i] + ",";
        }

        Intent serviceIntent = new Intent(getApplicationContext(), serviceUpdEvt.class);
        serviceIntent.putExtra("phoNum", act_MainActivity.accPhoNum);
        serviceIntent.putExtra("evtNum", String.valueOf(act_MainActivity.ctEvtSel));
        serviceIntent.putExtra("evtStr", "1");
        serviceIntent.putExtra("doEvtStr", "0");
        serviceIntent.putExtra("doEvtEnbStr", evtShareStr);
        getApplicationContext().startService(serviceIntent);        //- start event update background service

        act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0] = "10";
        act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][2] = "99";
        //- save values to SHARED PREFERENCES
        String ctEvtStatus = "";
        for (int i = 0; i <= act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1].length - 1; i++) {
            ctEvtStatus += act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][i] + "^";
        }
        String ctEvtKey = "ctEvt" + String.valueOf(act_MainActivity.ctEvtSel);
        String ctEvtKeyPrev = "ctEvtPrev" + String.valueOf(act_MainActivity.ctEvtSel);
        SharedPreferences.Editor sharedEvtPreferencesEditor = act_MainActivity.sharedPreferences.edit();
        sharedEvtPreferencesEditor.putString(ctEvtKey, ctEvtStatus);
        sharedEvtPreferencesEditor.putString(ctEvtKeyPrev, ctEvtStatus);
        sharedEvtPreferencesEditor.putString(ctEvtKey + "Type", "3");
        sharedEvtPreferencesEditor.commit();
        finish();

    }//hostDataNtValid


    private void setLocMkr() {

        mkrBitmap[20] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_locmkr), (int) (100 * act_MainActivity.screenFactor), (int) (100 * act_MainActivity.screenFactor), false);

        imageWidth[20] = mkrBitmap[20].getWidth();
		imageHeight[20] = mkrBitmap[20].getHeight();

    }//setLocMkr()


    private void placeLocMkr() {

        LatLng latLng = new LatLng(dblLat[20], dblLong[20]);

        newWidth = ((double) imageWidth[20] * (double) zoomLevelNew) / 18;
        newHeight = ((double) imageHeight[20] * (double) zoomLevelNew) / 18;

        if (mkrUser[20] != null) {
            mkrUser[20].remove();
        }

        mkrUser[20] = mMap.addMarker(new MarkerOptions()
				.position(latLng)
				.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(mkrBitmap[20], (int) newWidth, (int) newHeight, false))));
    }//placeLocMkr


    private void getToken() {
        dataFetchEventListener2 = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    evtTokenStr = evtTokenStr + dataSnapshot.child("uT").getValue(String.class) + ",";
                }
                if (tempTokenCnt == tempArr.length - 1) {
                    String evtTitle = actSubr_Utilities.getCtEvtXTitle(getApplicationContext(), act_MainActivity.ctEvtXStr);
                    evtTokenStr = "1" + "*" + evtTokenStr + "*" + evtTitle + "*" + act_MainActivity.accPhoNum + "*" + timeStamp;
                    tempTokenCnt = 0;
                    reference2 = FirebaseDatabase.getInstance().getReference("users/").child("W/").child(act_MainActivity.accPhoNum + "_" + String.valueOf(act_MainActivity.ctEvtSel));
                    reference2.setValue(evtTokenStr);

                    sendNoti = true;
                    Toast.makeText(getApplicationContext(), "jalvaTia: Notification sent.", Toast.LENGTH_SHORT).show();
                } else {
                    tempTokenCnt += 1;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getApplicationContext(), "jalvaTia error: Notification not sent.", Toast.LENGTH_SHORT).show();
                if (tempTokenCnt == tempArr.length - 1) {		//- a lost read still ends the round
                    tempTokenCnt = 0;
                } else {
                    tempTokenCnt += 1;
                }
            }
        };

        TF = actSubr_Utilities.checkNetworkConnection(getApplicationContext());
        if (TF == false) {			//- if true then continue
            Toast.makeText(getApplicationContext(), "jalvaTia error: Weak or no internet connection.", Toast.LENGTH_SHORT).show();
            return;
        } else {
            itemToHide1.setVisible(false);
        }
        evtTokenStr = "";
        tempArr = null;
        tempArr = evtFcmStr.split(",");
        for (int i = 0; i <= tempArr.length - 1; i++) {
            reference2 = FirebaseDatabase.getInstance().getReference("users/").child(tempArr[i]).child("T");
            reference2.addListenerForSingleValueEvent(dataFetchEventListener2);
        }
    }


    private void placeConMkr() {

		placeLocMkr();
        dataFetchEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {

					String tempPhoNum = dataSnapshot.getKey().replaceAll("L", "");
					Double tempLat = dataSnapshot.child("uA").getValue(Double.class);
					Double tempLong = dataSnapshot.child("uO").getValue(Double.class);
					String[] tempUSta = dataSnapshot.child("uS").getValue(String.class).split(",");
					String[] tempUDel = dataSnapshot.child("uE").getValue(String.class).split(",");
					String tempStare = dataSnapshot.child("uN").getValue(String.class);
					
					tempInt = Arrays.asList(strConNum).indexOf(tempPhoNum);
					
					String tempLocEn = "0";
					if (tempPhoNum.equals(act_MainActivity.accPhoNum)) {
						tempPtr = tempInt;
						tempLocEnUser = tempUDel[(Integer.parseInt(strEvtId[tempPtr]) * 2) - 1];
						tempLocEn = "1";
					}
					if (tempStare != null && !tempStare.isEmpty()) {
						if (tempStare.equals(strEvtId[tempInt]) || tempPhoNum.equals(act_MainActivity.accPhoNum)) {
							tempStare = "1";			//- tempStare = "1" true
						} else {
							tempStare = "0";
						}
					} else {
						tempStare = "0";
					}

					String tempRes2;
					if (Integer.parseInt(strEvtId[tempInt]) > 0) {
						tempRes2 = tempUDel[(Integer.parseInt(strEvtId[tempInt]) * 2) - 2];
					} else {
						tempRes2 = "";
					}
					
	                //- If status is PEND/DECL/LEFT/UNKN then delete marker
					if ((!strStatus[tempInt].equals("2") && !strStatus[tempInt].equals("4")) || tempUSta[1].equals("Unk") || !tempRes2.equals(timeStamp)) {			//- PEND/DECL/MIA/UNK
						strLocType[tempInt] = "NA";
						strLocTime[tempInt] = "2359";					
						if (mkrUser[tempInt] != null) {
							mkrUser[tempInt].remove();
							mkrUser[tempInt] = null;					//- reset marker to null
						}
						if (strStatus[tempInt].equals("3")) {
                            if (!tempPhoNum.equals(act_MainActivity.accPhoNum)) {
                                evtFcmStr = evtFcmStr + tempPhoNum + ",";
                            }
                            newUser = new LstVwMapContacts(mkrUserPic[tempInt], "Pending", "0", 0, "0", "0", tempLocEn);
						} else if (strStatus[tempInt].equals("5")) {
							newUser = new LstVwMapContacts(mkrUserPic[tempInt], "Decline", "0", 0, "0", "0", tempLocEn);
						} else if (strStatus[tempInt].equals("9")) {
							newUser = new LstVwMapContacts(mkrUserPic[tempInt], "Left", "0", 0, "0", "0", tempLocEn);
						} else if (strStatus[tempInt].equals("2") && !tempRes2.equals(timeStamp)) {
							newUser = new LstVwMapContacts(mkrUserPic[tempInt], "MIA", "0", 0, "0", "0", tempLocEn);
						} else if (strStatus[tempInt].equals("4") && !tempRes2.equals(timeStamp)) {
							newUser = new LstVwMapContacts(mkrUserPic[tempInt], "MIA", "0", 0, "0", "0", tempLocEn);
						} else {
							newUser = new LstVwMapContacts(mkrUserPic[tempInt], "Wait", "0", 0, "0", "0", tempLocEn);
						}
						arrayOfUsers.set(tempInt, newUser);
						((MapCon_ListviewInforAdapter) lvl.getAdapter()).notifyDataSetChanged();									
					} else {	
						String tempRes0 = tempUSta[1].substring(4, 8);
						String tempRes1 = tempUSta[1].substring(0, 4);
						if (!tempPhoNum.equals(act_MainActivity.accPhoNum)) {
							evtFcmStr = evtFcmStr + tempPhoNum + ",";
						}
						if (strConNum[tempInt].equals(act_MainActivity.accPhoNum) && mapViewType != -1) {
							//- if position changes then do below = TEMP MARKER ********************* START -//	
							if (tempUSta[0].equals("1") && mkrUser[tempInt] != null) {
								LatLng latLngHost = new LatLng(dblLat[tempInt], dblLong[tempInt]);
								Location locHost = new Location("");
								locHost.setLatitude(latLngHost.latitude);
								locHost.setLongitude(latLngHost.longitude);
								LatLng latLngCon = new LatLng(tempLat, tempLong);					
								Location locCon = new Location("");
								locCon.setLatitude(latLngCon.latitude);
								locCon.setLongitude(latLngCon.longitude);
								float dist = locHost.distanceTo(locCon);
								if (((int) dist) > 1) {		//- 1m distance from centre
									mMapRotateValid = true; //- validate map bearing changed to trigger animateCamera()
								}
								
							}
						}
						dblLat[tempInt] = tempLat;
						dblLong[tempInt] = tempLong;
						strLocType[tempInt] = tempUSta[0];
						strLocTime[tempInt] = tempRes0;		
						if (tempUDel[(Integer.parseInt(strEvtId[tempInt]) * 2) - 1].equals("2")) {
							if (curTimeMmDd.equals(tempRes1)) {
								tempRes2 = tempRes0 + "hrs";
							} else {
								int curMth = Integer.parseInt(curTimeMmDd.substring(0, 2));
								int strEvtMth = Integer.parseInt(tempRes1.substring(0, 2));
								int curDay = Integer.parseInt(curTimeMmDd.substring(2, 4));
								int strEvtDay = Integer.parseInt(tempRes1.substring(2, 4));
								if (Math.abs(curMth - strEvtMth) > 1 && Math.abs(curMth - strEvtMth) != 11) {
									tempRes2 = "> 1mth";
								} else {
									int totalDay;
									if (curMth - strEvtMth == 1 || strEvtMth - curMth == 11) {		//- fix from last month (December before January)
										int tempDay = dayInMth[Math.min(curMth, strEvtMth) - 1];
										int tempDayAdj;
										if (Integer.parseInt(curTimeHhMm) >= Integer.parseInt(tempRes0)) {
											tempDayAdj = 1;
										} else {
											tempDayAdj = 0;
										}
										totalDay = tempDay - Integer.parseInt(tempRes1.substring(2, 4))
												+ (Integer.parseInt(curTimeMmDd.substring(2, 4)) - 1) + tempDayAdj;

									} else if (strEvtMth - curMth == 1 || curMth - strEvtMth == 11) {
										int tempDay = dayInMth[Math.min(curMth, strEvtMth) - 1];
										int tempDayAdj;
										if (Integer.parseInt(tempRes0) >= Integer.parseInt(curTimeHhMm)) {
											tempDayAdj = 1;
										} else {
											tempDayAdj = 0;
										}
										totalDay = tempDay - Integer.parseInt(curTimeMmDd.substring(2, 4))
												+ (Integer.parseInt(tempRes1.substring(2, 4)) - 1) + tempDayAdj;

									} else {
										if (curDay > strEvtDay) {					
											int tempDayAdj;
											if (Integer.parseInt(curTimeHhMm) >= Integer.parseInt(tempRes0)) {
												tempDayAdj = 1;
											} else {
												tempDayAdj = 0;
											}
											totalDay = Integer.parseInt(curTimeMmDd.substring(2, 4)) - Integer.parseInt(tempRes1.substring(2, 4)) - 1
														+ tempDayAdj;			
										} else {	
											int tempDayAdj;
											if (Integer.parseInt(tempRes0) >= Integer.parseInt(curTimeHhMm)) {
												tempDayAdj = 1;
											} else {
												tempDayAdj = 0;
											}
											totalDay = Integer.parseInt(tempRes1.substring(2, 4)) - Integer.parseInt(curTimeMmDd.substring(2, 4)) - 1
														+ tempDayAdj;		
										}
									}
																		
									if (totalDay > 30) {
										tempRes2 = "> 1mth";
									} else if (totalDay == 0) {
										tempRes2 = tempRes0 + "hrs";
									} else {										
										tempRes2 = "> " + String.valueOf(totalDay) + "day";
									}
								}
							}					
							newUser = new LstVwMapContacts(mkrUserPic[tempInt], tempRes2, strLocType[tempInt], 0, tempUSta[2] + "%", tempStare, tempLocEn);										
							arrayOfUsers.set(tempInt, newUser);												
							((MapCon_ListviewInforAdapter) lvl.getAdapter()).notifyDataSetChanged();
														
						} else {
							if (tempUDel[(Integer.parseInt(strEvtId[tempInt]) * 2) - 1].equals("1")) {
								newUser = new LstVwMapContacts(mkrUserPic[tempInt], "Hide", "0", 0, "0", "0", tempLocEn);										
								if (strConNum[tempInt].equals(act_MainActivity.accPhoNum)) {
									imgViewShare.setVisibility(View.VISIBLE);
									itemToHide1.setVisible(false);
									sendNoti = true;
								}
							} else if (tempUDel[(Integer.parseInt(strEvtId[tempInt]) * 2) - 1].equals("0")) {
								newUser = new LstVwMapContacts(mkrUserPic[tempInt], "Left", "0", 0, "0", "0", tempLocEn);										
							}											
							tempRes2 = "";
							arrayOfUsers.set(tempInt, newUser);												
							((MapCon_ListviewInforAdapter) lvl.getAdapter()).notifyDataSetChanged();
						}

						if (tempUDel[(Integer.parseInt(strEvtId[tempInt]) * 2) - 1].equals("2")) { 
							mkrBitmap[tempInt] = getMarkerBitmapFromView(mkrUserPic[tempInt], 1, strConName[tempInt], strLocTime[tempInt], tempInt, tempRes2);  
						} else {
							mkrBitmap[tempInt] = getMarkerBitmapFromView(mkrUserPic[tempInt], 2, strConName[tempInt], strLocTime[tempInt], tempInt, tempRes2);  
						}
						
						imageWidth[tempInt] = (int) (mkrBitmap[tempInt].getWidth() * 0.8);		
						imageHeight[tempInt] = (int) (mkrBitmap[tempInt].getHeight() * 0.8);	
						LatLng latLng = new LatLng(dblLat[tempInt], dblLong[tempInt]);	
									
						newWidth = ((double) imageWidth[tempInt] * (double) zoomLevelNew) / 18;
						newHeight = ((double) imageHeight[tempInt] * (double) zoomLevelNew) / 18;
						
						if (mkrUser[tempInt] != null) {
							mkrUser[tempInt].remove();
						}
						
						if (strConNum[tempInt].equals(act_MainActivity.accPhoNum) || tempUDel[(Integer.parseInt(strEvtId[tempInt]) * 2) - 1].equals("2")) {
							mkrUser[tempInt] = mMap.addMarker(new MarkerOptions()
								.position(latLng)
								.title("Hi")
								.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(mkrBitmap[tempInt], (int) newWidth, (int) newHeight, false))));	   									
						} else {
							if (mkrUser[tempInt] != null) {
								mkrUser[tempInt].remove();
								mkrUser[tempInt] = null;					//- reset marker to null
							}
						}											
					}					
					
				} else {	//- if dataSnapShot Not Exist
					String tempPhoNum = dataSnapshot.getKey().replaceAll("L", "");
					tempInt = Arrays.asList(strConNum).indexOf(tempPhoNum);
					strLocType[tempInt] = "NA";
					strLocTime[tempInt] = "2359";
					newUser = new LstVwMapContacts(mkrUserPic[tempInt], "MIA", "0", 0, "0", "0", "0");										
					arrayOfUsers.set(tempInt, newUser);												
					((MapCon_ListviewInforAdapter) lvl.getAdapter()).notifyDataSetChanged();
					if (strConNum[tempInt].equals(act_MainActivity.accPhoNum)) {
						imgViewShare.setVisibility(View.VISIBLE);
					}
				}
				
                if (tempIntCnt == strConNum.length-1 ) {  
                    tempIntCnt = 0;
					if (mapViewType == -1) {						//- initiate map if -1
						mapViewType = 0;
						mapShowAll();
					} else if ( mapViewType >= 1 && mapView == true) {
						if ( mapViewType == 1 || mapViewType == 2 ) {										
							mapShowAll();
						} else {
							mapShowType();
						}	
                	} 
					accessData = true;
                } else {
                    tempIntCnt += 1;
                }
            }//onDataChange
			
            @Override
            public void onCancelled(DatabaseError databaseError) {
				Toast.makeText(getApplicationContext(), "jalvaTia error: Guest data not available.", Toast.LENGTH_SHORT).show();		
                if (tempIntCnt == strConNum.length-1 ) {  	//- a lost read still ends the round
                    tempIntCnt = 0;
					accessData = true;
                } else {
                    tempIntCnt += 1;
                }
            }
        };
		
		mMapRotateValid = false;
		evtFcmStr = "";
        for (int i = 0; i <= strConNum.length-1; i++) {
            reference = FirebaseDatabase.getInstance().getReference("users/").child(strConNum[i]).child(strConNum[i] + "L");
            reference.addListenerForSingleValueEvent(dataFetchEventListener);
        }
	}//placeConMkr

	
	private void updateMkrSize() {
						
		placeLocMkr();					
		
		for (int i = 0; i <= strConNum.length-1; i++) {
			
			if (mkrUser[i] != null) {
				mkrUser[i].remove();		
				LatLng latLng = new LatLng(dblLat[i], dblLong[i]);			
				newWidth = ((double) imageWidth[i] * (double) zoomLevelNew) / 18;
				newHeight = ((double) imageHeight[i] * (double) zoomLevelNew) / 18;
				mkrUser[i] = mMap.addMarker(new MarkerOptions()
					.position(latLng)
					.title("Hi")
					.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(mkrBitmap[i], (int) newWidth, (int) newHeight, false))));	   	
			}	
		}
	}//updateMkrSize

	
	private Bitmap getMarkerBitmapFromView(Bitmap tempPic, int markerType, String tempGuestName, String tempTime, int tempPt, String tempRes2) {	
		View ConView;
		if (markerType == 0) {			//- drawable to bitmap
			
			ConView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.maplocmarker, null);     		//- location marker layout
			ImageView imgView = (ImageView) ConView.findViewById(R.id.img_LocMarker);  
			imgView.setImageBitmap(tempPic);
			
		} else {
			ConView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mapconmarker, null);     		//- guest marker layout
			
			ImageView imageView1 = (ImageView) ConView.findViewById(R.id.img_ConMarker); 
			TextView  txtView1 = (TextView) ConView.findViewById(R.id.txtView_ConMarker);
			TextView  txtView3 = (TextView) ConView.findViewById(R.id.txtView_ConTime);
			ImageView imageView3 = (ImageView) ConView.findViewById(R.id.img_ConMarkerSt); 
			
			txtView1.setText(tempGuestName);
			txtView3.setText(tempTime);				
				
			if (markerType == 1) {		
				if (tempRes2.indexOf("hrs") >= 0) {
					if (strLocType[tempPt].equals("1")) {
						imageView3.setImageResource(R.drawable.icon_locgps);  																		//- if LoBB then display big blue gps icon	
						txtView1.setTextColor(getResources().getColor(R.color.blue));
						txtView3.setTextColor(getResources().getColor(R.color.blue));
						imageView1.setImageBitmap(actSubr_Utilities.addImageBorder(act_HmConstTrackEvtLocStart.this, tempPic, ContextCompat.getColor(act_HmConstTrackEvtLocStart.this, R.color.blue), 1));
					} else if (strLocType[tempPt].equals("2")) {
						imageView3.setImageResource(R.drawable.icon_locnetwk);  																		//- if LoSH then display small green network icon	
						txtView1.setTextColor(getResources().getColor(R.color.green));
						txtView3.setTextColor(getResources().getColor(R.color.green));
						imageView1.setImageBitmap(actSubr_Utilities.addImageBorder(act_HmConstTrackEvtLocStart.this, tempPic, ContextCompat.getColor(act_HmConstTrackEvtLocStart.this, R.color.green), 1));
					} else if (strLocType[tempPt].equals("3")) {
						imageView3.setImageResource(R.drawable.icon_locgps);  																		//- if HiBB then display big blue gps icon	
						txtView1.setTextColor(getResources().getColor(R.color.blue));
						txtView3.setTextColor(getResources().getColor(R.color.blue));
						imageView1.setImageBitmap(actSubr_Utilities.addImageBorder(act_HmConstTrackEvtLocStart.this, tempPic, ContextCompat.getColor(act_HmConstTrackEvtLocStart.this, R.color.blue), 1));
					} else if (strLocType[tempPt].equals("4")) {
						imageView3.setImageResource(R.drawable.icon_locnetwk);  																		//- if HiSH then display small green network icon	
						txtView1.setTextColor(getResources().getColor(R.color.green));
						txtView3.setTextColor(getResources().getColor(R.color.green));
						imageView1.setImageBitmap(actSubr_Utilities.addImageBorder(act_HmConstTrackEvtLocStart.this, tempPic, ContextCompat.getColor(act_HmConstTrackEvtLocStart.this, R.color.green), 1));
					}
				} else {
					imageView3.setImageResource(R.drawable.icon_loc10min);  																	//- if loc > 10min then display red img icon	
					txtView1.setTextColor(getResources().getColor(R.color.red));
					txtView3.setTextColor(getResources().getColor(R.color.red));
					imageView1.setImageBitmap(actSubr_Utilities.addImageBorder(act_HmConstTrackEvtLocStart.this, tempPic, ContextCompat.getColor(act_HmConstTrackEvtLocStart.this, R.color.red), 1));
				}
				
			} else if (markerType == 2) {
				
				if (strLocType[tempPt].equals("1")) {
					imageView3.setImageResource(R.drawable.icon_locgps);  																		//- if LoBB then display big blue gps icon	
					txtView1.setTextColor(getResources().getColor(R.color.blue));
					txtView3.setTextColor(getResources().getColor(R.color.blue));
					imageView1.setImageBitmap(actSubr_Utilities.addImageBorder(act_HmConstTrackEvtLocStart.this, tempPic, ContextCompat.getColor(act_HmConstTrackEvtLocStart.this, R.color.dodgerBlue), 1));
				} else if (strLocType[tempPt].equals("2")) {
					imageView3.setImageResource(R.drawable.icon_locnetwk);  																		//- if LoSH then display small green network icon	
					txtView1.setTextColor(getResources().getColor(R.color.green));
					txtView3.setTextColor(getResources().getColor(R.color.green));
					imageView1.setImageBitmap(actSubr_Utilities.addImageBorder(act_HmConstTrackEvtLocStart.this, tempPic, ContextCompat.getColor(act_HmConstTrackEvtLocStart.this, R.color.lightGreen), 1));
				} else if (strLocType[tempPt].equals("3")) {
					imageView3.setImageResource(R.drawable.icon_locgps);  																		//- if HiBB then display big blue gps icon	
					txtView1.setTextColor(getResources().getColor(R.color.blue));
					txtView3.setTextColor(getResources().getColor(R.color.blue));
					imageView1.setImageBitmap(actSubr_Utilities.addImageBorder(act_HmConstTrackEvtLocStart.this, tempPic, ContextCompat.getColor(act_HmConstTrackEvtLocStart.this, R.color.dodgerBlue), 1));
				} else if (strLocType[tempPt].equals("4")) {
					imageView3.setImageResource(R.drawable.icon_locnetwk);  																		//- if HiSH then display small green network icon	
					txtView1.setTextColor(getResources().getColor(R.color.green));
					txtView3.setTextColor(getResources().getColor(R.color.green));
					imageView1.setImageBitmap(actSubr_Utilities.addImageBorder(act_HmConstTrackEvtLocStart.this, tempPic, ContextCompat.getColor(act_HmConstTrackEvtLocStart.this, R.color.lightGreen), 1));
				} else {
					imageView3.setImageResource(R.drawable.icon_locinit);  																	//- if not started then display dim gray img icon	
					txtView1.setTextColor(getResources().getColor(R.color.dimGray));
					txtView3.setTextColor(getResources().getColor(R.color.dimGray));
					imageView1.setImageBitmap(actSubr_Utilities.addImageBorder(act_HmConstTrackEvtLocStart.this, tempPic, ContextCompat.getColor(act_HmConstTrackEvtLocStart.this, R.color.dimGray), 1));
				}	
			}
		}
		ConView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		ConView.layout(0, 0, ConView.getMeasuredWidth(), ConView.getMeasuredHeight());
		ConView.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(ConView.getMeasuredWidth(), ConView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xC8000000, PorterDuff.Mode.DST_IN);
		Drawable background = ConView.getBackground();
		if (background != null) {
			background.draw(canvas);
		}
		ConView.draw(canvas);
		return bitmap;
		
	}//getMarkerBitmapFromView


	@Override
    protected void onPause() {
        super.onPause();
		
		timerPause = true;					//- set timerPause to true to make sure the timer resume runs first
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }

    }//onPause


	@Override
	public void onDestroy()	{
        super.onDestroy();
		
		//- START clear userData sharePreference ******************************** START -//
		SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();
		editor.putBoolean("carMode", false);
        editor.putBoolean("startCtTrkEvt_active", false);
        editor.putString("startCtTrkEvtNum", "0");
		editor.commit();
		//- END clear userData sharePreference ********************************** END -//	
						
        mListener.unregisterListener();             //- Don't forget to unregister, or you may have a leak!
      
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		//- allow phone to turn off auto
						
		if (act_MainActivity.waitTimer00 != null) {
			act_MainActivity.waitTimer00.cancel();		
            act_MainActivity.waitTimer00 = null;
		}
		if (act_MainActivity.waitTimer01 != null) {
			act_MainActivity.waitTimer01.cancel();
            act_MainActivity.waitTimer01 = null;
		}
		if (mAdHandler != null) {
			mAdHandler.removeCallbacks(mAdRunnable);		//- no ad reload after the screen is gone
		}

        if (dataFetchEventListener != null) {
            reference.removeEventListener(dataFetchEventListener);
        }

        if (dataFetchEventListener2 != null) {
            reference2.removeEventListener(dataFetchEventListener2);
        }

		Toast.makeText(this, "jalvaTia: Event ended.", Toast.LENGTH_SHORT).show();
    }//onDestroy


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {							
		// Inflate the menu; this adds items to the action bar if it is present.
		delegate.getMenuInflater().inflate(R.menu.menu_starttrk, menu);

        itemToHide1 = menu.findItem(R.id.imgView_Alert);			//- notification button
        itemToHide1.setVisible(false);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		TF = actSubr_Utilities.chkDblClick(getApplicationContext());
        if (TF == false) {			//- ignore double clicks
			int id = item.getItemId();
			switch(id){
				// Respond to the action bar's Up/Home button
				case android.R.id.home:	
						this.finish();
						return true;	
				case R.id.imgView_Infor:			
						Intent intent1 = new Intent(this, act_HmConstTrackEvtLocStartInfor.class);        	
						startActivity(intent1); 
						return true;	
                case R.id.imgView_Alert:			
						String infor = "Send one time notification to participant(s) that you are watching this event.";
						EvtNoticeDialog customDialog = new EvtNoticeDialog();
						customDialog.showDialog(this, infor);
						return true;
			}									
		} 
	    return super.onOptionsItemSelected(item);
	}
	
	//============================== END OF MENU OPTIONS ==============================


	//- START Contact LIST adapter ******************************************************************** START -//
	public class MapCon_ListviewInforAdapter extends ArrayAdapter<LstVwMapContacts> {

		private ArrayList<LstVwMapContacts> mOriginalValues;
		private ArrayList<LstVwMapContacts> mDisplayedValues;
		LayoutInflater inflater;
		
		public MapCon_ListviewInforAdapter(Context context, ArrayList<LstVwMapContacts> users) {
			super(context, 0, users);
			this.mOriginalValues = users;
			this.mDisplayedValues = users;
			inflater = LayoutInflater.from(context); 											
		}
							
		@Override
		public int getCount() {
			return mDisplayedValues.size();
		}
			
		@Override
		public long getItemId(int position) {
			return position;
		}		
			 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder; 
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.lstvw__consttrkevtstart, null); 
				holder.linlayEvtGuest = (LinearLayout) convertView.findViewById(R.id.linlay_EvtGuest);
				holder.imgGuestProPic = (ImageView) convertView.findViewById(R.id.img_GuestProPic);
				holder.txtViewGuestName = (TextView) convertView.findViewById(R.id.txtView_GuestName);
                holder.txtViewUpdState = (TextView) convertView.findViewById(R.id.txtView_UpdState);
                holder.txtViewBattPct = (TextView) convertView.findViewById(R.id.txtView_BattPct);
				holder.imgGuestStare = (ImageView) convertView.findViewById(R.id.img_GuestStare);
				convertView.setTag(holder); 	
			}else{
				holder=(ViewHolder)convertView.getTag(); 
			}																				
								
			holder.imgGuestProPic.setImageBitmap(mDisplayedValues.get(position).guestProPic);
            holder.txtViewBattPct.setVisibility(View.GONE);
            holder.txtViewUpdState.setVisibility(View.GONE);
			holder.imgGuestStare.setVisibility(View.GONE);
			
			tempStr = mDisplayedValues.get(position).guestName;
			if (tempStr.equals("Wait")) {					//- if true
				holder.txtViewGuestName.setBackgroundResource(R.drawable.bordercust_white160101dodgerblue);			
				holder.txtViewGuestName.setPadding(8, 2, 8, 2);
				holder.txtViewGuestName.setVisibility(View.VISIBLE);
			} else if (tempStr.equals("Pending")) {					//- if true
				holder.txtViewGuestName.setBackgroundResource(R.drawable.bordercust_white160101dodgerblue);			
				holder.txtViewGuestName.setPadding(8, 2, 8, 2);	
				holder.txtViewGuestName.setVisibility(View.VISIBLE);
			} else if (tempStr.equals("Hide")) {					//- if true
				holder.txtViewGuestName.setBackgroundResource(R.drawable.bordercust_white160101orangered);			
				holder.txtViewGuestName.setPadding(8, 2, 8, 2);	
				holder.txtViewGuestName.setVisibility(View.VISIBLE);
			} else if (tempStr.equals("Decline")) {					//- if true
				holder.txtViewGuestName.setBackgroundResource(R.drawable.bordercust_white160101orangered);			
				holder.txtViewGuestName.setPadding(8, 2, 8, 2);	
				holder.txtViewGuestName.setVisibility(View.VISIBLE);
			} else if (tempStr.equals("Left")) {					//- if true
				holder.txtViewGuestName.setBackgroundResource(R.drawable.bordercust_white160101orangered);			
				holder.txtViewGuestName.setPadding(8, 2, 8, 2);	
				holder.txtViewGuestName.setVisibility(View.VISIBLE);
			} else if (tempStr.equals("MIA")) {					//- if true
				holder.txtViewGuestName.setBackgroundResource(R.drawable.bordercust_white160101orangered);			
				holder.txtViewGuestName.setPadding(8, 2, 8, 2);	
				holder.txtViewGuestName.setVisibility(View.VISIBLE);
			} else if (tempStr.equals("Clear")) {					//- if true
				holder.imgGuestProPic.setImageBitmap(mDisplayedValues.get(position).guestProPic);  
				holder.txtViewGuestName.setVisibility(View.GONE);										
                holder.txtViewUpdState.setVisibility(View.GONE);
			} else if (tempStr.equals("-")) {					
				holder.txtViewGuestName.setTextColor(act_HmConstTrackEvtLocStart.this.getResources().getColor(R.color.white));				//- white
			} else {
                                                                                        
                if (mDisplayedValues.get(position).guestUpdCnt > 19 && mDisplayedValues.get(position).guestUpdCnt <= 39) {
                    holder.txtViewUpdState.setText("> 5min");
                    holder.txtViewUpdState.setVisibility(View.VISIBLE);
                } else if (mDisplayedValues.get(position).guestUpdCnt > 39 && mDisplayedValues.get(position).guestUpdCnt <= 46) {
                    holder.txtViewUpdState.setText("> 10min");
                    holder.txtViewUpdState.setVisibility(View.VISIBLE);
                } else if (mDisplayedValues.get(position).guestUpdCnt >= 50) {
                    holder.txtViewGuestName.setBackgroundResource(R.drawable.bordercust_white160101dimgray);
                    holder.txtViewGuestName.setPadding(8, 2, 8, 2);
                    holder.txtViewUpdState.setVisibility(View.GONE);
                } else {
                    holder.txtViewUpdState.setVisibility(View.GONE);
                }

                if (mDisplayedValues.get(position).guestName.indexOf("hrs") >= 0) {
                    if (mDisplayedValues.get(position).guestLocType.equals("1")) {																													//- location type 1-LoBB
                        holder.txtViewGuestName.setBackgroundResource(R.drawable.bordercust_white160101blue);
                        holder.txtViewGuestName.setPadding(8, 2, 8, 2);
                        holder.txtViewBattPct.setBackgroundResource(R.drawable.bordercust_white160101blue);
                        holder.txtViewBattPct.setPadding(8, 2, 8, 2);
                        holder.txtViewUpdState.setBackgroundResource(R.drawable.bordercust_white160101blue);
                        holder.txtViewUpdState.setPadding(8, 2, 8, 2);
						if (mDisplayedValues.get(position).guestStare.equals("1")) {
							holder.txtViewUpdState.setVisibility(View.GONE);
							holder.imgGuestStare.setVisibility(View.VISIBLE);
						} else {
							holder.txtViewUpdState.setText("Fast");
							holder.txtViewUpdState.setVisibility(View.VISIBLE);
							holder.imgGuestStare.setVisibility(View.GONE);
						}
                    } else if (mDisplayedValues.get(position).guestLocType.equals("2")) {																												//- location type 2-LoSH
                        holder.txtViewGuestName.setBackgroundResource(R.drawable.bordercust_white160101green);
                        holder.txtViewGuestName.setPadding(8, 2, 8, 2);
                        holder.txtViewBattPct.setBackgroundResource(R.drawable.bordercust_white160101green);
                        holder.txtViewBattPct.setPadding(8, 2, 8, 2);
                        holder.txtViewUpdState.setBackgroundResource(R.drawable.bordercust_white160101green);
                        holder.txtViewUpdState.setPadding(8, 2, 8, 2);
						if (mDisplayedValues.get(position).guestStare.equals("1")) {
							holder.txtViewUpdState.setVisibility(View.GONE);
							holder.imgGuestStare.setVisibility(View.VISIBLE);
						} else {
							holder.txtViewUpdState.setText("Fast");
							holder.txtViewUpdState.setVisibility(View.VISIBLE);
							holder.imgGuestStare.setVisibility(View.GONE);
						}
                    } else if (mDisplayedValues.get(position).guestLocType.equals("3")) {																												//- location type 3-HiBB
                        holder.txtViewGuestName.setBackgroundResource(R.drawable.bordercust_white160101blue);
                        holder.txtViewGuestName.setPadding(8, 2, 8, 2);
                        holder.txtViewBattPct.setBackgroundResource(R.drawable.bordercust_white160101blue);
                        holder.txtViewBattPct.setPadding(8, 2, 8, 2);
                        holder.txtViewUpdState.setBackgroundResource(R.drawable.bordercust_white160101blue);
                        holder.txtViewUpdState.setPadding(8, 2, 8, 2);
						if (mDisplayedValues.get(position).guestStare.equals("1")) {
							holder.txtViewUpdState.setVisibility(View.GONE);
							holder.imgGuestStare.setVisibility(View.VISIBLE);
						} else {
							holder.txtViewUpdState.setText("Slow");
							holder.txtViewUpdState.setVisibility(View.VISIBLE);
							holder.imgGuestStare.setVisibility(View.GONE);
						}
                    } else if (mDisplayedValues.get(position).guestLocType.equals("4")) {																												//- location type 4-HiSH
                        holder.txtViewGuestName.setBackgroundResource(R.drawable.bordercust_white160101green);
                        holder.txtViewGuestName.setPadding(8, 2, 8, 2);
                        holder.txtViewBattPct.setBackgroundResource(R.drawable.bordercust_white160101green);
                        holder.txtViewBattPct.setPadding(8, 2, 8, 2);
                        holder.txtViewUpdState.setBackgroundResource(R.drawable.bordercust_white160101green);
                        holder.txtViewUpdState.setPadding(8, 2, 8, 2);
						if (mDisplayedValues.get(position).guestStare.equals("1")) {
							holder.txtViewUpdState.setVisibility(View.GONE);
							holder.imgGuestStare.setVisibility(View.VISIBLE);
						} else {
							holder.txtViewUpdState.setText("Slow");
							holder.txtViewUpdState.setVisibility(View.VISIBLE);
							holder.imgGuestStare.setVisibility(View.GONE);
						}
                    }
                } else {
                    holder.txtViewGuestName.setBackgroundResource(R.drawable.bordercust_white160101orangered);
                    holder.txtViewGuestName.setPadding(8, 2, 8, 2);
                    holder.txtViewBattPct.setBackgroundResource(R.drawable.bordercust_white160101orangered);
                    holder.txtViewBattPct.setPadding(8, 2, 8, 2);
                }
				holder.txtViewBattPct.setText(mDisplayedValues.get(position).guestBattPct);                		
				holder.txtViewGuestName.setVisibility(View.VISIBLE);	
                holder.txtViewBattPct.setVisibility(View.VISIBLE);
			}
			holder.txtViewGuestName.setText(mDisplayedValues.get(position).guestName);	
						
			if (mDisplayedValues.get(position).guestBkGnd.equals("1")) {
				holder.imgGuestProPic.setBackgroundColor(act_HmConstTrackEvtLocStart.this.getResources().getColor(R.color.gold));  
			} else {
				holder.imgGuestProPic.setBackgroundColor(act_HmConstTrackEvtLocStart.this.getResources().getColor(R.color.lightWhiteSmoke));  
			}
										
			return convertView;
		}//getView
		
		
		private class ViewHolder{
			
            LinearLayout linlayEvtGuest;
			ImageView imgGuestProPic, imgGuestStare;
			TextView txtViewGuestName, txtViewBattPct, txtViewUpdState;
			
		}//ViewHolder		 
		
	}//MapCon_ListviewInforAdapter
	//- END Contact LIST adapter ******************************************************************** END -//			


	//- START Spinner DROP DOWN OPTION dapter ******************************************************************** START -//
	public class LocStart_SpinnerInforAdapter extends ArrayAdapter<SpinnerMapOptions> {

		private ArrayList<SpinnerMapOptions> mOriginalValues;
		private ArrayList<SpinnerMapOptions> mDisplayedValues;
		LayoutInflater inflater;
		
		public LocStart_SpinnerInforAdapter(Context context, ArrayList<SpinnerMapOptions> users) {
			super(context, 0, users);
			this.mOriginalValues = users;
			this.mDisplayedValues = users;
			inflater = LayoutInflater.from(context); 											
		}
							
		@Override
		public int getCount() {
			return mDisplayedValues.size();
		}
			
			
		@Override
		public long getItemId(int position) {
			return position;
		}		

						
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {		
			return getView(position, convertView, parent);			
	    }
		 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder; 
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.spinner_startloc, null); 
				holder.linlaySpinnnerOpt = (LinearLayout) convertView.findViewById(R.id.linlay_SpinnnerOpt);
				holder.linea = (TextView) convertView.findViewById(R.id.line_a); 
				holder.radBtnStatus = (RadioButton) convertView.findViewById(R.id.radBtn_Status); 
				convertView.setTag(holder); 	
			} else {
				holder=(ViewHolder)convertView.getTag(); 
			}																																					
								
			holder.linea.setText(mDisplayedValues.get(position).mapOptions);  			
			if (mDisplayedValues.get(position).mapOptionsState == 1) {
				holder.radBtnStatus.setVisibility(View.VISIBLE);
				holder.radBtnStatus.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.royalBlue)));
				holder.radBtnStatus.setChecked(true);
			} else if (mDisplayedValues.get(position).mapOptionsState == 0) {
				holder.radBtnStatus.setVisibility(View.VISIBLE);
				holder.radBtnStatus.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.black)));
				holder.radBtnStatus.setChecked(false);
			} else {
				holder.radBtnStatus.setVisibility(View.GONE);
			}
								
			
			if (position == 0) {	
				holder.linea.setTextColor(act_HmConstTrackEvtLocStart.this.getResources().getColor(R.color.black));
				holder.linea.setTypeface(null, Typeface.BOLD);	
				holder.linlaySpinnnerOpt.setBackgroundColor(act_HmConstTrackEvtLocStart.this.getResources().getColor(R.color.white));
			} else if (position != 0 && position <= 9) {
				holder.linea.setTextColor(act_HmConstTrackEvtLocStart.this.getResources().getColor(R.color.darkBlue));
				holder.linea.setTypeface(null, Typeface.NORMAL);
				holder.linlaySpinnnerOpt.setBackgroundColor(act_HmConstTrackEvtLocStart.this.getResources().getColor(R.color.lightBlue));
			} else if (position != 0 && position == 10) {
				holder.linea.setTextColor(act_HmConstTrackEvtLocStart.this.getResources().getColor(R.color.darkLavendar));
				holder.linlaySpinnnerOpt.setBackgroundColor(act_HmConstTrackEvtLocStart.this.getResources().getColor(R.color.lavendar));
			}

			holder.linlaySpinnnerOpt.setOnClickListener(new View.OnClickListener() {						//- after user selected an option, hide the nav bar again, ONLY IF CAR MODE ON				
				@Override
				public void onClick(View view) {
					if (position == 0) {				
					} else {
						locStart_SpinnerInforAdapter.clear();
						locStart_SpinnerInforAdapter.notifyDataSetChanged();	
						
						if (position != 10) {
							for(int i = 0; i <= 9; i++) {	
								mapOptState[i] = 0;
							}
							mapOptState[0] = 2;
							mapOptState[position] = 1;	
							mapView = false;				//- disable centering map screen
							fltActBtnListStEvt.hide(); 		//- hide button on MapView
							if (mMapRotate) {
								imgViewCarMono.setVisibility(View.GONE);
								imgViewCar.setVisibility(View.VISIBLE);
								//- save values to SHARED PREFERENCES sharedPreferences
								SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();			
								editor.putBoolean("carMode", true);
								editor.commit();
							}
						} 				
						
						if (position == 10) {
							txtViewView.setText(mapOpt[mapViewType+1]);
							if (mMapRotate == false) {																				
								mMapRotate = true;							//- enable Car Mode
								mapOptState[10] = 1;	
								if (mapOptState[1] == 1) {	
				  					imgViewCar.setVisibility(View.GONE);
									imgViewCarMono.setVisibility(View.VISIBLE);
									//- save values to SHARED PREFERENCES sharedPreferences
									SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();			
									editor.putBoolean("carMode", false);
									editor.commit();
								} else {
									imgViewCarMono.setVisibility(View.GONE);			  			
				  					imgViewCar.setVisibility(View.VISIBLE);
									//- save values to SHARED PREFERENCES sharedPreferences
									SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();			
									editor.putBoolean("carMode", true);
									editor.commit();
								}	
							} else {			
								mMapRotate = false;							//- disable Car Mode
								mapOptState[10] = 0;								
								imgViewCar.setVisibility(View.GONE);	
				  				imgViewCarMono.setVisibility(View.GONE);
								//- save values to SHARED PREFERENCES sharedPreferences
								SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();			
								editor.putBoolean("carMode", false);
								editor.commit();
							}
						}
						
						for(int i = 0; i <= 10; i++) {																	
							newOptions = new SpinnerMapOptions(mapOpt[i], mapOptState[i]);										//- mapOpt, mapOptState put into class SpinnerMapOptions thru pointer "newOptions"
							locStart_SpinnerInforAdapter.add(newOptions);														//- populate SpinnerInforAdapter thru pointer "locStart_SpinnerInforAdapter"	 
						}																																																							
						spinOpt1.setAdapter(locStart_SpinnerInforAdapter);
						
						if (position == 1) { 				//- "View user define" 
		  					if (mMapRotate == true) {			
								imgViewCar.setVisibility(View.GONE);
								imgViewCarMono.setVisibility(View.VISIBLE);
								//- save values to SHARED PREFERENCES sharedPreferences
								SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();			
								editor.putBoolean("carMode", false);
								editor.commit();
							}
						} else if(position > 1 && position <= 9) {
		  					if (mMapRotate == true) {			
								imgViewCarMono.setVisibility(View.GONE);
								imgViewCar.setVisibility(View.VISIBLE);
								//- save values to SHARED PREFERENCES sharedPreferences
								SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();			
								editor.putBoolean("carMode", true);
								editor.commit();
							}
						}
						
						switch (position) {
						case 0: if (mapViewType != 0) {												//- if mapViewType = -1 then no need to adjust map button
									fltActBtnListStEvt.show(); 
									if (mMapRotate) {			
										imgViewCar.setVisibility(View.GONE);
										imgViewCarMono.setVisibility(View.VISIBLE);
										//- save values to SHARED PREFERENCES sharedPreferences
										SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();			
										editor.putBoolean("carMode", false);
										editor.commit();
									}
								}
								break;
						case 1: mapViewType = 0;														//- Host: View user define	
								if (circle != null) {
									circle.remove();
								}									
								break;	
						case 2: mapViewType = 1;														//- Host: View all contacts MAX distant
								mapShowAll();
								break;
						case 3: mapViewType = 2;														//- Guest: View all Host/own MAX distant
								mapShowAll();
								break;
						case 4: mapViewType = 3;														//- Host: View 220m area
								mapShowType();
								break;
						case 5: mapViewType = 4;														//- Guest: View 220m area
								mapShowType();
								break;							
						case 6: mapViewType = 5;
								mapShowType();
								break;
						case 7: mapViewType = 6;
								mapShowType();
								break;
						case 8: mapViewType = 7;
								mapShowType();
								break;
						case 9: mapViewType = 8;
								mapShowType();
								break;
						}// switch 
														
						if (position >= 1 && position <= 9) { 
						txtViewView.setText(mapOpt[position]);
						}
						
						//- TO AUTOMATICALLY CLOSE THE SPINNER 
						try {
                            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
							method.setAccessible(true);
							method.invoke(spinOpt1);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
						//- TO AUTOMATICALLY CLOSE THE SPINNER 
					
					}// if position else
				}//onClick	
			});
										
			return convertView;
		}//getView
		
		private class ViewHolder{
			LinearLayout linlaySpinnnerOpt;
			TextView linea;
			RadioButton radBtnStatus;
		}//ViewHolder	
		
	}//LocStart_SpinnerInforAdapter		
	//- END Spinner DROP DOWN OPTION adapter ******************************************************************** END -//			


	public class EvtNoticeDialog {			//- send notification, ok/cancel
    	
        public void showDialog(Activity activity, String msg){
        	
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
            dialog.setCancelable(false);	
            dialog.setContentView(R.layout.dialog_evtnotice);

			TextView textView = (TextView) dialog.findViewById(R.id.txtView_Msg);
			textView.setText(msg);
			
            Button btnOk = (Button) dialog.findViewById(R.id.btn_Ok);
            Button btnCancel = (Button) dialog.findViewById(R.id.btn_Cancel);
			btnOk.setTextColor(act_HmConstTrackEvtLocStart.this.getResources().getColor(R.color.white));
			btnCancel.setTextColor(act_HmConstTrackEvtLocStart.this.getResources().getColor(R.color.white));
		
			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					btnOk.setTextColor(act_HmConstTrackEvtLocStart.this.getResources().getColor(R.color.lightGray));
					btnCancel.setTextColor(act_HmConstTrackEvtLocStart.this.getResources().getColor(R.color.lightGray));
					getToken();				
					dialog.dismiss();
                       	
                }//onClick
            });//setOnClickListener
            
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					btnOk.setTextColor(act_HmConstTrackEvtLocStart.this.getResources().getColor(R.color.lightGray));
					btnCancel.setTextColor(act_HmConstTrackEvtLocStart.this.getResources().getColor(R.color.lightGray));			
					dialog.dismiss();
                 	
				}//onClick
			});//setOnClickListener
			dialog.show();
        }//showDialog
	}//EvtNoticeDialog
    
}//act_HmConstTrackEvtLocStart
