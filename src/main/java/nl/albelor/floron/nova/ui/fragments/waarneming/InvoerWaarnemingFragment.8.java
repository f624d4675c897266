package nl.albelor.floron.nova.ui.fragments.waarneming;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.constants.WaarnemingConstants;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.OorsprongEnum;
import nl.albelor.floron.nova.model.common.Organisme;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.SoortAandachtTypeEnum;
import nl.albelor.floron.nova.model.common.StadiumEnum;
import nl.albelor.floron.nova.model.common.Substraat;
import nl.albelor.floron.nova.model.common.TekstTellerEnum;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.adapter.FilterWithSpaceAdapter;
import nl.albelor.floron.nova.ui.fragments.waarneming.handlers.WaarnemingDetailveldenHandler;
import nl.albelor.floron.nova.ui.helper.SpraakInvoerHelper;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;

public class InvoerWaarnemingFragment extends InvoerWaarnemingFragmentModel  {

	private View view;

	private FilterWithSpaceAdapter<String> adapter;

	private List<String> soortnamenLijst;
	private String[] soortnamenArray;
	private String[] soortnamenNLArray;
	private String[] soortnamenWTArray;
	private List<String> soortnamenWTLijst;
	private List<String> soortnamenNLLijst;
	private ArrayList<String> alGestreepteSoortenLijst;
	private ArrayList<String> gevondensoortenLijstNL;
	private ArrayList<String> gevondensoortenLijstWT;
	private ArrayList<String> habitatShortArrayList;
	private ArrayList<String> habitatExtendedArrayList;


	private ArrayList<Organisme> organismeLijst;
	private ArrayList<Substraat> substraatLijst;
	private List<Soort> soortenlijst;
	private List<Soort> soortenlijstNLgesorteerd;
	private List<Soort> soortenlijstWTgesorteerd;

	private boolean autoCompleteSelected;
	private boolean autoCompleteOverrideWatcherGedrag;

	private boolean hasdoneNLNaarWetSchakeling;
	private boolean hasdoneWisselsoortlijst;

	private int currentSelectedPositionAutoComplete;
	private String currentTypedTextAutoComplete;

	private WaarnemingPrefs waarnemingPrefs;
	private SpraakInvoerHelper speechHelper;
	private String speechRecognitionResult;
	private boolean resumingfromSpeech;

	private Waarneming huidigewaarneming;
	private Formulier formulier;
	private WaarnemingDetailveldenHandler wdh;

	private void vulSoortgroepspecifiekeGegevens() {
		wdh.resetDetailSpinners(false);

		// Each species group stores its detail fields in its own form. "B", "BL" and "L" match
		// stadium by the description after "|". "P" and the default case match it by the identity
		// before "|". This choice must follow how the values were written.
		switch (getHuidigeFormulier().getSoortgroep()) {
			case "B":
			case "BL":
			case "L":
				// Sorting a copy keeps the spinner order of substraatLijst intact. The match is
				// then mapped back through getIndex(), because its position in the sorted copy is
				// not the spinner position.
				final ArrayList<Substraat> substraatLijst2nd = new ArrayList<>(substraatLijst);
				Collections.sort(substraatLijst2nd, Substraat.getIdentityComparator());
				// binarySearch is only valid on a list sorted with the same comparator. A negative
				// result means no match, and the spinner falls back to the first item.
				int result6 = Collections.binarySearch(substraatLijst2nd, new Substraat(formulier.getSoortgroep(), huidigewaarneming.getSubstraat()), Substraat.getIdentityComparator());

				if (result6 >= 0) {
					final Substraat substraat = substraatLijst2nd.get(result6);
					substraatSpinner.setSelection(substraat.getIndex());
				} else {
					substraatSpinner.setSelection(0);
				}

				// Aantal may be plain or in the form "code|text". Only the part after "|" is
				// shown. Without a "|", the whole value is used as is.
				if (huidigewaarneming.getAantal().contains("|")) {
					abundantieEditText.setText(StringUtils.substringAfter(huidigewaarneming.getAantal(), "|"));
				} else {
					abundantieEditText.setText(huidigewaarneming.getAantal());
				}

				stadiumSpinner.setSelection(StadiumEnum.findIndexByOmschrijving(huidigewaarneming.getSoortgroep(), StringUtils.substringAfter(huidigewaarneming.getStadium(), "|")));

			break;

		case "P":

			// A sorted copy is used only for the lookup.
			final ArrayList<Organisme> organismeLijst2nd = new ArrayList<>(organismeLijst);
			Collections.sort(organismeLijst2nd, Organisme::compareByIdentity);
			final int result3 = Collections.binarySearch(organismeLijst2nd, new Organisme(formulier.getSoortgroep(), huidigewaarneming.getOrganisme()), Organisme::compareByIdentity);

			if (result3 >= 0) {
				// The position in the sorted copy is passed directly as the spinner index. This
				// only selects the right item if organismeLijst is already in identity order.
				organismeSpinner.setSelection(result3);
			} else {
				organismeSpinner.setSelection(0);
			}

			final ArrayList<Substraat> substraatLijst3rd = new ArrayList<>(substraatLijst);
			Collections.sort(substraatLijst3rd, Substraat.getIdentityComparator());

			final int result7 = Collections.binarySearch(substraatLijst3rd, new Substraat(formulier.getSoortgroep(), huidigewaarneming.getSubstraat()), Substraat.getIdentityComparator());

			if (result7 >= 0) {
				final Substraat substraat = substraatLijst3rd.get(result7);
				substraatSpinner.setSelection(substraat.getIndex());
			} else {
				substraatSpinner.setSelection(0);
			}

			if (huidigewaarneming.getAantal().contains("|")) {
				abundantieEditText.setText(StringUtils.substringAfter(huidigewaarneming.getAantal(), "|"));
			} else {
				abundantieEditText.setText(huidigewaarneming.getAantal());
			}

			stadiumSpinner.setSelection(StadiumEnum.findIndexByIdentity(huidigewaarneming.getSoortgroep(), StringUtils.substringBefore(huidigewaarneming.getStadium(), "|")));

			break;

		case "S":
			// For these groups aantal is expected to contain "|". Without one, substringAfter
			// yields an empty string and the field is cleared.
			abundantieEditText.setText(StringUtils.substringAfter(huidigewaarneming.getAantal(), "|"));
			stadiumSpinner.setSelection(StadiumEnum.findIndexByOmschrijving(huidigewaarneming.getSoortgroep(), StringUtils.substringAfter(huidigewaarneming.getStadium(), "|")));

			break;

		default:
			abundantieEditText.setText(StringUtils.substringAfter(huidigewaarneming.getAantal(), "|"));
			stadiumSpinner.setSelection(StadiumEnum.findIndexByIdentity(huidigewaarneming.getSoortgroep(), StringUtils.substringBefore(huidigewaarneming.getStadium(), "|")));

			break;
		}
	}

	private void vulInvoerSchermComponentenMetWaarneming(final Waarneming theWaarneming) {
		huidigewaarneming = theWaarneming;

		// generieke gegevens
		if (formulier.getType() == FormulierTypeEnum.DAGLIJST.getType()) {
			getFormulierTextLabel().setText("Formulier (FLORON)");
			if (DatumEnTijdUtils.isVandaagString(formulier.getDatumaangemaakt())) {
				getFormulierTextView().setText("DAGLIJST (vandaag)");
			} else {
				// substring(…, 2) drops the first two characters of the creation date. For
				// example, "2019…" would show as "19…".
				getFormulierTextView().setText("DAGLIJST-" + StringUtils.substring(formulier.getDatumaangemaakt(), 2));
			}
		} else if (formulier.getType() == FormulierTypeEnum.GEBIEDSLIJST.getType()) {
			getFormulierTextLabel().setText("Formulier (FLORON)");
			getFormulierTextView().setText("Gebiedslijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2) + "-" + formulier.getExtra1());
		} else if (formulier.getType() == FormulierTypeEnum.STREEPLIJSTBLWG.getType()) {
			getFormulierTextLabel().setText("Formulier (BLWG)");
			getFormulierTextView().setText("Streeplijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2) + "-" + formulier.getExtra1());
		} else if (formulier.getType() == FormulierTypeEnum.STREEPLIJSTNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV)");
			getFormulierTextView().setText("Streeplijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2) + "-" + formulier.getExtra1());
		} else if (formulier.getType() == FormulierTypeEnum.STREEPLIJSTANEMOONWEEKDIEREN.getType()
			||    formulier.getType() == FormulierTypeEnum.STREEPLIJSTANEMOON.getType()) {
			getFormulierTextLabel().setText("Formulier (ANEMOON)");
			getFormulierTextView().setText("Streeplijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2) + "-" + formulier.getExtra1());
		} else if (formulier.getType() == FormulierTypeEnum.KILOMETERHOKNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV)");
			getFormulierTextView().setText("Kilometerhok " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
		} else if (formulier.getType() == FormulierTypeEnum.KILOMETERHOK.getType()) {
			getFormulierTextLabel().setText("Formulier (FLORON)");
			getFormulierTextView().setText("Kilometerhok " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
		} else if (formulier.getType() == FormulierTypeEnum.BOSPADDESTOELENNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV Meetnet)");
			getFormulierTextView().setText("Bos " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
		} else if (formulier.getType() == FormulierTypeEnum.MOERASMEETNETNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV Meetnet)");
			getFormulierTextView().setText("Moeras " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
		} else if (formulier.getType() == FormulierTypeEnum.ZEEREEPMEETNETNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV Meetnet)");
			getFormulierTextView().setText("Zeereep " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
		} else {
			getFormulierTextLabel().setText("Formulier (FLORON)");
			getFormulierTextView().setText("Nieuwe Strepen " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
		}

		// Both branches make the same call, so a zero rdx gets no special treatment here.
		if (huidigewaarneming.getRdx() != 0) {
			setGpslocatieTextViews(huidigewaarneming.getRdx(), huidigewaarneming.getRdy(), huidigewaarneming.getNauwkeurigheid());
		} else {
			setGpslocatieTextViews(huidigewaarneming.getRdx(), huidigewaarneming.getRdy(), huidigewaarneming.getNauwkeurigheid());
		}

		// soortnaam
		soortenLabel.setText(R.string.invoersoort_soorten_label);

		// Preference 0 means the Dutch name list and anything else means the scientific list. Only
		// the Dutch branch restores the selected autocomplete position. The lookup returns -1 if
		// the name is not in the list.
		if (waarnemingPrefs.getTaalsoortlijstkeuzePref() == 0) {
			alGestreepteSoortenLijst = gevondensoortenLijstNL;
			currentSelectedPositionAutoComplete = soortnamenNLLijst.indexOf(this.huidigewaarneming.getNlnaam());

		} else {
			alGestreepteSoortenLijst = gevondensoortenLijstWT;
		}

		// Both flags are set before setText. That way the text watcher treats the programmatic
		// text as a chosen species rather than as user typing.
		autoCompleteOverrideWatcherGedrag = true;
		autoCompleteSelected = true;

		autoComplete.setText(wisselAutoCompleteSoortnaam(waarnemingPrefs.getTaalsoortlijstkeuzePref()));
		autoComplete.setSelection(autoComplete.getText().length());
		autoComplete.setSelection(autoComplete.getText().length());

		// nauwkeurigheid
		setGpsnauwkeurigheidSpinner();

		// # foto's
		fototellerTextView.setText(String.valueOf(TekstTellerEnum.findDutchByNumber(huidigewaarneming.getFotobewijs())));

		vulSoortgroepspecifiekeGegevens();

		opmerkingenEditText.setText(huidigewaarneming.getOpmerkingen());

		// indexOf returns -1 for an unknown determination code. That value is handed to the
		// spinner unchanged.
		determinatieSpinner.setSelection(WaarnemingConstants.DETERMINATIECODES.indexOf(huidigewaarneming.getDeterminatie()));

		handleHabitatSpinnerSettings(huidigewaarneming);

		// oorsprong
		oorsprongSpinner.setSelection(OorsprongEnum.findIndexByIdentity(huidigewaarneming.getSoortgroep(), StringUtils.substringBefore(huidigewaarneming.getOorsprong(), "|")));

		// -1 with true re-evaluates the attention-species state for the loaded observation, not
		// for a specific type.
		checkAandachtsoort(-1, true);

		view.clearFocus();

		// Filling the screen counts as no change. This runs last, so the setText calls above do
		// not mark the observation as edited.
		setWijzigingsActieUitgevoerd(false);
	}

	/**
	 * Selecteert in de habitatspinner het eerste item dat begint met het habitatdeel
	 * van de waarneming (na "|"), in de korte of de uitgebreide habitatlijst.
	 * Bij habitat "onbekend" wordt het eerste item geselecteerd.
	 *
	 * @param theWaarneming
	 */
	private void handleHabitatSpinnerSettings(final Waarneming theWaarneming) {
		// Only the part after "|" is matched. When the habitat has no "|", s is empty and
		// startsWith matches the first list item.
		final String s = StringUtils.substringAfter(theWaarneming.getHabitat(), "|");

		// "onbekend" is compared against the full value, not the part after "|".
		if (!StringUtils.equals(theWaarneming.getHabitat(), "onbekend")) {
			if (waarnemingPrefs.getHabitatlijstPref() == 0) {
				for (String e : habitatShortArrayList) {
					if (StringUtils.startsWith(e, s)) {
						habitatSpinner.setSelection(habitatShortArrayList.indexOf(e));

						break;
					}
				}

			} else {
				for (String e: habitatExtendedArrayList) {
					if (StringUtils.startsWith(e, s)) {
						habitatSpinner.setSelection(habitatExtendedArrayList.indexOf(e));
						break;
					}
				}
			}
		} else {
			habitatSpinner.setSelection(0);
		}
	}

	private void addListenerOnImageWisselSoortenlijstNlWet() {
		final ImageView imageButton = view.findViewById(R.id.wisselSoortenlijstNlWet);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The species name in the field is only swapped to the other language when a
				// species was actually selected. Otherwise only the list changes.
				if (autoCompleteSelected) {
					wisselSoortLijst(true);

				} else {
					wisselSoortLijst(false);

				}
			}
		});
	}

	private void addListenerOnImageWisSoort() {
		final ImageView imageButton = view.findViewById(R.id.wisSoort);
		imageButton.setOnClickListener(v -> wisGeselecteerdeSoort());
	}

	/**
	 * Clears the species fields of the observation: slnummer 0 and null names. Saving is also
	 * disabled until a new species is chosen.
	 */
	public void wisGeselecteerdeSoort() {
		soortenLabel.setText(R.string.invoersoort_soorten_label);
		clearAutoComplete();

		huidigewaarneming.setSlnummer(0);
		huidigewaarneming.setNlnaam(null);
		huidigewaarneming.setWtnaam(null);

		resetOneClickAcknowledge();

		getInfoButton().setVisibility(View.INVISIBLE);

		enableOpslaanButton(false);

		showKeyboardHandler();

		Toaster.showColoredToast(getMyActivity(), 1, 1, getMyActivity().getResources().getString(R.string.invoersoort_menuitem_wis_soortnaam), Toast.LENGTH_SHORT, R.drawable.background_info);
	}

	private void addSpeechListenerOnSpeechButton() {
		spraakButton.setOnClickListener(view -> promptSpraakInvoer());
	}

	private void setHasDoneNLNaarWetSchakeling(final boolean theBoolean) {
		hasdoneNLNaarWetSchakeling = theBoolean;
	}

	public boolean hasDonewisselSoortLijst() {
		return hasdoneWisselsoortlijst;
	}

	private void setHasDonewisselSoortLijst(final boolean theBoolean) {
		hasdoneWisselsoortlijst = theBoolean;
	}

	/**
	 * Toggles between 0 and 1. Any other stored value is left as is, but the switch is still
	 * marked as done.
	 */
	private void wisselSoortLijst(final boolean wisselAutoCompleteSoortnaam) {
		if (waarnemingPrefs.getTaalsoortlijstkeuzePref() == 0) {
			waarnemingPrefs.persistTaalsoortlijstkeuzePref(1);

			setHasDoneNLNaarWetSchakeling(true);

		} else if (waarnemingPrefs.getTaalsoortlijstkeuzePref() == 1) {
			waarnemingPrefs.persistTaalsoortlijstkeuzePref(0);

			setHasDoneNLNaarWetSchakeling(false);
		}

		setHasDonewisselSoortLijst(true);

		// Also written to the default shared preferences under "taalsoortlijstkeuzePref", stored
		// as a string, so both stores agree.
		PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "taalsoortlijstkeuzePref", String.valueOf(waarnemingPrefs.getTaalsoortlijstkeuzePref()));

		activeerSoortlijst(waarnemingPrefs.getTaalsoortlijstkeuzePref(), true, wisselAutoCompleteSoortnaam);
	}

	private void activeerNieuweSoortlijst() {
		activeerSoortlijst(waarnemingPrefs.getTaalsoortlijstkeuzePref(), true, false);
	}

	/**
	 * Points the array, list and sorted species list at one language together. The adapter and the
	 * lookups must all use the same language.
	 */
	private void activeerSoortlijst(int taalsoortlijstKeuze, final boolean onConfig, final boolean wisselAutoCompleteSoortnaam) {
		soortenLabel.setText(R.string.invoersoort_soorten_label);

		if (taalsoortlijstKeuze == 0) {
			soortnamenArray = soortnamenNLArray;
			soortnamenLijst = soortnamenNLLijst;
			soortenlijst = soortenlijstNLgesorteerd;

			autoComplete.setHint(Html.fromHtml("<small>" + getString(R.string.invoersoort_soorten_hint_nl) + "</small>"));

		} else {
			soortnamenArray = soortnamenWTArray;
			soortnamenLijst = soortnamenWTLijst;
			soortenlijst = soortenlijstWTgesorteerd;

			autoComplete.setHint(Html.fromHtml("<small>" + getString(R.string.invoersoort_soorten_hint_wt) + "</small>"));
		}

		wisselNaamlijstenAlGestreepteSoortenOpFormulier();

		// The converted name is fetched before the adapter is rebuilt, while the switched lists
		// are already active.
		final String autoCompleteSoortnaam = wisselAutoCompleteSoortnaam(taalsoortlijstKeuze);

		// A new adapter is needed because the array it filters has changed.
		reloadAdapterAutocomplete();

		// Restores the selected species in the new language and re-checks its attention type. The
		// check uses the current observation.
		if (wisselAutoCompleteSoortnaam && !StringUtils.isEmpty(autoCompleteSoortnaam)) {
			autoCompleteSelected = true;
			autoCompleteOverrideWatcherGedrag = true;

			autoComplete.setText(autoCompleteSoortnaam);
			autoComplete.setSelection(autoComplete.getText().length());

			autoComplete.dismissDropDown();

			if (huidigewaarneming.getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
				checkAandachtsoort(SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode(), onConfig);

			} else if (huidigewaarneming.getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode()) {
				checkAandachtsoort(SoortAandachtTypeEnum.DETAILSOORT.getCode(), onConfig);

			} else {
				// A Dutch name ending in " spec" is treated as a genus-level entry. getNlnaam()
				// must not be null here.
				if (huidigewaarneming.getNlnaam().endsWith(" spec")) {
					checkAandachtsoort(SoortAandachtTypeEnum.GESLACHT.getCode(), onConfig);

				} else {
					checkAandachtsoort(SoortAandachtTypeEnum.GEEN.getCode(), onConfig);
				}
			}
		} else {
			// After voice input of a single genus, the item click is simulated at position 0. This
			// assumes the adapter has at least one match for the recognised text.
			if (speechHelper != null && speechHelper.isGenusRecognition() && waarnemingPrefs.isSpraakInvoerHerkenningGeslachtsnamenPref()) {
				// gebruiker heeft spraakgestuurd een enkel geslacht genoemd
				speechRecognitionResult = autoCompleteSoortnaam;
				autoComplete.setText(speechRecognitionResult);

				autoComplete.setSelection(autoComplete.getText().length());
				autoComplete.getOnItemClickListener().onItemClick(null, view, 0, 0);

				resumingfromSpeech = true;

			} else {
				// Otherwise the text the user had typed is put back in the field.
				autoComplete.setText(currentTypedTextAutoComplete);
				autoComplete.setSelection(autoComplete.getText().length());
			}
		}
	}

	private void reloadAdapterAutocomplete() {
		// If the autocomplete field does not exist yet, no adapter is built and the previous one
		// stays in place.
		if (autoComplete != null) {
			adapter = new FilterWithSpaceAdapter<>(view.getContext(), R.layout.autocomplete_list_view_default, soortnamenArray);
			adapter.setTaalsoortlijstkeuze(waarnemingPrefs.getTaalsoortlijstkeuzePref());
			autoComplete.setAdapter(adapter);
			adapter.setInvoerWaarnemingFragment(this);
			adapter.setMasterView(autoComplete);
			adapter.setWaarnemingPrefs(waarnemingPrefs);

			// The adapter is told whether the current filtering comes from genus voice input. The
			// flag is always set, either way, so it never carries over between reloads.
			if (speechHelper != null && speechHelper.isGenusRecognition() && waarnemingPrefs.isSpraakInvoerHerkenningGeslachtsnamenPref()) {
				adapter.setExecutedSpraakInvoer(true);
			} else {
				adapter.setExecutedSpraakInvoer(false);
			}

			adapter.setSoortenOpStreeplijst(alGestreepteSoortenLijst);
		}
	}
}
