/*
 * Turns camera JPEGs into resized, upright copies, copies EXIF metadata from one JPEG into
 * another, and lists, counts and deletes the photo files of a form. Each form keeps its photos in
 * one folder. A photo belongs to an observation when its file name contains that observation's
 * UUID. The instance methods find that folder through StorageWrapper with the held Activity, while
 * the static removal methods build an external-storage path themselves. resizeImage writes pixels
 * only, and copyExifData can carry tags from one JPEG into another, for example from an original
 * into a resized copy; its two private helpers supply the metadata sets and directories it merges.
 */
package nl.albelor.floron.nova.ui.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import nl.albelor.floron.nova.NovaApplication;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.util.MonitorUtil;
import nl.albelor.floron.nova.util.StorageWrapper;

import org.apache.commons.lang3.StringUtils;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

/**
 * Instance methods need the Activity for StorageWrapper lookups; the static methods work on files
 * and paths alone.
 */
public class PhotoHandler {

    private final static String CLASSTAG = PhotoHandler.class
            .getSimpleName();
    /**
     * EXIF orientation values as strings, compared with what ExifInterface.getAttribute returns: 1
     * is upright, 6 needs a 90 degree clockwise turn, 3 a 180 degree turn and 8 a 270 degree
     * clockwise turn.
     */
    private final static String EXIF_ORIENTATION_TOPLEFT = "1";
    private final static String EXIF_ORIENTATION_RIGHTTOP = "6";
    private final static String EXIF_ORIENTATION_BOTTOMRIGHT = "3";
    private final static String EXIF_ORIENTATION_LEFTBOTTOM = "8";

    /**
     * Running total filled by the private recursive counter; nothing resets it, so repeated calls
     * on one instance add to the earlier total.
     */
    private int jpgFilecounter = 0;
    /**
     * Context passed to every StorageWrapper call that resolves the form's photo folder or deletes
     * an image.
     */
    private Activity activity;

    public PhotoHandler(Activity act) {
        activity = act;
    }

    /**
     * Deletes the form's whole photo folder under external storage, named after the form UUID,
     * together with everything inside it.
     */
    public static void removeAllFormPhotos(Formulier Formulier) {
        deletePhotos(
                new File(Environment
                        .getExternalStorageDirectory()
                        + "/nova/photos/"
                        + Formulier.getUuid()));

    }

    /**
     * Deletes depth first: files go at once, and a directory goes only after its children and only
     * if it is then empty, so one child that cannot be deleted keeps all its parent folders in
     * place.
     */
    public static void deletePhotos(File file) {

        if (file.isDirectory()) {
            if (file.list().length == 0) {

                file.delete();

            } else {

                for (String temp : file.list()) {
                    File fileDelete = new File(file, temp);

                    deletePhotos(fileDelete);
                }

                // Checked again after the recursion because a child that failed to delete leaves
                // this directory non-empty.
                if (file.list().length == 0) {
                    file.delete();
                }
            }

        } else {
            file.delete();
        }
    }

    /**
     * Decodes fileName at a reduced size, scales it to fit a frame chosen from its aspect ratio,
     * turns it upright according to its EXIF orientation and saves it as JPEG under
     * outputFileName. Failures are printed and end the method with no output. monitorUtil is
     * optional and only receives progress lines.
     */
    public static void resizeImage(String fileName, String outputFileName,
                                   MonitorUtil monitorUtil) {

        try {
            InputStream in2 = new FileInputStream(fileName);
            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            // This first pass reads only the dimensions, so no pixel memory is spent on the
            // full-size photo.
            onlyBoundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in2, null, onlyBoundsOptions);
            in2.close();
            int originalSizeWidth = onlyBoundsOptions.outWidth;
            int originalSizeHeight = onlyBoundsOptions.outHeight;

            in2 = new FileInputStream(fileName);

            Bitmap bitmap = null;
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = false;

            int longSide = 0;
            int shortSide = 0;

            Double ratio;
            // ratio is the short side over the long side, so it stays in (0, 1] for either
            // orientation; 4000x3000 gives 0.75 and 1920x1080 gives 0.5625.
            if (originalSizeWidth > originalSizeHeight) {
                ratio = (originalSizeHeight * 1d) / (originalSizeWidth * 1d);
            } else {
                ratio = (originalSizeWidth * 1d) / (originalSizeHeight * 1d);
            }

            if (monitorUtil != null) {
                monitorUtil.writeLine("resizeImage() - Foto ratio:"
                        + ratio + " (" + originalSizeWidth + "x"
                        + originalSizeHeight + ")");
            }

            // Ratios from 0.5525 to 0.5725 count as 16:9 and get a 1280x720 frame, exact squares
            // get 1200x1200, and every other shape gets 1200x900.
            if (ratio >= (0.5525f) && ratio <= (0.5725f)) {
                if (monitorUtil != null) {
                    monitorUtil.writeLine("resizeImage() - Breedbeeld foto (16x9)");
                }
                longSide = 1280;
                shortSide = 720;

            } else {
                if (originalSizeWidth == originalSizeHeight) {
                    if (monitorUtil != null) {
                        monitorUtil.writeLine("resizeImage() - Vierkante foto (1x1");
                    }
                    longSide = 1200;
                    shortSide = 1200;
                } else {
                    if (monitorUtil != null) {
                        monitorUtil.writeLine("resizeImage() - Normale foto (4x3)");
                    }
                    longSide = 1200;
                    shortSide = 900;

                }
            }

            int width = 0;
            int height = 0;
            // The frame's long side follows the photo's longer side, so 3000x4000 gets a 900x1200
            // frame; a square takes the upright branch, where both sides are 1200 anyway.
            if (originalSizeWidth > originalSizeHeight) {
                width = longSide;
                height = shortSide;
                if (monitorUtil != null) {
                    monitorUtil
                            .writeLine("resizeImage() - Originele Foto ligt op zijn kant");
                }
            } else {
                width = shortSide;
                height = longSide;
                if (monitorUtil != null) {
                    monitorUtil
                            .writeLine("resizeImage() - Originele Foto staat rechtop");
                }
            }

            // The integer sample factor lets the decoder skip pixels: 4000x3000 into 1200x900 asks
            // for max(3, 3) = 3, and 1920x1080 into 1280x720 asks for 1. A photo smaller than the
            // frame gives 0, which the decoder treats as no subsampling.
            bitmapOptions.inSampleSize = Math.max(originalSizeWidth / width,
                    originalSizeHeight / height);

            if (monitorUtil != null) {
                monitorUtil.writeLine("resizeImage() - Sampling:"
                        + bitmapOptions.inSampleSize + " van "
                        + originalSizeWidth + " bij " + originalSizeHeight);
            }

            bitmapOptions.inDither = false;
            bitmapOptions.inPurgeable = true;
            bitmapOptions.inInputShareable = true;
            // Decode settings: no dithering, purgeable and input-shareable pixels, and a 32 KB
            // scratch buffer for the decoder.
            bitmapOptions.inTempStorage = new byte[32 * 1024];

            if (monitorUtil != null) {
                monitorUtil.writeLine("resizeImage() - Ophalen foto van:" + fileName);
            }

            File file = new File(fileName);
            FileInputStream fs = null;
            try {

                fs = new FileInputStream(file);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fs == null) {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                in2.close();
                return;
            }
            try {
                // The file descriptor is tried first, and the second stream opened on fileName is
                // only used below if this decode gives null.
                bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
                        bitmapOptions);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (bitmap == null) {
                bitmap = BitmapFactory.decodeStream(in2, null, bitmapOptions);
            }
            in2.close();
            // Without a bitmap from either decoder, nothing is written.
            if (bitmap == null) {
                return;
            }

            // Schaalfactor bepalen waarmee de foto binnen de doelafmetingen past
            Matrix m = new Matrix();
            RectF inRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF outRect = new RectF(0, 0, width, height);
            // CENTER keeps the aspect ratio, so the X scale in values[0] equals the Y scale in
            // values[4]. For 1920x1080 into 1280x720 this is min(1280/1920, 720/1080) = 2/3,
            // giving 1280x720. A photo smaller than the frame is enlarged by the same rule.
            m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
            float[] values = new float[9];
            m.getValues(values);

            Bitmap resizedBitmap;

            m.postRotate(90);
            resizedBitmap = Bitmap.createScaledBitmap(bitmap,
                    (int) (bitmap.getWidth() * values[0]),
                    (int) (bitmap.getHeight() * values[4]), true);

            if (resizedBitmap != null) {
                if (monitorUtil != null) {
                    monitorUtil.writeLine("resizeImage() - verkleinen foto geslaagd");
                }

            } else {
                if (monitorUtil != null) {
                    monitorUtil.writeLine("resizeImage() - verkleinen foto mislukt");
                }
            }

            Bitmap rotateBitmap = null;
            double rotation = 0;
            //Uitzoeken hoe de foto gedraaid moet worden
            ExifInterface exif = new ExifInterface(fileName);
            // rotation stays 0 for orientation 1, for a missing tag and for any value other than
            // 6, 3 and 8. Only a non-zero rotation creates rotateBitmap.
            if (StringUtils
                    .equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION),
                            EXIF_ORIENTATION_TOPLEFT)) {
                rotation = 0;
                if (monitorUtil != null) {
                    monitorUtil.writeLine("resizeImage() - Niet roteren (geen Exif info)");
                }
            } else {
                if (StringUtils
                        .equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION),
                                EXIF_ORIENTATION_RIGHTTOP)) {
                    rotation = 90;
                } else if (StringUtils
                        .equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION),
                                EXIF_ORIENTATION_BOTTOMRIGHT)) {
                    rotation = 180;
                } else if (StringUtils
                        .equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION),
                                EXIF_ORIENTATION_LEFTBOTTOM)) {
                    rotation = 270;
                }
                if (rotation != 0f) {
                    if (monitorUtil != null) {
                        monitorUtil.writeLine("resizeImage() - Wel roteren:" + rotation);
                    }
                    Matrix matrix = new Matrix();
                    matrix.postRotate((float) rotation);
                    // The turned copy replaces the resized bitmap, which is recycled right away;
                    // after this only rotateBitmap may be used.
                    rotateBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0,
                            resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix,
                            true);
                    resizedBitmap.recycle();
                } else {
                    if (monitorUtil != null) {
                        monitorUtil.writeLine("resizeImage() - Niet roteren (of basis Exif info)");
                    }
                }
            }

            FileOutputStream osResized = null;
            try {
                // The output lands in the app's internal files directory, wherever fileName lies.
                osResized = new FileOutputStream(NovaApplication.getContext().getFilesDir()
                        .toString()
                        + File.separator
                        + outputFileName);
                // rotation picks the bitmap here because rotateBitmap exists exactly when rotation
                // is non-zero; the chosen bitmap is recycled after compressing.
                if (rotation != 0f) {
                    // Bitmap.compress stores pixels without the original's EXIF. The pixels are
                    // already upright, so an orientation tag copied onto this file later would
                    // make viewers turn it a second time.
                    rotateBitmap.compress(Bitmap.CompressFormat.JPEG, AppConstants.COMPRESSION,
                            osResized);
                    if (monitorUtil != null) {
                        monitorUtil.writeLine("resizeImage() - Foto (geroteerd) opgeslagen als:" + outputFileName);
                    }
                    rotateBitmap.recycle();
                } else {
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, AppConstants.COMPRESSION, osResized);
                    if (monitorUtil != null) {
                        monitorUtil.writeLine("resizeImage() - Foto opgeslagen als:" + outputFileName);
                    }
                    resizedBitmap.recycle();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (osResized != null) {
                    try {
                        osResized.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy EXIF metadata van 1 bestand naar een ander bestand. <br>
     * Velden uit het eerste bestand overschrijven gelijke velden in het tweede bestand
     *
     * @param imageBestand (JPEG) het bestand waaruit metadata wordt gehaald
     * @param token        (JPEG) waaraan metadata wordt toegevoegd
     * @param tisToExclude tags die niet worden overgezet en uit het doelbestand worden verwijderd
     * @return <code>true</code> als het overzetten van metdata is gelukt, anders
     * <code>false</code>
     */
    public static boolean copyExifData(File imageBestand, File token, List<TagInfo> tisToExclude) {
        File tempFile = null;
        OutputStream os = null;
        try {
            // The merged file is first written next to token with .tmp appended, so token is only
            // replaced after a complete rewrite.
            tempFile = new File(token.getAbsolutePath() + ".tmp");
            // 73 = 'I': Intel (little-endian) byte order
            TiffOutputSet srcTiffs = getSanselanOutputSet(imageBestand,
                    73);

            // When the target has no EXIF, its new set takes the source's byte order. A target
            // that already has the other byte order makes the method give up, because source
            // fields are added unchanged.
            TiffOutputSet dstTiffs = getSanselanOutputSet(token,
                    srcTiffs.byteOrder);
            if (srcTiffs.byteOrder != dstTiffs.byteOrder) {
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
                return false;
            }

            // Makes sure the target set has an EXIF directory before any fields are merged.
            dstTiffs.getOrCreateExifDirectory();

            List<?> directories = srcTiffs.getDirectories();

            // Each source directory is matched by type in the target and created there if missing;
            // a directory that cannot be added is skipped with its fields.
            for (int i = 0; i < directories.size(); i++) {
                TiffOutputDirectory directory = (TiffOutputDirectory) directories
                        .get(i);
                TiffOutputDirectory dstExif = getOrCreateExifDirectory(dstTiffs, directory);
                if (dstExif == null) {
                    continue;
                }
                List<?> outputFields = directory.getFields();
                for (int j = 0; j < outputFields.size(); j++) {
                    TiffOutputField field = (TiffOutputField) outputFields
                            .get(j);
                    // Each source tag is removed from the target first, so add never meets a
                    // duplicate. An excluded tag is removed only when this source directory also
                    // has it; a tag found only in the target stays.
                    if (tisToExclude != null && tisToExclude.contains(field.tagInfo)) {
                        dstExif.removeField(field.tagInfo);
                        // NIET terug toevoegen
                    } else {
                        dstExif.removeField(field.tagInfo);
                        dstExif.add(field);
                    }
                }
            }

            os = new BufferedOutputStream(new FileOutputStream(tempFile));
            // updateExifMetadataLossless copies token's image data unchanged and replaces only its
            // EXIF segment with dstTiffs.
            new ExifRewriter().updateExifMetadataLossless(token, os, dstTiffs);
            os.close();
            // Cleared after closing so the finally block does not close it again.
            os = null;

            // The temp file is renamed only after the target has been deleted. If the delete
            // fails, the target stays as it was and the method returns false. If the rename
            // fails, the temp file is kept and the method returns false.
            if (!token.delete()) {
                return false;
            }
            if (!tempFile.renameTo(token)) {
                tempFile = null;
                return false;
            }
            return true;

        } catch (ImageReadException e) {
            e.printStackTrace();
            return false;
        } catch (ImageWriteException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } // end try
            }
            // This deletes the temp file on every path except a failed rename after the delete.
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        } // end finally
    }

    /**
     * Hulpmethode voor EXIF-overzetten
     */
    private static TiffOutputSet getSanselanOutputSet(
            final File jpegImageFile, final int defaultByteOrder)
            throws IOException, ImageReadException, ImageWriteException {
        TiffOutputSet outputSet = null;
        final JpegImageMetadata jpegMetadata = (JpegImageMetadata) Sanselan
                .getMetadata(jpegImageFile);
        TiffImageMetadata exif = null;
        if (jpegMetadata != null) {
            exif = jpegMetadata.getExif();
            if (exif != null) {
                outputSet = exif.getOutputSet();
            }
        }

        // A file with no metadata or no EXIF gets an empty set. It uses the EXIF header's byte
        // order when EXIF exists but gave no output set, and defaultByteOrder otherwise.
        if (outputSet == null) {
            // Aanmaken nieuwe, lege output set
            outputSet = new TiffOutputSet(
                    (exif != null) ? exif.contents.header.byteOrder
                            : defaultByteOrder);
        }

        return outputSet;
    }

    /**
     * Haalt de bestaande exif directory op. Deze wordt geretourneerd wanneer deze
     * reeds bestaat. Anders proberen we een nieuwe aan te maken.
     *
     * @return de bestaande of nieuwe exif directory, of <code>null</code> als aanmaken mislukt
     */
    private static TiffOutputDirectory getOrCreateExifDirectory(
            final TiffOutputSet outputSet,
            final TiffOutputDirectory requiredDirectory) {
        // Directories are matched by type alone; a new one starts empty and is registered in
        // outputSet so the rewrite includes it.
        final TiffOutputDirectory exifDirectory = outputSet
                .findDirectory(requiredDirectory.type);
        if (exifDirectory != null) {
            return exifDirectory;
        } else {
            final TiffOutputDirectory directory = new TiffOutputDirectory(
                    requiredDirectory.type);
            try {
                outputSet.addDirectory(directory);
            } catch (ImageWriteException e) {
                // null tells copyExifData to skip all fields of this directory.
                return null;
            }
            return directory;
        }
    }


    /**
     * Verwijder alle bijbehorende foto's als orphan (zonder waarneming)
     *
     * @return aantal verwijderde foto's
     */
    public int removeOrphinPhotos(Formulier Formulier, final Waarneming waarneming) {

        // The folder path is built from external storage and the form UUID, not through
        // StorageWrapper; a missing folder makes listFiles return null and the method return 0.
        File[] fotos = new File(Environment.getExternalStorageDirectory() + "/nova/photos/" + Formulier.getUuid() + "/").listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Substring match: any file whose name contains the observation UUID anywhere
                // counts as that observation's photo.
                return name.contains(waarneming.getUuid());
            }
        });

        if (fotos != null && fotos.length != 0) {
            for (File foto : fotos) {
                foto.delete();
            }
            // Counts the files that matched, whether or not each delete succeeded.
            return fotos.length;
        }
        return 0;
    }

    /**
     * Verwijder foto-bestand bij waarneming
     */
    public void verwijderAlleFotosBijWaarneming(Formulier f, final Waarneming waarneming) {
        File[] fotos = StorageWrapper.getFormulierPhotoMapAsFile(
                activity, f).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.contains(waarneming.getUuid());
            }
        });
        if (fotos != null && fotos.length != 0) {
            for (File foto : fotos) {
                // Each match is removed through StorageWrapper.deleteImage by file name rather
                // than deleted directly.
                StorageWrapper.deleteImage(activity, f, foto.getName());
            }
        }
    }

    /**
     * Retourneer lijst met namen van fotos
     */
    public List<String> getNamenAlleFotosOpgeslagenBijFormulier(Formulier formulier) {
        //Welke fotos liggen erop?


        File[] fotos = StorageWrapper.getFormulierPhotoMapAsFile(
                activity, formulier).listFiles();
        // Every entry of the form folder is listed, subfolders and non-JPEG files included; a
        // missing or empty folder gives an empty list.
        List<String> names = new ArrayList<>();
        if (fotos != null && fotos.length != 0) {
            for (File foto : fotos) {
                names.add(foto.getName());
            }
        }
        return names;
    }


    /**
     * Retourneer array met paden van fotos bij waarneming
     *
     * @return String[]
     */
    public String[] getPathsAlleFotosBijWaarneming(Formulier formulier, final Waarneming waarneming) {
        //Welke fotos liggen erop?


        File[] fotos = StorageWrapper.getFormulierPhotoMapAsFile(
                activity, formulier).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.contains(waarneming.getUuid());
            }
        });
        List<String> names = new ArrayList<>();
        if (fotos != null && fotos.length != 0) {
            for (File foto : fotos) {
                // StorageWrapper turns each file name back into a full path. The order follows
                // listFiles, which does not sort.
                names.add(StorageWrapper.getPathWaarnemingPhoto(activity, formulier, foto.getName()));
            }
        }
        return names.toArray(new String[]{});
    }


    /**
     * Tel aantal fotos bij waarneming
     */
    public int telAantalFotosBijWaarneming(Formulier Formulier, final Waarneming waarneming) {
        int aantalFotos = 0;

        File[] fotos = StorageWrapper.getFormulierPhotoMapAsFile(
                activity, Formulier).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.contains(waarneming.getUuid());
            }
        });
        // A null from listFiles, for example for a missing folder, counts as 0.
        aantalFotos = fotos != null ? fotos.length : 0;
        return aantalFotos;
    }

    public int telAantalFotosOpFormulier(Formulier Formulier) {
        File[] fotos = StorageWrapper.getFormulierPhotoMapAsFile(
                activity, Formulier).listFiles();
        // Counts every entry in the folder, not only .jpg files.
        return fotos != null ? fotos.length : 0;
    }

    /**
     * Een alternatieve manier van tellen van het aantal jpg-bestanden
     *
     * @param fileOrDirectory file object voor tellen
     * @return aantal jpg-bestanden in de directory
     */
    private int telAantalFotosOpFormulier(File fileOrDirectory) {

        // Recurses into subfolders and adds each name ending in lowercase .jpg to jpgFilecounter,
        // so .JPG is not counted. The inner calls need no return value because they add to the
        // same field.
        File[] values = fileOrDirectory.listFiles();
        File file = null;

        if (values != null) {
            for (File value : values) {
                file = value;
                if (file.isDirectory()) {
                    telAantalFotosOpFormulier(file);
                } else if (file.getName().endsWith(".jpg")) {
                    jpgFilecounter++;
                }
            }
        }
        return jpgFilecounter;
    }


}
