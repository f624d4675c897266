/*
 * Asks Android's backup service to restore the app's backed-up data, but only on a first install,
 * on releases below API 23, and on models other than the two listed. The result is
 * requestRestore's return code, or -1 when the restore was skipped.
 */
package nl.albelor.floron.nova.activities.startup;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.os.AsyncTask;
import android.os.Build;

import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.util.DeviceUtil;
import nl.albelor.floron.nova.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;

class RestoreFromCloudTask extends AsyncTask<Void, Void, Integer> {

    private Activity activity;
    private boolean isFirstInstall;

    public RestoreFromCloudTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Read on the UI thread before doInBackground starts; when the key is absent it counts as
        // a first install.
        isFirstInstall = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "appFirstInstallPrefs", true);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int resultaat = -1;
        if (isFirstInstall) {
            // niet herstellen op de uitgesloten apparaatmodellen
            if (!StringUtils.containsIgnoreCase("SM-T280|Z170C|", DeviceUtil.getModelName() + "|")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    resultaat = restoreFromCloud();
                }
            }
        }
        return resultaat;
    }

    private int restoreFromCloud() {
        BackupManager bm = new BackupManager(activity);
        // The observer only prints the number of packages about to be restored.
        return bm.requestRestore(
                new RestoreObserver() {
                    @Override
                    public void restoreStarting(int numPackages) {
                        System.out.println(numPackages);
                    }

                });
    }
}
