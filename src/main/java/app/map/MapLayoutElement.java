/*
 * Shows an interactive map inside a reader layout element, or a gray frame with a centered image
 * when the device lacks Google Play Services, OpenGL ES 2.0 or the maps permissions. The
 * constructor decides mapsSupported once and builds the map view only in that case, while the menu
 * popup, its buttons and both fullscreen buttons are always built. loadElement creates and
 * configures the map from the description, then on the UI thread fills the menu, loads button
 * images and marks the element Loaded; resetState afterwards adds the views. Pause, stop, resume,
 * unload and destroy forward to the map view and switch location display off and on.
 */
package app.map;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.map.LEMapFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.map.MapCameraPosition;
import com.ralvavan.dp.reader.layoutelements.map.MapOnCameraChangeListener;
import com.ralvavan.dp.reader.layoutelements.map.MapOnMyLocationChangeListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusHelper;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import app.map.model.MapAnnotationDescription;
import app.map.model.MapAnnotationDescription.PinColor;
import app.map.model.MapElementDescription;
import app.map.model.MapElementDescription.MapType;
import app.map.model.MapElementDescription.ToolBarItemType;
import app.reader.stats.ResourceIds;
import app.reader.stats.StringRes;
import view.utils.Pixels;

public class MapLayoutElement extends LayoutElement<MapElementDescription> {
    /**
     * Assigned only by createMap, so it stays null when mapsSupported is false; moveCamera,
     * applyCameraPosition and getCameraPosition call it without that check, so callers must check
     * isMapsSupported first.
     */
    private MapElementView mapView;
    /**
     * Content of the popup; populateMenu empties it and refills it with one button per toolbar
     * item type found in the description.
     */
    private LinearLayout buttonLayout;
    private Button locateButton;
    private Button goToOriginButton;
    private Button standardButton;
    private Button hybridButton;
    private Button terrainButton;
    private Button satelliteButton;
    private ImageView fullScreenButton;
    private ImageView quitFullScreenButton;
    private ImageView menuButton;
    private FrameLayout placeholderView;
    private ArrowPopup popup;
    private MapOnCameraChangeListener cameraChangeListener;
    private MapOnMyLocationChangeListener myLocationListener;
    /**
     * True at construction when either coarse or fine location is granted; the permission result
     * in resetState later overwrites it.
     */
    private boolean hasLocationPermission;
    /**
     * Requires both the app's own MAPS_RECEIVE permission and READ_GSERVICES.
     */
    private boolean hasMapsPermission;
    /**
     * Saved map state handed in through setBundle; loadElement uses it only when fullScreenEnabled
     * is true.
     */
    private Bundle mapBundle;

    /**
     * Built during field initialization, before the rest of the constructor runs, with this
     * element as its target; getEventWellListener returns it.
     */
    private MapEventWellListener eventWellListener = new MapEventWellListener(this);;
    /**
     * Set once in checkPermissions; the lifecycle methods branch on it to choose between the map
     * and the placeholder frame.
     */
    private boolean mapsSupported = false;
    private boolean fullScreenEnabled = false;
    /**
     * Screen size from DeviceUtils; its x sets the popup width and the menu button widths, and
     * onConfigurationChanged refreshes it.
     */
    private Point displaySize;


    public MapLayoutElement(Context context) {
        super(context);
        // Must be set before checkPermissions, because createMenu reads displaySize.x to size the
        // popup.
        displaySize = DeviceUtils.getDisplaySize(getContext());
        checkPermissions();
    }

    private void showPlaceholder() {
        // Only builds the frame; resetState adds it, so when maps are unsupported loadElement must
        // run before resetState or placeholderView is still null.
        placeholderView = new FrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        placeholderView.setLayoutParams(layoutParams);
        placeholderView.setBackgroundColor(Color.rgb(176,176,176));
        Bitmap placeholder = BitmapFactory.decodeResource(getResources(), ResourceIds.MAP_PLACEHOLDER);
        ImageView placeholderImageView = new ImageView(getContext());
        placeholderImageView.setImageBitmap(placeholder);
        FrameLayout.LayoutParams layoutParamsImage = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        placeholderImageView.setLayoutParams(layoutParamsImage);
        placeholderView.addView(placeholderImageView);

    }

    private void createFullScreenButton(){
        fullScreenButton = new ImageView(getContext());
        fullScreenButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.NO_GRAVITY
        );

        // The menu button sits at top margin 3 with height 50, ending at 53, so a top margin of 56
        // places this button just below it with a 3-unit gap.
        layoutParams.width = Pixels.toPixels(50);
        layoutParams.height = Pixels.toPixels(50);
        layoutParams.setMargins(Pixels.toPixels(3), Pixels.toPixels(56), 0, 0);
        fullScreenButton.setLayoutParams(layoutParams);
    }

    private void createQuitButton() {
        quitFullScreenButton = new ImageView(getContext());
        quitFullScreenButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.NO_GRAVITY
        );
        // Top margin 50 here, unlike 56 for the fullscreen button; resetState shows only one of
        // the two.
        layoutParams.setMargins(Pixels.toPixels(3), Pixels.toPixels(50), 0, 0);
        layoutParams.width = Pixels.toPixels(50);
        layoutParams.height = Pixels.toPixels(50);
        quitFullScreenButton.setLayoutParams(layoutParams);
    }

    /**
     * Builds the menu button, the popup around buttonLayout and the six toolbar buttons. The
     * buttons exist from construction even when not shown, because setupMap's listeners and
     * populateMenu reference them without null checks.
     */
    private void createMenu() {
        menuButton = new ImageView(getContext());
        menuButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());

        // The popup width comes from displaySize.x at construction time.
        popup = new ArrowPopup(getContext(), displaySize.x);

        buttonLayout = new LinearLayout(getContext());
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        buttonLayout.setWeightSum(1.f);

        popup.setContentView(buttonLayout);

        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the popup anchored to the menu button; the toolbar buttons and
                // onTouchNotHandled close it.
                popup.show(menuButton);
            }
        });

        FrameLayout.LayoutParams layoutParamsMenu = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.NO_GRAVITY
        );
        layoutParamsMenu.setMargins(Pixels.toPixels(3), Pixels.toPixels(3), 0, 0);
        layoutParamsMenu.width = Pixels.toPixels(50);
        layoutParamsMenu.height = Pixels.toPixels(50);
        menuButton.setLayoutParams(layoutParamsMenu);


        // Instancie all buttons
        locateButton = new Button(getContext());
        goToOriginButton = new Button(getContext());
        terrainButton = new Button(getContext());
        satelliteButton = new Button(getContext());
        hybridButton = new Button(getContext());
        standardButton = new Button(getContext());
    }

    private void checkPermissions() {
        String MAPS_RECEIVE = "com.google.android.providers.gsf.permission.READ_GSERVICES";
        String PACKAGE_NAME = getContext().getApplicationContext().getPackageName();
        String MAPS_RECEIVE_CUSTOM = PACKAGE_NAME + ".permission.MAPS_RECEIVE";

        // Maps need both permissions, so the second check is ANDed in; location needs only one of
        // coarse or fine, so those are ORed.
        hasMapsPermission = hasPermission(MAPS_RECEIVE_CUSTOM);
        hasMapsPermission = hasMapsPermission && hasPermission(MAPS_RECEIVE);
        hasLocationPermission = hasPermission("android.permission.ACCESS_COARSE_LOCATION");
        hasLocationPermission = hasLocationPermission || hasPermission("android.permission.ACCESS_FINE_LOCATION");

        // Any status other than SUCCESS leaves mapsSupported false, and the element shows the gray
        // frame instead of a map.
        int errorStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext());
        // On vérifie si Google Play Service est disponible.
        if (errorStatus == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            // si disponible,  on vérifie si le device en question suporte le OpenGlEs2 et que l'app possède les permission requises
            if (supportsOpenGlEs2() && hasMapsPermission) {
                mapsSupported = true;
                // Sinon le Maps fonctionnera pas sur ce device ou il y a pas les permissions requises:
            } else {
                Log.d("LEMAP", "Open GL ES 2.0 was not found on device or _hasPermission == " + hasMapsPermission);
            }
            // Si Google Play Service est pas disponible, on affiche pas le Map.
        } else {
            Log.d("LEMAP", "Google Play Service is not available");
        }
        if (mapsSupported) {
            createMap();
        }
        // The menu and fullscreen buttons are built whatever the outcome, because loadElement
        // populates and decorates them in both cases.
        createMenu();
        createFullScreenButton();
        createQuitButton();
    }

    private boolean supportsOpenGlEs2() {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);

        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x20000 means 2.0 and higher versions also pass.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    private void loadFullScreenButtonImage() {
        Bitmap bitmap = null;
        // Falls back to the built-in icon when the description has no fullscreen button or that
        // button has no file source.
        if( description.getFullScreenButton() == null || description.getFullScreenButton().getFileSource() == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.FULL_SCREEN_ICON);
        } else {
            bitmap = BitmapFactory.decodeFile(description.getFullScreenButton().getFileSource().getAbsoluteFilePath());
        }
        fullScreenButton.setImageBitmap(bitmap);
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFullscreen();
            }
        });
    }

    private void setupMap() {
        // loadElement calls this after mapView.onCreate in both of its branches.
        mapView.initialize(getContext());
        if (hasLocationPermission) {
            mapView.setMyLocationEnabled(true, false);
        }

        // These defaults are overwritten further down once the description's zoom and pan flags
        // are read.
        mapView.setZoomControls(true, false, false);
        mapView.setUiSettings(true, false, true, false);
        mapView.setMapType(description.getMapType());

        // Keeps the go-to-origin button disabled while the camera rests on the description's start
        // position, and enabled after any move away.
        cameraChangeListener = new MapOnCameraChangeListener() {
            @Override
            public void onCameraChanged(MapCameraPosition position) {
                double camLat = position.getLat();
                double camLng = position.getLng();

                double startLat = description.getStartPosition().getLatLng().getLatitude();
                double startLng = description.getStartPosition().getLatLng().getLongitude();

                // Les coordonnées étant des flottants, on arrondit à 4 chiffres après la virgule
                // avant de les comparer :
                camLat = camLat * 10000;
                // Math.floor after scaling by 10000 truncates toward negative infinity at 4
                // decimals: 45.50129 becomes 455012.9, floors to 455012 and gives 45.5012, while
                // -73.56781 becomes -73.5679. Two positions inside the same 0.0001 cell compare
                // equal.
                camLat = Math.floor(camLat) / 10000;

                camLng = camLng * 10000;
                camLng = Math.floor(camLng) / 10000;

                startLat = startLat * 10000;
                startLat = Math.floor(startLat) / 10000;

                startLng = startLng * 10000;
                startLng = Math.floor(startLng) / 10000;

                // Both pairs pass through identical arithmetic, so equal truncated values compare
                // exactly equal.
                if (camLat == startLat && camLng == startLng) {
                    goToOriginButton.setEnabled(false);
                }
                else {
                    goToOriginButton.setEnabled(true);
                }
            }
        };
        mapView.setOnCameraChangeListener(cameraChangeListener);

        if (hasLocationPermission) {
            // Registered only with location permission; the first fix enables the locate button
            // and swaps its LOCATING text for MY_LOCATION, since populateMenu starts it disabled.
            myLocationListener = new MapOnMyLocationChangeListener() {
                @Override
                public void onMyLocationChanged(Location location) {
                    locateButton.setEnabled(true);
                    locateButton.setText(StringRes.MY_LOCATION);
                }
            };
            mapView.setOnMyLocationChangeListener(myLocationListener);
        }

        // Replaces the fixed starting position given in createMap with the description's start
        // position and zoom.
        mapView.moveCamera(description.getStartPosition().getLatLng().getLatitude(), description.getStartPosition().getLatLng().getLongitude(), description.getStartPosition().getZoom());

        // isZoomEnabled feeds the first argument of both calls and isPanEnabled the scroll
        // gestures flag; compass, rotation and the zoom-controls and zoom-gestures flags stay
        // false.
        boolean zoomGesturesEnabled = description.isZoomEnabled();
        boolean scrollGesturesEnabled = description.isPanEnabled();
        mapView.setZoomControls(zoomGesturesEnabled, false, false);
        mapView.setUiSettings(zoomGesturesEnabled, false, scrollGesturesEnabled, false);

        // Only annotations with isCallOutShowed get a marker. A pin color outside RED, VIOLET and
        // GREEN matches no case and adds nothing, and a null pin color throws NullPointerException
        // at the switch.
        for (final MapAnnotationDescription annotation : description.getAnnotations()) {
            if (annotation.isCallOutShowed()) {
                double lat = annotation.getLatLng().getLatitude();
                double lng = annotation.getLatLng().getLongitude();
                String title = annotation.getTitle();
                String subTitle = annotation.getSubTitle();

                PinColor pinColor = annotation.getPinColor();
                switch (pinColor) {
                    case RED:
                        mapView.addMarker(lat, lng, title, subTitle, MapAnnotationDescription.PinColor.RED);
                        break;
                    case VIOLET:
                        mapView.addMarker(lat, lng, title, subTitle, PinColor.VIOLET);
                        break;
                    case GREEN:
                        mapView.addMarker(lat, lng, title, subTitle, PinColor.GREEN);
                        break;
                }
            }
        }
    }

    private void loadQuitButtonImage() {
        Bitmap bitmap = null;
        // Uses the same built-in FULL_SCREEN_ICON fallback as the fullscreen button; no click
        // listener is set here, and the button is exposed through getQuitFullScreenButton.
        if( description.getQuitFullScreenButton() == null || description.getQuitFullScreenButton().getFileSource() == null ) {
            bitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.FULL_SCREEN_ICON);
        } else {
            bitmap = BitmapFactory.decodeFile(description.getQuitFullScreenButton().getFileSource().getAbsoluteFilePath());
        }
        quitFullScreenButton.setImageBitmap(bitmap);
    }

    @Override
    public void reset() {
    }

    @Override
    public void pauseElement() {
        super.pauseElement();
        if (mapsSupported) {
            mapView.onPause();
            // Stops location updates while paused. onResume turns them back on.
            if (hasLocationPermission && mapView.isMyLocationEnabled()) {
                mapView.setMyLocationEnabled(false, false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapsSupported) {
            mapView.onResume();
            // Checking isMyLocationEnabled first skips the call when location display is already
            // on.
            if (hasLocationPermission && !mapView.isMyLocationEnabled()) {
                mapView.setMyLocationEnabled(true, false);
            }
        }

    }

    @Override
    public void destroyElement() {
        // Nothing is released without map support, since mapView was never created.
        if (mapsSupported) {
            popup.dismiss();
            mapView.onDestroy();
        }
    }

    /**
     * Moves first and then changes the type; applyCameraPosition sets the type first.
     */
    public void moveCamera(double lat, double lng, float zoom, MapType type) {
        mapView.moveCamera(lat, lng, zoom);
        mapView.setMapType(type);
    }

    @Override
    public void onStop() {
        // Repeats the map and location steps of pauseElement without calling the base class's
        // pauseElement.
        if (mapsSupported) {
            mapView.onPause();
            if (hasLocationPermission && mapView.isMyLocationEnabled()) {
                mapView.setMyLocationEnabled(false, false);
            }
        }
    }

    @Override
    public void loadElement() {
        if (mapsSupported) {
            // Full-screen instances get their saved state from setBundle and create the map on the
            // calling thread.
            if (fullScreenEnabled) {
                mapView.onCreate(mapBundle);
                this.setupMap();
            }
            else {
                // Requires the element's Context to be an Activity, as here and in resetState and
                // requestFullscreen; any other Context throws ClassCastException.
                SafeHandler.getInstance().postAndWait(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps the map's saved state in the host activity's intent under
                        // GOOGLEMAPS, storing an empty Bundle the first time so later loads find
                        // one there instead of null.
                        Bundle savedInstanceState = ((Activity) getContext()).getIntent().getBundleExtra("GOOGLEMAPS");
                        if (savedInstanceState == null) {
                            savedInstanceState = new Bundle();
                            ((Activity) getContext()).getIntent().putExtra("GOOGLEMAPS", savedInstanceState);
                        }
                        mapView.onCreate(savedInstanceState);
                        setupMap();
                    }
                });
            }
        }
        else {
            showPlaceholder();
        }

        // Menu contents, button images and the Loaded state are set together, so Loaded is
        // reported only once the menu is filled.
        Runnable action = new Runnable() {
            @Override
            public void run() {
                populateMenu();
                loadFullScreenButtonImage();
                loadQuitButtonImage();
                setLoadContentState(Status.LoadState.Loaded);
            }
        };

        // View work must happen on the main thread: the action runs inline when already there and
        // is otherwise posted to this view's queue, in which case loadElement returns before
        // Loaded is set.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            action.run();
        }
        else {
            post(action);
        }
    }

    public void populateMenu() {
        // Cleared first so repeated calls, such as after a configuration change, don't add buttons
        // twice.
        buttonLayout.removeAllViews();
        // Without a toolbar button image the menu button keeps whatever image it had, which is
        // none the first time.
        if (description.getToolBarButton() != null && description.getToolBarButton().getFileSource() != null) {
            Bitmap bitmapButton = BitmapFactory.decodeFile(description.getToolBarButton().getFileSource().getAbsoluteFilePath());
            menuButton.setImageBitmap(bitmapButton);
        }

        // On calcul la largeur des buttons selon la taille de l'écran
        int buttonMaxWidth = Pixels.toPixels(300);
        // With items, each button gets an equal share of the screen width; the integer division
        // truncates before Math.round, so 1080 px over 7 items gives 154. Without items the
        // 300-unit default stands.
        if (description.getToolBarItems().size() > 0) {
            int widthScreenPixel = displaySize.x;
            // Counts list entries, so a duplicated item type narrows every button although it adds
            // only one button.
            int nbButton = description.getToolBarItems().size();
            buttonMaxWidth = Math.round(widthScreenPixel / nbButton);
        }

        // Buttons are added in this fixed order whatever the order of the toolbar items, and each
        // takes weight 1 with zero width, so the shown buttons share the row equally. The locate
        // button appears only if location permission is held when the menu is built, and it starts
        // disabled until the location listener in setupMap reports a fix.
        if (description.getToolBarItems().contains(ToolBarItemType.GEOLOCALISATION) && hasLocationPermission) {
            locateButton.setEnabled(false);
            locateButton.setEllipsize(TextUtils.TruncateAt.END);
            locateButton.setText(StringRes.LOCATING);
            locateButton.setMaxWidth(buttonMaxWidth);
            locateButton.setSingleLine();
            locateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the locate button closes the popup and removes every marker from the
                    // map.
                    popup.dismiss();
                    mapView.clearMarkers();
                }
            });
            buttonLayout.addView(locateButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
        }

        if (description.getToolBarItems().contains(ToolBarItemType.GO_TO_ORIGIN)) {
            goToOriginButton.setText(StringRes.GO_TO_ORIGIN);
            goToOriginButton.setMaxWidth(buttonMaxWidth);
            goToOriginButton.setEllipsize(TextUtils.TruncateAt.END);
            goToOriginButton.setSingleLine();
            goToOriginButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Animates back to the description's start position and zoom; the camera
                    // listener then sees the start position and disables this button.
                    mapView.animateCamera(
                            description.getStartPosition().getLatLng().getLatitude(),
                            description.getStartPosition().getLatLng().getLongitude(),
                            description.getStartPosition().getZoom()
                    );
                    popup.dismiss();
                }
            });
            buttonLayout.addView(goToOriginButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
        }

        // Each map type button sets its type on the map view and closes the popup.
        if (description.getToolBarItems().contains(ToolBarItemType.STANDARD)) {
            standardButton.setText(StringRes.STANDARD);
            standardButton.setMaxWidth(buttonMaxWidth);
            standardButton.setEllipsize(TextUtils.TruncateAt.END);
            standardButton.setSingleLine();
            standardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mapView.setMapType(MapType.STANDARD);
                    popup.dismiss();
                }
            });
            buttonLayout.addView(standardButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
        }

        if (description.getToolBarItems().contains(ToolBarItemType.SATELLITE)) {
            satelliteButton.setText(StringRes.SATELLITE);
            satelliteButton.setMaxWidth(buttonMaxWidth);
            satelliteButton.setEllipsize(TextUtils.TruncateAt.END);
            satelliteButton.setSingleLine();
            satelliteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mapView.setMapType(MapType.SATELLITE);
                    popup.dismiss();
                }
            });
            buttonLayout.addView(satelliteButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
        }

        // The hybrid and terrain buttons are configured and added to buttonLayout like the others.
        if (description.getToolBarItems().contains(ToolBarItemType.HYBRID)) {
            hybridButton.setText(StringRes.HYBRID);
            hybridButton.setMaxWidth(buttonMaxWidth);
            hybridButton.setEllipsize(TextUtils.TruncateAt.END);
            hybridButton.setSingleLine();
            hybridButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mapView.setMapType(MapType.HYBRID);
                    popup.dismiss();
                }
            });
            buttonLayout.addView(hybridButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
        }

        if (description.getToolBarItems().contains(ToolBarItemType.TERRAIN)) {
            terrainButton.setText(StringRes.TERRAIN);
            terrainButton.setMaxWidth(buttonMaxWidth);
            terrainButton.setEllipsize(TextUtils.TruncateAt.END);
            terrainButton.setSingleLine();
            terrainButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mapView.setMapType(MapType.TERRAIN);
                    popup.dismiss();
                }
            });
            buttonLayout.addView(terrainButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
        }
    }

    @Override
    public void resetState() {
        // Asks for fine location at runtime; the answer comes through the listener, possibly after
        // the views below are added.
        Dexter.withActivity((Activity) getContext())
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION).withListener(new BasePermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        hasLocationPermission = true;
                        // mapView is null when maps are unsupported, so it is only used when maps
                        // are supported.
                        if (mapsSupported && hasLocationPermission && !mapView.isMyLocationEnabled()) {
                            mapView.setMyLocationEnabled(true, false);
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // A denial only clears the flag; it does not turn off location display
                        // that is already enabled.
                        hasLocationPermission = false;
                    }
                }).check();
        // The map view, then the menu button, then one fullscreen control are added, so the later
        // ones draw above the map. Only the non-fullscreen instance resumes the map here.
        if (mapsSupported) {
            addView(mapView.getView());
            addView(menuButton);

            if (fullScreenEnabled) {
                addView(quitFullScreenButton);
            }
            else {
                addView(fullScreenButton);
                mapView.onResume();
            }

        }
        else {
            addView(placeholderView);
        }
    }

    public void applyCameraPosition(MapCameraPosition cameraPosition) {
        // Restores a saved MapCameraPosition, such as the one requestFullscreen sends; requires
        // map support.
        mapView.setMapType(cameraPosition.getMapType());
        mapView.moveCamera(cameraPosition.getLat(), cameraPosition.getLng(), cameraPosition.getZoom());
    }

    @Override
    public void unloadElement() {
        if (mapsSupported) {
            // Pauses rather than destroys the map, and removes all child views so a later
            // resetState can add them again.
            mapView.onPause();
            popup.dismiss();
        }
        removeAllViews();
    }

    @Override
    public void requestFullscreen() {
        if (mapsSupported) {
            // The description and the current camera position are passed as extras under
            // ExtraDescription and ExtraCameraPosition, with 6000 as the request code.
            final Intent intent = new Intent(getContext(), LEMapFullScreenActivity.class);
            intent.putExtra("ExtraDescription", description);
            intent.putExtra("ExtraCameraPosition", mapView.getCameraPosition());

            ((Activity) getContext()).startActivityForResult(intent, 6000);
        }

        // The event and the fade-in transition happen even without map support, when no activity
        // is started.
        if (getContext() instanceof AVEReaderContext) {
            EventBusHelper.postEvent((AVEReaderContext) getContext(), 1051, getLayoutElementDescription());
        }
        ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshed first because populateMenu divides displaySize.x among the buttons.
        displaySize = DeviceUtils.getDisplaySize(getContext());

        // Both orientations rebuild the menu and move the menu button to the end of the child
        // list, which draws it above the map; any other orientation value leaves the menu
        // untouched.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                this.removeView(menuButton);
                buttonLayout.removeAllViews();
                populateMenu();
                this.addView(menuButton);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                buttonLayout.removeAllViews();
                this.removeView(menuButton);
                populateMenu();
                this.addView(menuButton);
                break;
        }
    }

    private void createMap() {
        // These initial values are replaced when setupMap moves the camera to the description's
        // start position.
        double startingLat = 43.6;
        double startingLng = 3.8833;
        int startingZoom = 10;
        mapView = new GoogleMapView(getContext(), startingLat, startingLng, startingZoom);
    }

    private boolean hasPermission(String permission) {
        // checkCallingOrSelfPermission counts the permission as granted if either the calling
        // process or this app holds it.
        if (getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }


    //<editor-fold default-state="collapsed" desc="Getters / setters">
    /** A touch the map did not take (outside it) closes the map's menu. */
    public void onTouchNotHandled() {
        if (mapsSupported) {
            popup.dismiss();
        }
    }

    public boolean isMapsSupported() { return mapsSupported; }
    /**
     * Requires map support; mapView is null otherwise.
     */
    public MapCameraPosition getCameraPosition() {
        return mapView.getCameraPosition();
    }
    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return eventWellListener;
    }
    public ImageView getQuitFullScreenButton() { return quitFullScreenButton; }
    /**
     * Both setters take effect only if called before loadElement and resetState, which read
     * mapBundle and fullScreenEnabled.
     */
    public void setBundle(final Bundle mapBundle) { this.mapBundle = mapBundle; }
    public void setFullScreenEnable(final boolean fullScreenEnable) { this.fullScreenEnabled = fullScreenEnable; }
//</editor-fold>
}
