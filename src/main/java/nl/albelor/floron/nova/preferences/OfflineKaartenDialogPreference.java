/*
 * Shows a settings dialog for downloading and deleting three offline map files (OPENSTREET,
 * OPENTOPO and TOP25RASTER), each with a download button and a delete icon. When the dialog view
 * is bound, the class picks an installation location from whether SD card storage is in use and
 * resets every button to its not-downloaded look. It then scans the storage directory and switches
 * the buttons whose file is present to the done look. Download clicks must pass a Wi-Fi check;
 * they then either start a MapDownloadService directly or, when the map already exists, ask for
 * confirmation, delete it and download it again. The installation location and directory are
 * fields shared by all these paths, and they are only set once onBindDialogView has run.
 */
package nl.albelor.floron.nova.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.io.File;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.MapConstants;
import nl.albelor.floron.nova.model.common.maps.KaartTypeEnum;
import nl.albelor.floron.nova.services.MapDownloadService;
import nl.albelor.floron.nova.util.NetworkUtil;
import nl.albelor.floron.nova.util.SDCardStorageUtil;
import nl.albelor.floron.nova.util.StorageWrapper;

import org.apache.commons.lang3.StringUtils;

/*
	Custom Dialog Preference waarin de kaartselectie wordt getoond.
 */
public class OfflineKaartenDialogPreference extends DialogPreference implements View.OnClickListener {

	/**
	 * The bound dialog view, handed to each MapDownloadService instead of the clicked button; null
	 * until onBindDialogView runs.
	 */
	private View masterView;
	private Button buttonOpenstreetDownload;
	private Button buttonOpentopoDownload;
	private Button buttonTopNL25Download;
	private ImageView buttonOpenstreetDelete;
	private ImageView buttonOpentopoDelete;
	private ImageView buttonTop25NLDelete;
	private CheckedTextView checkedTextViewGeheugenkaart;
	/**
	 * One of MapConstants.MAPLOCATIONS. It is passed to StorageWrapper.deleteMapfile and
	 * startDownload, and isMapInstalled compares it with MAPLOCATIONS[0] to choose the directory.
	 */
	private String mapInstallationLocation;
	/**
	 * Overwritten by every call to isMapInstalled and checkInstalledMaps, so it holds the
	 * directory scanned last.
	 */
	private File installationDir;

	public OfflineKaartenDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view ids looked up in onBindDialogView must exist in this layout, or the casts and
		// listener calls there fail.
		setDialogLayoutResource(R.layout.dialogpref_offline_map_selection);
	}

	/**
	 * Asks for confirmation, showing a red-tinted warning icon and the map's display name. Only
	 * the yes button deletes the file and resets that map's button; no does nothing.
	 */
	private void deleteMapfile(final KaartTypeEnum kaartType) {
		Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning_black_24dp);
		drawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
		  // The format string gets exactly one argument, the map's display name.
		  String msg = String.format(getActivity().getResources().getString(R.string.msg_verwijderen_kaart_msg), kaartType.getKaartnaam());
		  new AlertDialog.Builder(getActivity())
				 .setTitle(R.string.msg_verwijderen_kaart_title)
				 .setMessage(msg)
				 .setPositiveButton(R.string.btn_ja,
						 new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int which) {
								 // verwijder bestand
								 StorageWrapper.deleteMapfile(getActivity(), mapInstallationLocation, kaartType.getBestandsnaam());
								 // Passing false restores the gray background and download text
								 // and hides the delete icon, matched by the map's file name.
								 updateDownloadView(false, kaartType.getBestandsnaam());
							 }
						 }
				)
				 .setNegativeButton(R.string.btn_nee,
						 new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int which) {
								 // doe niks
							 }
						 }).setIcon(drawable).show();
	}

	/*
		Voert downloaden uit van kaartselectie.
	 */
	private void runDownloadMapfile(View view, final KaartTypeEnum kaartType) {
		// Created before the check so that the immediate download and the confirmation callback,
		// which captures it as final, both use this one instance.
		final MapDownloadService mapDownloadService = new MapDownloadService(view);
		// The check is a substring match on file names in the chosen directory.
		if (isMapInstalled(kaartType.getBestandsnaam())) {
			Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning_black_24dp);
			drawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
			  String msg = String.format(getActivity().getResources().getString(R.string.msg_update_kaart_msg), kaartType.getKaartnaam());
			  new AlertDialog.Builder(getActivity())
					 .setTitle(R.string.msg_update_kaart_title)
					 .setMessage(msg)
					 .setPositiveButton(R.string.btn_ja,
							 new DialogInterface.OnClickListener() {
								 public void onClick(DialogInterface dialog, int which) {
									 // For an update, the old file is removed and the button reset
									 // before the new download is started.
									 StorageWrapper.deleteMapfile(getActivity(), mapInstallationLocation, kaartType.getBestandsnaam());
									 updateDownloadView(false, kaartType.getBestandsnaam());
									 mapDownloadService.startDownload(getActivity(), kaartType, mapInstallationLocation);
								 }
							 }
					)
					 .setNegativeButton(R.string.btn_nee,
							 new DialogInterface.OnClickListener() {
								 public void onClick(DialogInterface dialog, int which) {
									 // doe niks
								 }
							 }).setIcon(drawable).show();
		} else {
			// No existing file was found, so the download starts without asking.
			mapDownloadService.startDownload(getActivity(), kaartType, mapInstallationLocation);
		}
	}

	/*
		Koppel elementen op view aan views in het object
	 */
	@Override
	protected void onBindDialogView(View view) {
		// The superclass binds its own parts of the layout first.
		super.onBindDialogView(view);

		// Kept for onClick, which passes this view rather than the clicked button on to
		// runDownloadMapfile.
		this.masterView = view;
		buttonOpenstreetDownload = (Button) view.findViewById(R.id.buttonOpenstreetmapDownload);
		buttonOpentopoDownload = (Button) view.findViewById(R.id.buttonOpentopoDownload);
		buttonTopNL25Download = (Button) view.findViewById(R.id.buttonTop25NLDownload);
		buttonOpenstreetDelete = (ImageView) view.findViewById(R.id.buttonOpenstreetmapDelete);
		buttonOpentopoDelete = (ImageView) view.findViewById(R.id.buttonOpentopoDelete);
		buttonTop25NLDelete = (ImageView) view.findViewById(R.id.buttonTop25NLDelete);

		// koppel downloadknoppen
		buttonOpenstreetDownload.setOnClickListener(this);
		buttonOpentopoDownload.setOnClickListener(this);
		buttonTopNL25Download.setOnClickListener(this);

		// koppel verwijderknoppen
		DeleteMapOnClickListener deleteMapOnClickListener = new DeleteMapOnClickListener();
		// One listener instance serves all three delete icons and tells them apart by view id.
		buttonOpenstreetDelete.setOnClickListener(deleteMapOnClickListener);
		buttonOpentopoDelete.setOnClickListener(deleteMapOnClickListener);
		buttonTop25NLDelete.setOnClickListener(deleteMapOnClickListener);

		// Every map starts in the not-downloaded state. This reset must come before
		// checkInstalledMaps, because the scan only ever sets the done state and never clears it.
		buttonOpenstreetDownload.setBackgroundResource(R.drawable.background_button_gray_light);
		buttonOpenstreetDownload.setText(R.string.pref_dialog_openstreetmap_download_txt);
		this.buttonOpenstreetDelete.setVisibility(View.INVISIBLE);

		buttonOpentopoDownload.setBackgroundResource(R.drawable.background_button_gray_light);
		buttonOpentopoDownload.setText(R.string.pref_dialog_opentopo_download_txt);
		this.buttonOpentopoDelete.setVisibility(View.INVISIBLE);

		buttonTopNL25Download.setBackgroundResource(R.drawable.background_button_gray_light);
		buttonTopNL25Download.setText(R.string.pref_dialog_top25nl_download_txt);
		this.buttonTop25NLDelete.setVisibility(View.INVISIBLE);

		checkedTextViewGeheugenkaart = (CheckedTextView) view.findViewById(R.id.checkedTextViewGeheugenkaart);
		// Disabled, so the user cannot toggle it; it only shows which storage is in use.
		checkedTextViewGeheugenkaart.setEnabled(false);

		// kijk of sdkaart wordt gebruikt
		if (SDCardStorageUtil.isUsingSdCard(getActivity())) {
			// SD card in use: location index 2, the checkbox is checked and the SD card directory
			// is scanned.
			setMapInstallationLocation(MapConstants.MAPLOCATIONS[2]);
			checkedTextViewGeheugenkaart.setChecked(true);
			checkInstalledMaps(true);
		} else {
			// No SD card: location index 0 and the SD card option is hidden.
			setMapInstallationLocation(MapConstants.MAPLOCATIONS[0]);
			// verberg sd kaart optie
			checkedTextViewGeheugenkaart.setVisibility(View.GONE);
			checkInstalledMaps(false);
		}
	}

	/**
	 * Any location other than MAPLOCATIONS[0] counts as external. On Lollipop and later the
	 * StorageWrapper "maps" directory is used; earlier versions use the second package-private
	 * directory and create it if needed. Internal storage uses the first package-private
	 * directory. The method returns true at the first file whose name contains mapfileType, so a
	 * name with text added before or after it also counts.
	 */
	private boolean isMapInstalled(final String mapfileType) {
		if (!StringUtils.equals(getMapInstallationLocation(), MapConstants.MAPLOCATIONS[0])) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// maak map op externe opslag
				installationDir = StorageWrapper.getNovaStorageLocationAsFile(getActivity(), "maps");
			} else {
				// maak map op externe opslag
				installationDir = SDCardStorageUtil.getPackagePrivateFileDirs()[1];
				// If the directory cannot be created, listFiles below returns null and the map
				// counts as not installed.
				if (!installationDir.exists()) {
					installationDir.mkdirs();
				}
			}
		} else {
			// maak map op interne opslag
			installationDir = SDCardStorageUtil.getPackagePrivateFileDirs()[0];
		}

		File[] files = installationDir.listFiles();
		// listFiles gives null for a directory that is missing or cannot be listed.
		if (files == null) {
			return false;
		}

		for (final File f : files) {
			if (StringUtils.contains(f.getName(), mapfileType)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Sets the done look for each map whose file lies in the storage directory. The SD card branch
	 * picks its directory the same way isMapInstalled does. The internal branch uses the
	 * StorageWrapper "maps" directory.
	 */
	private void checkInstalledMaps(boolean installedOnSd) {
		if (installedOnSd) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// maak map op externe opslag
				installationDir = StorageWrapper.getNovaStorageLocationAsFile(getActivity(), "maps");
			} else {
				// maak map op externe opslag
				installationDir = SDCardStorageUtil.getPackagePrivateFileDirs()[1];
				if (!installationDir.exists()) {
					installationDir.mkdirs();
				}
			}
		} else {
			// maak map op interne opslag
			installationDir = StorageWrapper.getNovaStorageLocationAsFile(getActivity(), "maps");
		}

		File[] files = installationDir.listFiles();
		// With no listing, every button keeps the reset state set in onBindDialogView.
		if (files == null) {
			return;
		}
		// Names must equal a map's file name exactly; any other file in the directory is ignored.
		for (final File f : files) {
			if (StringUtils.equals(f.getName(), KaartTypeEnum.OPENSTREET.getBestandsnaam())) {
				buttonOpenstreetDownload.setBackgroundResource(R.drawable.background_button_holo_light);
				buttonOpenstreetDownload.setText(R.string.pref_dialog_openstreetmap_download_done_txt);
				buttonOpenstreetDelete.setVisibility(View.VISIBLE);
			} else if (StringUtils.equals(f.getName(), KaartTypeEnum.OPENTOPO.getBestandsnaam())) {
				buttonOpentopoDownload.setBackgroundResource(R.drawable.background_button_holo_light);
				buttonOpentopoDownload.setText(R.string.pref_dialog_opentopo_download_done_txt);
				buttonOpentopoDelete.setVisibility(View.VISIBLE);
			} else if (StringUtils.equals(f.getName(), KaartTypeEnum.TOP25RASTER.getBestandsnaam())) {
				buttonTopNL25Download.setBackgroundResource(R.drawable.background_button_holo_light);
				buttonTopNL25Download.setText(R.string.pref_dialog_top25nl_download_done_txt);
				buttonTop25NLDelete.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A null text and listener remove the default positive button that DialogPreference would add.
	 */
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		// standaard ok knop niet tonen
		builder.setPositiveButton(null, null);
	}

	/**
	 * Walks the ContextWrapper chain through getBaseContext until it finds an Activity. It returns
	 * null if the chain reaches a context that is not a wrapper first. Callers pass the result
	 * straight to dialog builders and resource lookups.
	 */
	private Activity getActivity() {
		Context context = getContext();
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity)context;
			}
			context = ((ContextWrapper)context).getBaseContext();
		}
		return null;
	}

	@Override
	public void onClick(View v) {

		// A download only starts when NetworkUtil reports suitable access for map downloads via
		// Wi-Fi; otherwise an information dialog is shown and nothing is downloaded.
		if (!NetworkUtil.heeftInternetToegangTotKaartDownloadViaWifi(getActivity(), false)) {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.msg_download_kaart_geen_wifi_title)
					.setMessage(R.string.msg_download_kaart_alleen_via_wifi)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// doe niks
								}
							}).show();
		}
		else {

			// Each download button id maps to its map type; unknown ids are ignored.
			switch (v.getId()) {
				case R.id.buttonOpenstreetmapDownload:
					runDownloadMapfile(masterView, KaartTypeEnum.OPENSTREET);
					break;
				case R.id.buttonOpentopoDownload:
					runDownloadMapfile(masterView, KaartTypeEnum.OPENTOPO);
					break;
				case R.id.buttonTop25NLDownload:
					runDownloadMapfile(masterView, KaartTypeEnum.TOP25RASTER);
					break;
				default:
					break;
			}
		}
	}

	private String getMapInstallationLocation() {
		return this.mapInstallationLocation;
	}

	private void setMapInstallationLocation(String mapInstallationLocation) {
		this.mapInstallationLocation = mapInstallationLocation;
	}

	/*
		Werkt de knoppen bij voor het opgegeven kaartbestand.
	 */
	private void updateDownloadView(boolean success, String fileName) {
		// With success true, the map's button gets the done look and its delete icon is shown;
		// with false, it is reset. fileName must equal a map's file name exactly, otherwise no
		// button changes.
		if (success) {
			if (StringUtils.equals(fileName, KaartTypeEnum.OPENSTREET.getBestandsnaam())) {
				buttonOpenstreetDownload.setBackgroundResource(R.drawable.background_button_holo_light);
				buttonOpenstreetDownload.setText(R.string.pref_dialog_openstreetmap_download_done_txt);
				buttonOpenstreetDelete.setVisibility(View.VISIBLE);
			} else if (StringUtils.equals(fileName, KaartTypeEnum.OPENTOPO.getBestandsnaam())) {
				buttonOpentopoDownload.setBackgroundResource(R.drawable.background_button_holo_light);
				buttonOpentopoDownload.setText(R.string.pref_dialog_opentopo_download_done_txt);
				buttonOpentopoDelete.setVisibility(View.VISIBLE);
			} else if (StringUtils.equals(fileName, KaartTypeEnum.TOP25RASTER.getBestandsnaam())) {
				buttonTopNL25Download.setBackgroundResource(R.drawable.background_button_holo_light);
				buttonTopNL25Download.setText(R.string.pref_dialog_top25nl_download_done_txt);
				buttonTop25NLDelete.setVisibility(View.VISIBLE);
			}
		} else {
			if (StringUtils.equals(fileName, KaartTypeEnum.OPENSTREET.getBestandsnaam())) {
				buttonOpenstreetDownload.setBackgroundResource(R.drawable.background_button_gray_light);
				buttonOpenstreetDownload.setText(R.string.pref_dialog_openstreetmap_download_txt);
				buttonOpenstreetDelete.setVisibility(View.INVISIBLE);
			} else if (StringUtils.equals(fileName, KaartTypeEnum.OPENTOPO.getBestandsnaam())) {
				buttonOpentopoDownload.setBackgroundResource(R.drawable.background_button_gray_light);
				buttonOpentopoDownload.setText(R.string.pref_dialog_opentopo_download_txt);
				buttonOpentopoDelete.setVisibility(View.INVISIBLE);
			} else if (StringUtils.equals(fileName, KaartTypeEnum.TOP25RASTER.getBestandsnaam())) {
				buttonTopNL25Download.setBackgroundResource(R.drawable.background_button_gray_light);
				buttonTopNL25Download.setText(R.string.pref_dialog_top25nl_download_txt);
				buttonTop25NLDelete.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Handles delete icon clicks apart from download clicks, so deleting skips the Wi-Fi check and
	 * goes straight to the confirmation dialog.
	 */
	private class DeleteMapOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.buttonOpenstreetmapDelete:
					deleteMapfile(KaartTypeEnum.OPENSTREET);
					break;
				case R.id.buttonOpentopoDelete:
					deleteMapfile(KaartTypeEnum.OPENTOPO);
					break;
				case R.id.buttonTop25NLDelete:
					deleteMapfile(KaartTypeEnum.TOP25RASTER);
					break;
				default:
					break;
			}
		}
	}
}
