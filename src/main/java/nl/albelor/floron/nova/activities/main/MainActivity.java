/*
 * Main screen of the app: a navigation drawer, a toolbar and a three-page pager (Formulier,
 * Waarneming, Streeplijst) whose pages come from NovaPagerAdapter. onCreate installs crash
 * reporting, loads MainPrefs and runs the startup helpers. It then builds the content and picks
 * the starting tab from the launch intent. onResume re-reads the preferences that control drawer
 * item visibility, volume-key voice input and the atlas link, so those cached fields only hold
 * real values after the first resume. Both exit paths, a double back press and the drawer's exit
 * item, stop location work in pages 0 and 1, then either start a backup or close the activity.
 */
package nl.albelor.floron.nova.activities.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import io.fabric.sdk.android.Fabric;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.interfaces.FinalMainDelegateTask;
import nl.albelor.floron.nova.model.common.gps.StartCallEnvEnum;
import nl.albelor.floron.nova.model.common.preferences.MainPrefs;
import nl.albelor.floron.nova.model.common.preferences.SoortgroepPrefs;
import nl.albelor.floron.nova.model.common.preferences.StreeplijstPrefs;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.preferences.SettingsActivity;
import nl.albelor.floron.nova.services.SensorService;
import nl.albelor.floron.nova.services.SoortegroepenDownloadService;
import nl.albelor.floron.nova.ui.adapter.NovaPagerAdapter;
import nl.albelor.floron.nova.ui.fragments.formulier.FormulierlijstFragment;
import nl.albelor.floron.nova.ui.fragments.waarneming.InvoerWaarnemingFragment;
import nl.albelor.floron.nova.ui.helper.CustomViewPager;
import nl.albelor.floron.nova.ui.helper.InitializationsHelper;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.AndroidPermissionUtil;
import nl.albelor.floron.nova.util.AppInitUtil;
import nl.albelor.floron.nova.util.BackupUtil;
import nl.albelor.floron.nova.util.CrashlyticsUtil;
import nl.albelor.floron.nova.util.KeyboardUtil;
import nl.albelor.floron.nova.util.MapUtil;
import nl.albelor.floron.nova.util.NetworkUtil;
import nl.albelor.floron.nova.util.OrientationUtils;
import nl.albelor.floron.nova.util.ThemeUtil;
import nl.albelor.floron.nova.util.UnCaughtExceptionHandler;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements FinalMainDelegateTask; both of its callbacks simply close the activity through the
 * finish() override below.
 */
public class MainActivity extends AppCompatActivity implements FinalMainDelegateTask {

    /**
     * Cached in onResume together with the next flag; dispatchKeyEvent takes over the volume keys
     * only when both are true.
     */
    private boolean spraakPref;
    private boolean spraakInvoerDictafoonfunctiePref;

    /**
     * With both voice flags on, pressing either volume key jumps the pager to page 1 (the
     * Waarneming page) and, if that fragment's own prefs enable voice input, resets it and opens
     * the voice prompt. Only ACTION_DOWN is consumed. The matching ACTION_UP and every other key
     * go to the default dispatch, so with either flag off the volume keys behave as usual.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(! spraakPref) return super.dispatchKeyEvent(event);
        else if (! spraakInvoerDictafoonfunctiePref) return super.dispatchKeyEvent(event);
         else {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    int action = event.getAction();
                    if (action == KeyEvent.ACTION_DOWN) {
                        ViewPager pager = (ViewPager) findViewById(R.id.pager);
                        NovaPagerAdapter adapter = (NovaPagerAdapter) pager.getAdapter();

                        if (pager != null) {
                            // Index 1 is the Waarneming tab, the second tab added in
                            // setupTabLayout.
                            if (pager.getCurrentItem() != 1) {
                                pager.setCurrentItem(1);
                            }
                        }

                        // When no fragment is registered at index 1, the null check skips the
                        // voice prompt, but the key press is still consumed below.
                        InvoerWaarnemingFragment waarnemingFragment = (InvoerWaarnemingFragment) adapter.getRegisteredFragment(1);
                        if (waarnemingFragment != null) {
                            WaarnemingPrefs wprefs = waarnemingFragment.getWaarnemingPrefs();
                            if (wprefs.isSpraakInvoerPref()) {
                                waarnemingFragment.reset();
                                waarnemingFragment.promptSpraakInvoer();
                            }
                        }

                        // activate the voice magic -->
                        return true;
                    }
                    return super.dispatchKeyEvent(event);

                default:
                    return super.dispatchKeyEvent(event);
            }
         }
    }

    /**
     * From Android N on, the super call is skipped, so this activity writes no view or fragment
     * state into outState. A recreated activity therefore starts from the fresh setup in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        // Only call the super class onSaveInstanceState() before Android N
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            super.onSaveInstanceState(outState);
        }
    }

    /**
     * Chooses a recovery toast from the class name stored under returnFromUnexpectedErrorClass,
     * which defaults to "MainActivity". The cases are a name ending in MapActivity, a name
     * starting with Picture, exactly FormulierActivity, and anything else. Because of endsWith,
     * "x.y.MapActivity" still gets the maps message, but "x.y.PictureActivity" does not start with
     * Picture and gets the general one.
     */
    private void handleReturnsFromCrashes(Bundle extra) {
        String errorclass   = extra.getString("returnFromUnexpectedErrorClass", "MainActivity");

        if (StringUtils.endsWith(errorclass, "MapActivity")) {
            Toaster.showColoredToast(this, 1, 1, getResources().
                            getString(R.string.nova_recovering_maps),
                    1, R.drawable.background_error);
        } else if (StringUtils.startsWith(errorclass, "Picture")) {
            Toaster.showColoredToast(this, 1, 1, getResources().
                            getString(R.string.nova_recovering_picture),
                    1, R.drawable.background_error);
        } else if (StringUtils.equals(errorclass, "FormulierActivity")) {
            Toaster.showColoredToast(this, 1, 1, getResources().
                            getString(R.string.nova_recovering_formulieren),
                    1, R.drawable.background_error);

        } else {
            Toaster.showColoredToast(this, 1, 1, getResources().
                            getString(R.string.nova_recovering_main),
                    1, R.drawable.background_error);
        }

        // Forwards a Throwable passed under "exception" to Crashlytics as a logged exception. This
        // only works because onCreate initialises Fabric before it calls this method.
        Throwable exception = (Throwable) extra.getSerializable("exception");
        if (exception != null) {
            Crashlytics.logException(exception);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // set custom global un-caught exception handler
        super.onCreate(savedInstanceState);
        // Installed first, right after super.onCreate, so that any crash during the rest of
        // startup also reaches UnCaughtExceptionHandler, which is given MainActivity.class.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtExceptionHandler(this, MainActivity.class));
        // Must run before logUser here and before handleReturnsFromCrashes calls
        // Crashlytics.logException.
        Fabric.with(this, new Crashlytics());
        CrashlyticsUtil.logUser(this);

        Bundle extra = getIntent().getExtras();
        // A launch with returnFromUnexpectedError set to true is treated as a return after a
        // crash; a normal launch with no extras, or without the flag, skips the recovery toast.
        if (extra != null){
            if (extra.getBoolean("returnFromUnexpectedError", false)) {
                handleReturnsFromCrashes(extra);
            }
        }

        // Applied before setupAppContent calls setContentView, because a theme set after inflation
        // does not affect views that are already created.
        ThemeUtil.setAppTheme(this);

        // On API 21 and later the layout extends under a transparent status bar.
        if(Build.VERSION.SDK_INT>=21){
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // permitAll disables every StrictMode thread check for the main thread, so disk or network
        // work done by the startup helpers below is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // mainInstance is the Context handed to the helpers, listeners and dialogs throughout this
        // class, so it must be set before any of the calls below.
        mainInstance = this;
        mainPrefs = new MainPrefs(this);
        // Preferences must be initialised before the orientation, sensor and swipe preferences are
        // read below and in setupTabLayout.
        mainPrefs.initMainPreferences();
        SoortegroepenDownloadService.valideerSoortgroepen(mainInstance);
        OrientationUtils.selectLockOrientation(mainInstance, mainPrefs.getSchermorientatieModusPref());
        mainPrefs.initNavigationPreferences();
        InitializationsHelper.verwijderOudeBezoekdagen(mainInstance);
        InitializationsHelper.initWaarnemingStartup(mainInstance);

        // The sensor service is only created when both preferences are true at creation time.
        // onPause and onResume check for null, so switching these prefs on later has no effect
        // until the activity is created again.
        if (mainPrefs.isAppHasDimSensorsPrefs())
            if (mainPrefs.isStandbyModusPref()) {
                sensorService = new SensorService(mainInstance);
                sensorService.initScreenRotationSensors();
            }

        // Inflates the layout and drawer first; setupNotificationStartupBehaviour then builds the
        // tabs and pager, which need the inflated views.
        setupAppContent();
        setupNotificationStartupBehaviour();
        KeyboardUtil.hidekeyboard(this);
    }

    /**
     * The first press shows an exit toast and arms doubleBackToExitPressedOnce for 2000 ms. A
     * second press within that window stops GPS work, removes the notification for pro users and
     * refreshes the cloud backup manager. It then either runs a backup, when automatic backup on
     * exit is on, or performs the normal back action.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            handleShutdownGPSActivities();
            if (getMainPrefs().isNovaPro())
                AppInitUtil.removeAppFromNotificationbar(mainInstance);

            BackupUtil.refreshCloudBackupManager(mainInstance);
            if (mainPrefs.isAutomatischBackupBijAfsluitenPref()) {
                BackupUtil backupUtil = new BackupUtil(mainInstance);
                backupUtil.doBackup();
            } else {
                super.onBackPressed();
            }

            // Cancels the exit toast from the first press on a later pass of the message loop, 1
            // ms on.
            new Handler().postDelayed(() -> {
                    if (exitToast != null) exitToast.cancel();
            },1);
        } else {
            exitToast = Toaster.showColoredToast(this, 1, 16, getResources().
                    getString(R.string.msg_exit_app), 0, R.drawable.background_info);
        }

        // Set on both branches; only the delayed reset below clears it, together with the toast
        // reference, 2 seconds after each press.
        this.doubleBackToExitPressedOnce = true;

        new Handler().postDelayed(() -> {
                doubleBackToExitPressedOnce = false;
                exitToast = null;
        }, 2000);
    }

    // permission BEGIN <--------------------------------------------------------------------

    //hou bij of je al een keer gevraagd hebt naar GPS rechten, zo niet dan roep het rechtendialoog op.
    private boolean myGPSpermissionResult = false;

    // voor permissions
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 0;

    // beslis het antwoord van de gebruiker over het geven van locatie rechten
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles two request codes. The drawer's map request (ACCESS_FINE_LOCATION_REQUEST) opens
        // the map once granted. Request code 0 closes the app when it is refused after
        // setMyGPSPermissionResult(true) has been called.
        switch (requestCode) {
            case AndroidPermissionUtil.ACCESS_FINE_LOCATION_REQUEST:
                // A cancelled request gives an empty grantResults array, which is handled like a
                // refusal: the map is not opened.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same map call as the drawer's map item, opened from the main-menu
                    // environment with the form stored in preferences.
                    MapUtil.runMapIntent(mainInstance,
                            FormulierDAO.retrieveFormulierFromPrefs(mainInstance),
                            null, 0d, 0d, StartCallEnvEnum.ENV_HOOFDMENU);
                }
                return;
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // als het verzoek om rechten werd geannuleerd krijg je
                // lege antwoord arrays
                if ((grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                        && hasAskedMyGPSPermissionResult()) {
                    // oeps, overlast. Permission is niet gegeven
                    // En je hebt nu al een keer een antwoord gegeven.
                    Toaster.showColoredToast(MainActivity.this, 1, 1, getResources().
                                    getString(R.string.msg_geen_upload_demomodus),
                            1, R.drawable.background_error);

                    // This is the finish() override below, which also removes the task on API 21
                    // and later.
                    finish();
                }
                return;
            }
        }
    }
    /**
     * Public so other code can record that the user was already asked. Only after that does a
     * refusal under request code 0 close the app.
     */
    public void setMyGPSPermissionResult(boolean b) {
        this.myGPSpermissionResult = b;
    }

    private boolean hasAskedMyGPSPermissionResult() {
        return myGPSpermissionResult;
    }

    // permission END <--------------------------------------
    private void doVersionSpecificAdjustments() {
        String huidigeAppversie = getResources().getString(R.string.app_version);

        if (StringUtils.equals(huidigeAppversie, "0.0.0.0")) {

        }
    }

    /**
     * Inflates activity_main, wires the drawer, then installs the toolbar as the support action
     * bar. The toggle links the drawer to the toolbar's home button. syncState runs last, after
     * home-as-up is enabled, so the indicator matches the drawer's current open or closed state.
     */
    private void setupAppContent() {
        setContentView(R.layout.activity_main);
        setupNavigationView();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Hides the soft keyboard whenever the drawer opens, so it does not stay over the
                // menu.
                super.onDrawerOpened(drawerView);
                KeyboardUtil.hidekeyboard(mainInstance);
            }
        };

        // setDrawerListener replaces any earlier listener on the drawer rather than adding a
        // second one.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        actionBarDrawerToggle.syncState();
    }

    /**
     * Pro users get the app placed in the notification bar; all other users have it removed. The
     * start tab is 1 only when the launch intent carries STARTUPMODUS equal to 1 and was not
     * relaunched from recents. For example, STARTUPMODUS 1 from recents gives tab 0, STARTUPMODUS
     * 2 gives tab 0, and an intent without extras gives tab 0.
     */
    private void setupNotificationStartupBehaviour() {
        if (getMainPrefs().isNovaPro())
            AppInitUtil.installAppInNotificationbar(this);
        else
            AppInitUtil.removeAppFromNotificationbar(this);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().containsKey("STARTUPMODUS")) {
            // opstartmodus negeren als de app vanuit de recente apps is gestart
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                setupTabLayout(0);
            } else {
                if (getIntent().getExtras().getInt("STARTUPMODUS") == 1) {
                    setupTabLayout(1);
                } else {
                    setupTabLayout(0);
                }
            }
        } else {
            setupTabLayout(0);
        }
    }

    /**
     * Returns the toolbar assigned in setupAppContent; it is null before onCreate has run.
     */
    public Toolbar getToobar() {
        return this.toolbar;
    }

    /**
     * Looks up the drawer and navigation view, themes the drawer from MainPrefs, and sets a
     * listener that handles every drawer item.
     */
    private void setupNavigationView() {
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.navigationView = findViewById(R.id.navigation);
        ThemeUtil.setNavigationDrawerTheme(this, navigationView, getMainPrefs());
        this.navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    // One Intent field shared by all web items; each case replaces it before
                    // calling startActivity.
                    Intent intent;

                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Every selected item is marked as checked, and the drawer is closed after
                        // the switch. This includes web items that do nothing because NetworkUtil
                        // reports no internet access.
                        menuItem.setChecked(true);

                        switch (menuItem.getItemId()) {
                            case R.id.nav_kaart:
                                // On Android M and later, location permission is checked at
                                // runtime. If it is missing, the request is sent, and
                                // onRequestPermissionsResult opens the map when the user grants
                                // it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (!AndroidPermissionUtil.canAccessLocation(mainInstance)) {
                                        requestPermissions(AndroidPermissionUtil.LOCATION_PERMS, AndroidPermissionUtil.ACCESS_FINE_LOCATION_REQUEST);
                                    }
                                    else {
                                        MapUtil.runMapIntent(mainInstance,
                                                FormulierDAO.retrieveFormulierFromPrefs(mainInstance),
                                                null, 0d, 0d, StartCallEnvEnum.ENV_HOOFDMENU);
                                    }


                                } else {
                                        MapUtil.runMapIntent(mainInstance,
                                                FormulierDAO.retrieveFormulierFromPrefs(mainInstance),
                                                null, 0d, 0d, StartCallEnvEnum.ENV_HOOFDMENU);
                                }

                                break;
                            case R.id.nav_backupandrestore:
                                showBackupDialog();
                                break;
                            case R.id.nav_snelstartgids:
                                if (NetworkUtil.heeftInternetToegang(mainInstance)) {
                                    // Each web item starts WebActivity with a url extra and a
                                    // title extra.
                                    intent = new Intent(mainInstance, WebActivity.class);
                                    intent.putExtra("url", "http://docs.google.com/viewer?url=http://www.floron.nl/Portals/1/Plaatjes/Projecten/nova-app/Snelstartgids_nova.pdf");
                                    intent.putExtra("title", "Snelstartgids");
                                    startActivity(intent);
                                }
                                break;
                            case R.id.nav_soortenbankweb:
                                if (NetworkUtil.heeftInternetToegang(mainInstance)) {
                                    intent = new Intent(mainInstance, WebActivity.class);
                                    intent.putExtra("url", "http://www.soortenbank.nl/zoeken.php");
                                    intent.putExtra("title", "Soortenbank");
                                    startActivity(intent);
                                }
                                break;
                            case R.id.nav_verspreidingsatlasweb:
                                if (NetworkUtil.heeftInternetToegang(mainInstance)) {
                                    // The atlas address depends on the active species groups
                                    // string. Exactly "-V-" picks the V list, with n=n when
                                    // streeplijstPrimaireSoortnaamPref is "0" and n=w otherwise.
                                    // Exactly "-P-" picks the P page. A mix that contains "-P-"
                                    // uses the P page only when the stored form's soortgroep is
                                    // "P". For example, "-V--P-" with form group "V" keeps the
                                    // default mobile page.
                                    String url = "https://www.verspreidingsatlas.nl/mobiel/default.aspx";
                                    String soortgroepen = SoortgroepPrefs.retrieveAlleActieveGroepenPref(mainInstance);
                                    if (soortgroepen.equals("-V-")) {
                                        // streeplijstPrimaireSoortnaamPref is set in onResume,
                                        // which has always run by the time the drawer can be used.
                                        if (streeplijstPrimaireSoortnaamPref.equals("0"))
                                            url = "https://www.verspreidingsatlas.nl/mobiel/soortenlijst.aspx?soortgroep=V&n=n";
                                        else
                                            url = "https://www.verspreidingsatlas.nl/mobiel/soortenlijst.aspx?soortgroep=V&n=w";

                                    } else if ((soortgroepen.equals("-P-"))) {
                                        url = "https://www.verspreidingsatlas.nl/paddenstoelen";
                                    } else if (soortgroepen.contains("-P-")) {
                                        // kan gemengde soortgroepen bevatten.
                                        Formulier frml = FormulierDAO.retrieveFormulierFromPrefs(mainInstance);
                                        if (frml != null && StringUtils.equals(frml.getSoortgroep(), "P")) {
                                            url = "https://www.verspreidingsatlas.nl/paddenstoelen";
                                        }
                                    }

                                    intent = new Intent(mainInstance, WebActivity.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("title", "Verspreidingsatlas");
                                    startActivity(intent);
                                }
                                break;
                            case R.id.nav_floravannederlandweb:

                                if (NetworkUtil.heeftInternetToegang(mainInstance)) {
                                    intent = new Intent(mainInstance, WebActivity.class);
                                    intent.putExtra("url", "http://www.floravannederland.nl");
                                    intent.putExtra("title", "Flora van Nederland");
                                    startActivity(intent);
                                }
                                break;
                            case R.id.nav_wildeplantenweb:

                                if (NetworkUtil.heeftInternetToegang(mainInstance)) {
                                    intent = new Intent(mainInstance, WebActivity.class);
                                    intent.putExtra("url", "http://wilde-planten.nl");
                                    intent.putExtra("title", "Wilde planten");
                                    startActivity(intent);
                                }
                                break;
                            case R.id.nav_waarnemingweb:
                                if (NetworkUtil.heeftInternetToegang(mainInstance)) {
                                    intent = new Intent(mainInstance, WebActivity.class);
                                    intent.putExtra("url", "http://waarneming.nl");
                                    intent.putExtra("title", "Waarneming.nl");
                                    startActivity(intent);
                                }
                                break;
                            case R.id.nav_blwg:
                                if (NetworkUtil.heeftInternetToegang(mainInstance)) {
                                    intent = new Intent(mainInstance, WebActivity.class);
                                    intent.putExtra("url", "http://www.blwg.nl/");
                                    intent.putExtra("title", "BLWG");
                                    startActivity(intent);
                                }
                                break;
                            case R.id.nav_nmv:
                                if (NetworkUtil.heeftInternetToegang(mainInstance)) {
                                    intent = new Intent(mainInstance, WebActivity.class);
                                    intent.putExtra("url", "http://www.mycologen.nl/");
                                    intent.putExtra("title", "NMV");
                                    startActivity(intent);
                                }
                                break;
                            case R.id.nav_anemoon:
                                if (NetworkUtil.heeftInternetToegang(mainInstance)) {
                                    intent = new Intent(mainInstance, WebActivity.class);
                                    intent.putExtra("url", "http://www.anemoon.org/nova");
                                    intent.putExtra("title", "Stichting ANEMOON");
                                    startActivity(intent);
                                }
                                break;
                            case R.id.nav_floron:
                                if (NetworkUtil.heeftInternetToegang(mainInstance)) {
                                    intent = new Intent(mainInstance, WebActivity.class);
                                    intent.putExtra("url", "http://www.floron.nl");
                                    intent.putExtra("title", "FLORON");
                                    startActivity(intent);
                                }
                                break;
                            case R.id.nav_helpenfeedback:
                                if (NetworkUtil.heeftInternetToegang(mainInstance)) {
                                    intent = new Intent(mainInstance, WebActivity.class);
                                    intent.putExtra("url", "http://www.floron.nl/meedoen/nova");
                                    intent.putExtra("title", "Help en Feedback");
                                    startActivity(intent);
                                }
                                break;
                            case R.id.nav_gptesterapp:
                                // Preference values "1" and "2" choose between two GPS test apps,
                                // and any other value does nothing.
                                // initNavigationViewPluginOptions shows this item only for those
                                // two values.
                                if (StringUtils.equals(mainPrefs.getPluginAppsGpsTestPref(), "1"))
                                    startNewActivity(mainInstance, "com.chartcross.gpstest");
                                else if (StringUtils.equals(mainPrefs.getPluginAppsGpsTestPref(), "2"))
                                    startNewActivity(mainInstance, "com.eclipsim.gpsstatus2");
                                break;
                            // startNewActivity opens the installed app, or its store page when the
                            // app is not installed.
                            case R.id.nav_rulerapp:
                                startNewActivity(mainInstance, "com.calmatics.ruler");
                                break;
                            case R.id.nav_weerradarapp:
                                if (NetworkUtil.heeftInternetToegang(mainInstance)) {
                                    startNewActivity(mainInstance, "com.neenbedankt.rainydays");
                                }
                                break;
                            case R.id.nav_buienalarmapp:
                                if (NetworkUtil.heeftInternetToegang(mainInstance)) {
                                    startNewActivity(mainInstance, "org.yoki.android.buienalarm");
                                }
                                break;
                            case R.id.nav_instellingen:
                                startActivity(new Intent(mainInstance, SettingsActivity.class));
                                break;
                            case R.id.nav_overplantobs:
                                startActivity(new Intent(mainInstance, AboutActivity.class));
                                break;
                            case R.id.nav_afsluitenplantobs:
                                // The warning icon is tinted red with SRC_ATOP before being shown
                                // in the exit dialog.
                                Drawable alertIcon = ContextCompat.getDrawable(mainInstance, R.drawable.ic_warning_black_24dp);
                                alertIcon.setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);
                                new AlertDialog.Builder(mainInstance)
                                        .setTitle(R.string.menu_afsluiten)
                                        .setMessage(R.string.msg_afsluiten_nova)
                                        .setPositiveButton(R.string.btn_ja, new DialogInterface.OnClickListener() {
                                            // Repeats the double-back exit steps, except that
                                            // finish() is called instead of the back action when
                                            // automatic backup on exit is off.
                                            public void onClick(DialogInterface dialog, int which) {
                                                handleShutdownGPSActivities();

                                                if (getMainPrefs().isNovaPro())
                                                    AppInitUtil.removeAppFromNotificationbar(mainInstance);

                                                BackupUtil.refreshCloudBackupManager(mainInstance);
                                                if (mainPrefs.isAutomatischBackupBijAfsluitenPref()) {
                                                    BackupUtil backupUtil = new BackupUtil(mainInstance);
                                                    backupUtil.doBackup();
                                                } else {
                                                    finish();
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.btn_nee, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // do nothing
                                            }
                                        })
                                        .setIcon(alertIcon)
                                        .show();
                                break;
                        }

                        drawerLayout.closeDrawers();
                        return true;
                    }
                });
    }

    /**
     * Builds a BackupUtil for this activity and shows its backup and restore dialog.
     */
    private void showBackupDialog() {
        BackupUtil backupUtil = new BackupUtil(mainInstance);
        backupUtil.toonBackupRestoreDialog();
    }

    /**
     * Reaches the pages through the adapter's registry. Page 0, the FormulierlijstFragment,
     * releases its GPS form locks, and page 1, the InvoerWaarnemingFragment, shuts down its
     * location listeners. Both pages are expected to be registered; with three pages and an
     * offscreen limit of 2, the ViewPager keeps all of them created once laid out.
     */
    private void handleShutdownGPSActivities() {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        NovaPagerAdapter adapter = (NovaPagerAdapter) pager.getAdapter();

        FormulierlijstFragment formulierFragment = (FormulierlijstFragment) adapter.getRegisteredFragment(0);
        formulierFragment.handleTerminationGPSFormulierLocks();

        InvoerWaarnemingFragment waarnemingFragment = (InvoerWaarnemingFragment) adapter.getRegisteredFragment(1);
        waarnemingFragment.handleShutdownOfLocationListeners();
    }

    /**
     * Uses the package's launch intent when the app is installed, and otherwise a store details
     * view intent for the same package name. Both intents get FLAG_ACTIVITY_NEW_TASK. On API 21
     * and later they also get NEW_DOCUMENT, so the other app opens as its own recents entry; older
     * versions use CLEAR_WHEN_TASK_RESET instead.
     */
    private void startNewActivity(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (android.os.Build.VERSION.SDK_INT >= 21) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            }
            startActivity(intent);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (android.os.Build.VERSION.SDK_INT >= 21) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            }

            intent.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        }
    }

    /**
     * Runs on every onResume, so changes made in settings appear when the user returns. Plugin app
     * and website items follow MainPrefs flags, and the remaining links follow SoortgroepPrefs
     * group flags. For example, nav_anemoon is shown when either the Weekdieren or the Anemoon
     * group pref is on. The atlas item is first hidden, then set from its own preference, which
     * decides its final state.
     */
    private void initNavigationViewPluginOptions() {
        mainPrefs.initNavigationPreferences();

        Menu navUserMenu = navigationView.getMenu();
        navUserMenu.findItem(R.id.nav_verspreidingsatlasweb).setVisible(false);

        if (StringUtils.equals(mainPrefs.getPluginAppsGpsTestPref(), "1")) {
            navUserMenu.findItem(R.id.nav_gptesterapp).setVisible(true);
        } else if (StringUtils.equals(mainPrefs.getPluginAppsGpsTestPref(), "2")) {
            navUserMenu.findItem(R.id.nav_gptesterapp).setVisible(true);
        } else {
            navUserMenu.findItem(R.id.nav_gptesterapp).setVisible(false);
        }

        navUserMenu.findItem(R.id.nav_rulerapp).setVisible(mainPrefs.isPluginAppsLineaalPref());
        navUserMenu.findItem(R.id.nav_weerradarapp).setVisible(mainPrefs.isPluginAppsWeerRadarPref());
        navUserMenu.findItem(R.id.nav_buienalarmapp).setVisible(mainPrefs.isPluginAppsBuienAlarmPref());

        navUserMenu.findItem(R.id.nav_verspreidingsatlasweb).setVisible(mainPrefs.isWebsiteVerspreidingsatlasPref());
        navUserMenu.findItem(R.id.nav_floravannederlandweb).setVisible(mainPrefs.isWebsiteFloraVanNederlandPref());
        navUserMenu.findItem(R.id.nav_soortenbankweb).setVisible(mainPrefs.isWebsiteSoortenBankPref());
        navUserMenu.findItem(R.id.nav_wildeplantenweb).setVisible(mainPrefs.isWebsiteWildePlantenPref());
        navUserMenu.findItem(R.id.nav_waarnemingweb).setVisible(mainPrefs.isWebsiteWaarnemingPref());
        navUserMenu.findItem(R.id.nav_anemoon).setVisible(SoortgroepPrefs.retrieveSoortgroepWeekdierenPref(this) || SoortgroepPrefs.retrieveSoortgroepAnemoonPref(this));
        navUserMenu.findItem(R.id.nav_blwg).setVisible(SoortgroepPrefs.retrieveSoortgroepAlleMossenPref(this));
        navUserMenu.findItem(R.id.nav_floron).setVisible(SoortgroepPrefs.retrieveSoortgroepPlantenPref(this));
        navUserMenu.findItem(R.id.nav_nmv).setVisible(SoortgroepPrefs.retrieveSoortgroepPaddenstoelenPref(this));
    }

    /**
     * The toolbar's home button opens the drawer from the START edge; every other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                return true;
        }
    }

    /**
     * Adds the tabs in the order Formulier, Waarneming, Streeplijst, so positions 0, 1 and 2 match
     * the page indices used elsewhere in this class. The adapter is told there are 3 tabs. Pager
     * swipes update the tabs through TabLayoutOnPageChangeListener, while tab taps reach the pager
     * through AppOnTabSelectedListener. It is called once, from setupNotificationStartupBehaviour;
     * a second call would add three more tabs to the same TabLayout.
     */
    private void setupTabLayout(int pos) {
        this.tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(TABTITLE_FORMULIER1));
        tabLayout.addTab(tabLayout.newTab().setText(TABTITLE_WAARNEMING));
        tabLayout.addTab(tabLayout.newTab().setText(TABTITLE_STREEPLIJST));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        AppOnTabSelectedListener appOnTabSelectedListener = new AppOnTabSelectedListener();
        tabLayout.setOnTabSelectedListener(appOnTabSelectedListener);

        this.viewPager = (CustomViewPager) findViewById(R.id.pager);
        NovaPagerAdapter adapter = new NovaPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount(), this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Swiping between pages is allowed only when isSwipenPref is true; otherwise pages change
        // only through the tabs.
        viewPager.setPagingEnabled(mainPrefs.isSwipenPref());
        viewPager.setCurrentItem(pos);
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the sensors are unregistered only if the service was created in
        // onCreate.
        if (mainPrefs.isAppHasDimSensorsPrefs())
            if (mainPrefs.isStandbyModusPref())
                if (sensorService != null) sensorService.unregisterScreenRotationSensors();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Registers the sensors again, refreshes drawer visibility and backup preferences, and reloads
     * the three cached preferences used by dispatchKeyEvent and the atlas item. Those fields keep
     * their defaults (false, false, null) until this first runs.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mainPrefs.isAppHasDimSensorsPrefs())
            if (mainPrefs.isStandbyModusPref())
                if (sensorService != null) sensorService.registerScreenRotationSensors();

        initNavigationViewPluginOptions();
        mainPrefs.initBackupPreferences();
        spraakPref = WaarnemingPrefs.retrieveSpraakInvoerPref(mainInstance);
        spraakInvoerDictafoonfunctiePref = WaarnemingPrefs.retrieveSpraakInvoerDictafoonfunctiePref(mainInstance);
        streeplijstPrimaireSoortnaamPref = StreeplijstPrefs.retrieveStreeplijstPrimaireSoortnaamPref(mainInstance);
    }

    /**
     * On API 21 and later, finishAndRemoveTask also drops the app from the recents list. Every
     * finish() call in this class goes through here.
     */
    @Override
    public void finish() {
        if (Build.VERSION.SDK_INT >= 21) {
            super.finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    /**
     * Both callbacks close the activity and ignore completionResult and result.
     */
    @Override
    public void taskCompletionResult(boolean completionResult) {
        this.finish();
    }

    @Override
    public void taskCompletionResult(boolean completionResult, String result) {
        this.finish();
    }

    /**
     * Returns the MainPrefs built in onCreate; it is null before then.
     */
    public MainPrefs getMainPrefs() {
        return mainPrefs;
    }

    /**
     * Keeps the Waarneming tab selected while the current observation's getFotobewijs() is above 0
     * and the fragment is not in edit mode. TabLayout calls onTabUnselected for the old tab before
     * onTabSelected for the new one. So leaving tab 1 first sets holdWaarnemingTab, and the
     * following onTabSelected moves the pager back to page 1 and clears the flag.
     */
    private class AppOnTabSelectedListener implements TabLayout.OnTabSelectedListener {
        /**
         * Set in onTabUnselected and used by the next onTabSelected or onTabReselected call.
         */
        boolean holdWaarnemingTab;
        /**
         * Limits the explaining toast to once per series of blocked tab changes; cleared on a free
         * selection or on a reselect.
         */
        boolean hasShownToast;

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (holdWaarnemingTab) {
                viewPager.setCurrentItem(1);
                holdWaarnemingTab = false;
            } else {
                holdWaarnemingTab = false;
                hasShownToast = false;
                viewPager.setCurrentItem(tab.getPosition());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            if (viewPager.getCurrentItem() == 1) {
                // The page is fetched through the adapter's instantiateItem at the current
                // position, which is 1 in this branch.
                InvoerWaarnemingFragment waarnemingFragment = (InvoerWaarnemingFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                if (waarnemingFragment != null) {
                    waarnemingFragment.hideKeyboardHandler();
                }

                if (waarnemingFragment != null && waarnemingFragment.getHuidigewaarneming() != null
                                && waarnemingFragment.getHuidigewaarneming().getFotobewijs() > 0 &&
                        ! waarnemingFragment.getWaarnemingPrefs().isWijzigenWaarnemingModusPref()) {
                    holdWaarnemingTab = true;
                    if (! hasShownToast) {
                        // The toast text depends on whether getNlnaam() of the current observation
                        // is empty.
                        if (StringUtils.isEmpty(waarnemingFragment.getHuidigewaarneming().getNlnaam())) {
                            Toaster.showColoredToast(getBaseContext(), 1, 1, getBaseContext().
                                            getResources().
                                            getString(R.string.msg_tabslelectie_nog_geen_soort_gekozen_bij_fotos),
                                    0, R.drawable.background_info);
                        } else {
                            Toaster.showColoredToast(getBaseContext(), 1, 1, getBaseContext().
                                            getResources().
                                            getString(R.string.msg_tabslelectie_met_soort_gekozen_bij_fotos),
                                    0, R.drawable.background_info);
                        }
                        hasShownToast = true;
                    }

                    // Re-selecting tab 1 is posted 100 ms later so it runs after the current tab
                    // change has finished dispatching.
                    new Handler().postDelayed(() -> tabLayout.getTabAt(1).select(), 100);
                }
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // A reselect while the hold is active selects tab 1 again; in every case the toast may
            // show again on the next blocked attempt.
            if (holdWaarnemingTab) {
                tabLayout.getTabAt(1).select();
            }

            hasShownToast = false;
        }
    }

    /**
     * Public and assigned in setupTabLayout; the delayed re-select in the listener reads it.
     */
    public TabLayout tabLayout;
    private CustomViewPager viewPager;
    private Activity mainInstance;
    private DrawerLayout drawerLayout;
    private MainPrefs mainPrefs;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private SensorService sensorService;
    private boolean doubleBackToExitPressedOnce = false;
    private Toast exitToast;
    /**
     * Cached in onResume. The atlas drawer item reads it, and "0" selects the n=n variant of the V
     * list.
     */
    private String streeplijstPrimaireSoortnaamPref;
    /**
     * The order of these titles in setupTabLayout fixes the page indices 0, 1 and 2.
     */
    private static final String TABTITLE_FORMULIER1      = "Formulier";
    private static final String TABTITLE_WAARNEMING      = "Waarneming";
    private static final String TABTITLE_STREEPLIJST     = "Streeplijst";

    private static final String TITLE_FORMULIER = "Formulier";

}
