/*
 * Displays a read-only summary of the form stored in preferences. It shows the form's name, area,
 * type and visit duration, method, creation and send times and participant count. It also shows
 * visit days and hours, the km-square or sequence number, remarks, and counts derived from the
 * form's observations. onCreate loads the form, onCreateView binds every row and text view, and
 * vulFormuliergegevens then fills them, so that method relies on both having run. Rows that do not
 * apply are set to GONE instead of showing empty values. When the form has no km-square type yet,
 * one is derived and written back through FormulierDAO, so opening the summary can change stored
 * data.
 */
package nl.albelor.floron.nova.ui.fragments.formulier;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;

import java8.util.stream.StreamSupport;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.SoortAandachtTypeEnum;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.common.StreeplijstGroeperingEnum;
import nl.albelor.floron.nova.model.common.StreeplijstSorteringEnum;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.helper.Toaster;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FormulierOverzichtFragment extends Fragment {

	/**
	 * Loaded once in onCreate; every value shown comes from this object.
	 */
	private Formulier formulier;

	private TextView naamTextView;
	private TextView gebiedsnaamTextView;
	private TextView formulierTypeTextView;
	private TextView kmhokTextView;
	private TextView bezoekduurTextView;
	private TextView methodeTextView;
	private TextView datumaangemaaktTextView;
	private TextView datumverzondenTextView;
	private TextView aantalDeelnemersTextView;
	private TextView dagenBezochtTextView;
	private TextView bezoektijdTextView;
	private TextView volgnummerTextView;
	private TextView opmerkingenTextView;

	private TextView waarnemingenTextView;
	private TextView soortenTextView;
	private TextView abundantiesoortenTextView;
	private TextView detailsoortenTextView;
	private TextView onbekendesoortenTextView;
	private TextView fotobewijsTextView;
	private TableRow datumVerzondenRow;
	private TableRow dagenBezochtRow;
	private TableRow bezoektijdRow;
	private TableRow volgnummerRow;
	private TableRow opmerkingenRow;
	private TableRow abundantiesoortenRow;
	private TableRow detailsoortenRow;
	private TableRow kmhokRow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loaded before onCreateView runs, so the form is present when the views are filled.
		formulier = FormulierDAO.retrieveFormulierFromPrefs(getActivity());

		this.setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_formulier_overzicht, container, false);

		TableRow bezoekduurRow = (TableRow) view.findViewById(R.id.formuliergegevensBezoekduurRow);
		datumVerzondenRow = (TableRow) view.findViewById(R.id.formuliergegevensDatumVerzondenRow);
		kmhokRow = (TableRow) view.findViewById(R.id.formuliergegevensKmhokRow);
		dagenBezochtRow = (TableRow) view.findViewById(R.id.formuliergegevensDagenBezochtRow);
		volgnummerRow = (TableRow) view.findViewById(R.id.formuliergegevensVolgnummerRow);
		bezoektijdRow = (TableRow) view.findViewById(R.id.formuliergegevensBezoektijdRow);
		opmerkingenRow = (TableRow) view.findViewById(R.id.formuliergegevensOpmerkingenRow);
		abundantiesoortenRow = (TableRow) view.findViewById(R.id.wngegevensAbundantiesoortenRow);
		detailsoortenRow = (TableRow) view.findViewById(R.id.wngegevensDetailsoortenRow);

		naamTextView = (TextView) view.findViewById(R.id.formuliergegevensNaamViewText);
		gebiedsnaamTextView = (TextView) view.findViewById(R.id.formuliergegevensGebiedsnaamTextView);
		formulierTypeTextView = (TextView) view.findViewById(R.id.formuliergegevensFormulierTypeTextView);
		kmhokTextView = (TextView) view.findViewById(R.id.formuliergegevensKmhokTextView);
		bezoekduurTextView = (TextView) view.findViewById(R.id.formuliergegevensBezoekduurTextView);
		methodeTextView = (TextView) view.findViewById(R.id.formuliergegevensMethodeTextView);
		datumaangemaaktTextView = (TextView) view.findViewById(R.id.formuliergegevensDatumAangemaaktTextView);
		volgnummerTextView = (TextView) view.findViewById(R.id.formuliergegevensVolgnummerTextView);
		datumverzondenTextView = (TextView) view.findViewById(R.id.formuliergegevensDatumVerzondenTextView);
		aantalDeelnemersTextView = (TextView) view.findViewById(R.id.formuliergegevensAantalDeelnemersTextView);
		dagenBezochtTextView = (TextView) view.findViewById(R.id.formuliergegevensDagenBezochtTextView);
		bezoektijdTextView = (TextView) view.findViewById(R.id.formuliergegevensBezoektijdTextView);
		opmerkingenTextView = (TextView) view.findViewById(R.id.formuliergegevensOpmerkingenTextView);
		waarnemingenTextView = (TextView) view.findViewById(R.id.wngegevensWaarnemingenTextView);
		soortenTextView = (TextView) view.findViewById(R.id.wngegevensSoortenTextView);
		abundantiesoortenTextView = (TextView) view.findViewById(R.id.wngegevensAbundantiesoortenTextView);
		detailsoortenTextView = (TextView) view.findViewById(R.id.wngegevensDetailsoortenTextView);
		onbekendesoortenTextView = (TextView) view.findViewById(R.id.wngegevensOnbekendesoortenTextView);
		fotobewijsTextView = (TextView) view.findViewById(R.id.wngegevensFotobewijsTextView);

		// Must run after all the findViewById calls above, because it writes into those fields.
		vulFormuliergegevens();

		return view;
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void vulFormuliergegevens() {

		String formulierType;
		String formulierDetailType = "";
		DateTime aanmaakDateTime;
		DateTime verzendDateTime;

		// naam
		naamTextView.setText(formulier.getNaam());

		// (deel)gebied formulier
		if (StringUtils.isEmpty(formulier.getGebiedsnaam())) {
			gebiedsnaamTextView.setText(R.string.msg_gebiedsnaam_niet_opgegeven);
		} else {
			gebiedsnaamTextView.setText(formulier.getGebiedsnaam());
		}

		// formuliertype
		formulierType = FormulierTypeEnum.findNaamByType(formulier.getType());
		// Strips the type name from the front of the full type name and keeps the rest as the
		// duration; for example, type name "X" and typenaam "X 3 dagen" give "3 dagen". When
		// nothing remains, a day list gets "1 dag" and any other type gets "onbeperkt".
		formulierDetailType = StringUtils.removeStart(formulier.getTypenaam(), formulierType).trim();
		if (formulierDetailType.isEmpty()) {
			if (formulier.getType() == FormulierTypeEnum.DAGLIJST.getType()) {
				formulierDetailType = "1 dag";
			} else {
				formulierDetailType = "onbeperkt";
			}
		}

		formulierTypeTextView.setText(formulierType);
		bezoekduurTextView.setText(formulierDetailType);

		// methode
		methodeTextView.setText(FormulierTypeEnum.findGroepByType(formulier.getType()));

		// datum
		DateTimeFormatter partFormatter = DateTimeFormat.forPattern("d MMMM yyyy 'om' HH:mm");

		// de aanmaaktimestamp kan opgeslagen zijn als YYYY-MM-DD HH:MM of als YYYY-MM-DD HH:MM:SS
		if (formulier.getAanmaaktimestamp().length() == "2018-01-01 10:24:12".length()) {
			// Reached when the timestamp has 19 characters, the form that includes seconds. Any
			// other length, normally the 16 characters without seconds, takes the minute pattern
			// below, and a string that fits neither makes parseDateTime throw.
			partFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
			aanmaakDateTime = partFormatter.parseDateTime(formulier.getAanmaaktimestamp());
		} else {
			partFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
			aanmaakDateTime = partFormatter.parseDateTime(formulier.getAanmaaktimestamp());
		}

		// Both forms print the same way: day, full month name in the default locale, year, the
		// word "om" and HH:mm.
		partFormatter = DateTimeFormat.forPattern("d MMMM yyyy 'om' HH:mm");
		datumaangemaaktTextView.setText(partFormatter.print(aanmaakDateTime));

		// verzendtimestamp alleen opnemen als formulier is verzonden
		if (!StringUtils.isEmpty((formulier.getDatumverzonden()))) {
			// Whether the form was sent is decided by getDatumverzonden, but the value parsed here
			// is getVerzondentimestamp, in the minute-only pattern.
			partFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
			verzendDateTime = partFormatter.parseDateTime(formulier.getVerzondentimestamp());

			partFormatter = DateTimeFormat.forPattern("d MMMM yyyy 'om' HH:mm");
			datumverzondenTextView.setText(partFormatter.print(verzendDateTime));
		} else {
			datumVerzondenRow.setVisibility(View.GONE);
		}

		// aantal deelnemers
		aantalDeelnemersTextView.setText(String.valueOf(formulier.getAantaldeelnemers()));

		// Visit days and hours are shown only for non-day-list forms with at least one
		// observation; for example, 1 day prints "1 dag" and 3 days print "3 dagen". A
		// non-day-list form with no observations shows the not-visited message and hides the hours
		// row, and a day list hides both rows.
		if (formulier.getType() != FormulierTypeEnum.DAGLIJST.getType()) {
			if (formulier.getTotaalaantalwaarnemingen() != 0) {
				// aantal dagen
				if (formulier.getAantalbezoekdagen() == 1) {
					dagenBezochtTextView.setText(formulier.getAantalbezoekdagen() + " dag");
				} else {
					dagenBezochtTextView.setText(formulier.getAantalbezoekdagen() + " dagen");
				}

				// totale bezoekduur
				bezoektijdTextView.setText(formulier.getTotalebezoekduur() + " uur (afgerond op uren)");
			} else {
				// er zijn geen waarnemingen op het formulier, dus niet bezocht tonen
				dagenBezochtTextView.setText(R.string.msg_bezoekdagen_niet_bezocht);
				bezoektijdRow.setVisibility(View.GONE);
			}
		} else {
			// bij dagformulieren de TableRows voor bezoekdagen en bezoektijd weghalen
			dagenBezochtRow.setVisibility(View.GONE);
			bezoektijdRow.setVisibility(View.GONE);
		}

		// kmhok
		if (formulier.getKmhoktype() == null) {
			// Runs only when the km-square type is still null. If x and y are both 999 the type
			// becomes "geen", otherwise "nntb", and the form is saved so later openings skip this
			// step.
			if (formulier.getKmhokx() == 999 && formulier.getKmhoky() == 999) {
				formulier.setKmhoktype("geen");
			} else {
				formulier.setKmhoktype("nntb");
			}
			FormulierDAO.updateFormulier(getActivity(), formulier);
		}

		// With type "geen", the km-square row is hidden and a non-day-list form shows extra1 as
		// its sequence number. Any other type shows the square as x-y, for example 150 and 420
		// give "150-420", and hides the sequence row.
		if (formulier.getKmhoktype().equals("geen")) {

			if (formulier.getType() != FormulierTypeEnum.DAGLIJST.getType()) {
				// volgnummer opnemen
				volgnummerTextView.setText(formulier.getExtra1());
			} else {
				// bij dagformulieren de TableRow voor volgnummer weghalen
				volgnummerRow.setVisibility(View.GONE);
			}

			kmhokRow.setVisibility(View.GONE);

		} else {

			// kmhok opnemen
			kmhokTextView.setText(formulier.getKmhokx() + "-" + formulier.getKmhoky());

			// volgnummer vervalt, dus TableRow voor volgnummer weghalen
			volgnummerRow.setVisibility(View.GONE);

		}

		// evt. formulieropmerkingen
		if (StringUtils.isEmpty(formulier.getOpmerkingen())) {
			opmerkingenRow.setVisibility(View.GONE);
		} else {
			opmerkingenTextView.setText(formulier.getOpmerkingen());
		}

		// Fetches every observation on the form, ungrouped and most recent first; the order does
		// not affect the counts below.
		List<Waarneming> waarnemingenOpFormulier = WaarnemingDAO.getAlleWaarnemingenOpFormulier(getActivity(), formulier, StreeplijstGroeperingEnum.NIET, StreeplijstSorteringEnum.TIJDLAATSTEBOVENAAAN, "0");

		long aantalWaarnemingen = waarnemingenOpFormulier.size();
		// Species counts take distinct slnummer values, while the unknown and photo counts count
		// observations. For example, slnummers 7, 7 and 0 give 3 observations, 2 species and 1
		// unknown, because 0 is also a distinct value.
		long aantalSoorten = StreamSupport.stream(waarnemingenOpFormulier).map(Waarneming::getSlnummer).distinct().count();
		// The abundance and detail counts keep only observations whose attention type equals that
		// enum's code before counting distinct species.
		long aantalAbundantie = StreamSupport.stream(waarnemingenOpFormulier).filter(waarneming -> waarneming.getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()).map(Waarneming::getSlnummer).distinct().count();
		long aantalDetail = StreamSupport.stream(waarnemingenOpFormulier).filter(waarneming -> waarneming.getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode()).map(Waarneming::getSlnummer).distinct().count();
		long aantalOnbekend = StreamSupport.stream(waarnemingenOpFormulier).filter(waarneming -> waarneming.getSlnummer() == 0).count();
		// An observation counts as photo evidence when getFotobewijs is above 0.
		long aantalFotobewijs = StreamSupport.stream(waarnemingenOpFormulier).filter(waarneming -> waarneming.getFotobewijs() > 0).count();

		waarnemingenTextView.setText(String.valueOf(aantalWaarnemingen));
		soortenTextView.setText(String.valueOf(aantalSoorten));
		abundantiesoortenTextView.setText(String.valueOf(aantalAbundantie));
		detailsoortenTextView.setText(String.valueOf(aantalDetail));
		onbekendesoortenTextView.setText(String.valueOf(aantalOnbekend));
		fotobewijsTextView.setText(String.valueOf(aantalFotobewijs));

		// The abundance and detail counts are still computed and set; for species groups other
		// than plants, only their rows are hidden.
		if (!formulier.getSoortgroep().equals(SoortgroepEnum.PLANTEN.getSoortgroepid())) {
			// abundantie en detail alleen voor planten
			abundantiesoortenRow.setVisibility(View.GONE);
			detailsoortenRow.setVisibility(View.GONE);
		}

	}

	/**
	 * Only hands a message to Toaster with a short duration. It is not a Fragment override, so it
	 * runs only when the host calls it, and it does not leave the screen itself.
	 */
	public void onBackPressed() {
		Toaster.showCenterTopToast(getActivity(), R.string.msg_return_van_overzichtformulier, Toast.LENGTH_SHORT);
	}

}
