/*
 * Shows one observation of a form as a read-only detail screen. The Formulier and Waarneming come
 * from the saved state or the intent extras. They fill the toolbar title and one formatted text
 * block, in which the count is shown after its "|" separator and the creation timestamp is cut to
 * its first 16 characters. Both objects go unchanged to MapUtil when the map button is pressed,
 * and they are written back in onSaveInstanceState under the same keys onCreate reads.
 */
package nl.albelor.floron.nova.activities.main;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.apache.commons.lang3.StringUtils;
import org.mapsforge.core.model.LatLong;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.model.common.gps.StartCallEnvEnum;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.util.LocationUtil;
import nl.albelor.floron.nova.util.MapUtil;

/**
 * Toont de gegevens van een waarneming uit de streeplijst. Vanuit dit scherm kan de waarneming op
 * de kaart getoond en verplaatst worden (StartCallEnvEnum.ENV_DETAILSCHERM).
 */
public class WaarnemingDetailActivity extends AppCompatActivity {

	/**
	 * Both objects are only read on this screen; they are restored in onCreate and passed as they
	 * are to the map intent.
	 */
	private Formulier formulier;
	private Waarneming waarneming;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_waarneming_detail);

		// After a recreation the saved bundle wins over the intent extras; both bundles carry the
		// keys "formulier" and "waarneming" that onSaveInstanceState writes.
		Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		formulier = (Formulier) extras.getSerializable("formulier");
		waarneming = (Waarneming) extras.getSerializable("waarneming");

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The Dutch name is the title, and the scientific name is used when the Dutch name is null
		// or empty.
		getSupportActionBar().setTitle(StringUtils.defaultIfEmpty(waarneming.getNlnaam(), waarneming.getWtnaam()));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		((TextView) findViewById(R.id.waarnemingdetail_gegevens)).setText(getString(R.string.waarnemingdetail_gegevens,
				waarneming.getWtnaam(),
				StringUtils.substringAfter(waarneming.getAantal(), "|"),
				StringUtils.substring(waarneming.getAanmaaktimestamp(), 0, 16),
				LocationUtil.doConvertWSG84toDutchGridAsPrettyString(new LatLong(waarneming.getLatitude(), waarneming.getLongitude())),
				waarneming.getNauwkeurigheid(),
				StringUtils.defaultString(waarneming.getDeterminatie()),
				StringUtils.defaultString(waarneming.getStadium()),
				StringUtils.defaultString(waarneming.getOrganisme()),
				StringUtils.defaultString(waarneming.getOorsprong()),
				StringUtils.defaultString(waarneming.getHabitat()),
				StringUtils.defaultString(waarneming.getSubstraat()),
				waarneming.getFotobewijs(),
				StringUtils.defaultString(waarneming.getOpmerkingen())));

		// waarneming op de kaart tonen en eventueel verplaatsen
		((Button) findViewById(R.id.waarnemingdetail_kaart)).setOnClickListener(view ->
				MapUtil.runMapIntent(this, formulier, waarneming, waarneming.getLatitude(), waarneming.getLongitude(), StartCallEnvEnum.ENV_DETAILSCHERM));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The super call saves the view state first; the two objects are then added so a recreated
		// screen shows the same observation.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable("formulier", formulier);
		savedInstanceState.putSerializable("waarneming", waarneming);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate just closes this screen and returns to the activity
		// that started it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
