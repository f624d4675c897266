/*
 * Downloads an offline map file from an FTP server into one of three storage destinations and
 * reflects the outcome on the download and delete buttons of the view passed in. startDownload
 * records the activity, map type and destination, makes cancelling the progress dialog stop the
 * task and remove the partial file, then runs DownloadTask with server, remote directory, login,
 * file name and destination. The task writes to a temporary file with the ".NOVADOWNLOAD" suffix,
 * compares the remote size with free space, streams the file while a CopyStreamAdapter publishes
 * progress, and onPostExecute renames or deletes the temporary file, reports the result and
 * persists map availability. Fields such as mapfile, destinationLocation, downloadResult,
 * localStorageFile and ftpClient are shared between the UI thread and the background thread.
 */
package nl.albelor.floron.nova.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.model.common.maps.KaartTypeEnum;
import nl.albelor.floron.nova.model.common.preferences.KaartPrefs;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.CrashlyticsUtil;
import nl.albelor.floron.nova.util.MemoryUtil;
import nl.albelor.floron.nova.util.NetworkUtil;
import nl.albelor.floron.nova.util.PreferencesUtil;
import nl.albelor.floron.nova.util.SDCardStorageUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamAdapter;

import static nl.albelor.floron.nova.constants.MapConstants.MAPLOCATIONS;

public class MapDownloadService {

    private Activity activity;
    private View view;
    /**
     * Created in doInBackground for each transfer and detached again in the cancel listener and in
     * the task's final cleanup.
     */
    private CopyStreamAdapter streamListener;
    /**
     * Created on the background thread; the cancel listener disconnects it from the UI thread.
     */
    private FTPClient ftpClient;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Remote file name from params[4], also the final local file name; updateDownloadView matches
     * it against each KaartTypeEnum file name to pick the buttons to update.
     */
    private String mapfile;
    /**
     * Set only from the return value of retrieveFile, so every early exit in doInBackground leaves
     * it unchanged.
     */
    private boolean downloadResult;
    private String destinationLocation;
    /**
     * Used for MAPLOCATIONS[0] and MAPLOCATIONS[1]; localStorageDocFile is used for
     * MAPLOCATIONS[2] instead.
     */
    private File localStorageFile;
    /**
     * Label for the storage location, shown only in the progress message.
     */
    private String localStorageDir;
    private DocumentFile localStorageDocFile;
    private KaartTypeEnum kaartType;

    /**
     * The dialog starts indeterminate and onProgressUpdate switches it to a 0 to 100 bar; because
     * it is cancelable, the back key triggers the cancel listener that startDownload installs.
     */
    public MapDownloadService(View view) {
        this.view = view;
        context = view.getContext();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Controleren beschikaar geheugen...");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);

    }

    /**
     * Runs on the UI thread, since AsyncTask execution must start there; each call creates a fresh
     * task because an AsyncTask instance can run only once.
     */
    public void startDownload(final Activity activity, KaartTypeEnum kaartType, final String destinationLocation) {

        this.activity = activity;
        this.kaartType = kaartType;
        this.destinationLocation = destinationLocation;

        initCrashLytitics();

        // Any destination other than MAPLOCATIONS[0] gets the same label as MAPLOCATIONS[1].
        if (MAPLOCATIONS[0].equals(destinationLocation)) {
            localStorageDir = "intern geheugen";
        }
        else
        if (MAPLOCATIONS[1].equals(destinationLocation)) {
            localStorageDir = "geheugenkaart";
        }
        else {
            localStorageDir = "geheugenkaart";
        }

        final DownloadTask downloadTask = new DownloadTask(context);

        // Cancel the download and clean up the partial file
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) interrupts the background thread, and onCancelled then runs instead
                // of onPostExecute, so the view buttons stay as they were.
                downloadTask.cancel(true);

                try {
                    // Closing the connection from here makes a blocking transfer on the background
                    // thread fail instead of waiting for more data.
                    if (ftpClient != null && ftpClient.isConnected()) {
                        try {
                            ftpClient.disconnect();
                        }
                        catch (IOException e) {
                            // Do nothing
                        }
                        ftpClient.disconnect();
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally {

                    activity.runOnUiThread(() -> Toaster.showColoredToast(activity, null, 16, activity.getResources().getString(R.string.pref_dialog_offlinemaps_abort_download), 1, R.drawable.background_error));

                    if (streamListener != null) {
                        streamListener.removeCopyStreamListener(streamListener);
                    }
                    // Removes the partial temporary file chosen by the same destination as the
                    // download.
                    deleteLocalStorageFile(destinationLocation);
                }
            }
        });

        // Both calls pass the parameters in the order doInBackground reads them (server,
        // directory, user, password, file name, destination); the server comes from a system
        // property with a fallback and may carry a ":port" suffix.
        if (kaartType == KaartTypeEnum.OPENSTREET) {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    System.getProperty("nova.ftp.public", "129.143.116.10"),
                    "/pub/Mirrors/download.mapsforge.org/maps/v3/europe/",
                    "anonymous",
                    "anonymous",
                    kaartType.getBestandsnaam(),
                    destinationLocation);
        }
        else {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    System.getProperty("nova.ftp.private", "203.0.113.10"),
                    "/nova/",
                    "FTP_USERNAME",
                    "FTP_PASSWORD",
                    kaartType.getBestandsnaam(),
                    destinationLocation);
        }
    }

    /**
     * Only the handle matching the destination is deleted; a null handle, a missing file or an
     * unknown destination is silently ignored.
     */
    private void deleteLocalStorageFile(String destinationLocation) {

        // Cleanup van download opslag

        if (MAPLOCATIONS[0].equals(destinationLocation))       { if ( localStorageFile != null && localStorageFile.exists()) { localStorageFile.delete(); return; }}
        if (MAPLOCATIONS[1].equals(destinationLocation)) { if ( localStorageFile != null && localStorageFile.exists()) { localStorageFile.delete(); return; }}
        if (MAPLOCATIONS[2].equals(destinationLocation))     { if ( localStorageDocFile != null && localStorageDocFile.exists()) { localStorageDocFile.delete();  }}
    }

    /**
     * DocumentsContract.renameDocument needs API 21; on older devices nothing happens and the file
     * keeps its ".NOVADOWNLOAD" suffix.
     */
    private void renameDocumentMapfile(String mapfile) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                DocumentsContract.renameDocument(context.getContentResolver(), localStorageDocFile.getUri(), mapfile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renames inside the same directory to the plain map name, dropping the suffix: a mapfile "A"
     * is stored as "A.NOVADOWNLOAD" during the transfer and becomes "A" here.
     */
    private void renameLocalStorageFile() {

        if (MAPLOCATIONS[0].equals(destinationLocation))       { if ( localStorageFile != null && localStorageFile.exists()) { localStorageFile.renameTo(new File(localStorageFile.getParentFile(), mapfile)); return; }}
        if (MAPLOCATIONS[1].equals(destinationLocation)) { if ( localStorageFile != null && localStorageFile.exists()) { localStorageFile.renameTo(new File(localStorageFile.getParentFile(), mapfile)); return; }}
        if (MAPLOCATIONS[2].equals(destinationLocation))     { if ( localStorageDocFile != null && localStorageDocFile.exists()) { renameDocumentMapfile(mapfile); return; }}
    }

    /**
     * Called from onPostExecute on the UI thread; if mapfile matches none of the three
     * KaartTypeEnum file names no button changes, yet the rename or delete below still runs.
     */
    private void updateDownloadView() {

        if (downloadResult) {
            if (StringUtils.equals(mapfile, KaartTypeEnum.OPENSTREET.getBestandsnaam())) {
                Button btn = (Button)view.findViewById(R.id.buttonOpenstreetmapDownload);
                btn.setBackgroundResource(R.drawable.background_button_holo_light);
                btn.setText(R.string.pref_dialog_openstreetmap_download_done_txt);

                view.findViewById(R.id.buttonOpenstreetmapDelete).setVisibility(View.VISIBLE);
            }
            else
                if (StringUtils.equals(mapfile, KaartTypeEnum.OPENTOPO.getBestandsnaam())) {
                    Button btn = (Button)view.findViewById(R.id.buttonOpentopoDownload);
                    btn.setBackgroundResource(R.drawable.background_button_holo_light);
                    btn.setText(R.string.pref_dialog_opentopo_download_done_txt);

                    view.findViewById(R.id.buttonOpentopoDelete).setVisibility(View.VISIBLE);
            }
            else
                if (StringUtils.equals(mapfile, KaartTypeEnum.TOP25RASTER.getBestandsnaam())) {
                    Button btn = (Button)view.findViewById(R.id.buttonTop25NLDownload);
                    btn.setBackgroundResource(R.drawable.background_button_holo_light);
                    btn.setText(R.string.pref_dialog_top25nl_download_done_txt);

                    view.findViewById(R.id.buttonTop25NLDelete).setVisibility(View.VISIBLE);
            }

            // On success the temporary file gets its final name only after the buttons have been
            // updated.
            renameLocalStorageFile();

            // Answers logging is used only after Fabric has been set up.
            initCrashLytitics();
            Answers.getInstance().logCustom(new CustomEvent("Download Kaart")
                    .putCustomAttribute("Waarnemer", CrashlyticsUtil.getWaaarnemerNaam(activity) + " (" + CrashlyticsUtil.getEmailadres(activity) + ")")
                    .putCustomAttribute("Kaart", mapfile));

        }
        else {
            if (StringUtils.equals(mapfile, KaartTypeEnum.OPENSTREET.getBestandsnaam())) {
                Button btn = (Button) view.findViewById(R.id.buttonOpenstreetmapDownload);
                btn.setBackgroundResource(R.drawable.background_button_gray_light);
                btn.setText(R.string.pref_dialog_openstreetmap_download_txt);

                view.findViewById(R.id.buttonOpenstreetmapDelete).setVisibility(View.INVISIBLE);
            } else if (StringUtils.equals(mapfile, KaartTypeEnum.OPENTOPO.getBestandsnaam())) {
                Button btn = (Button) view.findViewById(R.id.buttonOpentopoDownload);
                btn.setBackgroundResource(R.drawable.background_button_gray_light);
                btn.setText(R.string.pref_dialog_opentopo_download_txt);

                view.findViewById(R.id.buttonOpentopoDelete).setVisibility(View.INVISIBLE);
            } else if (StringUtils.equals(mapfile, KaartTypeEnum.TOP25RASTER.getBestandsnaam())) {
                Button btn = (Button) view.findViewById(R.id.buttonTop25NLDownload);
                btn.setBackgroundResource(R.drawable.background_button_gray_light);
                btn.setText(R.string.pref_dialog_top25nl_download_txt);

                view.findViewById(R.id.buttonTop25NLDelete).setVisibility(View.INVISIBLE);
            }

            // On failure the temporary file is removed so that no incomplete map is left behind.
            deleteLocalStorageFile(destinationLocation);
        }

        view.invalidate();
    }

    /**
     * Fabric.with is called only while Fabric is not yet initialised, so repeated calls neither
     * re-register the kit nor log the user again.
     */
    private void initCrashLytitics() {
        if (! Fabric.isInitialized()) {
            Fabric.with(activity, new Crashlytics());
            CrashlyticsUtil.logUser(activity);
        }
    }

    /**
     * Parameters arrive as Objects and are cast to String in doInBackground; progress values are
     * whole percentages.
     */
    private class DownloadTask extends AsyncTask<Object, Integer, Void> {

        private Context context;
        private PowerManager.WakeLock wakeLock;
        /**
         * Sampled once in onPreExecute and shown unchanged in every progress message.
         */
        private String wifiSignalStength;
        private int progressPercent = 0;
        /**
         * The value -1 marks that the listener has not been called yet.
         */
        private int progressPercentOld = -1;
        private long progressBytes = 0;
        private long progressBytesOld = 0;
        private long mapFilesize = 0L;
        /**
         * Written by the listener on the background thread and read in onProgressUpdate on the UI
         * thread.
         */
        private long totalBytesRemaining;
        private boolean userLimitReached;
        String tijdResterend;
        private long tStarttime;
        private long tCurrenttime;
        private long tDeltaMSec;
        private long tDeltaMSecResterend;
        private double downloadSnelheid;

        public DownloadTask(Context context) {
            this.context = context;
        }

        /**
         * The partial wake lock keeps the CPU running while the screen is off during a long
         * transfer; it is released in onPostExecute or in onCancelled.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();

            wifiSignalStength = NetworkUtil.getWifiSignalStrength();

            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

        /**
         * Estimates remaining time by assuming the rest downloads at the average rate so far: with
         * a 300 MB file, 100 MB transferred and 50 000 ms elapsed, remaining = 200 × 50000 / 100 =
         * 100 000 ms. publishProgress runs only after bytes have arrived, so the divisor is
         * positive here.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(progress[0]);

            tCurrenttime = System.currentTimeMillis();
            tDeltaMSec = tCurrenttime - tStarttime;
            tDeltaMSecResterend = totalBytesRemaining * tDeltaMSec / (mapFilesize - totalBytesRemaining);
            // Bytes divided by milliseconds × 1000: 104 857 600 bytes in 50 000 ms gives about
            // 2.1, shown as Mb/sec.
            downloadSnelheid = (double) (mapFilesize - totalBytesRemaining) / (tDeltaMSec * 1000L);

            // Whole minutes, then the seconds left over: 100 000 ms gives 1 min and 100 − 60 = 40
            // sec.
            tijdResterend = String.format("%d min, %d sec",
                    TimeUnit.MILLISECONDS.toMinutes(tDeltaMSecResterend),
                    TimeUnit.MILLISECONDS.toSeconds(tDeltaMSecResterend) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(tDeltaMSecResterend))
            );
            // The Mbytes figure is the remaining byte count in whole MiB, so it counts down as the
            // transfer proceeds.
            progressDialog.setMessage("Kaart: " + kaartType.getKaartnaam() + "\nOpslaglocatie: " + localStorageDir + "\nDownloading: " + totalBytesRemaining / (1024 * 1024) + " Mbytes\nKwaliteit Wifi: " + wifiSignalStength
                    + "\nSnelheid: " + String.format("%.1f", downloadSnelheid) + " Mb/sec\nResterend: " + tijdResterend);

        }

        /**
         * Runs on the UI thread after doInBackground returns, including its early returns;
         * updateDownloadView, and with it the rename or delete, runs only if the dialog is still
         * showing.
         */
        @Override
        protected void onPostExecute(Void result) {
            wakeLock.release();

            if (progressDialog != null && progressDialog.isShowing()) {
                updateDownloadView();
                progressDialog.dismiss();
            }

            // A failure caused by a 421 reply gets an informational toast and reason, any other
            // failure an error toast; both are logged with the map name.
            if (! downloadResult) {

                if (userLimitReached) {
                    Toaster.showColoredToast(activity, 1, 16, activity.getResources().getString(R.string.ftp_user_limit), 1, R.drawable.background_info);

                    initCrashLytitics();
                    Answers.getInstance().logCustom(new CustomEvent("Download Kaart (failure)")
                            .putCustomAttribute("Waarnemer", CrashlyticsUtil.getWaaarnemerNaam(activity) + " (" + CrashlyticsUtil.getEmailadres(activity) + ")")
                            .putCustomAttribute("Kaart", mapfile)
                            .putCustomAttribute("Reden", "Kaartserver overbezet"));
                }
                else {
                    Toaster.showColoredToast(activity, 1, 16, activity.getResources().getString(R.string.ftp_download_failed), 1, R.drawable.background_error);

                    initCrashLytitics();
                    Answers.getInstance().logCustom(new CustomEvent("Download Kaart (failure)")
                            .putCustomAttribute("Waarnemer", CrashlyticsUtil.getWaaarnemerNaam(activity) + " (" + CrashlyticsUtil.getEmailadres(activity) + ")")
                            .putCustomAttribute("Kaart", mapfile)
                            .putCustomAttribute("Reden", "Afgebroken"));
                }
            }

            // The availability flag is keyed by the enum constant name and is true only when
            // retrieveFile reported success.
            KaartPrefs.persistOfflineMapAvailabilityPref(activity, kaartType.name(), downloadResult);
        }

        /**
         * Lists the full remote path and takes a size only when exactly one regular file comes
         * back; otherwise it returns 0, so the progress listener then reports 0% and the space
         * check counts the map as 0 MiB.
         */
        private long getFileSize(FTPClient ftpClient, String Url) throws Exception
        {
            long result = 0;
            FTPFile[] files = ftpClient.listFiles(Url);
            if (files.length == 1 && files[0].isFile())
            {
                result = files[0].getSize();
            }
            Log.i("NOVA", "File size = " + result);
            return result;
        }

        @Override
        protected Void doInBackground(final Object... params) {

            String server = (String) params[0];
            String remoteDir = (String) params[1];
            String username = (String) params[2];
            String password = (String) params[3];

            mapfile = (String) params[4];
            destinationLocation = (String) params[5];

            BufferedOutputStream bos = null;
            DocumentFile pickedDir;
            long availableMemory;

            // Open stream and determine available storage

            if (MAPLOCATIONS[0].equals(destinationLocation)) {
                // Free space is requested in megabytes to match the MiB comparison further down.
                availableMemory = MemoryUtil.getAvailableExternalMemorySize("MB");

                // If the directory does not exist, FileOutputStream throws FileNotFoundException
                // and bos stays null, which ends the task below.
                localStorageFile = new File(Environment.getExternalStorageDirectory() + "/nova/maps/" + mapfile + ".NOVADOWNLOAD");

                try {
                    bos = new BufferedOutputStream(new FileOutputStream(localStorageFile));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            } else {

                if (MAPLOCATIONS[1].equals(destinationLocation)) {
                    availableMemory = SDCardStorageUtil.getAvailableSDCardMemorySize("MB");

                    // Uses the second entry returned by getExternalFilesDirs as the target
                    // directory.
                    localStorageFile = new File(ContextCompat.getExternalFilesDirs(context,null)[1], mapfile + ".NOVADOWNLOAD");

                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(localStorageFile));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                } else {

                    availableMemory = SDCardStorageUtil.getAvailableSDCardMemorySize("MB");

                    // The tree URI is read from preferences and the code walks down into "nova"
                    // and then "maps" before creating the temporary document.
                    String sdCardUriString = PreferencesUtil.getStringPrefValue("appModusPrefs", activity, "sdcardRootUri", "");
                    Uri sdCardUri = Uri.parse(sdCardUriString);

                    DocumentFile pickedRootDir = DocumentFile.fromTreeUri(context, sdCardUri);
                    pickedDir = pickedRootDir.findFile("nova").findFile("maps");

                    localStorageDocFile = pickedDir.createFile("application/x-sqlite3", mapfile + ".NOVADOWNLOAD");

                    try {
                        bos = new BufferedOutputStream(context.getContentResolver().openOutputStream(localStorageDocFile.getUri()));
                    } catch (FileNotFoundException e) {
                        // A document that was created but cannot be opened for writing is removed
                        // at once.
                        if ( localStorageDocFile != null && localStorageDocFile.exists() ) { localStorageDocFile.delete(); }
                    }

                }
            }

            // Ends before any network connection is made; onPostExecute then runs with
            // downloadResult unchanged.
            if (bos == null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toaster.showColoredToast(activity, 1, 1, activity.getResources().getString(R.string.ftp_file_not_stored), 1, R.drawable.background_error);
                    }
                });
                return null;
            }

            try {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.setMessage("Verbinden met kaartserver...");
                    }
                });

            userLimitReached = false;
            ftpClient = new FTPClient();
            // A 1 MiB buffer for the data transfer.
            ftpClient.setBufferSize(1024 * 1024);
            // The server string is split at the colon: "host:2121" connects to port 2121, while a
            // plain "host" gives an empty suffix and falls back to port 21.
            ftpClient.connect(StringUtils.substringBefore(server, ":"), Integer.parseInt(StringUtils.defaultIfEmpty(StringUtils.substringAfter(server, ":"), "21")));
            ftpClient.login(username, password);
            // Binary mode stops FTP from converting line endings inside the map file.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            // Passive mode has the client open the data connection to the server.
            ftpClient.enterLocalPassiveMode();

            // Bestandsgrootte bepalen
            try {
                mapFilesize = getFileSize(ftpClient, remoteDir + mapfile);
            }
            catch (Exception e) {
                progressDialog.dismiss();

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toaster.showColoredToast(activity, null, 16, "Kaartserver overbezet", 1, R.drawable.background_error);
                    }
                });

                return null;
            }

            // Beschikber geheugen
            if ((mapFilesize / (1024 * 1024)) + 500 >= availableMemory) {
                progressDialog.dismiss();

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toaster.showColoredToast(activity, null, 16, "Onvoldoende ruimte op device", 1, R.drawable.background_error);
                    }
                });

                return null;
            }

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.setMessage("Verbinden met kaartserver...");
                }
            });

            // Download start time
            tStarttime = System.currentTimeMillis();

                // Called by Commons Net on the background thread during retrieveFile; the first
                // call at 0% only initialises the bookkeeping, after that progress is published
                // whenever the whole percentage rises (with a 300 MiB map, after every 3 MiB) or
                // progressBytes reaches 1 MiB.
                streamListener = new CopyStreamAdapter() {
                    @Override
                    public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                        totalBytesRemaining = mapFilesize - totalBytesTransferred;
                        // A zero size from getFileSize keeps the percentage at 0 rather than
                        // dividing by zero.
                        progressPercent = (int) (mapFilesize == 0 ? 0 : (totalBytesTransferred * 100 / mapFilesize));
                        progressBytes = (totalBytesTransferred - progressBytesOld);

                        if (progressPercent == 0 && progressPercentOld == -1) {
                            progressPercentOld = 0;
                            progressBytesOld = 0;
                        } else {
                            if (progressBytes >= (1024 * 1024)) {
                                publishProgress(progressPercent);
                                progressBytesOld = progressBytes;
                            }
                            if (progressPercent > progressPercentOld) {
                                publishProgress(progressPercent);
                                progressPercentOld = progressPercent;
                            }
                        }

                        if (totalBytesTransferred == mapFilesize) removeCopyStreamListener(streamListener);
                    }
                };

                ftpClient.setCopyStreamListener(streamListener);

                try {
                    // retrieveFile returns true only when the transfer finished with a positive
                    // server reply; that value decides between rename and delete later on.
                    downloadResult = ftpClient.retrieveFile(remoteDir + mapfile, bos);
                }
                finally {
                    if (bos != null) {
                        bos.flush();
                        bos.close();
                        bos = null;
                    }
                    if (!downloadResult)
                        deleteLocalStorageFile(destinationLocation);
                }

            }
            catch (SocketException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                // FTP reply code 421 means the service is unavailable; it sets userLimitReached,
                // which onPostExecute uses to choose its message.
                if (StringUtils.contains(e.getMessage(), "421"))
                    userLimitReached = true;
            }
            finally {
                // bos is still set only when the code left the try before the inner finally ran,
                // such as a failed connect or login, a size error or too little space; the partial
                // file is then closed and removed.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    deleteLocalStorageFile(destinationLocation);
                }

                // The listener is detached and the session logged out before disconnecting, and
                // only while the client is still connected.
                try {
                    if (ftpClient != null) {
                        if (streamListener != null) {
                            streamListener.removeCopyStreamListener(streamListener);
                        }
                        if (ftpClient != null && ftpClient.isConnected()) {
                            ftpClient.logout();
                            ftpClient.disconnect();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

}
