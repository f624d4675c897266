/*
 * Runs the startup sequence as a chain of callbacks. onCreate starts the cloud restore, clears the
 * first-install flag, fetches species groups when stam.db has none, and starts the splash image
 * task. That task's callback chooses the storage path. Without an SD card it goes straight on.
 * Without a stored folder URI it asks the user to pick the card's root. Otherwise, or after
 * picking, initSdcard prepares the card and runs the copy task once. Every path ends in
 * startFirstLaunchOfMain, which sets up directories, the database and the theme, and then opens
 * MainActivity or first the login dialog. After a login, the preference screen runs before
 * MainActivity.
 */
package nl.albelor.floron.nova.activities.startup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.MainActivity;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.dao.StamDAO;
import nl.albelor.floron.nova.model.common.preferences.SoortgroepPrefs;
import nl.albelor.floron.nova.services.SoortegroepenDownloadService;
import nl.albelor.floron.nova.ui.helper.FirstLaunchHelper;
import nl.albelor.floron.nova.util.AppInitUtil;
import nl.albelor.floron.nova.util.CacheUtil;
import nl.albelor.floron.nova.util.PreferencesUtil;
import nl.albelor.floron.nova.util.SDCardStorageUtil;

/**
 * Opstartscherm (launcher): toont de splash, vraagt bij de eerste installatie herstel uit de
 * cloud-backup aan, richt een SD-kaart in, laat bij de eerste start aanmelden en start daarna
 * MainActivity.
 */
public class SplashActivity extends AppCompatActivity
        implements SplashImageLoadingTask.SplashImageLoadingTaskFinishedListener, SdCardCopyTask.SdCardCopyTaskListener {

    /**
     * Request codes told apart in onActivityResult: the SD-card folder picker and the first-launch
     * preference screen.
     */
    private static final int REQUESTCODE_SDCARD = 1;
    private static final int REQUESTCODE_FIRSTLAUNCH = 2;

    /**
     * Passed to both background tasks, which show their progress on this bar.
     */
    private ProgressBar progressBar;
    /**
     * Set in initSdcard; it stays null when no SD card is used or before a folder is known.
     */
    private DocumentFile sdcardRootDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before anything else in onCreate, so failures in the later
        // startup steps are reported too.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        progressBar = findViewById(R.id.progressBar);

        // de taak leest appFirstInstallPrefs bij execute(); daarna is het geen eerste installatie meer
        new RestoreFromCloudTask(this).execute();
        PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, this, AppConstants.APPFIRSTINSTALLPREFS, false);
        // zolang stam.db geen soortgroepen kent: de soortgroepen en NDFF-codes van de atlas ophalen
        if (StamDAO.getAlleSoortgroepen(this).isEmpty()) {
            SoortegroepenDownloadService soortgroepen = new SoortegroepenDownloadService(this);
            soortgroepen.getJSONDataBeschikbareSoortgroepen("INSERT", true);
            soortgroepen.getJSONDataNDFFCodes();
        }

        new SplashImageLoadingTask(this, progressBar, this).execute();
    }

    public DocumentFile getSdcardRootDir() {
        return sdcardRootDir;
    }

    @Override
    public void onSplashImageLoadingTaskFinished(boolean success) {
        // The presence of a card is stored again on every start, so hasSdcardPref always reflects
        // the current launch.
        boolean hasSdcard = SDCardStorageUtil.hasSdCard();
        PreferencesUtil.setBooleanPrefValue("appModusPrefs", this, "hasSdcardPref", hasSdcard);
        // An empty string means no root folder of the card has been chosen yet.
        String sdcardRootUri = PreferencesUtil.getStringPrefValue("appModusPrefs", this, "sdcardRootUri", "");

        if (!hasSdcard) {
            startFirstLaunchOfMain();
        } else if (sdcardRootUri.isEmpty()) {
            // de gebruiker kiest de hoofdmap van de SD-kaart (storage access framework)
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUESTCODE_SDCARD);
        } else {
            // A folder chosen on an earlier launch is reused without asking the user again.
            initSdcard(Uri.parse(sdcardRootUri));
        }
    }

    private void initSdcard(Uri treeUri) {
        // The tree URI was saved together with a persistable read/write grant, so it can be opened
        // again after a restart.
        sdcardRootDir = DocumentFile.fromTreeUri(this, treeUri);
        // The storage directories are created each time, whether or not the copy then runs.
        SDCardStorageUtil.createSDCardStorageDirs(this, sdcardRootDir);
        // The copy to the card runs until it has finished once; after that
        // hasInitializedSdcardPref skips it.
        if (PreferencesUtil.getBooleanPrefValue("appModusPrefs", this, "hasInitializedSdcardPref", false)) {
            startFirstLaunchOfMain();
        } else {
            new SdCardCopyTask(this, progressBar, this).execute();
        }
    }

    @Override
    public void onSdCardCopyTaskFinished(boolean isFinished) {
        // A copy that did not finish leaves the flag false, so the next start tries again; startup
        // continues either way.
        if (isFinished) {
            PreferencesUtil.setBooleanPrefValue("appModusPrefs", this, "hasInitializedSdcardPref", true);
        }
        startFirstLaunchOfMain();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grant must be made persistable before the URI is saved, or the stored URI could not
        // be opened on a later launch.
        if (requestCode == REQUESTCODE_SDCARD && resultCode == RESULT_OK && data != null) {
            getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            PreferencesUtil.setStringPrefValue("appModusPrefs", this, "sdcardRootUri", data.getData().toString());
            // From here the flow is the same as for a URI stored on an earlier launch.
            initSdcard(data.getData());
        } else if (requestCode == REQUESTCODE_SDCARD) {
            // geen map gekozen: verder zonder SD-kaart
            startFirstLaunchOfMain();
        } else if (requestCode == REQUESTCODE_FIRSTLAUNCH) {
            // Whatever the preference screen returns, startup goes on to MainActivity.
            startMainActivity();
        }
    }

    /**
     * De eerste start is klaar zodra FirstLaunchPreferenceActivity alle gebruikersgegevens
     * ingevuld heeft gezien (initLaunchSettingsPref).
     */
    private void startFirstLaunchOfMain() {
        // opslagmappen, stamdatabase en thema inrichten
        AppInitUtil.createExternalNovaDir("/nova", this);
        AppInitUtil.createExternalNovaDir(AppConstants.NOVA_PHOTODIR, this);
        AppInitUtil.createExternalNovaDir(AppConstants.NOVA_MAPSDIR, this);
        AppInitUtil.createBackupDir();
        AppInitUtil.checkPhotoStorageDirs(this);
        AppInitUtil.clearInternalFilesDir(this);
        CacheUtil.checkCache(this);
        StamDAO.createDB(this);
        SoortgroepPrefs.initStartupTheme(this);

        // Once initLaunchSettingsPref is set, later starts skip the login dialog entirely.
        if (PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, this, "initLaunchSettingsPref", false)) {
            startMainActivity();
        } else {
            showAanmeldenDialog();
        }
    }

    private void showAanmeldenDialog() {
        final FirstLaunchHelper firstLaunchHelper = new FirstLaunchHelper(this);
        // Inflated without a parent because the dialog supplies its container; the button listener
        // below reads the password fields from this view.
        final View view = getLayoutInflater().inflate(R.layout.dialog_first_launch, null);

        // The dialog cannot be cancelled, so the user must choose either login or demo before
        // startup continues.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.first_launch_titel)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_aanmelden, null)
                .setNegativeButton(R.string.btn_demo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // demomodus: werken zonder aanmelding, verzenden kan niet
                        firstLaunchHelper.setDummyDemoPrefs();
                        // Demo mode writes the same mode key that a successful login sets to
                        // NORMALMODUS.
                        PreferencesUtil.setIntPrefValue(AppConstants.DEFAULTPREFS, SplashActivity.this, AppConstants.APPMODUSPREFS, AppConstants.DEMOMODUS);
                        startMainActivity();
                    }
                })
                .create();
        dialog.show();

        // eigen listener op de positive-button, zodat de dialoog bij onjuiste gegevens open blijft
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a true result from the helper sets normal mode and leaves the dialog; both
                // password fields, visible and hidden, are handed over.
                if (firstLaunchHelper.validerenEnOpslaanCredentials(view,
                        (EditText) view.findViewById(R.id.wachtwoordZichtbaar), (EditText) view.findViewById(R.id.wachtwoordOnzichtbaar))) {
                    PreferencesUtil.setIntPrefValue(AppConstants.DEFAULTPREFS, SplashActivity.this, AppConstants.APPMODUSPREFS, AppConstants.NORMALMODUS);
                    dialog.dismiss();
                    // de van de server opgehaalde gebruikersgegevens laten nakijken en aanvullen
                    startActivityForResult(new Intent(SplashActivity.this, FirstLaunchPreferenceActivity.class), REQUESTCODE_FIRSTLAUNCH);
                } else {
                    // The dialog stays open so the user can try again.
                    firstLaunchHelper.showAllFailureScreen(view);
                }
            }
        });
    }

    /**
     * finish() takes the splash off the back stack, so Back from MainActivity does not return
     * here.
     */
    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
