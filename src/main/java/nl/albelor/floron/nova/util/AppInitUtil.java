package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import nl.albelor.floron.nova.NovaApplication;
import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.MainActivity;
import nl.albelor.floron.nova.model.domain.Formulier;

/**
 * Helper voor het uitvoeren van noodzakelijke operaties bij het opstarten van de app.
 */
public final class AppInitUtil {

    private static final String CHANNEL_ID = "NOVA";

    private AppInitUtil() { //prevent instantiation
    }

    /**
     * Creeer pictures folder (zo nodig) op extern opslag waar tijdelijk de camera,
     * foto's in opslaat.
     */
    public static void initPhotoCaptureDir() {

        File captureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (!captureDir.exists()) {
            // The result of mkdirs is ignored; if creation fails, later writes to this folder fail
            // instead.
            captureDir.mkdirs();
        } else {
            // achtergebleven tijdelijke foto's worden opgeruimd
            FileUtils.deleteLostAndFoundTempPictureFilesInFolder();
        }

    }

    /**
     * Creeer foto-mappen, indien nodig, op het extern opslag/sdcard waarnaar foto's van
     * formulieren worden gekopieerd.
     */
    public static void checkPhotoStorageDirs(Activity context) {
        initPhotoStorageDirs(context);
    }

    /**
     * Creeer alle foto-mappen, indien nodig, op het extern opslag/SD-card waarnaar foto's van
     * formulieren worden gekopieerd.
     */
    public static void initPhotoStorageDirs(Activity context) {

        File captureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (!captureDir.exists()) {
            captureDir.mkdirs();
        } else {
            // achtergebleven tijdelijke foto's worden opgeruimd
            FileUtils.deleteLostAndFoundTempPictureFilesInFolder();
        }

        // DCIM
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/NOVA");

        if (!dcim.exists()) {
            dcim.mkdirs();
        }

        Uri sdcardRootUri;
        if (SDCardStorageUtil.isUsingSdCard(context)) {

            // An empty stored URI parses to an empty Uri, and fromTreeUri on it cannot resolve a
            // tree.
            sdcardRootUri = Uri.parse(PreferencesUtil.getStringPrefValue("appModusPrefs", context, "sdcardRootUri", ""));

            // NOVA op sd card storage?
            if (DocumentFile.fromTreeUri(context, sdcardRootUri).findFile(Environment.DIRECTORY_DCIM) == null) {
                DocumentFile.fromTreeUri(context, sdcardRootUri).createDirectory(Environment.DIRECTORY_DCIM).createDirectory("NOVA");
            } else if (DocumentFile.fromTreeUri(context, sdcardRootUri).findFile(Environment.DIRECTORY_DCIM).findFile("NOVA") == null) {
                DocumentFile.fromTreeUri(context, sdcardRootUri).findFile(Environment.DIRECTORY_DCIM).createDirectory("NOVA");
            }
        }

    }

    public static void initNewFormulierPhotoStorageDir(Activity context, Formulier formulier) {

        File photoDir = new File(StorageWrapper.getUriFormulierPhotoMap(context, formulier).getPath());

        // Any existing folder for this formulier is wiped first, so a new formulier always starts
        // with an empty photo folder.
        if (photoDir.exists()) {
            // verwijder evt. aanwezige foto-dir voor dit formulier (album komt overeen met formulier)
            FileUtils.deleteRecursively(photoDir);
        }

        // creeer foto-dir voor dit formulier (album komt overeen met formulier)
        photoDir.mkdirs();
    }

    public static DocumentFile initNewFormulierPhotoStorageDir_weg(Activity context, Formulier formulier) {

        DocumentFile photoDir = DocumentFile.fromTreeUri(context, StorageWrapper.getUriPhotoMap(context));

        // Returns the existing folder named after the formulier UUID, or creates it, so repeat
        // calls never make a duplicate.
        if (photoDir.findFile(formulier.getUuid()) == null) {
            // formulier-dir voor dit formulier bestaat nog niet; creeer
            return photoDir.createDirectory(formulier.getUuid());
        } else {
            return photoDir.findFile(formulier.getUuid());
        }

    }

    /**
     * Creeer NOVA-directory op opslag
     */
    public static void createExternalNovaDir(String path, Activity context) {
        // The path is appended as is, so it must start with a separator, for example "/nova".
        File novaExternalBaseDir = new File(Environment.getExternalStorageDirectory() + path);

        if (!novaExternalBaseDir.exists()) {
            novaExternalBaseDir.mkdirs();

            novaExternalBaseDir.setExecutable(true);
            novaExternalBaseDir.setReadable(true);
            novaExternalBaseDir.setWritable(true);

            // Scanning makes the new folder visible to the media store and to USB file browsers
            // without a reboot.
            MediaScannerConnection.scanFile(context,
                    new String[]{novaExternalBaseDir.toString()}, null, null);
        }
    }

    /**
     * Creeer NOVA-backup-directory op opslag
     */
    public static void createBackupDir() {

        // creeer nova/backups directory
        File novaDir = new File(Environment.getExternalStorageDirectory() + "/nova/backups/");

        if (!novaDir.exists()) {
            novaDir.mkdirs();
        }

    }

    /**
     * Creeer NOVA-tmp-directory op opslag
     */
    public static void createNovaTmpDir() {

        // creeer tijdelijke directory
        File novaDir = new File(Environment.getExternalStorageDirectory() + "/CACHEDIR.NOVA/");

        if (!novaDir.exists()) {
            novaDir.mkdirs();
        }

    }

    /**
     * Creeer/leegmaken tijdelijke interne opslag filesdir
     */
    public static void clearInternalFilesDir(Activity context) {

        File filesDir = NovaApplication.getContext().getFilesDir();

        if (!filesDir.exists()) {
            filesDir.mkdirs();
        } else {
            // achtergebleven tijdelijke interne bestanden verwijderen
            FileUtils.deleteLostAndFoundFilesInInternaFolder(context);
        }

    }

    /**
     * Installeert NOVA in de notificationbar als icon met tekst 'Tik om waarneming in te voeren.'
     */
    public static void installAppInNotificationbar(Activity activity) {

        final Bitmap bitmap = BitmapFactory.decodeResource(
                activity.getResources(),
                R.drawable.nova_transparant_green_posteri);

        NotificationCompat.Builder notificatieBuilder =
                new NotificationCompat.Builder(activity, CHANNEL_ID)
                        .setColor(ContextCompat.getColor(activity, R.color.floron_green_dark))
                        .setSmallIcon(R.drawable.nova_kaart_gray)
                        .setContentTitle("NOVA")
                        .setContentText("Tik om waarneming in te voeren.")
                        .setLargeIcon(bitmap)
                        .setPriority(NotificationCompat.PRIORITY_MAX) // hoogste prioriteit
                        .setWhen(System.currentTimeMillis())
                        .setOngoing(true);

        Intent intent = new Intent(activity, MainActivity.class);
        // STARTUPMODUS 1 tells MainActivity it was opened from the notification.
        intent.putExtra("STARTUPMODUS", 1);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
        // Adds MainActivity's declared parents so that Back from the notification leads through
        // the normal app hierarchy.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
        // 0 instead of keeping the old ones.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        notificatieBuilder.setContentIntent(resultPendingIntent);

        // maak kanaal aan en toon notificatie
        NotificationManager mNotificationManager = createNotificationChannel(activity);

        // Fixed id 1 means repeated calls update the one ongoing notification instead of stacking
        // new ones.
        mNotificationManager.notify(1, notificatieBuilder.build());

    }

    /**
     * Verwijdert alle notificaties van NOVA uit de notificationbar
     */
    public static void removeAppFromNotificationbar(Activity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears all of this app's notifications, not only the one with id 1.
        manager.cancelAll();
    }

    private static NotificationManager createNotificationChannel(Activity activity) {
        // maak kanaal aan voor versie oreo en hoger
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = "NOVA";
            String channelDescription = "NOVA Verspreidingsatlas";
            // On Oreo and later the channel importance replaces the per-notification PRIORITY_MAX
            // set above.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            channel.setDescription(channelDescription);

            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            return notificationManager;
        } else {
            return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

}
