package nl.albelor.floron.nova.ui.fragments.waarneming;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.List;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.model.common.GpsPositieTypeEnum;
import nl.albelor.floron.nova.model.common.InvoerInfoStatusEnum;
import nl.albelor.floron.nova.model.common.MeldingTypeEnum;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.SoortAandachtTypeEnum;
import nl.albelor.floron.nova.model.common.gps.GPSErrorStatusEnum;
import nl.albelor.floron.nova.model.common.gps.GPSNauwkeurigheidEnum;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.adapter.FilterWithSpaceAdapter;
import nl.albelor.floron.nova.ui.helper.SpraakInvoerHelper;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.LocationUtil;

import org.apache.commons.lang3.StringUtils;

public class InvoerWaarnemingFragment extends InvoerWaarnemingFragmentModel {

    // algemene variabelen
    private List<Soort> soortenlijstWTgesorteerd;
    private List<Soort> soortenlijstNLgesorteerd;
    private List<String> soortnamenNLLijst;
    private List<String> soortnamenWTLijst;

    private View view;
    private Context context;

    private ArrayList<String> alGestreepteSoortenLijst;

    private String[] soortnamenArray;
    private Formulier formulier;
    private WaarnemingPrefs waarnemingPrefs;

    private FilterWithSpaceAdapter<String> adapter;

    private Soort autoCompletSelectedSoort;
    private boolean autoCompleteSelected;
    private String speechRecognitionResult;

    private Waarneming huidigewaarneming;

    private boolean invoerbewakingKmhok; // bewaakt de invoer van buiten het kmhok en toont eventueel melding dat opslaan onmogelijk is
    private LocationUtil locationUtil;
    private float lmLocationMinimalAccuracy;

    private Location lastLocUsed;
    private Location lastGpsLoc;

    private LocationManager lmGps;

    private GPSNauwkeurigheidEnum gpsvergrendeldenauwkeurigheid;

    private String errorTitle;
    private String errorMessage;

    private boolean oneClickAcknowledgePrefSaveIsRunning;
    private int defaultTextColorThemePref;

    private SpraakInvoerHelper speechHelper;
    private List<Soort> soortenlijst;

    /**
     * idx 0 gives the Dutch name and any other value gives the scientific name.
     */
    private String wisselAutoCompleteSoortnaam( int idx ) {
        String autoCompleteSoortnaam = null;
        if ( idx == 0 ) {
            // The struck-off list is compared against lowercased names, so it has to hold
            // lowercase entries. A struck-off species gets the check symbol placed in front.
            if ( alGestreepteSoortenLijst != null && !alGestreepteSoortenLijst.isEmpty() &&
                    !StringUtils.isEmpty( huidigewaarneming.getNlnaam() ) &&
                    alGestreepteSoortenLijst.contains( huidigewaarneming.getNlnaam().toLowerCase() ) ) {
                // Soort is in gestreepte soortenlijst, voeg gestreept symbool vooraan in
                autoCompleteSoortnaam = AppConstants.WINGDING_CHECKSYMBOL + huidigewaarneming.getNlnaam();
            } else {
                if ( speechHelper != null && speechHelper.isGenusRecognition() &&
                        waarnemingPrefs.isSpraakInvoerHerkenningGeslachtsnamenPref( ) ) {
                    // Herkende geslachtsnaam tussen sterretjes tonen
                    final int gevondenIndex = soortnamenWTLijst.indexOf( StringUtils.remove( speechRecognitionResult + " spec", "*" ) );
                    if ( gevondenIndex != -1 ) autoCompleteSoortnaam = "*" +
                            StringUtils.removeEnd( soortenlijstWTgesorteerd.get( gevondenIndex ).getNlnaam(), " spec" ) +
                            "*";
                } else {
                    autoCompleteSoortnaam = huidigewaarneming.getNlnaam();
                }
            }
        } else {

            if ( alGestreepteSoortenLijst != null && !alGestreepteSoortenLijst.isEmpty() &&
                    !StringUtils.isEmpty( huidigewaarneming.getWtnaam() ) &&
                    alGestreepteSoortenLijst.contains( huidigewaarneming.getWtnaam().toLowerCase() ) ) {
                // Soort is in gestreepte soortenlijst, voeg gestreept symbool vooraan in
                autoCompleteSoortnaam = AppConstants.WINGDING_CHECKSYMBOL + huidigewaarneming.getWtnaam();
            } else {
                if ( speechHelper != null && speechHelper.isGenusRecognition() &&
                        waarnemingPrefs.isSpraakInvoerHerkenningGeslachtsnamenPref( ) ) {
                    // Herkende geslachtsnaam tussen sterretjes tonen
                    final int gevondenIndex = soortnamenNLLijst.indexOf( StringUtils.remove( speechRecognitionResult + " spec", "*" ) );
                    if ( gevondenIndex != -1 ) autoCompleteSoortnaam = "*" +
                            StringUtils.removeEnd( soortenlijstNLgesorteerd.get( gevondenIndex ).getWtnaam(), " spec" ) +
                            "*";
                } else {
                    autoCompleteSoortnaam = huidigewaarneming.getWtnaam();
                }
            }
        }

        return autoCompleteSoortnaam;
    }

    private FilterWithSpaceAdapter<String> getAutoCompleteAdapter( View view ) {
        adapter = new FilterWithSpaceAdapter<>( view.getContext(), R.layout.autocomplete_list_view_default, soortnamenArray );
        adapter.setTaalsoortlijstkeuze( waarnemingPrefs.getTaalsoortlijstkeuzePref( ) );
        adapter.setMasterView( autoComplete );
        adapter.setInvoerWaarnemingFragment( this );
        adapter.setWaarnemingPrefs( waarnemingPrefs );
        adapter.setExecutedSpraakInvoer( false );
        adapter.setSoortenOpStreeplijst( alGestreepteSoortenLijst );
        adapter.setParentAutoCompleteTextView(getAutoComplete());


        return adapter;
    }

    private Boolean microscopieVereist() {
        Soort soort = autoCompletSelectedSoort;
        if ( soort == null ) {
            // When no suggestion was picked, the species is found by its Dutch name. This requires
            // soortenlijst to share its order with soortnamenNLLijst. A name that is not in the
            // list gives index -1, and get(-1) throws.
            final int idx = soortnamenNLLijst.indexOf( huidigewaarneming.getNlnaam() );
            soort = soortenlijst.get( idx );
        }
        return StringUtils.containsIgnoreCase( soort.getSpeciesmessage(), "micros" );
    }


    private void checkAandachtsoort( int afbreekType, boolean resetWaarnemingPrefs ) {
        if ( !autoCompleteSelected ) return;

        // -1 means the type is derived from the observation: names ending in " spec" count as a
        // genus, and all other names use the stored attention type.
        if ( afbreekType == -1 ) {
            if ( huidigewaarneming.getNlnaam().endsWith( " spec" ) ) {
                afbreekType = SoortAandachtTypeEnum.GESLACHT.getCode();
            } else {
                afbreekType = huidigewaarneming.getAandachttype();
            }
        }
        if ( afbreekType == SoortAandachtTypeEnum.GEEN.getCode() ) {

            soortenLabel.setTextColor( Color.BLACK );
            if ( microscopieVereist() )
                soortenLabel.setText( R.string.invoersoort_soorten_microscopie_label );
            else
                soortenLabel.setText( R.string.invoersoort_soorten_label );

            autoComplete.setTypeface( Typeface.SANS_SERIF, Typeface.NORMAL );
            autoComplete.setTextColor( ContextCompat.getColor( context, R.color.foreground_holo_light ));
            setStatusInfoButton( InvoerInfoStatusEnum.GEEN.getId() );

        } else if (afbreekType == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode() ) {

            // The info toast appears only in quick new entry with popup alerts on, and not while
            // prefs are being reset.
            if (!resetWaarnemingPrefs && !waarnemingPrefs.isWijzigenWaarnemingModusPref() && waarnemingPrefs.isSnelleInvoerModusPref() &&
                    waarnemingPrefs.isToonSnelleInvoerPopupAlertsPref()) {
                Toaster.showNovaToast(view, getMyActivity(), getMyActivity().getResources().getString(R.string.msg_title_abundantiesoort), Toast.LENGTH_SHORT, MeldingTypeEnum.INFO);
            }
            soortenLabel.setText(R.string.invoersoort_soorten_label_abudantiesoort);

            autoComplete.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.darkviolet));
            autoComplete.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            setStatusInfoButton( InvoerInfoStatusEnum.ABUNDANTIESOORT.getId());

        }  else if (afbreekType == SoortAandachtTypeEnum.DETAILSOORT.getCode() ) {

            if (!resetWaarnemingPrefs && !waarnemingPrefs.isWijzigenWaarnemingModusPref() && waarnemingPrefs.isSnelleInvoerModusPref() &&
                    waarnemingPrefs.isToonSnelleInvoerPopupAlertsPref()) {
                Toaster.showNovaToast(view, getMyActivity(), getMyActivity().getResources().getString(R.string.msg_title_detailsoort), Toast.LENGTH_SHORT, MeldingTypeEnum.INFO);
            }
            soortenLabel.setText( R.string.invoersoort_soorten_label_detailsoort);

            autoComplete.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.darkviolet));
            autoComplete.setTypeface( Typeface.SANS_SERIF, Typeface.ITALIC );
            setStatusInfoButton( InvoerInfoStatusEnum.DETAILSOORT.getId());

        } else if (afbreekType == SoortAandachtTypeEnum.GESLACHT.getCode() ) {
            setStatusInfoButton( InvoerInfoStatusEnum.GESLACHT.getId());
        }
    }

    private void resetOneClickAcknowledge() {
        oneClickAcknowledgePrefSaveIsRunning = false;
    }

    private void checkLocStatusAndSetOpslaanStatus( Location location ) {
        // While the suggestion list is open and no species has been picked yet, the save state is
        // left unchanged, so saving is not disabled halfway through typing.
        if ( autoComplete.isPopupShowing() && !autoCompleteSelected ) {
            return;
        }

        // Alleen bij een actief en geldig formulier
        if ( isActiefFormulier() && isGeldigFormulier() ) {

            // With GPS locked in GPS mode the position is fixed, so only the species choice and,
            // when editing, an actual change decide whether saving is possible.
            if ( getGpslockstatusPref().equals( "1" ) && getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS ) {
                // GPS locked
                if ( waarnemingPrefs.isWijzigenWaarnemingModusPref( ) ) {
                    enableOpslaanButton( autoCompleteSelected && isWijzigingsActieUitgevoerd() );
                    enableSpraakButton( true );

                } else if ( autoCompleteSelected ) {

                    enableOpslaanButton( true );

                    // In quick entry with one-click save, choosing a species saves at once,
                    // without a press on the save button.
                    if ( waarnemingPrefs.isSnelleInvoerModusPref() && waarnemingPrefs.isOneClickSavePref() ) {
                        handleOneClickSave();
                    }
                } else {
                    enableOpslaanButton( false );
                }

            } else if ( getGpslockstatusPref().equals( "0" ) && StringUtils.contains( getLocatieViewControler().getGpslocatieTextView().getText()
                    .toString(),"zoeken" ) ) {
                // GPS unlocked but GPS locating is unfinished: keep opslaan button disabled and views colored in default theme color
                setGPSLocatieViewsColor( defaultTextColorThemePref );
                enableOpslaanButton( false );

            } else {
                // if abundantie leeg then default is '1'
                if ( !abundantieEditText.hasFocus() ) {

                    // An empty abundance defaults to "1", but only while the field is not being
                    // edited, so the user's input is not overwritten as they type.
                    if ( StringUtils.isEmpty( abundantieEditText.getText().toString() ) ) abundantieEditText.setText( "1" );

                }

                // Automatic position validation runs only when a GPS fix existed before
                // lastLocUsed, when the map position is used without any GPS fix, or when an
                // existing observation is being edited. Otherwise the position counts as GPS off
                // and saving stays disabled.
                final boolean  VALDIDP2000UTOMATISCH = ( (lastLocUsed != null && lastGpsLoc != null )
                        || (lastLocUsed != null && lastGpsLoc == null && getLocatieViewControler().getGpspositieType( )
                        == GpsPositieTypeEnum.KAART )
                        || getWaarnemingPrefs().isWijzigenWaarnemingModusPref( ) );

                // Als er al een gps is gevonden bij het openen van het waarnemingsscherm, of als deze
                // overschakelt naar handmatige positiebepaling, of als bestaande waarneming is gezet

                if(VALDIDP2000UTOMATISCH ) {
                    if ( location != null) {

                        // Positie moet binnen het kmhok liggen
                        if ( !isRdLocationValid( 0,
                                locationUtil.getLocRD().getLongitude(),
                                locationUtil.getLocRD().getLatitude() ) ) return;

                        // Positie moet binnen het RD-gebied liggen
                        if ( !isRdLocationValid( 2,
                                locationUtil.getLocRD().getLongitude(),
                                locationUtil.getLocRD().getLatitude() ) ) return;

                        // GPS positions must be within lmLocationMinimalAccuracy metres unless the
                        // locked accuracy is not AUTOMATISCH. Map positions are always accepted
                        // here.
                        if ( ( getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS &&
                                ( location.getAccuracy() <= lmLocationMinimalAccuracy || gpsvergrendeldenauwkeurigheid !=
                                        GPSNauwkeurigheidEnum.AUTOMATISCH ) ) ||
                                getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.KAART ) {

                            // Geldige of handmatig ingestelde positie -> invoering mogelijk
                            updateAllTheLocationFields(updateGPSErrorButton( GPSErrorStatusEnum.GEEN ), false);
                            if ( autoCompleteSelected ) {
                                enableOpslaanButton( true );

                                if ( waarnemingPrefs.isSnelleInvoerModusPref() && waarnemingPrefs.isOneClickSavePref() ) {
                                    handleOneClickSave();
                                }
                                enableSpraakButton( true );
                            } else {
                                enableOpslaanButton( false );
                            }
                        } else {
                            // Gps niet nauwkeurig genoeg voor invoer
                            updateAllTheLocationFields(updateGpsErrorStatus( GPSErrorStatusEnum.GPSONNAUWKEURIG ), false);
                            updateGPSErrorButton(gpsErrorStatus);
                            enableOpslaanButton( false );
                        }
                    } else {
                        // No last known location, gps signal too weak to determine new invoer location

                        updateAllTheLocationFields(updateGpsErrorStatus( GPSErrorStatusEnum.GEENGPSSIGNAAL ), true);
                        updateGPSErrorButton(gpsErrorStatus);
                        enableOpslaanButton( false );
                    }
                } else {
                    // Geldige gps-invoer onmogelijk
                    updateAllTheLocationFields(updateGpsErrorStatus( GPSErrorStatusEnum.GPSUIT ), false);
                    updateGPSErrorButton(getGpsErrorStatus());
                    enableSpraakButton( false );
                    enableOpslaanButton( false );
                }
            }
        } else {
            // Waarnemingsoort mist of niet geldige keuze -> invoering onmogelijk
            enableOpslaanButton( false );
        }
    }

    private void setFormulierTextViewColor( final int color ) {
        // When GPS is locked in GPS mode the form text keeps the theme colour and the colour
        // argument is ignored.
        if ( StringUtils.equals( getGpslockstatusPref(),"1" ) ) {
            if ( getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS ) {
                getFormulierTextView().setTextColor( defaultTextColorThemePref );
            } else {
                getFormulierTextView().setTextColor( color );
            }
        } else {
            getFormulierTextView().setTextColor( color );
        }
    }

    /**
     * Type 0 checks the kmhok and also disables the save button, type 1 checks the kmhok without
     * touching the button, and type 2 checks the RD area. Every other type returns true. The kmhok
     * checks only apply when invoerbewakingKmhok is set and locationUtil is not null.
     */
    private boolean isRdLocationValid(final int type, final long lx, final long ly ) {
        if ( type == 0 && invoerbewakingKmhok ) {
            // Kmhok coordinates are in kilometres and RD positions in metres, so the square's
            // origin is kmhok*1000; the offset must fall within 0..999 on both axes. Example:
            // kmhokx 155 and lx 155420 give meterx 420, which is inside.
            final long meterx = lx - ( formulier.getKmhokx() * 1000 );
            final long metery = ly - ( formulier.getKmhoky() * 1000 );

            if ( locationUtil != null ) {
                if ( meterx < 0 || meterx > 999 ||
                        metery < 0 || metery > 999 ) {
                    updateAllTheLocationFields( updateGPSErrorButton( updateGpsErrorStatus( GPSErrorStatusEnum.BUITENKMHOK ) ) , false);
                    enableOpslaanButton( false );
                    return false;
                }
            }

        } else  if ( type == 1 && invoerbewakingKmhok ) {
            final long meterx = lx - ( formulier.getKmhokx() * 1000 );
            final long metery = ly - ( formulier.getKmhoky() * 1000 );

            if ( locationUtil != null ) {
                if ( meterx < 0 || meterx > 999 ||
                        metery < 0 || metery > 999 ) {
                    updateAllTheLocationFields( updateGPSErrorButton( updateGpsErrorStatus( GPSErrorStatusEnum.BUITENKMHOK ) ) , false);
                    return false;
                }
            }

        } else if ( type == 2 ) {
            // Grenzen van het RD-gebied
            if ( lx < -7000 || lx > 300000 || ly < 289000 || ly > 629000 ) {
                updateGpsErrorStatus( GPSErrorStatusEnum.BUITENRDXGEBIED );

                updateAllTheLocationFields( updateGPSErrorButton(updateGpsErrorStatus( GPSErrorStatusEnum.BUITENRDXGEBIED )), false );
                enableOpslaanButton( false );

                return false;
            }
        }
        return true;
    }

    private boolean isGpsUnlocked() {
        if ( StringUtils.equals( getGpslockstatusPref(),"0" ) ) return true;
        else return false;
    }

    private boolean isInGpsModus() {
        if ( getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS ) return true;
        else return false;
    }

    private void handleErrorStatusNieuwUnlockedInGpsModus( final GPSErrorStatusEnum errorStatus ) {
        if ( errorStatus == GPSErrorStatusEnum.GPSONNAUWKEURIG ) {
            getErrorButton().setVisibility( View.VISIBLE );
            errorTitle = GPSErrorStatusEnum.GPSONNAUWKEURIG.getTitel();
            errorMessage = view.getResources().getString( R.string.err_gps_onnauwkeurig );
        } else if ( errorStatus == GPSErrorStatusEnum.GPSUIT ) {
            if ( getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS ) {
                getErrorButton().setVisibility( View.VISIBLE );
                errorTitle = GPSErrorStatusEnum.GPSUIT.getTitel();

                // Provider disabled means GPS is switched off. Otherwise, or when there is no
                // LocationManager, the fix is treated as missing signal.
                if ( lmGps != null && !lmGps.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                    errorMessage = view.getResources().getString( R.string.err_gps_uit_gpsmodus );
                } else {
                    errorMessage = getMyActivity().getResources().getString( R.string.err_gps_geen_signaal );
                }
            } else {
                errorTitle = GPSErrorStatusEnum.GEEN.getTitel();
                getErrorButton().setVisibility( View.GONE );
            }
        } else if ( errorStatus == GPSErrorStatusEnum.GEENGPSSIGNAAL ) {
            getErrorButton().setVisibility( View.VISIBLE );
            errorTitle = GPSErrorStatusEnum.GEENGPSSIGNAAL.getTitel();
            errorMessage = getMyActivity().getResources().getString( R.string.err_gps_geen_signaal );
        } else if ( errorStatus == GPSErrorStatusEnum.BUITENKMHOK ) {
            // Only BUITENKMHOK for new GPS entries carries the kmhok message meant for new
            // observations; the map variant uses the map-position message.
            if ( getErrorButton().getVisibility() != View.VISIBLE ) getErrorButton().setVisibility( View.VISIBLE );
            errorTitle = GPSErrorStatusEnum.BUITENKMHOK.getTitel();
            errorMessage = view.getResources().getString( R.string.err_buiten_kmhok_nieuwe_waarneming );
        } else if ( errorStatus == GPSErrorStatusEnum.BUITENRDXGEBIED ) {
            getErrorButton().setVisibility( View.VISIBLE );
            errorTitle =  GPSErrorStatusEnum.BUITENRDXGEBIED.getTitel();
            errorMessage = view.getResources().getString( R.string.err_buiten_rdxgebied );
        } else {
            errorTitle = GPSErrorStatusEnum.GEEN.getTitel();
            getErrorButton().setVisibility( View.GONE );
        }
    }

    private void handleErrorStatusNieuwUnlockedInKaartModus( final GPSErrorStatusEnum errorStatus ) {
        if ( errorStatus == GPSErrorStatusEnum.GPSONNAUWKEURIG ) {
            getErrorButton().setVisibility( View.VISIBLE );
            errorTitle = GPSErrorStatusEnum.GPSONNAUWKEURIG.getTitel();
            errorMessage = view.getResources().getString( R.string.err_gps_onnauwkeurig );
        } else if ( errorStatus == GPSErrorStatusEnum.GPSUIT ) {
            if ( getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS ) {
                getErrorButton().setVisibility( View.VISIBLE );
                errorTitle = GPSErrorStatusEnum.GPSUIT.getTitel();

                if ( lmGps != null && !lmGps.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                    errorMessage = view.getResources().getString( R.string.err_gps_uit_gpsmodus );
                } else {
                    errorMessage = getMyActivity().getResources().getString( R.string.err_gps_geen_signaal );
                }
            } else {
                // This passes getX/getY, whereas checkLocStatusAndSetOpslaanStatus passes
                // getLongitude/getLatitude of the same RD location. A valid kmhok result leads to
                // the BUITENKMHOK title and a visible button, so the outcome is inverted compared
                // with the other branches.
                if ( isRdLocationValid( 0, locationUtil.getLocRD().getX(), locationUtil.getLocRD().getY() ) )  {
                    errorTitle = GPSErrorStatusEnum.BUITENKMHOK.getTitel();
                    getErrorButton().setVisibility( View.VISIBLE );
                } else {
                    errorTitle = GPSErrorStatusEnum.GEEN.getTitel();
                    getErrorButton().setVisibility( View.GONE );
                }
            }
        } else if ( errorStatus == GPSErrorStatusEnum.GEENGPSSIGNAAL ) {
            getErrorButton().setVisibility( View.VISIBLE );
            errorTitle = GPSErrorStatusEnum.GEENGPSSIGNAAL.getTitel();
            errorMessage = getMyActivity().getResources().getString( R.string.err_gps_geen_signaal );
        } else if ( errorStatus == GPSErrorStatusEnum.BUITENKMHOK ) {
            getErrorButton().setVisibility( View.VISIBLE );
            errorTitle = GPSErrorStatusEnum.BUITENKMHOK.getTitel();
            errorMessage = view.getResources().getString( R.string.err_buiten_kmhok_kaartpositie );
        } else if ( errorStatus == GPSErrorStatusEnum.BUITENRDXGEBIED ) {
            getErrorButton().setVisibility( View.VISIBLE );
            errorTitle = GPSErrorStatusEnum.BUITENRDXGEBIED.getTitel();
            errorMessage = view.getResources().getString( R.string.err_buiten_rdxgebied );
        } else {
            errorTitle = GPSErrorStatusEnum.GEEN.getTitel();
            getErrorButton().setVisibility( View.GONE );
        }
    }

    /**
     * With GPS locked no error button is shown, whatever the status.
     */
    private void handleErrorStatusNieuwLockedInGpsModus( final GPSErrorStatusEnum errorStatus ) {
        getErrorButton().setVisibility( View.GONE );
    }

    private void handleErrorStatusNieuwLockedInKaartModus( final GPSErrorStatusEnum errorStatus ) {
        getErrorButton().setVisibility( View.GONE );
    }

    private void handleErrorStatusWijzenLockedInGpsModus( final GPSErrorStatusEnum errorStatus ) {
        getErrorButton().setVisibility( View.GONE );
    }

    private void handleErrorStatusWijzenLockedInKaartModus( final GPSErrorStatusEnum errorStatus ) {
        getErrorButton().setVisibility( View.GONE );
    }

    public GPSErrorStatusEnum updateGPSErrorButton( final GPSErrorStatusEnum errorStatus ) {
        // With the info button turned off the status is neither stored nor shown, and it is handed
        // back unchanged so callers can chain it.
        if ( !waarnemingPrefs.isInfoButtonGPSPref() ) return errorStatus;
        updateGpsErrorStatus( errorStatus );

        // The status is stored before this point, so a detached fragment still records it even
        // though no views are updated.
        if ( getMyActivity() == null ) return errorStatus;

        // The handler is picked by edit or new mode, GPS lock and position type. Note that editing
        // while unlocked reuses the new-observation handlers, and in map mode it uses the locked
        // handler.
        if ( waarnemingPrefs.isWijzigenWaarnemingModusPref() ) {
            if (isGpsUnlocked()) {
                if ( isInGpsModus() ) {
                    handleErrorStatusNieuwUnlockedInGpsModus( errorStatus );
                } else {
                    handleErrorStatusNieuwLockedInKaartModus( errorStatus );
                }
            } else {
                if ( isInGpsModus() ) {
                    handleErrorStatusWijzenLockedInGpsModus( errorStatus );
                } else {
                    handleErrorStatusWijzenLockedInKaartModus( errorStatus );
                }
            }
        } else {
            if ( isGpsUnlocked() ) {
                if ( isInGpsModus() ) {
                    handleErrorStatusNieuwUnlockedInGpsModus( errorStatus );
                } else {
                    handleErrorStatusNieuwUnlockedInKaartModus( errorStatus );
                }
            } else {
                if ( isInGpsModus() ) {
                    handleErrorStatusNieuwLockedInGpsModus( errorStatus );
                } else {
                    handleErrorStatusNieuwLockedInKaartModus( errorStatus );
                }
            }
        }

        return errorStatus;
    }

}
