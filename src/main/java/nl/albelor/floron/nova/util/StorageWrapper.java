package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;

import nl.albelor.floron.nova.NovaApplication;
import nl.albelor.floron.nova.constants.MapConstants;
import nl.albelor.floron.nova.model.domain.Formulier;

import org.apache.commons.lang3.StringUtils;

/**
 * De StorageWrapper kapselt op een (bijna) gebruiksklare manier de applicatiespecifieke maps op de external storage van de gebruiker
 */

public class StorageWrapper {
    private static final String CLASSTAG = StorageWrapper.class.getSimpleName();

    /**
     * Every path built here branches on SDCardStorageUtil.isUsingSdCard: on the SD card the root
     * is the stored "sdcardRootUri" tree URI, otherwise the primary external storage directory.
     */
    public static Uri getUriPhotoMap(Activity thisact) {
        if (SDCardStorageUtil.isUsingSdCard(thisact)) {
            // With no stored root the default is an empty string, so the result becomes the
            // relative "/nova/photos/" string without any root.
            String rootUriString = PreferencesUtil.getStringPrefValue("appModusPrefs",thisact,"sdcardRootUri", "");
            return Uri.parse(rootUriString + "/nova/photos/");
        } else {
            return Uri.parse(Environment.getExternalStorageDirectory() + "/nova/photos/");
        }
    }

    /**
     * Same split as getUriPhotoMap, with the form's UUID appended as the last path segment and no
     * trailing slash.
     */
    public static Uri getUriFormulierPhotoMap(Activity thisact, Formulier formulier) {
        if (SDCardStorageUtil.isUsingSdCard(thisact)) {
            String rootUriString = PreferencesUtil.getStringPrefValue("appModusPrefs",thisact,"sdcardRootUri", "");
            return Uri.parse(rootUriString + "/nova/photos/" + formulier.getUuid());
        } else {
            return Uri.parse(Environment.getExternalStorageDirectory() + "/nova/photos/" + formulier.getUuid());
        }
    }

    /**
     * In SD card mode maplocatie is ignored and the tree URI is turned into a real file path;
     * otherwise the first map location and any unknown value both give the standard nova/maps
     * folder.
     */
    public static File getNovaMapsStorageLocationAsFile(Activity thisact, String maplocatie) {
        if (SDCardStorageUtil.isUsingSdCard(thisact)) {
            String rootUriString = PreferencesUtil.getStringPrefValue("appModusPrefs",thisact,"sdcardRootUri", "");
            Uri rootUri = Uri.parse(rootUriString);
            String actualPathName = StorageAccessFrameworkFileUtil.getFullPathFromTreeUri(rootUri, thisact); //let op te non-ASCII characters in uri?
            return new File(actualPathName + "/nova/maps" + "/");
        } else {
            // StringUtils.equals accepts null, so a null maplocatie falls through to the default
            // branch.
            if (StringUtils.equals(maplocatie, MapConstants.MAPLOCATIONS[0])) {
                //standaard location
                return new File(Uri.parse(Environment.getExternalStorageDirectory() + "/nova/maps" + "/").getPath());
            } else if (StringUtils.equals(maplocatie, MapConstants.MAPLOCATIONS[1])) {
                //emulatedStorage, uri locatie is nu emulated locatie
                return SDCardStorageUtil.getPackagePrivateFileDirs()[1];
            } else {
                return new File(Uri.parse(Environment.getExternalStorageDirectory() + "/nova/maps" + "/").getPath());
            }
        }
    }


    /**
     * Deleting a file that is not present has no effect; the return value of delete is not checked
     * in any branch.
     */
    public static void deleteMapfile(final Activity thisact, String maplocatie, final String filename) {
        if (SDCardStorageUtil.isUsingSdCard(thisact)) {
            String rootUriString = PreferencesUtil.getStringPrefValue("appModusPrefs", thisact, "sdcardRootUri", "");
            Uri rootUri = Uri.parse(rootUriString);
            DocumentFile thispackage = DocumentFile.fromTreeUri(thisact, rootUri);
            // findFile returns null when the folder is missing, and these chained calls then throw
            // a NullPointerException, so nova/maps must already exist on the SD card.
            DocumentFile nova = thispackage.findFile("nova");
            DocumentFile uitvaldirBestand = nova.findFile("maps").findFile(filename);
            if (uitvaldirBestand != null) {
                uitvaldirBestand.delete();
            }
        } else {
            //klassieke opslag op telefoon
            if (StringUtils.equals(maplocatie, MapConstants.MAPLOCATIONS[0])) {
                //standaard location
                File route = new File(Environment.getExternalStorageDirectory() + "/nova/maps" + "/" + filename);
                route.delete();
            } else if (StringUtils.equals(maplocatie, MapConstants.MAPLOCATIONS[1])) {
                //emulatedStorage, uri locatie is nu emulated locatie
                File route = new File(SDCardStorageUtil.getPackagePrivateFileDirs()[1], filename);
                route.delete();
            } else {
                File route = new File(Uri.parse(Environment.getExternalStorageDirectory() + "/nova/maps" + "/" + filename).getPath());
                route.delete();
            }
        }
    }

    /**
     * Geef een bestand of directory in de Nova-hierarchie op external storage
     *
     * @param foldertype Is de reeksspecifiek e.b. exports, csv, maps
     * @return Het bestand op de sdcard
     */
    public static File getNovaStorageLocationAsFile(Activity thisact, String foldertype, String... files) {
        // Only a single extra name is used; with zero or two or more names the result is the
        // folder itself, followed by a trailing separator.
        String filedir;

        if (files.length == 1) {
            filedir = files[0];
        } else {
            filedir = "";
        }

        if (SDCardStorageUtil.isUsingSdCard(thisact)) {
            String rootUriString = PreferencesUtil.getStringPrefValue("appModusPrefs",thisact,"sdcardRootUri", "");
            Uri rootUri = Uri.parse(rootUriString);
            String actualPathName = StorageAccessFrameworkFileUtil.getFullPathFromTreeUri(rootUri, thisact); //let op te non-ASCII characters in uri?
            return new File(actualPathName + "/nova/" + foldertype + File.separator + filedir);
        } else {
            // Environment.getExternalStorageDirectory() is concatenated through its toString, so
            // this is a plain file path; the Uri round trip gives the same text back in most
            // cases.
            Uri geefdeze = Uri.parse(Environment.getExternalStorageDirectory() + "/nova/" + foldertype + File.separator + filedir);

            return new File(geefdeze.toString());
        }
    }

    /**
     * Same path as getNovaStorageLocationAsFile, returned as a string.
     */
    public static String getNovaStorageLocation(Activity thisact, String foldertype, String... files) {
        String filedir;
        if (files.length == 1) {
            filedir = files[0];
        } else {
            filedir = "";
        }

        if (SDCardStorageUtil.isUsingSdCard(thisact)) {
            String rootUriString = PreferencesUtil.getStringPrefValue("appModusPrefs",thisact,"sdcardRootUri", "");
            Uri rootUri = Uri.parse(rootUriString);
            String actualPathName = StorageAccessFrameworkFileUtil.getFullPathFromTreeUri(rootUri, thisact); //let op te non-ASCII characters in uri?
            return actualPathName + "/nova/" + foldertype + File.separator + filedir;
        } else {
            return Uri.parse(Environment.getExternalStorageDirectory() + "/nova/" + foldertype + File.separator + filedir).toString();
        }
    }


    /**
     * Unlike the Nova variants no "/nova/" is inserted, so foldertype must begin with a separator
     * to get a valid path, for example "/DCIM".
     */
    public static File getExternalStorageLocationAsFile(Activity thisact, String foldertype, String... files) {
        String filedir;
        if (files.length == 1) {
            filedir = files[0];
        } else {
            filedir = "";
        }

        if (SDCardStorageUtil.isUsingSdCard(thisact)) {
            String rootUriString = PreferencesUtil.getStringPrefValue("appModusPrefs",thisact,"sdcardRootUri", "");
            Uri rootUri = Uri.parse(rootUriString);
            String actualPathName = StorageAccessFrameworkFileUtil.getFullPathFromTreeUri(rootUri, thisact); //let op te non-ASCII characters in uri?
            return new File(actualPathName + foldertype + File.separator + filedir);
        } else {
            Uri geefdeze = Uri.parse(Environment.getExternalStorageDirectory() + foldertype + File.separator + filedir);
            // getPath drops any part after a '?' or '#', so names that contain those characters
            // are cut short here.
            return new File(geefdeze.getPath());
        }
    }


    /**
     * Alias of getNovaStorageLocationAsFile.
     */
    public static File getNovaFile(Activity thisact, String foldertype, String... files) {
        return getNovaStorageLocationAsFile(thisact, foldertype, files);
    }

    public static File getFormulierPhotoMapAsFile(Activity act, Formulier geopendformulier) {
        if (SDCardStorageUtil.isUsingSdCard(act)) {
            String rootUriString = PreferencesUtil.getStringPrefValue("appModusPrefs",act,"sdcardRootUri", "");
            Uri rootUri = Uri.parse(rootUriString);
            String actualPathName = StorageAccessFrameworkFileUtil.getFullPathFromTreeUri(rootUri, act); //let op te non-ASCII characters in uri?
            String fotomap = actualPathName + "/nova/photos/" + geopendformulier.getUuid();
            return new File(fotomap);
        } else {
            Uri geefdeze = Uri.parse(Environment.getExternalStorageDirectory() + "/nova/photos/" + geopendformulier.getUuid());
            return new File(geefdeze.getPath());
        }
    }

    /**
     * The resized image is read from the app's internal files directory and is removed from there
     * afterwards; in phone storage mode a failed copy is thrown and the image is kept.
     */
    public static void moveResizedImage(final Activity act, final Formulier geopendformulier, String resizedimage) throws IOException {
        File resizevanuid = new File(NovaApplication.getContext().getFilesDir().toString() + File.separator + resizedimage);

        if (SDCardStorageUtil.isUsingSdCard(act)) {
            String rootUriString = PreferencesUtil.getStringPrefValue("appModusPrefs",act,"sdcardRootUri", "");
            DocumentFile paclmap = DocumentFile.fromTreeUri(act, Uri.parse(rootUriString));
            DocumentFile novamap = paclmap.findFile("nova");
            DocumentFile photomap = novamap.findFile("photos");
            // The form's photo folder must already exist, for example through
            // checkExistenceFormulierPhotoDir.
            DocumentFile uitvaldir = photomap.findFile(geopendformulier.getUuid());

            SDCardStorageUtil.copySingleFileToSdCard(resizevanuid, uitvaldir, null, NovaApplication.getContext());

        } else {
            File uitvaldir = new File(Environment.getExternalStorageDirectory() + "/nova/photos/" + geopendformulier.getUuid() + File.separator + resizedimage);

            try {
                FileUtils.copyFileUsingStream(resizevanuid, uitvaldir);
            } catch (IOException e) {
                // A failed copy is logged and passed on, and the source is kept, so the image is not lost.
                Log.e("NOVA", CLASSTAG + ":Failed to copy picture to final destination:" + resizevanuid.getName());
                throw e;
            }
        }
        resizevanuid.delete();
    }

    /**
     * The copy is named "NOVA-" plus the current date-time tag plus ".jpg" and goes under
     * DCIM/NOVA; the source file is deleted after copying.
     */
    public static void storeOriginalImage(Activity act, File origineelbestand) throws IOException {
        final String originelescherm = "NOVA-" + DatumEnTijdUtils.getTodayDateTimeAsPhotoTagString() + ".jpg";
        if (SDCardStorageUtil.isUsingSdCard(act)) {
            String rootUriString = PreferencesUtil.getStringPrefValue("appModusPrefs",act,"sdcardRootUri", "");
            Uri rootUri = Uri.parse(rootUriString);
            DocumentFile pac = DocumentFile.fromTreeUri(act, rootUri);
            DocumentFile dcimdir = pac.findFile("DCIM");
            DocumentFile novadir = dcimdir.findFile("NOVA");
            SDCardStorageUtil.copySingleFileToSdCard(origineelbestand, novadir, originelescherm, NovaApplication.getContext());
        } else {
            File uitvaldir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "NOVA" + File.separator + originelescherm);
            // An IOException here reaches the caller before the delete, so the original file is
            // kept.
            FileUtils.copyFileUsingStream(origineelbestand, uitvaldir);
        }
        origineelbestand.delete();
    }

    /**
     * Delete the file located in:
     * nova/photos/UUID_van_formulier/filename
     *
     * @param act
     * @param geopendformulier
     * @param filename bijv. NOVA_2017_04_23_07_21_52_772_landscape.jpg
     */
    public static void deleteImage(final Activity act, Formulier geopendformulier, String filename) {
        if (SDCardStorageUtil.isUsingSdCard(act)) {
            String rootUriString = PreferencesUtil.getStringPrefValue("appModusPrefs",act,"sdcardRootUri", "");
            Uri rootUri = Uri.parse(rootUriString);

            //verminder het bestand tot zijn puurste essentie
            if (StringUtils.startsWith(filename, File.separator)) {
                filename = StringUtils.substringAfterLast(filename, File.separator);
            }
            DocumentFile pafolder = DocumentFile.fromTreeUri(act, rootUri);
            DocumentFile novafolder = pafolder.findFile("nova");
            DocumentFile fotodirfold = novafolder.findFile("photos");
            DocumentFile nummerfotomapfold = fotodirfold.findFile(geopendformulier.getUuid());
            DocumentFile verwijder;
            verwijder = nummerfotomapfold.findFile(filename);
            // Nothing is deleted when the file is not found in the form's folder.
            if (verwijder != null) {
                verwijder.delete();
            }

        } else {
            // A name that already starts with a separator is taken as a complete path and used as
            // is.
            if (!StringUtils.startsWith(filename, File.separator)) {
                //geheel pad aangeven
                filename = Environment.getExternalStorageDirectory() + "/nova/photos/" + geopendformulier.getUuid() + File.separator + filename;
            }
            File verwijder = new File(filename);
            verwijder.delete();
        }
    }

    /**
     * Builds a plain path string in either mode; no check is made that the file exists.
     */
    public static String getPathWaarnemingPhoto(Activity act, Formulier geopendformulier, String filename) {
        String photomap = getPathRootUri(act) + "/nova/photos/" + geopendformulier.getUuid() + File.separator + filename;
        return photomap;
    }

    /**
     * Verplaats het bestand naar een specifieke map onder nova op de sdcard
     *
     * @param thisact
     * @param naardirnaam       wat is de folder naar welke toe moet worden geschreven
     * @param kopieerbestandnaar het compleet bestand
     */
    public static void moveFileToSDCard(Activity thisact, String naardirnaam, File kopieerbestandnaar) {
        // The source is deleted even when the copy did not succeed.
        copyFileToSDCard(thisact, naardirnaam, kopieerbestandnaar);
        kopieerbestandnaar.delete();
    }

    /**
     * Always goes through the SD card tree URI, whatever the storage mode; nova/naardirnaam must
     * already exist.
     */
    public static void copyFileToSDCard(Activity thisact, String naardirnaam, File naarkopie) {
        String rootUriString = PreferencesUtil.getStringPrefValue("appModusPrefs",thisact,"sdcardRootUri", "");
        Uri rootUri = Uri.parse(rootUriString);
        DocumentFile pac = DocumentFile.fromTreeUri(thisact, rootUri);
        DocumentFile novadir = pac.findFile("nova");
        DocumentFile naardir = novadir != null ? novadir.findFile(naardirnaam) : null;
        if (naardir != null) {
            SDCardStorageUtil.copySingleFileToSdCard(naarkopie, naardir, null, NovaApplication.getContext());
        }
    }

    /**
     * Achterliggende pad waaronder de nova directory staat
     *
     * @param act
     * @return het pad waarnaar de root uri verwijst, dus niet de uri zelf
     */
    public static String getPathRootUri(Activity act) {
        if (SDCardStorageUtil.isUsingSdCard(act)) {
            String rootUriString = PreferencesUtil.getStringPrefValue("appModusPrefs",act,"sdcardRootUri", "");
            Uri rootUri = Uri.parse(rootUriString);
            String photomap = StorageAccessFrameworkFileUtil.getFullPathFromTreeUri(rootUri, act); //let op te non-ASCII characters in uri?
            return photomap;
        } else {
            String photomap = Environment.getExternalStorageDirectory().getAbsolutePath();
            return photomap;
        }

    }

    /**
     * Controleer de aanwezigheid van een directory op de sdcard (of emulatedStorage) die is afgeleid uit de uri.
     * Als de dir ontbreekt, dan wordt hij aangemaakt.
     *
     * @param actcontext
     * @param geopendformulier is waarop de check uitgevoerd wordt, voor zover het de uuid aangaat
     * @param urievanphotomap intern pad naar o.a. het UUIDdir
     */
    public static void checkExistenceFormulierPhotoDir(Activity actcontext, Formulier geopendformulier, Uri urievanphotomap) {
        if (SDCardStorageUtil.isUsingSdCard(actcontext)) {
            String rootUriString = PreferencesUtil.getStringPrefValue("appModusPrefs",actcontext,"sdcardRootUri", "");
            Uri rootUri = Uri.parse(rootUriString);
            DocumentFile thispackage = DocumentFile.fromTreeUri(actcontext, rootUri);
            DocumentFile fotographfoldernova = thispackage.findFile("nova").findFile("photos");


            // A form without a UUID creates nothing; createDirectory runs only when no entry with
            // that name exists yet.
            if (geopendformulier.getUuid() != null && fotographfoldernova.findFile(geopendformulier.getUuid()) == null) {
                //bestemming bestaat niet
                fotographfoldernova.createDirectory(geopendformulier.getUuid());
            }
        } else {
            // In phone storage mode the folder comes from the given URI and the form is not used.
            File fotographfolder = new File(urievanphotomap.getPath());
            //volgorde: check of dir bestaat en eventueel maak hem aan
            if (!fotographfolder.exists()) {
                // mkdir creates only the last level, so nova/photos must already be present.
                fotographfolder.mkdir();
            }
        }
    }

}
