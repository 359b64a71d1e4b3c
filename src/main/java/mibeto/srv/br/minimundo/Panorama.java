/*
 * Shows a spherical street photo for a chosen or nearby point and lets the user walk between
 * photos or open attraction details by tapping hotspots. onCreate loads the photo and attraction
 * lists, picks the starting photo and calls changeImage, which sets the shared myPhoto and starts
 * DownloadImageTask. When the download finishes, onPostExecute reads myPhoto to set the image,
 * rebuild its hotspots and aim the camera. A hotspot tap either moves to its target photo,
 * recording lastPhoto and forceLookAt for the next onPostExecute, or opens a details popup through
 * createDetails.
 */
package mibeto.srv.br.minimundo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.panoramagl.PLIView;
import com.panoramagl.PLImage;
import com.panoramagl.PLManager;
import com.panoramagl.PLSphericalPanorama;
import com.panoramagl.PLViewListener;
import com.panoramagl.hotspots.PLHotspot;
import com.panoramagl.hotspots.PLIHotspot;
import com.panoramagl.ios.structs.CGPoint;
import com.panoramagl.structs.PLPosition;
import com.panoramagl.utils.PLUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import mibeto.srv.br.minimundo.Data.Attraction;
import mibeto.srv.br.minimundo.Data.Hotspot;
import mibeto.srv.br.minimundo.Data.Photo;
import mibeto.srv.br.minimundo.Parser.AttractionParser;
import mibeto.srv.br.minimundo.Parser.PhotoParser;

public class Panorama extends AppCompatActivity {
    private static final String TAG = "Panorama";
    /**
     * Built in onCreate and given to plManager. Its image and hotspots are replaced on every photo
     * change.
     */
    PLSphericalPanorama panorama;
    PLManager plManager;
    PopupWindow popupWindow;
    /**
     * Holds the photo being shown. changeImage sets it, and onPostExecute and the hotspot listener
     * read it later.
     */
    Photo myPhoto = new Photo();
    ArrayList<Photo> myPhotos = new ArrayList<Photo>();
    Attraction currentAttraction;
    ArrayList<Attraction> myAttractions = new ArrayList<Attraction>();
    LinearLayout waitPanel;
    /**
     * A horizontal camera angle to use once for the next loaded photo. Zero means no forced angle.
     */
    int forceLookAt=0;
    int currentPhoto=1;
    /**
     * Identifier of the photo the user came from. onPostExecute uses it to turn the camera away
     * from the hotspot that leads back.
     */
    int lastPhoto=0;
    /**
     * Holds longitude in x and latitude in y, taken from the pointX and pointY extras, as
     * findNearPhoto compares them.
     */
    CGPoint point = new CGPoint();
    PLImage hotspotImage;
    /**
     * Cleared in onDestroy so a download that finishes late does not touch the views.
     */
    boolean isActive=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        Intent intent = this.getIntent();
        point=CGPoint.CGPointMake(intent.getFloatExtra("pointX",0), intent.getFloatExtra("pointY",0));
        myPhotos = PhotoParser.getPhotos(getApplicationContext());
        myAttractions = AttractionParser.getAttractions(getApplicationContext());
        // A positive initialPhoto extra wins. Otherwise the photo closest to the given point is
        // used.
        int photoFromPlaces = intent.getIntExtra("initialPhoto",0);
        if(photoFromPlaces >0) currentPhoto=photoFromPlaces;
        else
            currentPhoto=findNearPhoto();
        plManager = new PLManager(this);
        // The layout must be set through plManager before findViewById can find waitPanel and the
        // toolbar.
        plManager.setContentView(R.layout.activity_panorama);
        plManager.onCreate();
        panorama = new PLSphericalPanorama();
        panorama.getCamera().setRotationSensitivity(50f);
        setPanorama();
        plManager.setPanorama(panorama);
        waitPanel = (LinearLayout)findViewById(R.id.waitPanel);
        changeImage(currentPhoto);
        plManager.setListener(new PLViewListener() {



            @Override
            public void onDidClickHotspot(PLIView panoramaView, PLIHotspot hotspot, CGPoint screenPoint, PLPosition imagePoint) {
                Log.i(TAG,"Hotspot!");
                // onPostExecute numbers hotspots as list index plus one, so subtracting one gives
                // back the entry in myPhoto.hotspots.
                int hotspotID = (int)hotspot.getIdentifier();
                Hotspot destination = myPhoto.hotspots.get(hotspotID-1);
                // Type 2 is the info marker drawn with R.drawable.info. It opens attraction
                // details instead of moving to another photo.
                if(destination.spotType!=2) {

                    TextView text = (TextView) findViewById(R.id.txtAlert);
                    text.setText(R.string.wait_alert);
                    final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    waitPanel.setVisibility(View.VISIBLE);
                    // This search writes each candidate into myPhoto. The match is then passed to
                    // changeImage, which looks it up again.
                    for (int i = 0; i < myPhotos.size(); i++) {
                        myPhoto = myPhotos.get(i);
                        if (destination.target == myPhoto.identifier) {
                            lastPhoto = currentPhoto;
                            currentPhoto = myPhoto.identifier;
                            Log.d(TAG, "ForceLookAt:" + destination.forceLookAt);
                            forceLookAt=destination.forceLookAt;
                            changeImage(currentPhoto);
                            break;
                        }
                    }
                }else
                {
                    // For info hotspots, target holds an attraction identifier rather than a photo
                    // identifier.
                    createDetails(destination.target);
                }
                super.onDidClickHotspot(panoramaView, hotspot, screenPoint, imagePoint);
            }
        });
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setVisibility(View.INVISIBLE);
        getSupportActionBar().hide();
    }

    private void setPanorama(){
    }

    @Override
    protected void onResume() {
        super.onResume();
        plManager.onResume();
    }

    @Override
    protected void onPause() {
        // The panorama manager is paused before the activity, and on resume it starts after
        // super.onResume.
        plManager.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isActive=false;
        plManager.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // All touches on the activity go to the panorama so it can rotate and detect hotspot taps.
        return plManager.onTouchEvent(motionEvent);
    }

    @Override
    public void onBackPressed() {
        boolean jaFechou=true;
        // If the details popup is open, Back closes only the popup. A second Back leaves the
        // activity.
        if ((popupWindow != null) && (popupWindow.isShowing())) {
            popupWindow.dismiss();
            jaFechou=false;
        }

        if(jaFechou){
            super.onBackPressed();
        }
    }
    /**
     * Finds the photo with the smallest sum of latitude and longitude differences from point. For
     * example, a photo at -22.9, -43.2 and a point at -22.8, -43.0 give 0.1 + 0.2 = 0.3. It
     * returns 0 if the list is empty or no distance is below 5000.
     */
    private int findNearPhoto(){
        double distancia,menor;
        menor=5000;
        int foto=0;
        for(int i=0;i<myPhotos.size();i++){
            Photo aux = myPhotos.get(i);
            distancia=Math.abs(aux.latitude-point.y)+Math.abs(aux.longitude-point.x);
            if(distancia<menor){
                menor=distancia;
                foto=aux.identifier;
                Log.d(TAG,"Mais perto:"+menor+" foto:"+foto);
            }
        }
        return foto;
    }

    private void changeImage(int photo) {
        currentPhoto=photo;
        //Descobre qual foto
        for(int i=0;i<myPhotos.size();i++) {
            myPhoto = myPhotos.get(i);
            if (currentPhoto == myPhoto.identifier)
                break;
        }

        // The image name comes from the photo's origem field.
        String urlPhoto="http://app.streetview-host.example/street/"+myPhoto.origem+".jpg";
        Log.d(TAG, "New Photo:ID:" + myPhoto.identifier +  "...  URL:" + urlPhoto);
        new DownloadImageTask(Panorama.this).execute(urlPhoto);

        // Old hotspots are removed at once. The new photo's hotspots are added only after its
        // image arrives in onPostExecute.
        panorama.removeAllHotspots();
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        Panorama pan;
        public DownloadImageTask(Panorama activity){
            pan=activity;
        }

        /**
         * Returns null when opening, reading or decoding fails. onPostExecute treats null as a
         * connection problem.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            Log.d(TAG, "onPostExecute");
            // Views and the panorama are left alone if the activity was destroyed while
            // downloading.
            if(isActive) {
                if (result == null) {
                    TextView text = (TextView) findViewById(R.id.txtAlert);
                    text.setText(R.string.noInternet);
                    final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                    // The wait panel stays visible with the no-internet message, but the spinner
                    // is hidden.
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    try {
                        panorama.setImage(new PLImage(result));
                        // By default the camera uses the photo's stored horizontal angle.
                        int cameraPosition = myPhoto.cameraPositionHorizontal;
                        panorama.getCamera().setZoomFactor(.2f);
                        for (int i = 0; i < myPhoto.hotspots.size(); i++) {
                            Hotspot hotspot = myPhoto.hotspots.get(i);
                            if (hotspot.spotType == 2)
                                panorama.addHotspot(new PLHotspot(i + 1, new PLImage(PLUtils.getBitmap(getApplicationContext(), R.drawable.info), false),
                                        hotspot.verticalPosition, hotspot.horizontalPosition, .05f, .05f));
                            else {
                                panorama.addHotspot(new PLHotspot(i + 1, new PLImage(PLUtils.getBitmap(getApplicationContext(), R.raw.hotspot), false),
                                        hotspot.verticalPosition, hotspot.horizontalPosition, .05f, .05f));
                                // The camera faces away from the hotspot leading back to the
                                // previous photo. For example, a back hotspot at 30 gives a camera
                                // angle of 210.
                                if (hotspot.target == lastPhoto) {
                                    Log.d(TAG,"Vai ajustar camera: ForceLookAt:"+forceLookAt);
                                    cameraPosition = hotspot.horizontalPosition + 180;

                                }
                            }
                        }
                        // A forced angle from the tapped hotspot overrides both defaults. It is
                        // reset so it applies to one load only.
                        if(forceLookAt!=0) {
                            cameraPosition=forceLookAt;
                            forceLookAt = 0;
                        }
                        Log.d(TAG,"LastPhoto:"+lastPhoto+" cameraPosition:"+cameraPosition+" forceLookAt:"+forceLookAt);
                        panorama.getCamera().lookAt(myPhoto.cameraPositionVertical, cameraPosition);
                        // The wait panel is hidden only on success. On an exception it stays up
                        // showing the noPhoto text.
                        waitPanel.setVisibility(View.INVISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        TextView text = (TextView) findViewById(R.id.txtAlert);
                        text.setText(R.string.noPhoto);
                    }
                }
            }
        }
    }
    /**
     * If no attraction matches, currentAttraction keeps its previous value.
     */
    private void createDetails(int idAttraction){
        for(int i=0;i<myAttractions.size();i++) {
            Attraction aux = myAttractions.get(i);
            if (aux.identifier == idAttraction){
                currentAttraction = aux;
                break;
            }
        }
        LayoutInflater layoutInflater
                = (LayoutInflater)getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.detail_view, null);
        popupWindow = new PopupWindow(getApplicationContext());
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup fills the screen and is anchored to detailsPanel. Back handling in
        // onBackPressed relies on the popupWindow field.
        View parent = findViewById(R.id.detailsPanel);
        popupWindow.showAtLocation( parent, Gravity.CENTER, 0, 0);
        Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/BKANT.TTF");
        String localidade= "";
        //Setar o nome de acordo com a linguagem
        TextView name = (TextView)popupView.findViewById(R.id.txtAttractionName);
        name.setTypeface(tf);
        // Portuguese locales get the Portuguese name and the HTML root folder. Any other language
        // gets name_en and the en/ folder. For example, attraction 7 in English loads
        // html/en/attractions/att7.html.
        String language = Locale.getDefault().getLanguage().substring(0, 2);
        if(language.equalsIgnoreCase("pt")) {
            name.setText(currentAttraction.name);
        }
        else {
            localidade = "en/";
            name.setText(currentAttraction.name_en);
        }
        WebView wv = (WebView)popupView.findViewById(R.id.detailsWebView);
        wv.loadUrl("file:///android_asset/html/" + localidade + "attractions/att" + currentAttraction.identifier + ".html");
        wv.getSettings().setAllowFileAccess(true);
        wv.setBackgroundColor(Color.TRANSPARENT);

        // A tap with no drag closes the popup, while a drag (scrolling the text) does not. DOWN
        // marks touched, MOVE after touched marks dragging, and UP after a drag only resets.
        wv.setOnTouchListener(new View.OnTouchListener() {
            public static final int FINGER_RELEASED = 0;
            public static final int FINGER_TOUCHED = 1;
            public static final int FINGER_DRAGGING = 2;
            public static final int FINGER_UNDEFINED = 3;
            private int fingerState = FINGER_RELEASED;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // A DOWN that arrives while a gesture is already in progress puts the
                        // tracker in the undefined state.
                        if (fingerState == FINGER_RELEASED) fingerState = FINGER_TOUCHED;
                        else fingerState = FINGER_UNDEFINED;
                        break;

                    case MotionEvent.ACTION_UP:
                        if ((fingerState == FINGER_DRAGGING)){
                            fingerState = FINGER_RELEASED;
                        }
                        else if (fingerState != FINGER_DRAGGING)
                        {
                            fingerState = FINGER_RELEASED;
                            // Any UP that does not end a drag closes the popup.
                            popupWindow.dismiss();
                        }
                        else
                        {
                            fingerState = FINGER_UNDEFINED;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if ((fingerState == FINGER_TOUCHED) || (fingerState == FINGER_DRAGGING)){
                            fingerState = FINGER_DRAGGING;
                        }
                        else{
                            fingerState = FINGER_UNDEFINED;

                        }
                        break;

                    default :fingerState = FINGER_UNDEFINED;

                }
                // Returning false lets the WebView still handle the touch, so scrolling keeps
                // working.
                return false;
            }
        });
        ImageButton btn360 =(ImageButton)popupView.findViewById(R.id.btn360);
        // The 360 button from the shared detail layout is hidden here, since the user is already
        // in the panorama.
        btn360.setVisibility(View.INVISIBLE);
    }

}
