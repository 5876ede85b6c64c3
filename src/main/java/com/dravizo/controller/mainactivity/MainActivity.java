/*
 * Hosts the app's single main screen: the activity checks Google Play services, starts and binds
 * the app-wide service, and only once it connects builds the controller that owns the UI. A static
 * queue and mutex make a new instance wait until the previous one has run onDestroy before it
 * creates its own controller. Picture capture and selection store the pending request in the
 * "UIState" preferences, and onActivityResult reads it back, decodes and optionally crops the
 * bitmap, then hands it to the registered activity listeners. Calls to startActivityForResult go
 * through a replaceable intents manager.
 */
package com.dravizo.controller.mainactivity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.app.controller.AbstractMainActivity;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.OLLPermissionManager;
import com.dravizo.controller.mainactivity.listener.OLLActivityFireer;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.OLLService;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.view.MainView;
import com.dravizo.view.MainViewBottomTab;
import com.dravizo.view.page.userprofile.ImageCroppingSubPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The app's main activity.
 */
public class MainActivity extends AbstractMainActivity {

    /**
     * Request code for camera capture; the picked-picture code below is public so that other
     * callers can pass it to publicOnActivityResult.
     */
    private static final int ACTION_TAKE_PICTURE = 10;
    public static final int ACTION_CHOOSE_PICTURE = 11;


    /**
     * Preference keys in the "UIState" file that hold the pending picture request across the
     * external activity round trip; onActivityResultRun resets all three once it has consumed
     * them.
     */
    private static final String ACTIVITY_RESULT_FILE_ABS_PATH = "ActivityResultFileAbsPath";
    private static final String ACTIVITY_RESULT_PICTURE_TYPE = "ActivityResultExpectedPictureType";
    private static final String ACTIVITY_RESULT_PICTURE_CROPPING_OPTION = "ActivityResultExpectedCropping";

    /**
     * Number of bindService attempts in onCreate before the activity gives up and finishes.
     */
    private static final int MAX_SERVICE_ATTEMPTS_COUNT = 3;

    /**
     * Larger dimensions make getBitmapFromCurrentFile decode with a sample size.
     */
    private static final int PICTURE_MAX_HEIGHT = 2048;
    private static final int PICTURE_MAX_WIDTH = 2048;

    /**
     * Picture type tags stored with a request and passed back unchanged in SelectedImageInfo; the
     * value -1 in preferences means no request is pending.
     */
    public static final int PICTURE_TYPE_WALL_MESSAGE = 0;
    public static final int PICTURE_TYPE_COVER_PICTURE = 1;
    public static final int PICTURE_TYPE_PROFILE_PICTURE = 2;
    public static final int PICTURE_TYPE_CHAT_MESSAGE = 3;
    public static final int PICTURE_TYPE_WEBVIEW_PROMPT = 4;

    /**
     * The name of the preference file used to store the internal preferences
     */
    public static final String PREF_FILE_NAME_INTERNAL_PREF = "OHLALACachedData";

    /**
     * The name of the preference file used to store the model data that needs to be persisted
     */
    public static final String PREF_FILE_NAME_MODEL = "Model";

    /**
     * The name of the preference file used to store the user rating state
     */
    public static final String PREF_FILE_NAME_USER_RATING_STATE = "UserRatingState";

    /**
     * The name of the preference file used to store the unread content state
     */
    public static final String PREF_FILE_NAME_UNREAD_CONTENT_STATE = "UnreadContentState";

    static {
        // set the actual instance to be used to handle analytics
        AnalyticsHandler.HANDLER = new MainActivityAnalyticsHandler();
    }

    /**
     * Shared by all instances: creation steps are posted here and wait on the mutex until the
     * previous instance's onDestroy sets activityDestroyed back to true. It starts true, so the
     * first instance never waits.
     */
    private static final RunnableQueue activityCreateDestroyQueue = new RunnableQueue("MainActivity-Create-Destroy-Queue");
    private static final Object activityCreateDestroyMutex = new Object();
    private static boolean activityDestroyed = true;

    /**
     * Created in onCreate before super.onCreate; onRequestPermissionsResult forwards every result
     * to it.
     */
    private OLLPermissionManager permissionsManager;


    /**
     * The intent manager used to manage calls to startActivityForResult
     */
    private MainActivityIntentsManager intentsManager = new MainActivityIntentsManager() {
        // Calls the superclass directly, because this.startActivityForResult is overridden to
        // delegate back to the manager and would otherwise recurse.
        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            MainActivity.super.startActivityForResult(intent, requestCode);
        }
    };

    /**
     * Fireer for activity related events
     */
    private final OLLActivityFireer fireer = new OLLActivityFireer();

    /**
     * Connection to the service, used to get the service once it's running
     */
    private ServiceConnection serviceConnection = null;

    /**
     * The service instance that is shared across the whole app
     */
    private OLLService serviceInstance = null;

    /**
     * The controller instance that has been created and is being used
     */
    @Nullable
    private OLLController controller = null;

    /**
     * are we a dead activity?
     */
    private boolean killed = false;

    /**
     * is the activity in the foreground and visible by the user?
     */
    private boolean frontActivity = false;

    /**
     * Runs once the service is bound. The queued runnable blocks until no other instance is alive,
     * then claims the slot by clearing activityDestroyed, then switches to the UI thread to build
     * the controller. killed is checked after the wait and again on the UI thread, because
     * onDestroy can run at either point; returning early after the wait leaves activityDestroyed
     * true, so the next instance is not blocked.
     */
    private void completeCreation() {
        activityCreateDestroyQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                synchronized (activityCreateDestroyMutex) {
                    while (activityDestroyed == false) {
                        Utils.waitOnObject(activityCreateDestroyMutex);
                    }
                    if (killed) {
                        return;
                    }
                    activityDestroyed = false;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (killed) {
                            return;
                        }
                        createResources(getIntent());
                        serviceInstance.setCurrentActivity(MainActivity.this);
                        MainActivity.this.applyBrandingColorToActivity();
                    }
                });
            }
        });
    }

    /**
     * The blank view replaces any earlier content before a fresh controller is built. A null
     * intent, as in actionLogout, skips extras processing.
     */
    private void createResources(Intent intent) {
        setContentView(new View(this));

        this.controller = new OLLController(this);
        this.processIntentExtra(intent);
    }


    /**
     * Returns early when no controller exists, so onDestroy and actionLogout can both call it in
     * any order. cleanSharedPrefs is passed through to the controller's kill.
     */
    private void destroyResources(boolean cleanSharedPrefs) {

        if (this.controller == null) {
            return;
        }
        this.controller.kill(cleanSharedPrefs);
        this.controller = null;
    }

    /**
     * After the base branding pass, the header container gets the title bar color and bottom tabs
     * refresh their own color; every other view is left to the superclass.
     */
    @Override
    protected void applyBrandingColorToUIComponentsRun(@Nullable View view) {

        super.applyBrandingColorToUIComponentsRun(view);
        if (view == null) {
            return;
        }

        if (view.getId() == R.id.component_header_container) {
            view.setBackgroundColor(AppBranding.getBrandingColorForTitleBar(view.getContext()));
            return;
        }

        if (view instanceof MainViewBottomTab) {
            ((MainViewBottomTab)view).refreshBrandingColor();
        }

    }

    /**
     * True when at least one activity can handle an image capture intent as a default-category
     * match, so callers can hide camera options otherwise.
     */
    public boolean canTakePicture() {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    /**
     * Puts in shared preferences the picture type that needs to be processed when a new picture is selected,
     * then opens the picture picker
     * @param pictureType the type of picture
     * @param cropping if the picture should be cropped once selected
     */
    public void choosePictureFromDisk(int pictureType, boolean cropping) {
        // Any failure, including no picker app being available, shows a generic error toast
        // instead of propagating.
        try {
            Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            // Type and cropping flag go to preferences rather than fields, so onActivityResultRun
            // reads them from the same place for both picking and capture.
            AndroidUtils.writeIntegerSharedPreference(this, "UIState", ACTIVITY_RESULT_PICTURE_TYPE, pictureType);
            AndroidUtils.writeBooleanSharedPreference(this, "UIState", ACTIVITY_RESULT_PICTURE_CROPPING_OPTION, cropping);
            this.startActivityForResult(pictureActionIntent, ACTION_CHOOSE_PICTURE);
        }
        catch (Throwable e) {
            AndroidUtils.showShortToastMessage(this, R.string.internal_error);
            e.printStackTrace();
        }
    }

    /**
     * Decodes the file whose path the pending request stored. The first pass reads only the
     * dimensions; when either side exceeds 2048 the second pass sets inSampleSize to the ceiling
     * of the larger ratio. For example, 4000x3000 gives ratios 1.95 and 1.46, so the sample size
     * is 2 and the result is about 2000x1500. An empty stored path yields null.
     */
    private Bitmap getBitmapFromCurrentFile() {
        String filePath = AndroidUtils.getSharedPreferenceString(this, "UIState", ACTIVITY_RESULT_FILE_ABS_PATH, "");
        if (Utils.isStringNullOrEmpty(filePath) == true) {
            return null;
        }
        // there is a file associated
        File file = new File(filePath);
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        // get the bitmap options
        BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
        // check if we need to change the picture quality
        if (bmOptions.outWidth > PICTURE_MAX_WIDTH || bmOptions.outHeight > PICTURE_MAX_HEIGHT) {
            // we need to resize the image
            double scaleX = ((double)bmOptions.outWidth) / ((double)PICTURE_MAX_WIDTH);
            double scaleY = ((double)bmOptions.outHeight) / ((double)PICTURE_MAX_HEIGHT);
            // Fresh options are needed because the first object still has inJustDecodeBounds set,
            // which would decode no pixels.
            bmOptions = new BitmapFactory.Options();
            if (scaleX > 1 || scaleY > 1) {
                // test if we actually need to scale
                int sampleSize = (int)Math.ceil(Math.max(scaleX, scaleY));
                bmOptions.inScaled = true;
                bmOptions.inSampleSize = sampleSize;
            }
        }
        else {
            bmOptions = new BitmapFactory.Options();
        }

        // The helper takes care of orientation as well as decoding; exceptions from it reach the
        // caller, and onActivityResultRun catches them.
        return AndroidUtils.readImageFromFileWithOrientation(file, bmOptions);
    }

    /**
     * Null until completeCreation has run on the UI thread, and again after onDestroy.
     */
    @Nullable
    public OLLController getController() {
        return controller;
    }

    @NonNull
    @Override
    public LayoutInflater getLayoutInflater() {
        // Each call wraps the platform inflater in a clone from Fonts, so views inflated through
        // it get the app's font handling.
        return Fonts.createClonedLayoutInflater(this, super.getLayoutInflater());
    }

    public OLLPermissionManager getPermissionsManager() {
        return permissionsManager;
    }

    /**
     * Null until onServiceConnected fires, so callers such as onPause must check for null.
     */
    public OLLService getService() {
        return this.serviceInstance;
    }

    public boolean isFrontActivity() {
        return this.frontActivity;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        this.onActivityResultImpl(requestCode, data);
    }


    /**
     * Results can arrive before the controller exists, because it is built only after the service
     * binds. In that case the call reposts itself to the main looper and checks again on each pass
     * until the controller is set or the activity is killed.
     */
    private void onActivityResultImpl(final int requestCode, final Intent data) {
        if (this.killed == true) {
            return;
        }

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (killed) {
                    return;
                }
                if (controller == null) {
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onActivityResultImpl(requestCode, data);
                        }
                    });
                }
                else {
                    onActivityResultRun(requestCode, data);
                }
            }
        });
    }

    /**
     * Builds the bitmap for the pending request. A picked content Uri is first copied into a temp
     * file in the external cache so that both request codes end up reading a file path from
     * preferences; a capture already stored its path in takePicture.
     */
    private void onActivityResultRun(final int requestCode, final Intent data) {
        Bitmap bitmap = null;
        switch (requestCode) {
            case ACTION_CHOOSE_PICTURE:
                if (data != null) {
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        Uri selectedImageUri = data.getData();
                        inputStream = this.getContentResolver().openInputStream(selectedImageUri);

                        File copyPictureFile = File.createTempFile("image", "", this.getExternalCacheDir());

                        fileOutputStream = new FileOutputStream(copyPictureFile);

                        // Copies in 2048-byte chunks until read returns -1 at end of stream.
                        byte[] buffer = new byte[2048];
                        int len;
                        while ((len = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                        }

                        AndroidUtils.writeStringSharedPreference(this, "UIState", ACTIVITY_RESULT_FILE_ABS_PATH, copyPictureFile.getAbsolutePath());
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                        // Clearing the path makes getBitmapFromCurrentFile return null, so
                        // listeners still get a result, with a null bitmap.
                        AndroidUtils.writeStringSharedPreference(this, "UIState", ACTIVITY_RESULT_FILE_ABS_PATH, "");
                    }
                    finally {
                        Utils.attemptCloseCloseable(inputStream);
                        Utils.attemptCloseCloseable(fileOutputStream);
                    }
                }
                break;


            case ACTION_TAKE_PICTURE:
            default:
        }

        try {
            // Decode errors leave bitmap null instead of aborting, so the pending state below is
            // still reset and listeners are still notified.
            bitmap = this.getBitmapFromCurrentFile();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        int pictureType = AndroidUtils.getSharedPreferenceInteger(this, "UIState", ACTIVITY_RESULT_PICTURE_TYPE, -1);
        boolean cropping = AndroidUtils.getSharedPreferenceBoolean(this, "UIState", ACTIVITY_RESULT_PICTURE_CROPPING_OPTION, false);
        // -1 means no request is pending, so results with no stored type notify nobody.
        if (pictureType != -1) {
            // reset state
            AndroidUtils.writeIntegerSharedPreference(this, "UIState", ACTIVITY_RESULT_PICTURE_TYPE, -1);
            AndroidUtils.writeBooleanSharedPreference(this, "UIState", ACTIVITY_RESULT_PICTURE_CROPPING_OPTION, false);
            AndroidUtils.writeStringSharedPreference(this, "UIState", ACTIVITY_RESULT_FILE_ABS_PATH, "");

            if (cropping) {
                // Cropping needs both a controller to host the page and a decoded bitmap;
                // otherwise listeners get the uncropped, possibly null, bitmap.
                if (controller != null && bitmap != null) {
                    MainView mainView = controller.getMainView();
                    mainView.openPage(new ImageCroppingSubPage(mainView, bitmap) {
                        @Override
                        protected void bitmapCroppingSelected(Bitmap croppedBitmap) {
                            fireer.imageSelected(new OLLActivityListener.SelectedImageInfo(data, croppedBitmap, pictureType));
                        }
                    });
                }
                else {
                    fireer.imageSelected(new OLLActivityListener.SelectedImageInfo(data, bitmap, pictureType));
                }
            }
            else {
                fireer.imageSelected(new OLLActivityListener.SelectedImageInfo(data, bitmap, pictureType));
            }
        }
    }

    /**
     * Without a controller the activity simply finishes; otherwise the controller decides whether
     * back closes the app, running the supplied runnable when it does.
     */
    @Override
    public void onBackPressed() {

        if (this.controller == null) {
            this.finish();
            return;

        }
        this.controller.onBackPressed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locks to portrait when the shorter screen side is below 512dp; for example, a 360dp-wide
        // phone is locked, while a 600dp tablet can rotate.
        boolean isSmallScreen = Math.min(AndroidUtils.getScreenWidth(this), AndroidUtils.getScreenHeight(this)) < AndroidUtils.dipToPixels(this, 512f);
        if (isSmallScreen) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // From Android M the app draws its own status bar background and asks for dark status
        // icons on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(AndroidUtils.getColor(this, R.color.app_system_status_bar_background_color));
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Locale, fonts and the log printer are set before super.onCreate, so anything the base
        // class inflates or logs already uses them.
        AndroidUtils.enforceLocaleToContext(this, OLLAppConstants.getEnforcedLocale(this));

        initDebugMode();

        this.permissionsManager = new OLLPermissionManager(this);


        Fonts.init(this);
        OLLLogsManager.LOGS_VERBOSE_LEVEL = OLLAppConstants.getDebugLogsVerboseLevel(this);
        // Routes the app's log entries to logcat under the category name, sending warnings at
        // error level and everything else at info level.
        OLLLogsManager.LOGS_PRINTER = new OLLLogsManager.OLLLogsPrinter() {

            @Override
            public void printLog(OLLLogsManager.LogEntry logEntry) {
                if (logEntry.isWarning == true) {
                    Log.e(logEntry.logCategory.name(), logEntry.logStr);
                }
                else {
                    Log.i(logEntry.logCategory.name(), logEntry.logStr);
                }
            }
        };

        super.onCreate(savedInstanceState);


        // check for google play services availability
        int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // Returns before starting or binding the service, so serviceConnection stays null and
        // onDestroy skips unbinding.
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            this.showGooglePlayServicesDialogToExit(); // means there is a problem with Google Play Services, cannot continue
            return;
        }

        // make sure the service is running
        this.startService(new Intent(this, OLLService.class));
        // Starting the service before binding keeps it running after this activity unbinds, so it
        // can outlive the activity.
        this.serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The connection can complete after onDestroy; the binding is then released at
                // once and no controller is created.
                if (killed == true) {
                    MainActivity.this.unbindService(this);
                    return;
                }
                MainActivity.this.serviceInstance = ((OLLService.OLLServiceBinder)service).getServiceInstance();
                completeCreation();
            }
        };
        int bindCount = 0;
        // bindService is retried while it returns false, up to three attempts; when all three
        // fail, bindCount reaches the limit and the activity finishes.
        while (bindCount < MAX_SERVICE_ATTEMPTS_COUNT && this.bindService(new Intent(this, OLLService.class), this.serviceConnection, Context.BIND_AUTO_CREATE) == false) {
            // try again
            ++bindCount;
        }
        if (MAX_SERVICE_ATTEMPTS_COUNT == bindCount) {
            this.finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Setting killed first makes queued creation and result runnables return early instead of
        // touching a destroyed activity.
        super.onDestroy();
        this.killed = true;
        if (this.serviceInstance != null) {
            this.serviceInstance.setCurrentActivity(null);
        }

        // Passes false, so shared preferences are kept, unlike logout.
        this.destroyResources(false);

        if (this.serviceConnection != null) {
            this.unbindService(this.serviceConnection);
        }

        // Releases the creation slot and wakes any newer instance blocked in completeCreation.
        synchronized (activityCreateDestroyMutex) {
            activityDestroyed = true;
            activityCreateDestroyMutex.notifyAll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        frontActivity = false;
        fireer.activityForegroundStatusChanged(frontActivity);

        // The service may not be bound yet, for example when pausing right after launch.
        OLLService service = getService();
        if (service != null) {
            // only do if service has been initialized
            service.getAnalyticsManager().onActivityPause();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.frontActivity = true;
        fireer.activityForegroundStatusChanged(this.frontActivity);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop report each visibility change to the analytics manager through static
        // calls that do not need the bound service.
        AnalyticsManager.mainActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsManager.mainActivityStop(this);
    }

    /**
     * Launch extras are forwarded with action type 1; an intent without extras does nothing.
     */
    private void processIntentExtra(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle data = intent.getExtras();
        if (data == null) {
            return;
        }
        this.processIntentExtra(1, data);
    }

    /**
     * Silently ignored while no controller exists, so extras that arrive before completeCreation
     * are not processed by this call.
     */
    public void processIntentExtra(int actionType, @NonNull Bundle data) {
        if (this.controller != null) {
            this.controller.processIntentData(actionType, data);
        }

    }

    /**
     * Gives other classes access to onActivityResult.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void publicOnActivityResult(int requestCode, int resultCode, Intent data) {
        this.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The default font is restored for the inflation and overridden again afterwards.
        Fonts.restoreDefaultFont();
        super.setContentView(layoutResID);
        Fonts.overrideDefaultFont();
    }

    /**
     * Replacing the manager redirects every later startActivityForResult call, including the
     * picture requests in this class.
     */
    public void setIntentsManager(@NonNull MainActivityIntentsManager intentsManager) {
        this.intentsManager = intentsManager;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        this.intentsManager.startActivityForResult(intent, requestCode);
    }

    /**
     * Reserves a uniquely named file for the camera app to write into, stores the request in
     * preferences, then launches capture. Before Android N the external cache directory is used;
     * from N on, a Pictures folder under the external files directory is used.
     */
    public void takePicture(int pictureType, boolean cropping) {
        try {

            File baseImageDir;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                baseImageDir = getExternalCacheDir();
            }
            else {
                baseImageDir = new File(getExternalFilesDir(null) + "/Pictures");
            }

            if (baseImageDir != null && !baseImageDir.isDirectory()) {
                if (!baseImageDir.mkdirs()) {
                    throw new RuntimeException("Could not create dir: " + baseImageDir);
                }
            }

            // The file is created to get a unique name and then deleted, leaving the path free for
            // the camera app to create.
            File image = File.createTempFile("image", ".png", baseImageDir);
            image.delete();

            // note: do not trigger a FileUriExposedException, because we are using a File provider
            Intent pictureActionIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // "output" is the key for the capture destination; a file provider Uri is passed
            // instead of a file Uri.
            pictureActionIntent.putExtra("output", OLLController.getFileProviderUri(this, image));

            AndroidUtils.writeIntegerSharedPreference(this, "UIState", ACTIVITY_RESULT_PICTURE_TYPE, pictureType);
            AndroidUtils.writeBooleanSharedPreference(this, "UIState", ACTIVITY_RESULT_PICTURE_CROPPING_OPTION, cropping);
            // Unlike picking, the path is stored before launch because the camera writes directly
            // to this file.
            AndroidUtils.writeStringSharedPreference(this, "UIState", ACTIVITY_RESULT_FILE_ABS_PATH, image.getAbsolutePath());

            this.startActivityForResult(pictureActionIntent, ACTION_TAKE_PICTURE);

        }
        catch (Throwable e) {
            e.printStackTrace();
            AndroidUtils.showShortToastMessage(this, R.string.internal_error);
        }
    }

    /**
     * Listeners receive image selection and foreground status events fired by this activity.
     */
    public void addOLLActivityListener(OLLActivityListener listener) {
        this.fireer.addListener(listener);
    }

    public void removeOLLActivityListener(OLLActivityListener listener) {
        this.fireer.removeListener(listener);
    }

    @SuppressLint("NewApi")
    private static void initDebugMode() {
    }

    /**
     * Shows a dialog to allow the user to upgrade Google Play services and allows them to exit the app
     */
    private void showGooglePlayServicesDialogToExit() {
        // A one-element array serves as a flag that both anonymous runnables can mutate. Once the
        // install action has started, the cancel action no longer finishes, which leaves the
        // support dialog shown on install failure in place.
        final boolean[] installActionStarted = new boolean[]{false};

        Runnable cancelAction = new Runnable() {
            @Override
            public void run() {
                if (installActionStarted[0] == true) {
                    return;
                }
                finish();
            }
        };
        Runnable installAction = new Runnable() {
            @Override
            public void run() {
                installActionStarted[0] = true;
                try {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    // On success the activity finishes after opening the store page; any failure
                    // falls through to the contact-support dialog.
                    marketIntent.setData(Uri.parse(OLLAppConstants.getGooglePlayServicesMarketURL(MainActivity.this)));
                    startActivity(marketIntent);
                    finish();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                    showErrorDialogToContactSupport();
                }
            }
        };
        AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this)
                .setMessage(R.string.need_fix_google_play_services)
                .setYesOptionText(R.string.ok)
                .setNoOptionText(R.string.cancel)
                .setCanceledOnTouchOutside(false)
                .setYesActionRunnable(installAction)
                .setNoActionRunnable(cancelAction)
                );
    }

    /**
     * Shows a dialog to allow the user to send a feedback email and allows them to exit the app
     */
    private void showErrorDialogToContactSupport() {
        // Both choices end the activity; the report choice first starts the feedback action.
        Runnable exitAction = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        Runnable reportAction = new Runnable() {
            @Override
            public void run() {
                OLLController.actionFeedBackSuggestion(MainActivity.this);
                finish();
            }
        };
        AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this)
                .setMessage(this.getString(R.string.cannot_fix_google_play_services, OLLAppConstants.getSupportEmail(this)))
                .setYesOptionText(this.getString(R.string.contact_support))
                .setNoOptionText(this.getString(R.string.ok))
                .setCanceledOnTouchOutside(false)
                .setYesActionRunnable(reportAction)
                .setNoActionRunnable(exitAction)
                );
    }

    /**
     * Destroys the current controller and creates a new one on the UI thread
     */
    public void actionLogout() {
        // Passing true makes the controller clear shared preferences, and the null intent means no
        // launch extras are replayed into the new controller.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                destroyResources(true);
                createResources(null);
            }
        });
    }

    /**
     * Holds its target through a weak reference, so pending messages do not keep that target
     * alive; subclasses must handle the referent having been collected.
     */
    public abstract static class OLLHandler<T> extends Handler {

        protected final WeakReference<T> weakReference;

        public OLLHandler(T weakReferent) {
            this(new WeakReference<>(weakReferent));
        }

        OLLHandler(WeakReference<T> tWeakReference) {
            weakReference = tWeakReference;
        }

        /**
         * This guarantees that there will be only one message of this type in the queue.
         *
         * @param runDelay the delay after which the message will be run
         */
        public final void runHandleMessageWithDelay(long runDelay) {
            // Removing pending what=0 messages first debounces calls: calling with 500ms at time 0
            // and again at 200 leaves a single message, run at 700.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), runDelay);
        }
    }
}
