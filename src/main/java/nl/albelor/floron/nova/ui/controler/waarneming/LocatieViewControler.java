/*
 * Holds the icons and text views of a GPS-location block inside a given view, together with the
 * current GPS position type. The constructor looks up each widget by id once, so the view passed
 * in must already contain those ids. A widget whose id is missing stays null. Callers then read or
 * swap the widgets through the getters and setters. hideAllMapIcons collapses the position,
 * calendar and time icons together, and the position type starts as GPS and changes only through
 * its setter.
 */
package nl.albelor.floron.nova.ui.controler.waarneming;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.model.common.GpsPositieTypeEnum;

/**
 * Class LocatieViewControler voor het beheer van de velden en iconen van de gps-locatie.
 */
@SuppressWarnings("AndroidLintInplaceArgument")
public class LocatieViewControler {

	private ImageView gpslocatiePositieIcon;
	private ImageView gpslocatieKalenderIcon;
	private ImageView gpslocatieTijdIcon;
	private ImageView gpslocatieLockIcon;

	private TextView gpslocatieTextView;
	private TextView gpslocatieLabel;

	private TextView gpslocatienauwkeurigheidTextView;
	/**
	 * Set to GPS in the constructor, so the getter returns GPS until a caller sets another value.
	 */
	private GpsPositieTypeEnum gpspositieType;


	public LocatieViewControler(View view) {

		gpslocatiePositieIcon = view.findViewById(R.id.gpslocatiePositieIcon);
		gpslocatieKalenderIcon = view.findViewById(R.id.gpslocatieKalenderIcon);
		gpslocatieTijdIcon = view.findViewById(R.id.gpslocatieTijdIcon);
		gpslocatieLockIcon = view.findViewById(R.id.gpslocatieLockIcon);

		gpslocatieTextView = view.findViewById(R.id.gpslocatieTextView);
		gpslocatieLabel = view.findViewById(R.id.gpslocatieLabel);
		gpslocatienauwkeurigheidTextView = view.findViewById(R.id.gpslocatienauwkeurigheidTextView);

		//default
		gpspositieType = GpsPositieTypeEnum.GPS;
	}

	/**
	 * Sets the position, calendar and time icons to GONE so they take no layout space; the lock
	 * icon and the text views keep whatever visibility they had.
	 */
	public void hideAllMapIcons() {
		gpslocatiePositieIcon.setVisibility(View.GONE);
		gpslocatieKalenderIcon.setVisibility(View.GONE);
		gpslocatieTijdIcon.setVisibility(View.GONE);
	}

	public TextView getGpslocatieLabel() {
		return gpslocatieLabel;
	}

	/**
	 * Each setter only replaces the stored reference; the widget found in the constructor stays in
	 * the layout unchanged.
	 */
	public void setGpslocatieLabel(TextView gpslocatieLabel) {
		this.gpslocatieLabel = gpslocatieLabel;
	}

	public TextView getGpslocatieTextView() {
		return gpslocatieTextView;
	}

	public void setGpslocatieTextView(TextView gpslocatieTextView) {
		this.gpslocatieTextView = gpslocatieTextView;
	}

	public TextView getGpslocatienauwkeurigheidTextView() {
		return gpslocatienauwkeurigheidTextView;
	}

	public void setGpslocatienauwkeurigheidTextView(TextView gpslocatienauwkeurigheidTextView) {
		this.gpslocatienauwkeurigheidTextView = gpslocatienauwkeurigheidTextView;
	}

	public GpsPositieTypeEnum getGpspositieType() {
		return gpspositieType;
	}

	public void setGpspositieType(GpsPositieTypeEnum gpspositieType) {
		this.gpspositieType = gpspositieType;
	}

	public ImageView getGpslocatiePositieIcon() {
		return gpslocatiePositieIcon;
	}

	public void setGpslocatiePositieIcon(ImageView gpslocatiePositieIcon) {
		this.gpslocatiePositieIcon = gpslocatiePositieIcon;
	}

	public ImageView getGpslocatieKalenderIcon() {
		return gpslocatieKalenderIcon;
	}

	public void setGpslocatieKalenderIcon(ImageView gpslocatieKalenderIcon) {
		this.gpslocatieKalenderIcon = gpslocatieKalenderIcon;
	}

	public ImageView getGpslocatieTijdIcon() {
		return gpslocatieTijdIcon;
	}

	public void setGpslocatieTijdIcon(ImageView gpslocatieTijdIcon) {
		this.gpslocatieTijdIcon = gpslocatieTijdIcon;
	}

	public ImageView getGpslocatieLockIcon() {
		return gpslocatieLockIcon;
	}

	public void setGpslocatieLockIcon(ImageView gpslocatieLockIcon) {
		this.gpslocatieLockIcon = gpslocatieLockIcon;
	}
}
