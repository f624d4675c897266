/*
 * Shows the photos attached to one observation (Waarneming) of a form (Formulier) in a swipeable
 * ViewPager, with a "Foto x van y" counter and a menu action that deletes the current photo.
 * onCreate reads both objects from the intent extras, builds the title and views, decodes every
 * photo into memory through TouchImageAdapter and opens the pager at the index stored in
 * preferences. Deleting updates storage, both objects, the database and preferences, then rebuilds
 * the adapter. The current index, photo count, counter view and activity live in static fields
 * that the pager listener and the nested adapter read. Every exit puts deleteStatus and the
 * possibly updated objects in the result intent.
 */
package nl.albelor.floron.nova.activities.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.helper.PhotoHandler;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.CrashlyticsUtil;
import nl.albelor.floron.nova.util.MyStringUtils;
import nl.albelor.floron.nova.util.PreferencesUtil;
import nl.albelor.floron.nova.util.StorageWrapper;
import nl.albelor.floron.nova.util.ThemeUtil;
import nl.albelor.floron.nova.util.UnCaughtExceptionHandler;
import nl.albelor.floron.nova.widget.TouchImageView;

import org.apache.commons.lang3.StringUtils;

public class PictureViewPagerActivity extends AppCompatActivity {

    private static TextView fotovolgnummerTextView;
    private String[] fotoBestandenArray;
    private TouchImageAdapter adapter;
    private ViewPager eViewPager;
    private static boolean deleteStatus;
    private Formulier formulier;
    private Waarneming waarneming;
    // lijst met de paden van de getoonde foto's.
    private List<String> fotolijst;
    private static int currentIndexSelectedFoto;
    private static int aantalfotos;
    private String streeplijstPrimaireSoortnaamPref;
    /**
     * Read by the static adapter for the display size, so it must be set before initAdapter runs.
     */
    private static Activity myActivity;

    private static Activity getMyActivity() {
        return myActivity;
    }

    private void setMyActivity(Activity myActivity) {
        this.myActivity = myActivity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uncaught exceptions on any thread now go to this handler, which receives
        // MainActivity.class.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtExceptionHandler(this, MainActivity.class));

        // Initialiseer Fabric en crashlytics en log de gebruiker.
        Fabric.with(this, new Crashlytics());

        CrashlyticsUtil.logUser(this);
        ThemeUtil.setAppTheme(this);
        setMyActivity(this);

        setContentView(R.layout.activity_picture_viewpager);

        // haal formulier op uit extra.
        Bundle extra = getIntent().getExtras();

        // Without extras, formulier stays null, so the activity finishes and stops here.
        if (extra != null) {
            // Both casts assume the caller put Serializable objects of these types under these
            // keys; a missing key leaves the field null.
            formulier = (Formulier) extra.getSerializable("formulier");
            waarneming = (Waarneming) extra.getSerializable("waarneming");

        } else {
            Toaster.showColoredToast(getMyActivity(), 1, 1, getMyActivity().getResources().getString(R.string.pictureviewwpager_kan_foto_niet_tonen), 0,  R.drawable.background_error);
            setReturnIntentAndFinish(Activity.RESULT_CANCELED);
            return;
        }

        // Haal de bestemming van de homefolder op.
        StorageWrapper.getPathRootUri(getMyActivity());
        formulier.getUuid();

        // "0" (also the default) selects the Dutch name as toolbar title; any other value selects
        // the scientific name.
        streeplijstPrimaireSoortnaamPref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS,this, "streeplijstPrimaireSoortnaamPref", "0");

        // initToolbar reads waarneming and the preference above, so both must be set first.
        initToolbar();
        // Must run before initAdapter, which uses eViewPager and fotovolgnummerTextView.
        initSchermcomponenten();

        // Haal de foto's op.
        fotoBestandenArray = getWaarnemingFotobestanden();

        // haal index van geselecteerde foto op
        currentIndexSelectedFoto = PreferencesUtil.getIntPrefValue(null, this, "position", 0);
        // With no photos this is 0, and the counter still reads "Foto 1 van 0" because the stored
        // position defaults to 0.
        aantalfotos = fotoBestandenArray.length;
        fotolijst = new ArrayList<>(Arrays.asList(fotoBestandenArray));
        initAdapter();

        // Creeer string voor het foto volgnummer en zet deze in de TextView.
        int fotovolgnummer = currentIndexSelectedFoto + 1;
        fotovolgnummerTextView.setText("Foto " + String.valueOf(fotovolgnummer) + " van " + aantalfotos);

        deleteStatus = false;
    }

    @Override
    public void onBackPressed() {
        // The result is set after super.onBackPressed(), and the caller gets RESULT_CANCELED
        // together with the current objects and deleteStatus.
        super.onBackPressed();
        setReturnIntentAndFinish(Activity.RESULT_CANCELED);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_fotoviewer_pager, menu);
        // A form with a send date keeps its photos: the delete item is hidden.
        if (formulier.getDatumverzonden() != null) {
            menu.findItem(R.id.menuitem_verwijder_foto).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Holds the index to show after a deletion; it is only used when at least one photo
        // remains.
        int currentIndexAfterDeletion = 0;

        switch (item.getItemId()) {
            case android.R.id.home:
                setReturnIntentAndFinish(Activity.RESULT_OK);
                return true;
            case R.id.menuitem_verwijder_foto: {
                deleteStatus = true;
                int tempAantalFotosOpFormulier;
                int tempAantalFotosBijWaarneming;

                // Bepaal welke foto na het verwijderen getoond wordt: bij de laatste foto de vorige, anders dezelfde index.
                if (currentIndexSelectedFoto  == fotolijst.size() -1) {
                    // verwijderen foto betreft de laatste foto in de lijst.
                    currentIndexAfterDeletion = currentIndexSelectedFoto - 1;

                } else {
                    // Maak gebruik van de indexnummers.
                    currentIndexAfterDeletion = currentIndexSelectedFoto;
                    if (currentIndexSelectedFoto == 0) { currentIndexAfterDeletion = 0; }
                }

                // Tel het huidige aantal bijgevoegde foto's
                PhotoHandler photoHandler = new PhotoHandler(myActivity);
                // Counts are taken before the file is deleted, so each is lowered by one below.
                tempAantalFotosOpFormulier = photoHandler.telAantalFotosOpFormulier(formulier);
                tempAantalFotosBijWaarneming = photoHandler.telAantalFotosBijWaarneming(formulier, waarneming);

                // verwijder de foto uit de opslag en uit de lijst.
                StorageWrapper.deleteImage(getMyActivity(), formulier, fotolijst.get(currentIndexSelectedFoto));
                fotolijst.remove(currentIndexSelectedFoto);

                // Update het waarnemingsobject en het formulier object.
                updateWaarnemingEnFormulier(tempAantalFotosOpFormulier -1, tempAantalFotosBijWaarneming -1);


                // Als de fotolijst nog foto's bevat (lijstlengte is ongelijk aan nul) kan er gewoon een foto worden getoond.
                if ( fotolijst.size() != 0 ) {
                    // The pager is rebuilt from the shortened list; each initAdapter decodes all
                    // remaining photos again.
                    fotoBestandenArray = fotolijst.toArray(new String[0]);
                    aantalfotos = fotoBestandenArray.length;
                    currentIndexSelectedFoto = currentIndexAfterDeletion;
                    initAdapter();

                    int fotovolgnummer = currentIndexSelectedFoto + 1;
                    fotovolgnummerTextView.setText("Foto " + String.valueOf(fotovolgnummer) + " van " + aantalfotos);

                    // in landscape wordt het volgnummer geel getoond.
                    if (StringUtils.contains(getScreenRotation(this), "landscape")) {
                        fotovolgnummerTextView.setTextColor(Color.YELLOW);
                    }

                    // -1 is the value of Activity.RESULT_OK; the activity stays open with this
                    // result set.
                    setReturnIntent(-1);

                    Toaster.showColoredToast(getMyActivity(), 1, 1, getMyActivity().getResources().getString(R.string.pictureviewwpager_foto_verwijderd), 0, R.drawable.background_info);

                } else { // laatste foto in lijst is verwijderd.
                    Toaster.showColoredToast(getMyActivity(), 1, 1, getMyActivity().getResources().getString(R.string.pictureviewwpager_laatste_foto_verwijderd), 0, R.drawable.background_info);
                    // After the last photo is removed there is nothing to show, so the activity
                    // returns RESULT_OK and closes.
                    setReturnIntentAndFinish(Activity.RESULT_OK);
                }
            }
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initToolbar() {
        // Maak de toolbar en activeer de functionaliteit.
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // titel is de Nederlandse of de wetenschappelijke naam, afhankelijk van de voorkeur.
        if (waarneming.getNlnaam() != null && !waarneming.getNlnaam().isEmpty()) {
            if (StringUtils.equals(streeplijstPrimaireSoortnaamPref, "0")) {
                getSupportActionBar().setTitle(waarneming.getNlnaam());
            } else {
                getSupportActionBar().setTitle(MyStringUtils.getformattedSpeciesname(waarneming.getWtnaam()));
            }
        } else {
            getSupportActionBar().setTitle(R.string.menu_fotoviewer_detail);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initSchermcomponenten() {
        eViewPager =  findViewById(R.id.view_pager);
        fotovolgnummerTextView =  findViewById(R.id.view_pager_fotonummer);
    }

    private String[] getWaarnemingFotobestanden() {
        String[] tempfotoBestandenArray;
        // getFotobewijs is treated as the photo count; zero or less gives an empty array without
        // asking PhotoHandler.
        if (waarneming.getFotobewijs() > 0 ) {
            PhotoHandler handler = new PhotoHandler(myActivity);
            tempfotoBestandenArray = handler.getPathsAlleFotosBijWaarneming(formulier, waarneming);
        } else {
            tempfotoBestandenArray = new String[]{};
        }
        return tempfotoBestandenArray;
    }

    private void initAdapter() {
        // A new adapter replaces the old one, which decodes every path in fotoBestandenArray right
        // away.
        adapter = new TouchImageAdapter();
        adapter.AddItems(fotoBestandenArray);
        eViewPager.setAdapter(adapter);
        // The listener updates the shared index that the delete action depends on, so a deletion
        // always targets the page on screen.
        eViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentIndexSelectedFoto = position;
                int fotovolgnummer = position + 1;
                fotovolgnummerTextView.setText("Foto " + String.valueOf(fotovolgnummer) + " van " + aantalfotos);

                // in landscape wordt het volgnummer geel getoond.
                if (StringUtils.contains(getScreenRotation(getMainActivity()), "landscape")) {
                    fotovolgnummerTextView.setTextColor(Color.YELLOW);
                }
            }
        });
        // Restores the stored or post-deletion index; the counter text is set by the caller.
        eViewPager.setCurrentItem(currentIndexSelectedFoto);

        if (StringUtils.contains(getScreenRotation(getMainActivity()), "landscape")) {
            fotovolgnummerTextView.setTextColor(Color.YELLOW);
        }
    }

    /*
           Methode voor bepalen oriëntatie scherm.
        */
    @SuppressWarnings("deprecation")
    private String getScreenRotation(Context context) {

        // Surface rotation constants map to names; the default branch covers ROTATION_270, giving
        // "reverse landscape".
        String screenRotateString = "portrait";
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                screenRotateString = "portrait";
                break;
            case Surface.ROTATION_90:
                screenRotateString = "landscape";
                break;
            case Surface.ROTATION_180:
                screenRotateString = "reverse portrait";
                break;
            default:
                screenRotateString = "reverse landscape";
                break;
        }
        return screenRotateString;
    }

    private void updateWaarnemingEnFormulier(int tempAantalFotosOpFormulier, int tempAantalFotosBijWaarneming) {

        // update het Waarnemingsobject met het nieuwe aantal foto's en sla het opnieuw op in de database.
        waarneming.setFotobewijs(tempAantalFotosBijWaarneming);
        // Both objects are written to the database and to preferences, so screens that read either
        // source see the new counts.
        WaarnemingDAO.updateWaarneming(this, waarneming);
        WaarnemingDAO.storeOnderhandenZijndeWaarnemingInPrefs(this, waarneming);

        formulier.setAantalbijgevoegdefotos(tempAantalFotosOpFormulier);
        FormulierDAO.updateFormulier(this, formulier);
        // Stored in preferences under the form's own id.
        FormulierDAO.storeFormulierInPrefs(this, formulier, formulier.getId());

    }

    private void setReturnIntent(int result) {
        Intent returnIntent = new Intent();
        // The caller learns through deleteStatus whether any photo was deleted during this visit,
        // not only in the last action.
        returnIntent.putExtra("deleteStatus", deleteStatus);
        returnIntent.putExtra("formulier", formulier);
        returnIntent.putExtra("waarneming", waarneming);

        setResult(result, returnIntent);
    }

    private void setReturnIntentAndFinish(int result) {
        setReturnIntent(result);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        // Bitmaps are recycled before super.onDestroy(). This is skipped if onCreate ended before
        // initAdapter, because adapter is then still null.
        if (adapter != null) {
            // Recycles the bitmaps of the current adapter only; bitmaps of adapters replaced after
            // a deletion are not part of getImages.
            clearImageMemory();
        }
        super.onDestroy();
    }

    private void clearImageMemory() {
        for (Bitmap image : adapter.getImages()) {
            if (image != null) {
                image.recycle();
            }
        }
    }

    /**
     * Static, so it reaches the activity only through the static getMyActivity; its pages are
     * TouchImageView instances over bitmaps decoded once in AddItems.
     */
    static class TouchImageAdapter extends PagerAdapter {

        /**
         * Picks a power-of-two inSampleSize so the decoded image stays at least the requested
         * size. Example: a 1440-wide screen is capped to 1200x1200; for a 4000x3000 photo,
         * 2000x1500 still fits so scale becomes 2, 1000 does not, so a 2000x1500 bitmap is
         * decoded.
         */
        static Bitmap decodeMyFile(String path, int mywidth, int myheight)
        {
            BitmapFactory.Options o = new BitmapFactory.Options();
            //decodes image size first to determine the scale for reducing memory consumption
            o.inJustDecodeBounds = true;
            // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are
            // loaded.
            BitmapFactory.decodeFile(path, o);

            int scale = 1;
            // Height is capped only when width exceeds 1200, so a narrow, tall screen keeps its
            // full height as the limit.
            if(mywidth>1200)
            {
                mywidth = 1200;
                myheight = 1200;
            }

            // Scale doubles while both halved sides stay at or above the target, so an image
            // smaller than the screen keeps scale 1.
            while (o.outWidth / scale / 2 >= mywidth &&
                    o.outHeight / scale / 2 >= myheight)
            {
                scale *= 2;
            }

            //decodes again with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();

            o2.inSampleSize = scale;
            return BitmapFactory.decodeFile(path, o2);
        }


        private Bitmap[] images;

        @Override
        public int getCount() {
            // images is null until AddItems runs, so AddItems must be called before the adapter is
            // attached to the pager.
            return images.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new view is made for each page the pager requests; the bitmap itself is shared and
            // not decoded again.
            final TouchImageView img = new TouchImageView(container.getContext());

            (img).setImageBitmap(images[position]);

            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; its bitmap stays in images until clearImageMemory.
            container.removeView((View) object);
        }

        void AddItems(String[] items) {
            ArrayList<Bitmap> mylist = new ArrayList<Bitmap>();
            // Display metrics come from the static activity, which onCreate sets before the first
            // initAdapter.
            final int mywidth=getMyActivity().getResources().getDisplayMetrics().widthPixels;
            final int myheight=getMyActivity().getResources().getDisplayMetrics().heightPixels;

            for (String item : items) {
                Bitmap myBitmap = decodeMyFile(item, mywidth, myheight);

                // Rotation is applied after downsampling, so the smaller bitmap is the one that
                // gets turned.
                int rotate = checkRotation(item);
                if(rotate!=0){
                    myBitmap = rotate(myBitmap, rotate);
                }
                mylist.add(myBitmap);
            }
            // images keeps the order of items, so a pager position equals the index in fotolijst.
            images = mylist.toArray(new Bitmap[0]);
        }



        /*
         * Geeft de geladen afbeeldingen terug, zodat het geheugen kan worden vrijgegeven.
         */
        Bitmap[] getImages() {
            return images;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view as the page key, so identity comparison is enough.
            return view == object;
        }

        static Bitmap rotate(Bitmap org, int degrees) {
            /* De oorspronkelijke afmeting van de opgeslagen bitmap */
            int width = org.getWidth();
            int height = org.getHeight();
            Matrix matrix = new Matrix();
            // draai het opgegeven aantal graden
            matrix.postRotate(degrees);
            // Rotates about the origin and returns a new bitmap; passing true filters the pixels
            // during the transform.
            Bitmap rotatedBitmap = Bitmap.createBitmap(org, 0, 0, width, height, matrix, true);
            return rotatedBitmap;
        }

        int checkRotation(String img){

            ExifInterface exif;
            int rotate = 0;

            try {
                exif = new ExifInterface(img);

                // EXIF orientation values 6, 8 and 3 map to clockwise turns of 90, 270 and 180
                // degrees; any other value or a missing tag gives 0.
                if("6".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION)))
                    rotate =90;
                else if("8".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION)))
                    rotate=270;
                else if("3".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION)))
                    rotate=180;

            } catch (IOException e1) {
                // An unreadable file is logged and shown without rotation, since rotate stays 0.
                e1.printStackTrace();
            }

            return rotate;
        }
    }

    /**
     * Used inside the anonymous listener, where this refers to the listener and not the activity.
     */
    private Activity getMainActivity() {return this;}
}
