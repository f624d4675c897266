/*
 * Copies the backups, photos, uploads and logs folders under external storage "nova" to the
 * matching folders under the chosen SD card root, in that order, while a non-cancelable progress
 * dialog is shown. When the SD card is not both present and enabled, or the source folder is
 * missing, unreadable or empty, no copy runs and hasInitializedSdcardPref is set true instead. The
 * outcome reaches the listener through the copyresult field, not through the task's Integer
 * result.
 */
package nl.albelor.floron.nova.activities.startup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.util.PreferencesUtil;
import nl.albelor.floron.nova.util.SDCardStorageUtil;

class SdCardCopyTask extends AsyncTask<Object, Integer, Integer> {

    private final ProgressBar progressBar;
    private final SdCardCopyTaskListener finishedListener;
    private Activity activity;
    private ProgressDialog progressDialog;
    private boolean copyresult;
    private DocumentFile sdcardRootDir;
    boolean isFirstInstall;

    public SdCardCopyTask(Activity activity, ProgressBar progressBar, SdCardCopyTaskListener finishedListener) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.finishedListener = finishedListener;
        // The cast means the task only works when started from SplashActivity, whose chosen SD
        // card root is captured here once.
        this.sdcardRootDir = ((SplashActivity) activity).getSdcardRootDir();
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity, R.style.customProgressDialog);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getResources().getString(R.string.msg_busy_copy));
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onPostExecute(integer);

        // Runs on the UI thread after the dialog is gone. copyresult starts false, so every path
        // that skips copying reports false here too.
        finishedListener.onSdCardCopyTaskFinished(copyresult);
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // Stays 0 on every path; callers get the outcome from copyresult instead.
        Integer resultaat = 0;


        // Both switches are read from the "appModusPrefs" file and default to false, so copying
        // needs both to be set explicitly.
        boolean hasSdcard = PreferencesUtil.getBooleanPrefValue("appModusPrefs",
                activity,
                "hasSdcardPref",
                false
        );
        boolean useSdcard = PreferencesUtil.getBooleanPrefValue("appModusPrefs",
                activity,
                "useSdcardPref",
                false
        );


        File sdcard = new File(Environment.getExternalStorageDirectory() + "/nova");
        if (hasSdcard && useSdcard) {
            if (sdcard.exists() && sdcard.isDirectory() && sdcard.canRead()) {
                // listFiles() returns null for an unreadable directory, and an empty array when
                // there are no entries; either case takes the no-copy branch.
                if (sdcard.listFiles() != null && sdcard.listFiles().length > 0) {
                    // Only logs each root entry's name and size; the copies below do not depend on
                    // it.
                    DocumentFile[] files = sdcardRootDir.listFiles();
                    for (DocumentFile file : files) {
                        Log.d("NOVA", "Found file " + file.getName() + " with size " + file.length());
                    }
                    // The chain stops at the first folder that fails. If photos fails, for
                    // example, uploads and logs are not tried and the listener receives false.
                    copyresult = SDCardStorageUtil.copyFilesToSdCard(
                            new File(Environment.getExternalStorageDirectory() + "/nova/backups/"),
                            sdcardRootDir.findFile("nova").findFile("backups"),
                            activity);
                    if (!copyresult) {
                        return resultaat;
                    }
                    copyresult = SDCardStorageUtil.copyFilesToSdCard(
                            new File(Environment.getExternalStorageDirectory() + "/nova/photos/"),
                            sdcardRootDir.findFile("nova").findFile("photos"),
                            activity);
                    if (!copyresult) {
                        return resultaat;
                    }
                    copyresult = SDCardStorageUtil.copyFilesToSdCard(
                            new File(Environment.getExternalStorageDirectory() + "/nova/uploads/"),
                            sdcardRootDir.findFile("nova").findFile("uploads"),
                            activity);
                    if (!copyresult) {
                        return resultaat;
                    }
                    // The logs copy is the last step, so its result alone decides the final
                    // copyresult.
                    copyresult = SDCardStorageUtil.copyFilesToSdCard(
                            new File(Environment.getExternalStorageDirectory() + "/nova/logs/"),
                            sdcardRootDir.findFile("nova").findFile("logs"),
                            activity);
                } else {
                    // Only the no-copy paths set this flag; the copy path leaves it as it was.
                    PreferencesUtil.setBooleanPrefValue("appModusPrefs",
                            activity,
                            "hasInitializedSdcardPref",
                            true
                    );
                }
            } else {
                PreferencesUtil.setBooleanPrefValue("appModusPrefs",
                        activity,
                        "hasInitializedSdcardPref",
                        true
                );
            }

        } else {
            PreferencesUtil.setBooleanPrefValue("appModusPrefs",
                    activity,
                    "hasInitializedSdcardPref",
                    true
            );
        }
        return resultaat;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressBar.setProgress(values[0]);
    }

    /**
     * Called once, on the UI thread, with the final copyresult.
     */
    public interface SdCardCopyTaskListener {
        void onSdCardCopyTaskFinished(boolean isFinished);
    }
}
