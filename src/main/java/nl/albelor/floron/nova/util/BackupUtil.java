/*
 * Backs up and restores the app's obs.db, stam.db and gpstrack.db databases as a single
 * AES-encrypted zip named obs.backup. The file lives in a local backup directory, or, in SD-card
 * mode, under nova/backups in a document tree whose URI is stored in preferences.
 * toonBackupRestoreDialog builds a dialog whose buttons start MyBackupTask, or MyRestoreTask after
 * a confirmation. doBackup runs FinalBackupTask instead and reports the outcome to the activity.
 * Each task does its file work in doInBackground, then judges the result on the UI thread: a
 * backup by comparing the backup file's modification time before and after, a restore by the
 * restoreSucceeded flag.
 */
package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.ViewPager;

import com.amulyakhare.textdrawable.TextDrawable;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.dao.StamDAO;
import nl.albelor.floron.nova.interfaces.FinalMainDelegateTask;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.common.preferences.SoortgroepPrefs;
import nl.albelor.floron.nova.model.domain.Soortgroep;
import nl.albelor.floron.nova.services.SoortegroepenDownloadService;
import nl.albelor.floron.nova.ui.adapter.NovaPagerAdapter;
import nl.albelor.floron.nova.ui.fragments.formulier.FormulierlijstFragment;
import nl.albelor.floron.nova.ui.helper.Toaster;

import org.apache.commons.lang3.StringUtils;

public class BackupUtil {

    /**
     * Used for resources, preferences and the database path, and as the host of every dialog and
     * toast shown here.
     */
    private Activity activity;
    /**
     * Inflated dialog layout; it is null until toonBackupRestoreDialog runs, and MyBackupTask and
     * MyRestoreTask build their progress dialogs from its context.
     */
    private View layout;
    private ImageView restoreImageButton;
    private TextDrawable restoreDrawable;
    private ProgressDialog progressDialog;
    private TextView lastbackupTextView;
    /**
     * The radius is half the size, so buildRoundRect draws the backup and restore buttons as
     * circles.
     */
    private int buttonsize = 272, buttonradius = 136;
    private String restoretxt;
    /**
     * Directory that holds the databases, with a trailing slash. It is both the source of the
     * files that are zipped and the target of extraction on restore.
     */
    private final String dblocation;
    private AlertDialog dialog1;
    /**
     * Password material. getUlIds fills index 0, and index 1 is used as the password only when
     * index 0 is null or empty.
     */
    private String[] ulIds = new String[2];
    /**
     * Modification time of the backup file taken before a backup task starts. It is null when
     * there was no backup yet, and it is compared with the time after the task to decide success.
     */
    private Long previousZipTimestamp;
    /**
     * Set only after every entry has been checked and extracted without a ZipException.
     * MyRestoreTask reads it to decide whether to show the success toast.
     */
    private boolean restoreSucceeded;

    public BackupUtil(Activity activity) {
        this.activity = activity;
        // getDatabasePath("obs.db").getParent() gives the databases folder; the appended slash
        // lets file names be concatenated directly.
        this.dblocation = activity.getDatabasePath("obs.db").getParent() + "/";
    }

    /**
     * Tells the Android BackupManager that app data changed, so the platform schedules a cloud
     * backup. Some device models are excluded.
     */
    public static void refreshCloudBackupManager(Activity activity) {
        // The model name plus "|" must occur as a substring of the bar-separated list, so a match
        // has to end at a listed entry's bar. An empty model name yields just "|", which matches
        // and also skips the notification.
        if (!StringUtils.containsIgnoreCase("SM-T280|Z170C|", DeviceUtil.getModelName() + "|")) {
            BackupManager bm = new BackupManager(activity);
            bm.dataChanged();
        }
    }

    /**
     * Returns the last-modified time of obs.backup in epoch milliseconds, or null when no backup
     * file is found. The dialog text, the enabled state of the restore button and the success
     * checks of both backup tasks all depend on this value.
     */
    private static Long getTimestampLastBackup(Activity activity) {
        if (SDCardStorageUtil.isUsingSdCard(activity)) {
            Uri treeUri = Uri.parse(PreferencesUtil.getStringPrefValue("appModusPrefs", activity, "sdcardRootUri", ""));
            DocumentFile pickedDir = DocumentFile.fromTreeUri(activity, treeUri);
            // Each level (nova, backups, obs.backup) is looked up only when the level above was
            // found, so a missing folder leads to a null result rather than a failed lookup.
            DocumentFile novaDir = pickedDir.findFile("nova");
            DocumentFile backupsDir = novaDir != null ? novaDir.findFile("backups") : null;
            DocumentFile obsBackup = backupsDir != null ? backupsDir.findFile("obs.backup") : null;
            if (obsBackup != null && obsBackup.exists()) {
                return obsBackup.lastModified();
            }
        } else {
            File obsBackup = new File(FileUtils.getBackupDir() + "obs.backup");
            if (obsBackup.exists()) {
                return obsBackup.lastModified();
            }
        }
        return null;
    }

    /**
     * Builds and shows the non-cancelable backup/restore dialog and keeps references to its views
     * in fields, so the tasks can update them later. Only the neutral close button dismisses it,
     * through dialog1.
     */
    public void toonBackupRestoreDialog() {
        layout = activity.getLayoutInflater().inflate(R.layout.dialog_backup_and_restore, null);
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(activity);
        final TextView titleTextView = new android.widget.TextView(activity);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setPadding(20, 30, 20, 30);
        titleTextView.setText(R.string.msg_backup_and_restore);
        titleTextView.setTextSize(20);
        String bkptxt = activity.getResources().getString(R.string.msg_backup);
        restoretxt = activity.getResources().getString(R.string.msg_restore);
        lastbackupTextView = (TextView) layout.findViewById(R.id.lastbackupTextView);
        // The label shows either the formatted time of the last backup or the "no local backup"
        // resource text.
        lastbackupTextView.setText(getTimeStampLastModifiedZip());
        ImageView backupImageButton = (ImageView) layout.findViewById(R.id.backupButton);
        int color = ContextCompat.getColor(activity, R.color.floron_green);
        TextDrawable backupDrawable = TextDrawable.builder().beginConfig().width(buttonsize).height(buttonsize).fontSize(64).endConfig().buildRoundRect(bkptxt, color, buttonradius);
        backupImageButton.setImageDrawable(backupDrawable);
        restoreImageButton = (ImageView) layout.findViewById(R.id.restoreButton);
        color = Color.RED;
        restoreDrawable = TextDrawable.builder().beginConfig().width(buttonsize).height(buttonsize).fontSize(64).endConfig().buildRoundRect(restoretxt, color, buttonradius);
        restoreImageButton.setImageDrawable(restoreDrawable);
        backupImageButton.setOnClickListener(new BackupOnClickListener());
        RestoreOnClickListener restoreOnClickListener = new RestoreOnClickListener();
        restoreImageButton.setOnClickListener(restoreOnClickListener);
        // While a GPS track is being recorded, both buttons are drawn grey and disabled, and a
        // toast explains that backup and restore are unavailable.
        if (FormulierPrefs.retrieveRunningGPSTrack(activity)) {
            backupDrawable = TextDrawable.builder().beginConfig().width(buttonsize).height(buttonsize).fontSize(64).endConfig().buildRoundRect(bkptxt, Color.GRAY, buttonradius);
            backupImageButton.setImageDrawable(backupDrawable);
            backupImageButton.setEnabled(false);
            restoreDrawable = TextDrawable.builder().beginConfig().width(buttonsize).height(buttonsize).fontSize(64).endConfig().buildRoundRect(restoretxt, Color.GRAY, buttonradius);
            restoreImageButton.setImageDrawable(restoreDrawable);
            restoreImageButton.setEnabled(false);
            Toaster.showCenterTopToast(activity, R.string.msg_backup_restore_niet_mogelijk, Toast.LENGTH_LONG);
        } else {
            // Whether a backup exists is detected by comparing the label string with the "no local
            // backup" resource text. That text is exactly what getTimeStampLastModifiedZip returns
            // when the timestamp is null.
            if (getTimeStampLastModifiedZip().equals(activity.getResources().getString(R.string.msg_geen_lokale_backup_aanwezig))) {
                restoreImageButton.setEnabled(false);
                restoreDrawable = TextDrawable.builder().beginConfig().width(buttonsize).height(buttonsize).fontSize(64).endConfig().buildRoundRect(restoretxt, Color.GRAY, buttonradius);
                restoreImageButton.setImageDrawable(restoreDrawable);
            }
        }
        // The close handler dismisses through the dialog1 field, which is assigned just below,
        // before any click can happen.
        dialog_builder.setCustomTitle(titleTextView).setCancelable(false).setView(layout)
                .setNeutralButton(R.string.btn_sluiten, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog1.dismiss();
                    }
                });
        dialog1 = dialog_builder.create();
        dialog1.show();
    }

    /**
     * Formats the last backup time for display. For example, a file modified at 14:05 gives "<date
     * from DatumEnTijdUtils> om 14:05". When there is no backup file, it returns the "no local
     * backup" resource string.
     */
    private String getTimeStampLastModifiedZip() {
        Long timestampLastBackup = getTimestampLastBackup(activity);
        if (timestampLastBackup != null) {
            // SimpleDateFormat uses the device's default time zone, so HH:mm is local wall-clock
            // time in 24-hour format.
            String nietTost = new SimpleDateFormat("HH:mm").format(timestampLastBackup);
            return DatumEnTijdUtils.getNiceFormattedDateFromEpoch(timestampLastBackup) + " om " + nietTost;
        }
        return activity.getResources().getString(R.string.msg_geen_lokale_backup_aanwezig);
    }

    /**
     * Makes the backup readable under a .zip name. In SD-card mode it copies obs.backup from the
     * document tree to CACHEDIR.NOVA/obs.zip; otherwise it renames obs.backup to obs.zip in place.
     * It returns false when that step fails, so unzipAll skips extraction.
     */
    private boolean prepareUnzip() {
        if (SDCardStorageUtil.isUsingSdCard(activity)) {
            FileUtils.makeSingleDir("/CACHEDIR.NOVA/");
            return SDCardStorageUtil.copySingleFileFromSdCard(activity,
                    "backups",
                    "obs.backup",
                    "/CACHEDIR.NOVA/",
                    "obs.zip");
        } else {
            return FileUtils.rename(new File(FileUtils.getBackupDir() + "obs.backup"), new File(FileUtils.getBackupDir() + "obs.zip"));
        }
    }

    /**
     * Undoes prepareUnzip: it deletes the temporary copy in SD-card mode, or renames obs.zip back
     * to obs.backup, so the backup keeps its usual name for the next restore.
     */
    private void finishUnzip() {
        if (SDCardStorageUtil.isUsingSdCard(activity)) {
            File tempFile = new File(Environment.getExternalStorageDirectory() + "/CACHEDIR.NOVA/" + "obs.zip");
            tempFile.delete();
        } else {
            FileUtils.rename(new File(FileUtils.getBackupDir() + "obs.zip"), new File(FileUtils.getBackupDir() + "obs.backup"));
        }
    }

    /**
     * Restores the databases by extracting the backup zip over dblocation. It is called from
     * MyRestoreTask.doInBackground, off the UI thread. restoreSucceeded is reset first, so a
     * failed attempt never keeps a true value from an earlier run.
     */
    private void unzipAll() {
        restoreSucceeded = false;
        if (prepareUnzip()) {
            try {
                ZipFile zipFile;
                if (SDCardStorageUtil.isUsingSdCard(activity)) {
                    zipFile = new ZipFile(Environment.getExternalStorageDirectory() + "/CACHEDIR.NOVA/" + "obs.zip");
                } else {
                    zipFile = new ZipFile(FileUtils.getBackupDir() + "obs.zip");
                }
                // A password is set only for encrypted archives; it is derived the same way as in
                // createZip, so a backup made by this code opens with it.
                if (zipFile.isEncrypted()) {
                    ulIds = getUlIds();
                    if (ulIds[0] != null && !ulIds[0].isEmpty()) {
                        zipFile.setPassword(ulIds[0]);
                    } else {
                        zipFile.setPassword(ulIds[1]);
                    }
                }
                // Every entry name is checked before anything is written. A single out-of-place
                // entry throws, so no file at all is extracted from that archive.
                List headers = zipFile.getFileHeaders();
                if (headers != null) {
                    File baseDir = new File(dblocation);
                    for (Object header : headers) {
                        String entryName = ((FileHeader) header).getFileName();
                        // isInDirectory returns false both for a path outside dblocation and when
                        // the canonical path cannot be resolved; either case aborts the restore
                        // through the ZipException catch.
                        if (!isInDirectory(baseDir, entryName)) {
                            throw new ZipException("Invalid entry path in backup: " + entryName);
                        }
                    }
                }
                // Existing database files with the same names in dblocation are replaced by the
                // archive's copies.
                zipFile.extractAll(dblocation);
                restoreSucceeded = true;
            } catch (ZipException e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not extraction succeeded, so the temporary copy is removed, or the
        // rename is reversed, after every attempt.
        finishUnzip();
    }

    /**
     * Checks that an archive entry would land inside baseDir. Canonical paths resolve "." and ".."
     * segments and symbolic links. Example: for base /x/databases, the entry "obs.db" resolves to
     * /x/databases/obs.db and passes, while "../shared_prefs/a.xml" resolves to
     * /x/shared_prefs/a.xml and fails.
     */
    private static boolean isInDirectory(File baseDir, String entryName) {
        try {
            // The trailing separator stops a sibling folder whose name only starts with the same
            // text, such as /x/databases2, from passing the prefix test.
            String basePath = baseDir.getCanonicalPath() + File.separator;
            String entryPath = new File(baseDir, entryName).getCanonicalPath();
            return entryPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes obs.db, stam.db and gpstrack.db from dblocation into a new zip at zipFileName. It
     * returns false and deletes the partial file when Zip4j throws a ZipException, so callers
     * rename or move the file only after a true result.
     */
    private boolean createZip(String zipFileName) {
        try {
            ZipFile zipFile = new ZipFile(zipFileName);
            ArrayList<File> filesToAdd = new ArrayList<>();
            filesToAdd.add(new File(dblocation + "obs.db"));
            filesToAdd.add(new File(dblocation + "stam.db"));
            filesToAdd.add(new File(dblocation + "gpstrack.db"));
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FAST);
            // Each file is AES-256 encrypted; AES encryption in Zip4j needs the password set below
            // before addFiles is called.
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
            ulIds = getUlIds();
            // Same selection rule as in unzipAll: index 0 when it is non-empty, otherwise index 1.
            if (ulIds[0] != null && !ulIds[0].isEmpty()) {
                parameters.setPassword(ulIds[0]);
            } else {
                parameters.setPassword(ulIds[1]);
            }
            zipFile.addFiles(filesToAdd, parameters);
        } catch (ZipException e) {
            e.printStackTrace();
            new File(zipFileName).delete();
            return false;
        }
        return true;
    }

    // The backup password is built from the parts of the "standby" resource around its underscores
    private String[] getUlIds() {
        String networkId = activity.getResources().getString(R.string.standby);
        ulIds[0] = StringUtils.substringBefore(networkId, "_") + StringUtils.substringAfterLast(networkId, "_");
        // Returns the ulIds field itself, so the callers' assignment ulIds = getUlIds() keeps the
        // same array.
        return ulIds;
    }

    /**
     * Runs a backup without the backup/restore dialog. The activity must implement
     * FinalMainDelegateTask, because FinalBackupTask casts it in its constructor and reports the
     * result there.
     */
    public void doBackup() {
        FinalBackupTask backup = new FinalBackupTask(activity);
        backup.execute();
    }

    /**
     * Restores the databases in the background under a non-cancelable progress dialog, then
     * refreshes the species-group settings and returns the pager to the form list.
     */
    private class MyRestoreTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Uses the dialog layout's context, so toonBackupRestoreDialog must have run first;
            // otherwise layout is null.
            progressDialog = new ProgressDialog(layout.getContext(), R.style.customProgressDialog);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(activity.getResources().getString(R.string.msg_busy_restore));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            unzipAll();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Post-processing happens only while the progress dialog is still showing.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    // When StamDAO.initAnemoonTabel returns true, the available species groups are
                    // fetched again through the download service with "INSERT". Otherwise the
                    // preference flags are copied from the restored groups table.
                    if (StamDAO.initAnemoonTabel(activity)) {
                        SoortegroepenDownloadService soortegroepen = new SoortegroepenDownloadService(activity);
                        soortegroepen.getJSONDataBeschikbareSoortgroepen("INSERT", true);
                    } else {
                        updateSoortgroepenPrefs();
                    }
                    // Switches to page 0 and marks the registered form-list fragment as visible,
                    // so the restored data is presented from the first tab.
                    ViewPager viewPager = (ViewPager) activity.findViewById(R.id.pager);
                    viewPager.setCurrentItem(0);

                    NovaPagerAdapter adapter = (NovaPagerAdapter) viewPager.getAdapter();
                    FormulierlijstFragment formulierlijstFragment = (FormulierlijstFragment) adapter.getRegisteredFragment(0);
                    formulierlijstFragment.setUserVisibleHint(true);

                    progressDialog.dismiss();
                    // There is no failure toast here; on failure the progress dialog simply
                    // closes.
                    if (restoreSucceeded) {
                        Toaster.showCenterTopToast(activity, R.string.msg_restore_success, Toast.LENGTH_SHORT);
                    }
                }
            }
        }

        /**
         * Copies each restored species group's selection into its preference key; "ja" in
         * geselecteerd means true. Group ids are compared as whole strings, so an id matching none
         * of the branches leaves no preference changed.
         */
        void updateSoortgroepenPrefs() {
            for (Soortgroep s : StamDAO.getAlleSoortgroepen(activity)) {
                if (s.getGroepid().equals("B")) {
                    SoortgroepPrefs.persistSoortgroepPref(activity, "soortgroepMossenPref", s.getGeselecteerd().equals("ja"));
                } else if (s.getGroepid().equals("L")) {
                    SoortgroepPrefs.persistSoortgroepPref(activity, "soortgroepKorstmossenPref", s.getGeselecteerd().equals("ja"));
                } else if (s.getGroepid().equals("P")) {
                    SoortgroepPrefs.persistSoortgroepPref(activity, "soortgroepPaddenstoelenPref", s.getGeselecteerd().equals("ja"));

                } else if (s.getGroepid().equals("S")) {
                    SoortgroepPrefs.persistSoortgroepPref(activity, "soortgroepWeekdierenPref", s.getGeselecteerd().equals("ja"));

                } else if (s.getGroepid().equals("CEFGHMW")) {
                    SoortgroepPrefs.persistSoortgroepPref(activity, "soortgroepAnemoonPref", s.getGeselecteerd().equals("ja"));

                } else if (s.getGroepid().equals("V")) {
                    SoortgroepPrefs.persistSoortgroepPref(activity, "soortgroepPlantenPref", s.getGeselecteerd().equals("ja"));
                }
            }
        }
    }

    /**
     * Backup started from the dialog's backup button. It zips in the background, then updates the
     * dialog's label and restore button when a newer backup file exists.
     */
    private class MyBackupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Recorded before any file work, so onPostExecute can tell whether the backup file's
            // modification time moved forward.
            previousZipTimestamp = getTimestampLastBackup(activity);
            progressDialog = new ProgressDialog(layout.getContext(), R.style.customProgressDialog);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(activity.getResources().getString(R.string.msg_busy_backup));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // In SD-card mode the zip is built in CACHEDIR.NOVA, renamed to obs.backup and moved
            // into the backups folder of the document tree. Locally it is built in the backup
            // directory and renamed there.
            if (SDCardStorageUtil.isUsingSdCard(activity)) {
                String destDir = FileUtils.makeSingleDir("/CACHEDIR.NOVA/");
                // The file is written as obs.zip and renamed only when createZip succeeds.
                if (BackupUtil.this.createZip(destDir + "obs.zip")) {
                    FileUtils.rename(new File(destDir + "obs.zip"), new File(destDir + "obs.backup"));
                    StorageWrapper.moveFileToSDCard(activity, "backups", new File(destDir + "obs.backup"));
                }
            } else {
                String saveDir = FileUtils.makeBackupDir();
                if (BackupUtil.this.createZip(saveDir + "obs.zip")) {
                    FileUtils.rename(new File(saveDir + "obs.zip"), new File(saveDir + "obs.backup"));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            long previousZipLM = 0L;
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    if (BackupUtil.this.previousZipTimestamp != null) {
                        previousZipLM = BackupUtil.this.previousZipTimestamp;
                    }
                    progressDialog.dismiss();
                    Long currentZipLM = getTimestampLastBackup(activity);
                    progressDialog.dismiss();
                    // Success means a backup file now exists and is newer than before. A missing
                    // previous time counts as 0. Example: previous 1000 and current 1000 (file
                    // untouched) gives the failure toast; previous null and current 5000 gives
                    // success.
                    if (currentZipLM != null && previousZipLM < currentZipLM) {
                        lastbackupTextView.setText(getTimeStampLastModifiedZip());
                        // Redraws the restore button red and enables it, because a backup now
                        // exists even if the dialog opened with none.
                        restoreDrawable = TextDrawable.builder().beginConfig().width(buttonsize).height(buttonsize).fontSize(64).endConfig().buildRoundRect(restoretxt, Color.RED, buttonradius);
                        restoreImageButton.setImageDrawable(restoreDrawable);
                        restoreImageButton.setEnabled(true);
                        Toaster.showCenterTopToast(activity, R.string.msg_backup_success, Toast.LENGTH_SHORT);
                    } else {
                        Toaster.showCenterTopToast(activity, R.string.msg_backup_failed, Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    /**
     * Asks for confirmation, with a red-tinted warning icon, before restoring. Only the positive
     * button starts MyRestoreTask; the negative button just lets the dialog close.
     */
    private class RestoreOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Drawable icon = ContextCompat.getDrawable(activity, R.drawable.ic_warning_black_24dp);
            icon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.msg_restore_title)
                    .setMessage(R.string.msg_restore_message)
                    .setPositiveButton(R.string.btn_ja, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            MyRestoreTask restoreTask = new MyRestoreTask();
                            restoreTask.execute();
                        }
                    })
                    .setNegativeButton(R.string.btn_nee, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setIcon(icon)
                    .show();
        }
    }

    /**
     * Starts a backup immediately, with no confirmation step.
     */
    private class BackupOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            MyBackupTask backupTask = new MyBackupTask();
            backupTask.execute();
        }
    }

    /**
     * Backup variant for callers without the dialog. It builds its progress dialog on the passed
     * activity instead of the dialog layout, and instead of updating views it reports true or
     * false to the activity through FinalMainDelegateTask.
     */
    private class FinalBackupTask extends AsyncTask<Void, Void, Void> {

        /**
         * Shadows the outer activity field. When created by doBackup both refer to the same
         * activity; the progress dialog uses this one, while file and resource access goes through
         * BackupUtil.this.activity.
         */
        private Activity activity;
        private FinalMainDelegateTask delegate;

        FinalBackupTask(Activity activity) {
            this.activity = activity;
            delegate = (FinalMainDelegateTask) activity;
        }

        @Override
        protected void onPreExecute() {
            // Writes to the shared previousZipTimestamp and progressDialog fields, like
            // MyBackupTask, so only one backup or restore task should run on a BackupUtil at a
            // time.
            previousZipTimestamp = getTimestampLastBackup(BackupUtil.this.activity);
            progressDialog = new ProgressDialog(activity, R.style.customProgressDialog);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(BackupUtil.this.activity.getResources().getString(R.string.msg_busy_backup));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (SDCardStorageUtil.isUsingSdCard(BackupUtil.this.activity)) {
                String destDir = FileUtils.makeSingleDir("/CACHEDIR.NOVA/");
                if (BackupUtil.this.createZip(destDir + "obs.zip")) {
                    FileUtils.rename(new File(destDir + "obs.zip"), new File(destDir + "obs.backup"));
                    StorageWrapper.moveFileToSDCard(BackupUtil.this.activity, "backups", new File(destDir + "obs.backup"));
                }
            } else {
                String saveDir = FileUtils.makeBackupDir();
                if (BackupUtil.this.createZip(saveDir + "obs.zip")) {
                    FileUtils.rename(new File(saveDir + "obs.zip"), new File(saveDir + "obs.backup"));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            long previousZipLM = 0L;
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    if (BackupUtil.this.previousZipTimestamp != null) {
                        previousZipLM = BackupUtil.this.previousZipTimestamp;
                    }
                    Long currentZipLM = getTimestampLastBackup(BackupUtil.this.activity);
                    progressDialog.dismiss();
                    // The success test matches MyBackupTask: a backup file exists and its
                    // modification time is later than the one recorded in onPreExecute, or later
                    // than 0 when none was recorded.
                    if (currentZipLM != null && previousZipLM < currentZipLM) {
                        delegate.taskCompletionResult(true);
                    } else {
                        delegate.taskCompletionResult(false);
                    }
                }
            }
        }
    }
}
