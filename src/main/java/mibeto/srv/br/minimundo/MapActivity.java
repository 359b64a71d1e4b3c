/*
 * Shows a zoomable park map in a PhotoView with two overlay layers on top of it. pinView holds one
 * pin per attraction plus the visitor's GPS marker, and pathView holds dots for photos that have a
 * position. Every scale or matrix change of the map calls repositionButtons and repositionPath,
 * which pass stored map coordinates through WorldLocations.adjustToView so the overlays follow pan
 * and zoom. A tap on pinView is checked 500 ms later on a Timer thread and, if it hits a pin,
 * opens a popup with that attraction's local HTML page. Dragging the street button and releasing
 * it converts the drop point into map units and starts Panorama, while the navigation drawer
 * switches between the map and local HTML pages in a WebView.
 */
package mibeto.srv.br.minimundo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.panoramagl.ios.structs.CGPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import mibeto.srv.br.minimundo.Data.Attraction;
import mibeto.srv.br.minimundo.Data.Photo;
import mibeto.srv.br.minimundo.Fonts.FontsOverride;
import mibeto.srv.br.minimundo.Geo.LatLng;
import mibeto.srv.br.minimundo.Geo.WorldLocations;
import mibeto.srv.br.minimundo.Parser.AttractionParser;
import mibeto.srv.br.minimundo.Parser.PhotoParser;

public class MapActivity extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "MAPActivity" ;
    /**
     * Each pin stores its index into this list as its R.string.ID tag, so the list's order must
     * not change after onCreate builds the pins.
     */
    private ArrayList<Attraction> myAttractions;
    /**
     * Each path dot stores its index into this full list, including photos that got no dot, so
     * indexes can skip values.
     */
    private ArrayList<Photo> myPhotos;

    int maxLeft = 0;
    int maxRight =1700;
    int maxTop = 0;
    int maxBottom = 2000;

    /**
     * Last GPS fix, set just before updateMyLocation runs. repositionButtons replays it only when
     * isInThePark is true, and that flag is set only from a fix, so the field is non-null whenever
     * it is replayed.
     */
    Location myLocation;
    WebView webView;
    RelativeLayout pinView;
    RelativeLayout pathView;
    PhotoView photoView;
    PopupWindow popupWindow ;
    Attraction currentAttraction;
    LinearLayout tutorialView;
    int finalHeight, finalWidth;
    float finalScale;
    float mx,my;

    /**
     * Set once by startLocationUpdates; while false, no location listener is registered.
     */
    boolean isGPSEnabled=false;
    /**
     * Recomputed on every fix; while true, each pan or zoom also moves the visitor's marker.
     */
    boolean isInThePark=false;

    /**
     * Created in onCreate on the main thread, so the bear runnable always runs on the UI thread.
     */
    private  Handler mHandler;
    private int mInterval = 7000; // 7 seconds

    // Anima o botão do street view periodicamente
    Runnable mMoveBear = new Runnable() {
        @Override
        public void run() {
            // Rescheduling sits in finally, so the 7 s loop keeps going even if loading or
            // starting the animation throws; only stopRepeatingTask ends it.
            try {
                Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_bear);
                ImageButton btn= (ImageButton) findViewById(R.id.btnStreet);
                btn.startAnimation(rotation);
            } finally {
                mHandler.postDelayed(mMoveBear, mInterval);
            }
        }
    };

    /**
     * Display size in pixels, read once in onCreate, used to keep the dragged street button on
     * screen.
     */
    int windowwidth,windowheight;
    /**
     * Converted with the factor density + 0.5 used throughout this class: at density 2 the factor
     * is 2.5, and round(35 * 2.5) gives an 88 px pin.
     */
    int btnSize = 35; //Designed DP
    int btnPathSize = 25; //DP
    /**
     * True from the first move of a street-button drag until adjustStreetImage runs, so each fade
     * between pins and path dots happens once per drag and not on every move event.
     */
    boolean isShowingPath=false;

    /**
     * Compared with the next pinView touch to detect a double tap.
     */
    Date now=new Date(); // hora do último toque no mapa
    /**
     * A cancelled java.util.Timer cannot schedule again, so every new single tap replaces it with
     * a fresh Timer.
     */
    Timer timer=new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/ANTQUAB.TTF");

        pinView      = (RelativeLayout)findViewById(R.id.pinView) ;
        pathView      = (RelativeLayout)findViewById(R.id.pathView) ;
        webView      = (WebView)findViewById(R.id.webview);
        tutorialView = (LinearLayout)findViewById(R.id.tutorialView);

        photoView = (PhotoView) findViewById(R.id.photoView);
        // The drawn map starts as R.drawable.mapa; the satellite toggle below swaps drawables on
        // this same view.
        photoView.setImageResource(R.drawable.mapa);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoView.setMaximumScale(8.f);

        // Both listeners re-place the overlays, and the matrix listener also covers panning, which
        // does not change the scale.
        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                repositionButtons();
                repositionPath();
            }
        });
        photoView.setOnMatrixChangeListener(new OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
               repositionButtons();
               repositionPath();
            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        final   RelativeLayout btnSatellite = (RelativeLayout) findViewById(R.id.btnSatellite);
        // The tag records which map drawable is showing: 2 for R.drawable.mapa, 1 for
        // R.drawable.mapa_desenho. Each click flips it.
        btnSatellite.setTag(R.string.ID,2);
        btnSatellite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView btnSatelliteText = (TextView)v.findViewById(R.id.txtSatellite);
                ImageView btnSatelliteImage = (ImageView)v.findViewById(R.id.imgSatellite);
                float scale = photoView.getScale();
                PhotoViewAttacher attacher = photoView.getAttacher();
                RectF rect = attacher.getDisplayRect();

                // Distance from the image's displayed left and top edges to the view centre, in
                // on-screen pixels that already include zoom. It is used to keep the same image
                // point centred across the drawable swap.
                double centerX = (double)photoView.getWidth()/2 - rect.left;
                double centerY = (double)photoView.getHeight()/2 - rect.top;

                // Estes valores já possuem o ajuste do Zoom
                float difX = (float) centerX;
                float difY = (float) centerY;

                if((int)btnSatellite.getTag(R.string.ID)==1) {
                    btnSatellite.setTag(R.string.ID,2);
                    btnSatelliteText.setText(R.string.map);
                    btnSatelliteImage.setImageResource(R.drawable.mapa_desenho_mini);
                    photoView.setImageResource(R.drawable.mapa);
                }else{
                    btnSatellite.setTag(R.string.ID,1);
                    btnSatelliteText.setText(R.string.satellite);
                    btnSatelliteImage.setImageResource(R.drawable.mapa_mini);
                    photoView.setImageResource(R.drawable.mapa_desenho);
                }
                // The scale read before the swap is reapplied, and the display rect is read again.
                // Dragging by the change in centre offset puts the old point back under the
                // centre: if the offset was 600 before and is 700 now, onDrag(100, …) shifts the
                // image 100 px right, bringing the offset back to 600.
                photoView.setScale(scale);
                rect = attacher.getDisplayRect();
                double auxDifX = ((double) photoView.getWidth()/2) - rect.left;
                double auxDifY = ((double) photoView.getHeight()/2) - rect.top;
                //Here I have to adjust with the difX I have before
                attacher.onDrag((float)auxDifX-difX,(float)auxDifY-difY);
            }
        });

        // Raw pixel size of the default display.
        windowwidth = getWindowManager().getDefaultDisplay().getWidth();
        windowheight = getWindowManager().getDefaultDisplay().getHeight();

        final ImageButton street = (ImageButton)findViewById(R.id.btnStreet);
        // The listener consumes every event it gets, so the button receives the whole drag.
        street.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) street.getLayoutParams();

                switch(event.getAction())
                {
                    case MotionEvent.ACTION_MOVE:
                        // While the button is dragged, its bottom-right alignment rules are
                        // dropped and margins alone place it. adjustStreetImage adds the rules
                        // back.
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();

                        // Clamps the finger point to at least 100 px from the right edge and 150
                        // px from the bottom. For example, on a 1080 px wide screen a raw x of
                        // 1050 becomes 980.
                        if (x + 100 > windowwidth) x = windowwidth - 100; //Keep inside the screen
                        if (y + 150 > windowheight) y = windowheight - 150; //Keep inside the screen
                        // Centres the button horizontally on the finger and lifts it 1.5 button
                        // heights above it, so it stays visible above the finger.
                        layoutParams.leftMargin = x - layoutParams.width / 2;
                        layoutParams.topMargin = y - (int) (layoutParams.height * 1.5);
                        street.setLayoutParams(layoutParams); //set the changing layout

                        street.setBackgroundResource(R.color.transWhiteFull);
                        // The first move of a drag fades the pins out and the photo path dots in.
                        if (!isShowingPath) {
                            fadeOutAndHidePin();
                            isShowingPath = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        int finalX = (int) event.getRawX();
                        int finalY = (int) event.getRawY();
                        Log.d(TAG, "Vai chamar o street ");

                        CGPoint Ponto =  CGPoint.CGPointMake(0.0f,0.0f);


                        // scaleFactor is on-screen pixels per map unit: view height over
                        // WorldLocations.maxY, times the current zoom. With a 2000 px view, maxY
                        // of 1000 and zoom 2, the factor is 4, so a drop at x 500 with the image's
                        // left edge at 100 maps to (500 - 100) / 4 = 100 units.
                        float mapHeight = photoView.getMeasuredHeight();
                        float scale = photoView.getScale();
                        float scaleFactor = mapHeight/ (float) WorldLocations.maxY;
                        scaleFactor *= scale;

                        RectF imageRect = photoView.getDisplayRect();


                        Ponto.x = (finalX-imageRect.left)/scaleFactor;
                        Ponto.y = (finalY-imageRect.top)/scaleFactor;

                        //Ajuste o mapa de acordo com o look da sphere View
                        Ponto.x -=(48/scaleFactor);
                        Ponto.y -=(105/scaleFactor);

                        Log.d(TAG,"Ponto.x:"+Ponto.x+" y:"+Ponto.y+"factor:"+scaleFactor);

                        callPanorama(Ponto);
                        // Returns the button to its corner and swaps the path dots back to pins
                        // once the drop is handled.
                        adjustStreetImage();
                        break;
                }
                return true;
            }
        });
        street.setBackgroundColor(Color.TRANSPARENT);

        // The handler must exist before startRepeatingTask, because the bear runnable posts its
        // next run to it.
        mHandler = new Handler();
        startRepeatingTask();

        myAttractions = AttractionParser.getAttractions(getApplicationContext());
        // One LayoutParams instance is shared by every pin. Each iteration writes the same size
        // into it.
        final RelativeLayout.LayoutParams  lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pinView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Date now2=new Date();
                // Milliseconds since the previous pinView touch. For example, a tap at 0 ms
                // schedules a check for 500 ms; a touch at 80 ms cancels it and no popup opens; a
                // touch at 300 ms instead replaces it with a check due at 800 ms.
                long timedelta=now2.getTime()-now.getTime();
                Log.i(TAG,"tempo:"+timedelta);
                // Two touch events less than 100 ms apart cancel the pending single-tap check.
                // Otherwise a new check replaces it, scheduled for 500 ms later. Timer tasks run
                // on a background thread, which is why checkForAttraction hands UI work to
                // runOnUiThread.
                if (timedelta<100){ //Duplo click
                    // Cancelling an already cancelled Timer has no effect, and the next single tap
                    // replaces it.
                    timer.cancel();
                } else {
                timer.cancel();
                timer=new Timer();
                // The event is recycled once dispatched, so the point is read now.
                final int touchX = (int)event.getRawX(), touchY = (int)event.getRawY();

                TimerTask action=new TimerTask(){
                    @Override
                    public void run() {
                    // Vai verificar o ponto (x,y) do atrativo

                    Log.d(TAG, "vai chamar o ponto");

                        checkForAttraction(touchX, touchY);

                    }};
                timer.schedule(action,500);
                //Click
                }
                // The stored time is updated on every touch, so three quick touches are judged
                // pair by pair.
                now=now2;
                // The event is not consumed here, so it can go on to other views.
                return false;
            }
        });

          Resources r = getApplicationContext().getResources();
        // Pixel factor for dp sizes, density + 0.5; repositionButtons and repositionPath repeat
        // this calculation and must stay in step with it.
        float px      = 0.5f + (r.getDisplayMetrics().density);
        int   pinSize =  Math.round(btnSize * px);
        Log.d(TAG, "btnSize:"+pinSize);
        for(int i=0;i<myAttractions.size();i++){
            Attraction attraction =  myAttractions.get(i);
            ImageView  iv = new ImageView(this);
            lp.width      = pinSize;
            lp.height     = pinSize;
            iv.setLayoutParams(lp);
            // These raw positions hold only until the first repositionButtons call, which moves
            // each pin through adjustToView.
            iv.setX(attraction.posX);
            iv.setY(attraction.posY);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setImageResource(R.drawable.pin);
            iv.setBackgroundColor(Color.TRANSPARENT);
            // The tag is the attraction's index; repositionButtons, checkForAttraction and
            // updateMyLocation all use its presence to tell attraction pins from the visitor's
            // marker.
            iv.setTag(R.string.ID, i);

            // Taps are resolved by checkForAttraction's screen-rectangle test, not by the pin
            // views themselves.
            iv.setEnabled(false);
            pinView.addView(iv);

        }

        //Adiciona caminho PathView
        pathView.setVisibility(View.INVISIBLE);
        // Photo latitude and longitude are used here as map Y and X in the same units as
        // attraction positions, not as degrees. Only photos with latitude above zero get a dot.
        myPhotos = PhotoParser.getPhotos(getApplicationContext());
        final RelativeLayout.LayoutParams  lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int btnDPPathSize = Math.round(btnPathSize * px);

        for(int i=0;i<myPhotos.size();i++){
            Photo photo =  myPhotos.get(i);

            if (photo.latitude>0) {
                ImageView  iv = new ImageView(this);
                lp2.width = btnDPPathSize;
                lp2.height = btnDPPathSize;
                iv.setLayoutParams(lp2);
                iv.setX(Math.round(photo.longitude));
                iv.setY(Math.round(photo.latitude));
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iv.setImageResource(R.drawable.greendot);
                iv.setBackgroundColor(Color.TRANSPARENT);
                iv.setAlpha(0.5f);
                iv.setTag(R.string.ID, i);
                pathView.addView(iv);
            }


        }

        // Location updates start at once when permission is already held; otherwise they start
        // from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            startLocationUpdates();
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so the first result is the one that matters; the
        // request code is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startLocationUpdates();
    }

    /**
     * While the GPS provider is enabled, each fix it gives is kept in myLocation and moves the
     * visitor's marker.
     */
    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        // The provider state is read once: a fix is requested at most every 1000 ms and 1 m. When
        // GPS is off at this moment, no listener is registered.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, new LocationListener() {
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    updateMyLocation(location);
                }
                public void onStatusChanged(String provider, int status, Bundle extras) {}
                public void onProviderEnabled(String provider) {}
                public void onProviderDisabled(String provider) {}
            });
        }
    }

    /**
     * Runs the bear animation right away; the runnable then re-posts itself every mInterval ms.
     */
    void startRepeatingTask() {
        mMoveBear.run();
    }

    void stopRepeatingTask() {
        // Removes the pending re-post, which ends the loop.
        mHandler.removeCallbacks(mMoveBear);

    }

    @Override
    protected void onDestroy() {
        // Stops both the bear loop and any pending tap check, so neither runs against views after
        // the activity is destroyed.
        stopRepeatingTask();
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from another activity, such as Panorama, the street button goes back to
        // its corner and the pins come back if a drag left the path dots showing.
        adjustStreetImage();
    }



    @Override
    public void onBackPressed() {
        // Back closes the first of these that is open: the detail popup, then the drawer, then a
        // WebView page (back to the map). Only when none is open does it fall through to the
        // default behaviour.
        boolean doEvent = false;
        if (popupWindow!=null && popupWindow.isShowing()){
            doEvent=true;
            popupWindow.dismiss();
        }
        if (!doEvent) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                // An invisible photoView means a drawer page is showing in the WebView.
                if (photoView.getVisibility()==View.INVISIBLE){
                    photoView.setVisibility(View.VISIBLE);
                    pinView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                } else super.onBackPressed();

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Map and tutorial both show the map layers; the tutorial also shows tutorialView, which
        // hideTutorial hides again.
        if (id == R.id.nav_map || id == R.id.nav_tutorial ) {
            photoView.setVisibility(View.VISIBLE);
            pinView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            if (id==R.id.nav_tutorial) {
                tutorialView.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.nav_googleMap) {
            // Create a Uri from an intent string. Use the result to create an Intent.
            Uri gmmIntentUri = Uri.parse("google.navigation:q=-29.3845246,-50.8775647");

            // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Make the Intent explicit by setting the Google Maps package
            mapIntent.setPackage("com.google.android.apps.maps");
            // Attempt to start an activity that can handle the Intent
            startActivity(mapIntent);

        } else {

            photoView.setVisibility(View.INVISIBLE);
            pinView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            tutorialView.setVisibility(View.INVISIBLE);

            String path = "";
            // English devices load pages from the en/ subfolder; every other language uses the
            // root html folder.
            String lang = Locale.getDefault().getLanguage().substring(0,2);
            if (lang.equalsIgnoreCase("en")){
                path = "en/";
            }

           // An id not listed here leaves only the folder prefix in the path.
           if (id == R.id.nav_about) {
               path += "structure.html";
            } else if (id == R.id.nav_history) {
               path += "history.html";
           } else if (id == R.id.nav_office) {
               path += "office.html";
           } else if (id == R.id.nav_tickets) {
               path += "tickets.html";
           } else if (id == R.id.nav_contacts) {
               path += "contacts.html";
           } else if (id == R.id.nav_timetable) {
               path += "times.html";
           }


            webView.loadUrl("file:///android_asset/html/" + path);
            WebSettings webSettings = webView.getSettings();
            webSettings.setAllowFileAccess(true);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getSettings().setJavaScriptEnabled(true);

        }



        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * position is a pin's tag, that is, an index into myAttractions. currentAttraction is kept in
     * a field so the 360 button's listener reads the attraction that was shown when the popup
     * opened.
     */
    private void createDetails(int position){
        currentAttraction = myAttractions.get(position);
        Log.d(TAG,"CreateDetails");
        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.detail_view, null);

        // Each call builds a new full-screen popup and replaces the field, which is what
        // onBackPressed and the page's tap handler dismiss.
        popupWindow = new PopupWindow(getApplicationContext());
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View anchorView = findViewById(R.id.pinView);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER_VERTICAL |Gravity.CENTER_HORIZONTAL, 0, 0);

        Typeface titleTypeFace = Typeface.createFromAsset(getAssets(), "fonts/BKANT.TTF");

        TextView txtAttractionName = (TextView)popupWindow.getContentView().findViewById(R.id.txtAttractionName);
        txtAttractionName.setTypeface(titleTypeFace);
        String path = "";
        String lang = Locale.getDefault().getLanguage().substring(0,2);

        // Unlike the drawer pages, here only Portuguese uses the root folder and the name field;
        // every other language gets name_en and the en/ pages.
        if (lang.equalsIgnoreCase("pt")){
            txtAttractionName.setText(currentAttraction.name);
        } else {
            //Find the text en
            txtAttractionName.setText(currentAttraction.name_en);
            path = "en/";
        }

        WebView  webView = (WebView)popupWindow.getContentView().findViewById(R.id.detailsWebView);
        // Each attraction's page is named att plus its identifier.
        webView.loadUrl("file:///android_asset/html/"+path+"attractions/att"+currentAttraction.identifier+".html");
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webView.setBackgroundColor(Color.TRANSPARENT);



        // A tap on the page closes the popup, while a scroll does not. DOWN then UP goes TOUCHED
        // to RELEASED and dismisses; DOWN, MOVE, UP passes through DRAGGING and only resets. Any
        // other action, such as a second finger, sets UNDEFINED, and an UP from UNDEFINED also
        // dismisses, since only DRAGGING is spared.
        webView.setOnTouchListener(new View.OnTouchListener() {
            private int fingerState = FINGER_RELEASED;
            public static final int FINGER_RELEASED  = 0;
            public static final int FINGER_TOUCHED   = 1;
            public static final int FINGER_DRAGGING  = 2;
            public static final int FINGER_UNDEFINED = 3;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (fingerState == FINGER_RELEASED) {
                            fingerState = FINGER_TOUCHED;
                        } else {
                            fingerState = FINGER_UNDEFINED;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (fingerState != FINGER_DRAGGING) {
                            fingerState = FINGER_RELEASED;
                            popupWindow.dismiss();
                        } else if (fingerState == FINGER_DRAGGING) {
                            fingerState = FINGER_RELEASED;
                        } else {
                            fingerState = FINGER_UNDEFINED;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (fingerState == FINGER_TOUCHED   ||
                                fingerState == FINGER_DRAGGING) fingerState = FINGER_DRAGGING;
                        else                                    fingerState = FINGER_UNDEFINED;
                        break;
                    default:
                        fingerState = FINGER_UNDEFINED;
                }

                // Returning false leaves the events to the WebView, so it still scrolls.
                return false;
            }
        });
        ImageButton btn360 = (ImageButton)popupWindow.getContentView().findViewById(R.id.btn360);
        // has360 is 0 only when show360 equals "N", ignoring case; null or any other value shows
        // the 360 button.
        int has360 = (currentAttraction.show360!=null&&currentAttraction.show360.equalsIgnoreCase("N"))?0:1;
        if (has360!=0){
            btn360.setVisibility(View.VISIBLE);
            btn360.setImageResource(R.drawable.btn360);

            btn360.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A positive initialPhoto opens Panorama at that photo; otherwise the
                    // attraction's map position is sent as a point.
                    if (currentAttraction.initialPhoto>0) {
                        callPanorama(currentAttraction.initialPhoto);
                    } else {
                        callPanorama(CGPoint.CGPointMake(currentAttraction.posX, currentAttraction.posY) );
                    }
                }
            });
        } else btn360.setVisibility(View.INVISIBLE);
    }

    /**
     * The photo form and the point form of callPanorama send different extra keys.
     */
    private void callPanorama(int id){
        Intent intent = new Intent(getApplicationContext(), Panorama.class);
        intent.putExtra("initialPhoto", id);
        startActivity(intent);

    }
    private void callPanorama(CGPoint point){
        Intent intent = new Intent(getApplicationContext(), Panorama.class);
        intent.putExtra("pointX", point.x);
        intent.putExtra("pointY", point.y);
        startActivity(intent);

    }
    private void adjustStreetImage(){

        ImageButton street = (ImageButton)findViewById(R.id.btnStreet);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) street.getLayoutParams();

        // Puts back the bottom-right alignment that the drag removed.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        street.setLayoutParams(layoutParams);
        if (isShowingPath) {
            fadeInAndShowPin();
            isShowingPath = false;
        }

    }


    /**
     * The pins and path dots cross-fade over 500 ms.
     */
    private void fadeOutAndHidePin()
    {

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(500);

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(500);


        fadeOut.setAnimationListener(new Animation.AnimationListener()

        {
            public void onAnimationEnd(Animation animation)
            {
               // An AlphaAnimation does not change the view's visibility, so pinView is hidden
               // when the fade-out ends; otherwise it would pop back into view.
               pinView.setVisibility(View.INVISIBLE);
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}

        });

        pinView.startAnimation(fadeOut);
        // pathView is made visible before its fade-in starts, so the animation is drawn.
        pathView.setVisibility(View.VISIBLE);
        pathView.startAnimation(fadeIn);

    }

    /**
     * Mirror of fadeOutAndHidePin, swapping the path dots back to pins.
     */
    private void fadeInAndShowPin()
    {

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(500);

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(500);


        fadeOut.setAnimationListener(new Animation.AnimationListener()

        {
            public void onAnimationEnd(Animation animation)
            {
                // after the animation is complete,
                // hide the path view
                pathView.setVisibility(View.INVISIBLE);
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}

        });

        pathView.startAnimation(fadeOut);
        // pinView must be visible again for its fade-in to show.
        pinView.setVisibility(View.VISIBLE);
        pinView.startAnimation(fadeIn);

    }

    /**
     * The fix goes through WorldLocations into map units, then into view coordinates through
     * adjustToView. The local myLocation below is a LatLng that hides the Location field of the
     * same name. Outside the park range the fix is only logged, and any existing marker stays
     * where it was.
     */
    private void updateMyLocation(final Location location){
        Log.d(TAG, "Mudou GPS: " + "Location changed: Lat: " + location.getLatitude()+ " Lng: "+ location.getLongitude());

        //Verificar se o ponto está no range do parque.
        LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
        isInThePark = WorldLocations.inRange(myLocation);

        CGPoint myLatLong = WorldLocations.getXYFromLatLng(myLocation);
        if(isInThePark){

                boolean foundMyLocation = false;
                for (int i = 0; i < pinView.getChildCount(); i++) {
                    View view = pinView.getChildAt(i);
                    // The visitor's marker is the one ImageView without an attraction tag.
                    if (view instanceof ImageView && view.getTag(R.string.ID) == null) {
                        ImageView iv = (ImageView) view;
                        CGPoint adjustedPoint = WorldLocations.adjustToView(WorldLocations.getXYFromLatLng(myLocation), photoView);
                        iv.setX(adjustedPoint.x);
                        iv.setY(adjustedPoint.y);
                        foundMyLocation = true;
                    }

                }

                // A 50 px location marker is added to pinView the first time no marker is found
                // there.
                if (foundMyLocation==false){
                    // The marker is sized 50 by 50 raw pixels, not converted from dp as pins are,
                    // and is left untagged so the other methods skip it.
                    RelativeLayout.LayoutParams  lp2 = new RelativeLayout.LayoutParams(50, 50);
                    ImageView myIV = new ImageView(getApplicationContext());
                    myIV.setImageResource(R.drawable.point);
                    myIV.setLayoutParams(lp2);
                    CGPoint adjustedPoint = WorldLocations.adjustToView(WorldLocations.getXYFromLatLng(myLocation), photoView);
                    myIV.setX(adjustedPoint.x);
                    myIV.setY(adjustedPoint.y);
                    myIV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    myIV.setBackgroundColor(Color.TRANSPARENT);
                    Log.d(TAG, "Adicionei o pino");
                    pinView.addView(myIV);
                }

            } else {
                Log.d(TAG, "Não Está no parque");
            }

    }


    private void repositionButtons(){


        // A pan or zoom cancels any pending single-tap check, so moving the map does not open a
        // popup at the touch point.
        timer.cancel();

        RelativeLayout mapView =(RelativeLayout) findViewById(R.id.mapView);
        Resources r = getApplicationContext().getResources();
        float px      = 0.5f + (r.getDisplayMetrics().density);
        int   pinSize =  Math.round(btnSize * px);

        // pinSize is an int, so pinSize / 2 is already whole before rounding.
        int halfPinSize = Math.round(pinSize/2);

        //Here reposition all the pins
        for (int i=0;i<pinView.getChildCount(); i++){
            View view = pinView.getChildAt(i);
            if (view instanceof ImageView && view.getTag(R.string.ID) != null) {

                ImageView iv = (ImageView) view;
                // Every pin carries an index tag into myAttractions; the visitor's marker has none.
                int theId = (int)iv.getTag(R.string.ID);
                Attraction attraction = myAttractions.get(theId);
                CGPoint point = CGPoint.CGPointMake(attraction.posX,attraction.posY);

                point = WorldLocations.adjustToView(point, photoView);

                // Places each pin with its bottom centre on the attraction's point. With an 88 px
                // pin and a point at (300, 400), the view goes to (256, 312).
                iv.setX(point.x-halfPinSize);
                iv.setY(point.y-pinSize);

            }

        }

            // The visitor's marker is moved again from the last fix so it follows pan and zoom
            // too.
            if (isInThePark) {
                updateMyLocation(myLocation);
            }
    }
    /**
     * Path dots are centred on their point on both axes, unlike pins, which hang above theirs.
     */
    private void repositionPath(){

       RelativeLayout mapView =(RelativeLayout) findViewById(R.id.mapView);
        Resources r = getApplicationContext().getResources();
        float px      = 0.5f + (r.getDisplayMetrics().density);
        int   dotSize =  Math.round(btnPathSize * px);
        int halfDotSize = (Math.round(dotSize/2));
        //Here reposition all the path dots
        for (int i=0;i<pathView.getChildCount(); i++){
            View view = pathView.getChildAt(i);
            if (view instanceof ImageView) {
                ImageView iv = (ImageView) view;
                // Every child of pathView is a dot tagged in onCreate, so the tag is always
                // present here.
                int theId = (int)iv.getTag(R.string.ID);
                Photo photo = myPhotos.get(theId);
                CGPoint point = CGPoint.CGPointMake(Math.round(photo.longitude),Math.round(photo.latitude));
                point = WorldLocations.adjustToView(point, photoView);

                iv.setX(point.x-halfDotSize);
                iv.setY(point.y-halfDotSize);
            }
        }


    }


    /**
     * Its single View parameter matches the signature Android uses for onClick handlers declared
     * in layouts.
     */
    public void hideTutorial(View v)
    {
       tutorialView.setVisibility(View.INVISIBLE);
    }



    /**
     * Runs on the Timer thread 500 ms after a single tap, with raw screen coordinates. Pins are
     * checked in child order and the first whose screen rectangle contains the point wins, so
     * where pins overlap the earlier attraction opens. The popup itself is built on the UI thread.
     */
    private void checkForAttraction(final int touchX, final int touchY){

        Log.d("TAG", "clicou em x:"+ touchX + " y:" + touchY);
        Resources r = getApplicationContext().getResources();

        float mapHeight = photoView.getMeasuredHeight();
        float scale = photoView.getScale();
        float scaleFactor = mapHeight/ (float) WorldLocations.maxY;
        scaleFactor *= scale;

        RectF imageRect = photoView.getDisplayRect();
        float imageBorder = imageRect.top;

        float mitPixel= btnSize * (r.getDisplayMetrics().density + 0.5f);


        Log.d("TAG", "Ajustou em x:"+ touchX + " y:" + touchY);

        //Verificar se clicou na área de algum atrativo.

        Rect theRectangle = new Rect();
        int[] location = new int[2];

        boolean foundPin = false;
        int currentPinId=0;
        for (int i=0;i<pinView.getChildCount(); i++){

            View view = pinView.getChildAt(i);

            if (view instanceof ImageView && view.getTag(R.string.ID) != null) {

               ImageView iv = (ImageView) view;

                // getDrawingRect gives the view's own bounds; offsetting by its screen location
                // puts them in the same screen coordinates as the raw touch point. For example, an
                // 88 px pin at (200, 300) contains a tap at (250, 350).
                iv.getDrawingRect(theRectangle);
                view.getLocationOnScreen(location);
                theRectangle.offset(location[0], location[1]);

                if (theRectangle.contains(touchX,touchY)){
                    foundPin = true;
                    currentPinId = (int)iv.getTag(R.string.ID);
                    break;
                }
            }

        }

        if (foundPin){
            Log.d(TAG,"Encontrou:"+currentPinId);
            final int  position = currentPinId;
            // A PopupWindow and its views must be created on the UI thread, not on the Timer
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                createDetails(position);
                }
            });


        }

    }
}
