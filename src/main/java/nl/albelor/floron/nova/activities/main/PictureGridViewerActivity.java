/*
 * Shows the photos attached to a waarneming of a formulier in a grid, and lets the user add more
 * photos from the camera or an image picker. onCreate restores formulier and waarneming from saved
 * state or from the launch extras, resolves the formulier's photo directory and fills the grid.
 * Tapping a cell opens PictureViewPagerActivity. onActivityResult checks each picked or captured
 * image is a JPEG, resizes it under a name built from the waarneming, moves it into that directory
 * and adds it to the grid. It then raises and persists the photo counts and refreshes the result
 * Intent.
 */
package nl.albelor.floron.nova.activities.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.preferences.MediaPrefs;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.adapter.ImageGridAdapter;
import nl.albelor.floron.nova.ui.helper.PhotoHandler;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.AndroidPermissionUtil;
import nl.albelor.floron.nova.util.CrashlyticsUtil;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.FileUtils;
import nl.albelor.floron.nova.util.MonitorUtil;
import nl.albelor.floron.nova.util.MyStringUtils;
import nl.albelor.floron.nova.util.PhotoUtil;
import nl.albelor.floron.nova.util.PreferencesUtil;
import nl.albelor.floron.nova.util.SDCardStorageUtil;
import nl.albelor.floron.nova.util.StorageWrapper;
import nl.albelor.floron.nova.util.ThemeUtil;
import nl.albelor.floron.nova.util.UnCaughtExceptionHandler;

import org.apache.commons.lang3.StringUtils;

public class PictureGridViewerActivity extends AppCompatActivity {

	/**
	 * Request code for the image picker started by startFileChooser; onActivityResult branches on
	 * it.
	 */
	public static final int REQUEST_CHOOSER = 5;
	/**
	 * Request code for the camera capture started by startPhotoApp.
	 */
	public static final int REQUEST_IMAGE_CAPTURE = 2;
	/**
	 * Static, so it is shared by every instance. It is read from the pager result in
	 * onActivityResult and reset to false by setReturnIntent before each result is set.
	 */
	private static boolean deleteStatus;
	/**
	 * Static holder for the captured camera file, so the background runnable in
	 * storeThePictureTaken can still reach it after that method returns.
	 */
	private static File infileImageTaken;
	private Activity myActivity;
	private Formulier formulier;
	private Waarneming waarneming;
	private ImageGridAdapter adapter;
	/**
	 * Photo paths currently shown in the grid; empty when the waarneming's fotobewijs is 0.
	 */
	private String[] fotoLijst;
	private GridView gridView;
	private TextView gridEmptyView;
	/**
	 * Camera mode preference: "0" keeps the original camera file, and any other value deletes it
	 * after resizing.
	 */
	private String cameraModusPref;
	/**
	 * Photo directory of the formulier; its path is where updateWaarnemingEnFormulier counts .jpg
	 * files.
	 */
	private Uri outImageRootUri;
	/**
	 * Holds the launch extras at first, then is replaced by a fresh Bundle on every grid click.
	 */
	private Bundle bundle;
	private View rootView;




	/**
	 * Saves both domain objects so that onCreate can rebuild the screen after recreation without
	 * the launch extras.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable("formulier", formulier);
		savedInstanceState.putSerializable("waarneming", waarneming);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Set the UnCaughtExceptionHandler, so if this activity throws an uncatched Throwable
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtExceptionHandler(this, MainActivity.class));

		Fabric.with(this, new Crashlytics());
		CrashlyticsUtil.logUser(this);

		ThemeUtil.setAppTheme(this);

		myActivity = this;
		rootView = this.getWindow().getDecorView().getRootView();

		setContentView(R.layout.activity_picture_grid_layout);

		// Permission is only requested at runtime on API 23 and up. The request is asynchronous,
		// so the rest of onCreate runs before the user answers.
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			if (!AndroidPermissionUtil.canAccessStorage(this)) {
				this.requestPermissions(AndroidPermissionUtil.STORAGE_PERMS, AndroidPermissionUtil.WRITE_EXTERNAL_STORAGE_REQUEST);
			}
		}

		if (savedInstanceState != null) {

			// A recreated activity is a new instance, so this field is normally null here and the
			// else branch builds a new monitor.
			if (monitorUtil != null) {
				monitorUtil.writeLine("Sessie is hersteld");
			}
			else {
				monitorUtil = new MonitorUtil(myActivity, "fototest", TESTUSER);
				monitorUtil.init();
			}

			rootView = this.getWindow().getDecorView().getRootView();

			formulier = (Formulier) savedInstanceState
					.getSerializable("formulier");

			waarneming = (Waarneming) savedInstanceState
					.getSerializable("waarneming");

		} else {
			monitorUtil = new MonitorUtil(myActivity, "fototest", TESTUSER);
			monitorUtil.init();
			monitorUtil.writeLine("Sessie nieuw");
			Bundle extras = getIntent().getExtras();
			this.bundle = extras;
			if (extras != null) {
				formulier = (Formulier) bundle.getSerializable("formulier");
				waarneming = (Waarneming) bundle.getSerializable("waarneming");
			} else {
				// Without extras there is no formulier or waarneming to show. Returning stops the
				// code below from dereferencing a null waarneming.
				finish();
				return;
			}
		}

		outImageRootUri = PhotoUtil.checkFormulierPhotoImageUri(getMyActivity(), formulier);
		// Overwrites the value from the line above, so only the StorageWrapper URI is kept and
		// used for the directory check and the photo count.
		outImageRootUri = StorageWrapper.getUriFormulierPhotoMap(getMyActivity(), formulier);
		StorageWrapper.checkExistenceFormulierPhotoDir(getMyActivity(), formulier, outImageRootUri);

		// Chooses how the title is built: "0" shows the nlnaam, any other value the formatted
		// wtnaam.
		String streeplijstPrimaireSoortnaamPref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, this,
				"streeplijstPrimaireSoortnaamPref", "0");
		cameraModusPref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, this,
				"cameraModusPref", "0");


		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// The wtnaam is only used when nlnaam is non-empty; an empty or null nlnaam always falls
		// back to the fixed string.
		if ((waarneming.getNlnaam() != null) && !waarneming.getNlnaam().isEmpty()) {
			if (StringUtils.equals(streeplijstPrimaireSoortnaamPref,"0")) {
				getSupportActionBar().setTitle(waarneming.getNlnaam());
			}
			else {
				getSupportActionBar().setTitle(MyStringUtils.getformattedSpeciesname(waarneming.getWtnaam()));
			}
		} else {
			getSupportActionBar().setTitle(getResources().getString(R.string.picturegridviewer_txt_fotobewijs_waarneming));
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Must run before the click listener is set, because initAdapter is what assigns gridView.
		initAdapter();
		// Sets RESULT_OK with the current objects at once, so leaving immediately still returns
		// them to the caller.
		setReturnIntent();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				bundle = new Bundle();
				bundle.putSerializable("formulier", formulier);
				bundle.putSerializable("waarneming", waarneming);

				Intent intent = new Intent(getApplicationContext(), PictureViewPagerActivity.class);
				intent.putExtras(bundle);
				// The tapped position is passed as an int preference under "position", not as an
				// intent extra.
				PreferencesUtil.setIntPrefValue(null, getMainActivity(), "position", position);
				startActivityForResult(intent, AppConstants.REQUESTCODE_PAGERFOTOVIEWER);
			}

		});
	}


	/**
	 * Looks up the grid and its empty view, loads the photo paths from disk and shows the empty
	 * view only when none exist.
	 */
	private void initAdapter() {
		gridView = findViewById(R.id.grid_fotoview);
		gridEmptyView = findViewById(R.id.empty_fotoview);
		adapter = new ImageGridAdapter(this);
		fotoLijst = getPathsWaarnemingFotos();
		if (fotoLijst.length == 0) {
			gridEmptyView.setVisibility(View.VISIBLE);
		} else {
			gridEmptyView.setVisibility(View.GONE);
		}
		adapter.AddItems(fotoLijst);
		gridView.setAdapter(adapter);
	}

	/**
	 * Appends one new path without reloading the folder, then refreshes the grid and the result
	 * Intent.
	 */
	private void updateAdapter(String imageLocation) {
		adapter.AddItem(imageLocation);
		adapter.notifyDataSetChanged();
		setReturnIntent();
	}

	/**
	 * Must run after the resized file has been moved, because the photo count of the formulier is
	 * recomputed by counting .jpg files in the directory, not by incrementing it. The waarneming's
	 * fotobewijs is incremented here after the filename already used fotobewijs + 1. For example,
	 * fotobewijs 2 gives a file ending "#3.jpg" and then becomes 3.
	 */
	private void updateWaarnemingEnFormulier() {
		waarneming.setFotobewijs(waarneming.getFotobewijs() + 1);
		WaarnemingDAO.updateWaarneming(this, waarneming);
		WaarnemingDAO.storeOnderhandenZijndeWaarnemingInPrefs(this, waarneming);
		FileUtils fileUtils = new FileUtils();
		formulier.setAantalbijgevoegdefotos(fileUtils.fileCounter(".jpg", new File(outImageRootUri.getPath())));
		FormulierDAO.updateFormulier(this, formulier);
		FormulierDAO.storeFormulierInPrefs(this, formulier, formulier.getId());
	}

	/**
	 * Kept from onCreateOptionsMenu so that onPrepareOptionsMenu can find and hide items.
	 */
	private Menu activeMenu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first prevents duplicate items when the menu is inflated again.
		menu.clear();

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_fotoviewer_grid, menu);

		activeMenu = menu;

		return true;
	}

	private MonitorUtil monitorUtil;

	private String TESTUSER = "1234";

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// A new monitor replaces the current one on each menu selection; onActivityResult later
		// writes to and ends this instance.
		monitorUtil = new MonitorUtil(myActivity, "fototest", TESTUSER);
		monitorUtil.init();
		switch (item.getItemId()) {
			case R.id.menuitem_naar_fotocamera:

				monitorUtil.writeLine("Start fotocamera");

				startPhotoApp();
				return true;

			case R.id.menuitem_naar_fotokiezer:

				monitorUtil.writeLine("Start galerij");

				startFileChooser();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * When the formulier's status equals the VERZONDEN id, both the camera and picker items are
	 * hidden, so no photos can be added. The items are looked up in activeMenu, not in the menu
	 * parameter.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		if (formulier.getFormulierstatus() == FormulierStatusEnum.VERZONDEN.getStatusId()) {
			MenuItem menuItem = activeMenu.findItem(R.id.menuitem_naar_fotocamera);
			if (menuItem != null) {
				menuItem.setVisible(false);
			}
			menuItem = activeMenu.findItem(R.id.menuitem_naar_fotokiezer);
			if (menuItem != null) {
				menuItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Lazily falls back to this instance if myActivity has not been set yet.
	 */
	private Activity getMyActivity() {
		if (myActivity == null) {
			myActivity = this;
		}
		return myActivity;
	}

	/**
	 * Asks for an image from MediaStore's internal content URI; the result arrives as
	 * REQUEST_CHOOSER with the picked URI in getData.
	 */
	private void startFileChooser() {

		Intent photopickerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		photopickerIntent.setType("image/*");
		startActivityForResult(photopickerIntent, REQUEST_CHOOSER);
	}

	/**
	 * Creates an empty temp JPEG in the public Pictures directory for the camera to write into.
	 * Its path is persisted in MediaPrefs because fields are lost if the activity is recreated
	 * while the camera app runs.
	 */
	private void startPhotoApp() {

		File dir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);

		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = null;
		try {
			file = File.createTempFile("novatmp", ".jpg", dir);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If the temp file could not be created, the camera is not started and the user gets no
		// message.
		if (file == null) {
			return;
		}

		MediaPrefs.persistOutputImagePath(getMyActivity(), file.getPath());

		// The camera receives a FileProvider URI as EXTRA_OUTPUT, so it writes the full image into
		// the temp file and returns no data.
		Uri uri = FileProvider.getUriForFile(this, AppConstants.FILEPROVIDER, file);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
	}

	@Override
	public void onActivityResult(int intent_req_code, int result_code, Intent in) {
		super.onActivityResult(intent_req_code, result_code, in);

		// Result from another screen with request code 4. A missing "deleteStatus" extra counts as
		// true. On true, the grid is rebuilt from disk with a new adapter, and the result Intent
		// is refreshed.
		if ((result_code == RESULT_OK) && (intent_req_code == 4)) {
			deleteStatus = in.getBooleanExtra("deleteStatus", true);
			Bundle savedInstanceState = in.getExtras();
			if (savedInstanceState != null) {
				formulier = (Formulier) savedInstanceState
						.getSerializable("formulier");

				waarneming = (Waarneming) savedInstanceState
						.getSerializable("waarneming");
			}
			if (deleteStatus) {
				// Recycles the bitmaps of the old adapter before it is replaced.
				clearImageMemory();
				fotoLijst = getPathsWaarnemingFotos();
				if (fotoLijst.length == 0) {
					gridEmptyView.setVisibility(View.VISIBLE);
				} else {
					gridEmptyView.setVisibility(View.GONE);
				}
				adapter = new ImageGridAdapter(PictureGridViewerActivity.this);
				adapter.AddItems(fotoLijst);
				gridView.setAdapter(adapter);
				setReturnIntent();
			}

		} else if ((result_code == RESULT_OK) && (intent_req_code == REQUEST_CHOOSER)) {

			monitorUtil.writeLine("Uit galerij");

			gridEmptyView.setVisibility(View.GONE);
			Uri uriFotoKiezer = in.getData();
			String pathToJpegFile;

			if (uriFotoKiezer == null) {

				monitorUtil.writeLine("Uit galerij zonder data");
				monitorUtil.end();
				Toaster.showCenterTopToast(PictureGridViewerActivity.this, R.string.picturegridviewer_msg_fout_bij_ophalen_foto, Toast.LENGTH_SHORT);
				return;
			} else {

				monitorUtil.writeLine("Uit galerij met data");
				monitorUtil.writeLine("Uri van jpeg:" +uriFotoKiezer.getPath());

				// On API 26 and up, when the URI path lacks "primary" and the SD card is in use,
				// the path is built from the SD root plus the text after the last ":" of the last
				// segment. For example, "X:DCIM/a.jpg" becomes root + "/DCIM/a.jpg".
				if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (!StringUtils.contains(uriFotoKiezer.getPath(), "primary"))
						&& (SDCardStorageUtil.isUsingSdCard(getMyActivity()))) {
						pathToJpegFile = SDCardStorageUtil.getSdCardRootdir() + "/" + StringUtils.substringAfterLast(uriFotoKiezer.getLastPathSegment(), ":");

					}

				else {
					pathToJpegFile = FileUtils.getRealPathFromURI(getMyActivity(), uriFotoKiezer);
				}

				try {
					// If the first path is not a JPEG, a second resolver is tried; a second
					// failure shows a toast and stops.
					if (!FileUtils.isJPEG(pathToJpegFile, monitorUtil)) {
						pathToJpegFile = FileUtils.getRealPathFromURI2(getMyActivity(), uriFotoKiezer);
						monitorUtil.writeLine("Werkelijk path of jpeg uri (2):" + pathToJpegFile);
						if (!FileUtils.isJPEG(pathToJpegFile, monitorUtil)) {
							Toaster.showCenterTopToast(PictureGridViewerActivity.this,  R.string.picturegridviewer_msg_jpeg_fout_bij_ophalen_foto, Toast.LENGTH_SHORT);
							monitorUtil.writeLine("Bestand is geen geldige jpeg");

							monitorUtil.end();

							return;
						}
					}
				} catch (Exception e) {
					monitorUtil.writeLine("Onbekende fout tijdens ophalen jpeg");

					monitorUtil.end();

					Toaster.showCenterTopToast(PictureGridViewerActivity.this, R.string.picturegridviewer_msg_fout_bij_ophalen_foto, Toast.LENGTH_SHORT);
					return;
				}

				// Example: appid 7, uuid abc and fotobewijs 2 give "7-abc#3.jpg", so each added
				// photo gets the next number.
				String resizedPhotoFilename = waarneming.getAppid() + "-" + (waarneming.getUuid()) + "#" + (waarneming.getFotobewijs() + 1) + ".jpg";

				// Resizes into the new filename and then moves it. If the move fails, the grid and
				// counts are left unchanged.
				PhotoHandler.resizeImage(pathToJpegFile, resizedPhotoFilename, monitorUtil);
				try {
					StorageWrapper.moveResizedImage(getMyActivity(), formulier, resizedPhotoFilename);
				} catch (IOException e) {
					monitorUtil.end();
					Toaster.showCenterTopToast(PictureGridViewerActivity.this, R.string.picturegridviewer_msg_foto_niet_opgeslagen, Toast.LENGTH_SHORT);
					return;
				}

				String pathToPhoto = StorageWrapper.getPathWaarnemingPhoto(getMyActivity(), formulier, resizedPhotoFilename);
				updateAdapter(pathToPhoto);
				updateWaarnemingEnFormulier();

				Snackbar.make(rootView, R.string.msg_foto_opgeslagen, Snackbar.LENGTH_SHORT)
						.setAction("Action", null).show();

			}

		} else if ((intent_req_code == REQUEST_IMAGE_CAPTURE) && (result_code == RESULT_OK)) {

			// The path is read from MediaPrefs, not a field, so it survives recreation of the
			// activity during capture.
			String outImagePathPath = MediaPrefs.retrieveOutputImagePath(getMyActivity());

			if (outImagePathPath != null && !(new File(outImagePathPath).isFile())) {
				for (int i = 1; i <= 2; i++) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						public void run() {

						}
					}, i * 1000);
				}
			}

			if (outImagePathPath != null) {
				if (storeThePictureTaken(outImagePathPath)) {
					Snackbar.make(rootView, R.string.picturegridviewer_msg_foto_opgeslagen, Snackbar.LENGTH_SHORT)
							.setAction("Action", null).show();
					gridEmptyView.setVisibility(View.GONE);
				} else {
					Toaster.showCenterTopToast(PictureGridViewerActivity.this, R.string.picturegridviewer_msg_foto_niet_opgeslagen, Toast.LENGTH_LONG);
				}
			} else {
				Toaster.showCenterTopToast(PictureGridViewerActivity.this, R.string.picturegridviewer_msg_foto_niet_opgeslagen, Toast.LENGTH_LONG);
			}

		}

		// Ends the monitor for every branch that reaches here, including request codes that match
		// none of the branches; the early returns above end it themselves.
		monitorUtil.end();
	}

	/**
	 * Returns true only when the file exists, is a JPEG and resizing, moving and updating all
	 * succeed. Any exception gives false, though steps already done, such as adding to the grid,
	 * are not undone.
	 */
	private boolean storeThePictureTaken(String outImagePathPath) {

		try {
			if (outImagePathPath != null) {

				File outImagePathFile = new File(outImagePathPath);

				if (outImagePathFile.exists() && FileUtils.isJPEG(outImagePathPath)) {

					String resizedPhotoFilename = waarneming.getAppid() + "-" + (waarneming.getUuid()) + "#" + (waarneming.getFotobewijs() + 1) + ".jpg";
					PhotoHandler.resizeImage(outImagePathPath, resizedPhotoFilename, monitorUtil);
					StorageWrapper.moveResizedImage(getMyActivity(), formulier, resizedPhotoFilename);
					String pathToPhoto = StorageWrapper.getPathWaarnemingPhoto(getMyActivity(), formulier, resizedPhotoFilename);
					updateAdapter(pathToPhoto);
					updateWaarnemingEnFormulier();

					infileImageTaken = new File(outImagePathPath);

					// Mode "0" copies the original in the background with storeOriginalImage;
					// otherwise the temp camera file is deleted straight away.
					if (StringUtils.equalsIgnoreCase(cameraModusPref, "0")) {

						// Runs on a background thread so the copy does not block the UI; a failure
						// is only logged.
						AsyncTask.execute(new Runnable() {
							@Override
							public void run() {
								try {

									StorageWrapper.storeOriginalImage(getMyActivity(), infileImageTaken);
								} catch (IOException e) {
									Log.e("NOVA", "Originele foto is niet opgeslagen.");
								}

							}
						});
					} else {
						infileImageTaken.delete();
					}
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Builds a timestamped "NOVA-" file path under DCIM/NOVA without creating the file or the
	 * directory.
	 */
	private File createOriginalImageFilePath() {

		String originalPhotoFilename = "NOVA-" + DatumEnTijdUtils.getTodayDateTimeAsPhotoTagString() + ".jpg";
		File photoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/NOVA/");
		File outImageFilePath = new File(photoDir + "/" + originalPhotoFilename);
		return outImageFilePath;
	}

	@Override
	public void onDestroy()
	{
		// Removes the monitor's test directory and recycles the grid bitmaps before the activity
		// goes away.
		if (monitorUtil != null) {
			monitorUtil.removeTestDir();
		}
		if (adapter != null) {
			clearImageMemory();
		}
		super.onDestroy();
	}

	/**
	 * Puts deleteStatus false and both objects into a RESULT_OK Intent; each call replaces the
	 * previous result.
	 */
	private void setReturnIntent() {
		deleteStatus = false;
		Intent returnIntent = new Intent();
		returnIntent.putExtra("deleteStatus", deleteStatus);
		returnIntent.putExtra("formulier", formulier);
		returnIntent.putExtra("waarneming", waarneming);

		setResult(RESULT_OK, returnIntent);
	}

	/**
	 * Skips the disk lookup entirely when fotobewijs is 0 and returns an empty array.
	 */
	private String[] getPathsWaarnemingFotos() {
		if (waarneming.getFotobewijs() > 0) {
			PhotoHandler photoHandler = new PhotoHandler(this.myActivity);
			return photoHandler.getPathsAlleFotosBijWaarneming(formulier, waarneming);
		} else {
			return new String[0];
		}

	}

	/**
	 * Every item of the current adapter is visited. Slots with no bitmap are skipped.
	 */
	private void clearImageMemory() {
		for (int i=0; i < adapter.getCount(); i++) {
			Bitmap bmp = adapter.getBitmap(i);
			if (bmp != null) {
				bmp.recycle();
			}
		}
		// Only a hint to the runtime to reclaim the recycled bitmaps; collection is not
		// guaranteed.
		System.gc();
	}

	/**
	 * Returns this instance; used as the context for the "position" preference write.
	 */
	private Activity getMainActivity() {
		return this;
	}

}
