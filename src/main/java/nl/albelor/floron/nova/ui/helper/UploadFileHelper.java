/*
 * Turns a submitted form and its observations into two export files: an XML message in the app's
 * private files directory and a semicolon-separated CSV summary in a cache directory.
 * xmlFileBuilder is the entry point, and after writing the XML it calls cvsFileBuilder, so one
 * call produces both files. Many observation fields are stored as "code|label" pairs. The XML
 * mostly takes the code before the bar, usually behind a URI prefix, while the CSV takes the label
 * after it. cvsFileCopier copies a named CSV from the cache directory to an SD card or to the
 * uploads directory, and the two remove methods delete the files they are given.
 */
package nl.albelor.floron.nova.ui.helper;

import android.app.Activity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.dao.BezoekdagDAO;
import nl.albelor.floron.nova.dao.StamDAO;
import nl.albelor.floron.nova.model.common.FormulierManifest;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.SoortAandachtTypeEnum;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.common.TekstTellerEnum;
import nl.albelor.floron.nova.model.common.anemoon.AbundantieCodeAnemoon;
import nl.albelor.floron.nova.model.common.fungi.AbundantieCodePaddenstoelen;
import nl.albelor.floron.nova.model.common.molluscs.AbundantieCodeWeekdieren;
import nl.albelor.floron.nova.model.common.mosses.AbundantieCodeMossen;
import nl.albelor.floron.nova.model.common.plants.AbundantieCodePlanten;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.util.CSVWriter;
import nl.albelor.floron.nova.util.FileUtils;
import nl.albelor.floron.nova.util.PreferencesUtil;
import nl.albelor.floron.nova.util.SDCardStorageUtil;
import nl.albelor.floron.nova.util.StorageWrapper;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.CDATA;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class UploadFileHelper {

    /**
     * Separates CSV fields. Remarks have any occurrence replaced by a comma, so a remark cannot
     * add columns to a row.
     */
    private static final String SEPARATOR = ";";
    private static final String EMPTYSTRING = "";
    /**
     * These URI prefixes are put in front of bare codes so the XML carries full URIs. Each element
     * type uses its own prefix, and habitat codes also get a sub-path.
     */
    private static final String ORGANISMPREFIX = "http://verspreidingsatlas.nl/codes/organisms/";
    private static final String ABUNDANCEPREFIX = "http://verspreidingsatlas.nl/codes/abundances/";
    private static final String LIFESTAGEPREFIX = "http://ndff-ecogrid.nl/codes/domainvalues/observation/lifestages/";
    private static final String SPECIESPREFIX = "http://ndff-ecogrid.nl/taxonomy/taxa/";
    private static final String PROTOCOLPREFIX = "http://ndff-ecogrid.nl/codes/protocols/";
    private static final String HABITATPREFIX = "http://ndff-ecogrid.nl/codes/domainvalues/location/biotopes/";
    private static final String ORIGINPREFIX = "http://ndff-ecogrid.nl/codes/domainvalues/observation/origin/";
    private static final String SUBSTRATEPREFIX = "http://ndff-ecogrid.nl/codes/domainvalues/observation/substrate/";


    /**
     * Builds a message root holding client, version and username, plus one form element. The form
     * holds one observation element for each observation whose sl-number is found in the species
     * table of the form's species group. The file is named appid-uuid.xml. A write failure is
     * printed and swallowed, and the CSV is built afterwards in every case.
     */
    public static void xmlFileBuilder(Activity activity, FormulierManifest formulierManifest, ArrayList<Waarneming> dzwaarnemingen, Formulier dzformulier, FormulierTypeEnum formulierType){

        // Falls back to "onbekend" when the preference has never been set.
        String loginnaamVerspreidingsatlas = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "loginnaamVerspreidingsatlasPref", "onbekend");

        Element root = new Element("message");
        Document doc = new Document(root);

        root.addContent(new Element("client").setText(activity.getResources().getString(R.string.app_name)));
        root.addContent(new Element("version").setText(activity.getResources().getString(R.string.app_version)));
        root.addContent(new Element("username").setText(loginnaamVerspreidingsatlas));

        Element form = new Element("form");

            // Joins the appid, with every '-' turned into '_', to the uuid with another '_'. For
            // example, appid "a-b" and uuid "7" give "a_b_7". obsuuid is built the same way.
            form.addContent(new Element("formuuid").setText(StringUtils.replace(dzformulier.getAppid(), "-", "_") + "_" + dzformulier.getUuid()));
            form.addContent(new Element("protocol").setText(PROTOCOLPREFIX + formulierType.getNdffprotocol()));
            // StringUtils.replace swaps every space for 'T', so a "date time" string becomes one
            // date-time token. The submitted timestamp gets the same treatment.
            form.addContent(new Element("datetimecreated").setText(StringUtils.replace(dzformulier.getAanmaaktimestamp(), " ", "T")));
            form.addContent(new Element("datetimesubmitted").setText(StringUtils.replace(dzformulier.getVerzondentimestamp(), " ", "T")));

            // Only forms in the kilometre-square cluster get an area, written as "x-y" from the
            // grid coordinates. Other forms still get an area element, but with empty text.
            if(formulierType.getCluster().equals(FormulierTypeEnum.KILOMETERHOK.getCluster())){
                form.addContent(new Element("area").setText(dzformulier.getKmhokx() + "-" + dzformulier.getKmhoky()));
            }
            else{
                form.addContent(new Element("area").setText(EMPTYSTRING));
            }

                // CDATA lets free text containing characters such as '<' or '&' go into the XML
                // without escaping.
                form.addContent(new Element("locationname").setContent(new CDATA(dzformulier.getGebiedsnaam())));

            form.addContent(new Element("remarks").setContent(new CDATA(dzformulier.getOpmerkingen())));

            form.addContent(new Element("visitors").setText(String.valueOf(dzformulier.getAantaldeelnemers())));
            form.addContent(new Element("visits").setText(String.valueOf(dzformulier.getAantalbezoekdagen())));

            // The first and last entries of this list, in the order the DAO returns them, give
            // firstvisit and lastvisit. An empty list makes get(0) throw
            // IndexOutOfBoundsException, so the form needs at least one visit day with
            // observations.
            ArrayList<Bezoekdag> bezoekDagenVanFormulier = BezoekdagDAO.getBezoekdagenMetWaarnemingenVanFormulier(activity, dzformulier);
            form.addContent(new Element("firstvisit").setText(bezoekDagenVanFormulier.get(0).getDatum()));
            form.addContent(new Element("lastvisit").setText(bezoekDagenVanFormulier.get(bezoekDagenVanFormulier.size() - 1).getDatum()));

            form.addContent(new Element("visitduration").setText(String.valueOf(dzformulier.getTotalebezoekduur())));

            // Looks up species by sl-number in the table that belongs to the form's species group.
            // Presence in this map decides whether an observation reaches the XML.
            HashMap<Integer, Soort> alleSoorten = StamDAO.getMapAlleSoorten(activity, SoortgroepEnum.findSoortgroepEnumBySoortgroepid(dzformulier.getSoortgroep()).getSoortgroeptabel());

            // photo file names without path and extension
            List<String> photos = StreamSupport.stream(formulierManifest.getPhotos())
                    .map(photo -> StringUtils.substringAfterLast(photo, "/").replace(".jpg", ""))
                    .collect(Collectors.toList());

            // An observation whose sl-number has no entry in the map is logged and left out
            // completely, because form.addContent(observation) sits inside the else branch. The
            // CSV still lists every observation passed in.
            for (Waarneming waarneming : dzwaarnemingen) {

                Element observation = new Element("observation");

                    observation.addContent(new Element("obsuuid").setText(StringUtils.replace(waarneming.getAppid(), "-", "_") + "_" + waarneming.getUuid()));
                    Soort testSoort = alleSoorten.get(waarneming.getSlnummer());
                    System.out.println("Soort:" + waarneming.getNlnaam() + " (" + waarneming.getSlnummer() + ") " + waarneming.getAanmaaktimestamp());
                    if (testSoort == null) {
                        System.out.println("Skipping Soort:" + waarneming.getNlnaam() + " (" + waarneming.getSlnummer() + ") " + waarneming.getAanmaaktimestamp());
                    } else {
                        observation.addContent(new Element("species").setText(SPECIESPREFIX + testSoort.getUri()));

                        // After the 'T' swap only the first 16 characters are kept. A value shaped
                        // like yyyy-MM-ddTHH:mm:ss is therefore cut to yyyy-MM-ddTHH:mm.
                        String aanmaaktimestamp = StringUtils.substring(StringUtils.replace(waarneming.getAanmaaktimestamp(), " ", "T"), 0, 16);
                        observation.addContent(new Element("observationtime").setText(aanmaaktimestamp));

                        observation.addContent(new Element("rdx").setText(String.valueOf(waarneming.getRdx())));
                        observation.addContent(new Element("rdy").setText(String.valueOf(waarneming.getRdy())));

                        // When gpslock is 0, the stored nauwkeurigheid is sent as accuracy. Any
                        // other gpslock value is itself sent as accuracy.
                        if (waarneming.getGpslock() == 0) {
                            observation.addContent(new Element("accuracy").setText(String.valueOf(waarneming.getNauwkeurigheid())));
                        } else {
                            observation.addContent(new Element("accuracy").setText(String.valueOf(waarneming.getGpslock())));
                        }

                    // Counts stored as "code|value" are handled by code. If the code equals the
                    // exact-count code of the form's species group, the value after the bar is
                    // sent, so "<that code>|12" gives "12". Any other code is sent as the
                    // abundance prefix plus the code. A count without a bar is sent unchanged.
                    if (StringUtils.contains(waarneming.getAantal(), "|")) {
                        if (
                                (dzformulier.getSoortgroep().equals(SoortgroepEnum.WEEKDIEREN.getSoortgroepid()) && StringUtils.substringBefore(waarneming.getAantal(), "|").equals(AbundantieCodeWeekdieren.SAANTAL.getIdentity())) ||
                                        (dzformulier.getSoortgroep().equals(SoortgroepEnum.ANEMOON.getSoortgroepid())  && StringUtils.substringBefore(waarneming.getAantal(), "|").equals(AbundantieCodeAnemoon.SAANTAL.getIdentity())) ||
                                        (dzformulier.getSoortgroep().equals(SoortgroepEnum.MOSSEN.getSoortgroepid())    && StringUtils.substringBefore(waarneming.getAantal(), "|").equals(AbundantieCodeMossen.BAANTAL.getIdentity())) ||
                                        (dzformulier.getSoortgroep().equals(SoortgroepEnum.ALLEMOSSEN.getSoortgroepid()) && StringUtils.substringBefore(waarneming.getAantal(), "|").equals(AbundantieCodeMossen.BAANTAL.getIdentity())) ||
                                        (dzformulier.getSoortgroep().equals(SoortgroepEnum.KORSTMOSSEN.getSoortgroepid())   && StringUtils.substringBefore(waarneming.getAantal(), "|").equals(AbundantieCodeMossen.BAANTAL.getIdentity())) ||
                                        (dzformulier.getSoortgroep().equals(SoortgroepEnum.PLANTEN.getSoortgroepid())   && StringUtils.substringBefore(waarneming.getAantal(), "|").equals(AbundantieCodePlanten.VAANTAL.getIdentity()))   ||
                                        (dzformulier.getSoortgroep().equals(SoortgroepEnum.PADDENSTOELEN.getSoortgroepid())   && StringUtils.substringBefore(waarneming.getAantal(), "|").equals(AbundantieCodePaddenstoelen.PAANTAL.getIdentity()))
                                ) {
                            observation.addContent(new Element("count").setText(StringUtils.substringAfter(waarneming.getAantal(), "|")));
                        } else {
                            observation.addContent(new Element("count").setText(ABUNDANCEPREFIX + StringUtils.substringBefore(waarneming.getAantal(), "|")));
                        }
                    } else {
                        observation.addContent(new Element("count").setText(waarneming.getAantal()));
                    }

                    observation.addContent(new Element("determination").setText(waarneming.getDeterminatie()));

                    // Fungi get an empty lifestage element. For other groups, "unknown" is sent
                    // behind the lifestage prefix. For molluscs whose code is "adult", the part
                    // after the bar is sent without a prefix. Every other case sends the prefix
                    // plus the code before the bar.
                    if (!dzformulier.getSoortgroep().equals(SoortgroepEnum.PADDENSTOELEN.getSoortgroepid())) {
                        if (waarneming.getStadium().equals("unknown")) {
                            observation.addContent(new Element("lifestage").setText(LIFESTAGEPREFIX + waarneming.getStadium()));
                        } else {
                            if (dzformulier.getSoortgroep().equals(SoortgroepEnum.WEEKDIEREN.getSoortgroepid())) {
                                if (StringUtils.substringBefore(waarneming.getStadium(), "|").equals("adult")) {
                                    observation.addContent(new Element("lifestage").setText(StringUtils.substringAfter(waarneming.getStadium(), "|")));
                                } else {
                                    observation.addContent(new Element("lifestage").setText(LIFESTAGEPREFIX + StringUtils.substringBefore(waarneming.getStadium(), "|")));
                                }
                            } else {
                                observation.addContent(new Element("lifestage").setText(LIFESTAGEPREFIX + StringUtils.substringBefore(waarneming.getStadium(), "|")));
                            }
                        }
                    } else {
                        observation.addContent(new Element("lifestage"));
                    }

                    // Organism is filled only for fungi. "0" becomes the prefix plus "0", and any
                    // other value becomes the prefix plus the code before the bar. Other groups
                    // get an empty element, so every exported observation has the same set of
                    // child elements.
                    if(dzformulier.getSoortgroep().equals(SoortgroepEnum.PADDENSTOELEN.getSoortgroepid())){
                        if(waarneming.getOrganisme().equals("0")){
                            observation.addContent(new Element("organism").setText(ORGANISMPREFIX + waarneming.getOrganisme()));
                        }
                        else{
                            observation.addContent(new Element("organism").setText(ORGANISMPREFIX + StringUtils.substringBefore(waarneming.getOrganisme(), "|")));
                        }
                    }
                    else{
                        observation.addContent(new Element("organism"));
                    }

                    // "unknown" goes directly after the habitat prefix. Other habitat codes get an
                    // extra sub-path: "nmv/" for fungi and "ipi/" for every other group.
                    if (StringUtils.equals(waarneming.getHabitat(), "unknown")) {
                        observation.addContent(new Element("habitat").setText(HABITATPREFIX + waarneming.getHabitat()));
                    } else {
                        if (dzformulier.getSoortgroep().equals(SoortgroepEnum.PADDENSTOELEN.getSoortgroepid())) {
                            observation.addContent(new Element("habitat").setText(HABITATPREFIX + "nmv/" + StringUtils.substringBefore(waarneming.getHabitat(), "|")));
                        } else {
                            observation.addContent(new Element("habitat").setText(HABITATPREFIX + "ipi/" + StringUtils.substringBefore(waarneming.getHabitat(), "|")));
                        }

                    }

                    // Origin is filled only for plants and molluscs. All other groups get an empty
                    // origin element.
                    if (dzformulier.getSoortgroep().equals(SoortgroepEnum.PLANTEN.getSoortgroepid()) ||
                            dzformulier.getSoortgroep().equals(SoortgroepEnum.WEEKDIEREN.getSoortgroepid())
                            ) {

                        observation.addContent(new Element("origin").setText(ORIGINPREFIX + StringUtils.substringBefore(waarneming.getOorsprong(), "|")));
                    } else {
                        observation.addContent(new Element("origin"));
                    }

                    // Substrate is filled only for ALLEMOSSEN and fungi. "unknown" is kept as is,
                    // and other values are reduced to the code before the bar.
                    if (dzformulier.getSoortgroep().equals(SoortgroepEnum.ALLEMOSSEN.getSoortgroepid()) ||
                            dzformulier.getSoortgroep().equals(SoortgroepEnum.PADDENSTOELEN.getSoortgroepid())
                            ) {
                        if (StringUtils.equals(waarneming.getSubstraat(), "unknown")) {
                            observation.addContent(new Element("substrate").setText(SUBSTRATEPREFIX + waarneming.getSubstraat()));
                        } else {
                            observation.addContent(new Element("substrate").setText(SUBSTRATEPREFIX + StringUtils.substringBefore(waarneming.getSubstraat(), "|")));
                        }

                    }
                    else {
                        observation.addContent(new Element("substrate"));
                    }

                    // remarks wrapped in parentheses are sent without them
                    String opmerking = waarneming.getOpmerkingen();
                    // A remark written as "(note)" is sent as "note". A remark with only one of
                    // the two parentheses is sent unchanged.
                    if (!StringUtils.isEmpty(opmerking)) {
                        if (opmerking.startsWith("(") && opmerking.endsWith(")")) {
                            opmerking = StringUtils.removeEnd(StringUtils.removeStart(opmerking, "("), ")");
                        }
                    }
                    observation.addContent(new Element("remarks").setContent(new CDATA(opmerking)));

                        // The pictures element is added even when no photo matches, in which case
                        // it has no children.
                        observation.addContent(buildPictureElement(photos, waarneming));

                form.addContent(observation);
                }
            }

        // The form is attached to the root only after all observations have been added to it.
        doc.getRootElement().addContent(form);

        XMLOutputter outputter = new XMLOutputter();
        // The pretty format indents nested elements, one per line.
        outputter.setFormat(Format.getPrettyFormat());

        // The file goes to the files directory as appid-uuid.xml, and try-with-resources closes
        // the writer. An IOException is only printed, so the caller is not told when the XML is
        // missing.
        try (FileWriter writer = new FileWriter(activity.getFilesDir().getPath() + "/" + dzformulier.getAppid() + "-" + dzformulier.getUuid() + ".xml")) {
            outputter.output(root, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The file name or null that cvsFileBuilder returns is not used here.
        cvsFileBuilder(activity, dzwaarnemingen, dzformulier);

    }

    /**
     * Collects every photo name that contains the observation's uuid as a substring. For example,
     * photo name "x_123_1" is listed under an observation with uuid "123".
     */
    private static Element buildPictureElement(List<String> photos, Waarneming waarneming){

        Element pictures = new Element("pictures");

        for(String picture : photos) {
            if(StringUtils.contains(picture, waarneming.getUuid())){
                pictures.addContent(new Element("pictureid").setText(picture));
            }
        }

        return pictures;

    }

    /**
     * Deletes the file only when it is non-null and exists. The boolean result of delete() is
     * discarded.
     */
    public static void removeCsvfile(File dzExport){

        if(dzExport != null){
            if(dzExport.exists()){
                dzExport.delete();
            }
        }

    }

    /**
     * Behaves the same as removeCsvfile. Null or non-existent files are ignored, and the result of
     * delete() is discarded.
     */
    public static void removeManifestfile(File dzManifest){

        if(dzManifest != null){
            if(dzManifest.exists()){
                dzManifest.delete();
            }
        }

    }

    /**
     * Copies the file named filenaam from FileUtils.getCacheDir(). When the app is set to use an
     * SD card, it goes to the "uploads" folder there. Otherwise it goes to the uploads directory,
     * and an IOException from that copy is silently ignored. The name is appended directly to each
     * directory string.
     */
    public static void cvsFileCopier(Activity activity, String filenaam){

        if(SDCardStorageUtil.isUsingSdCard(activity)) {
            StorageWrapper.copyFileToSDCard(activity, "uploads", new File(FileUtils.getCacheDir() + filenaam));
        }
        else{
            try {
                FileUtils.copyFile(new File(FileUtils.getCacheDir() + filenaam), new File(FileUtils.getUploadsDir() + filenaam));
            } catch (IOException e) {

            }
        }

    }

    /**
     * Builds the whole CSV text in one StringBuilder and writes it with a single call. Returns the
     * file name when the file exists afterwards, otherwise null. Write errors are printed, not
     * thrown.
     */
    private static String cvsFileBuilder(Activity activity, ArrayList<Waarneming> dzwaarnemingen, Formulier dzformulier){

        // makeSingleDir supplies the directory path that the CSV file name is appended to.
        String pathString = FileUtils.makeSingleDir("/CACHEDIR.NOVA/");
        String filenaam = CSVWriter.getCsvFilenaam(dzformulier);

        StringBuilder dzformulierString = new StringBuilder();

        // Each row takes labels after the bar and uses "nvt" for columns that do not apply to the
        // form's species group. "unknown" values are shown as "onbekend". Photo evidence above 0
        // shows "ja (" plus the Dutch word for the number, otherwise "nee". Determination "Z"
        // shows "zeker", and anything else "onzeker". An empty remark shows "<geen>", and line
        // breaks in remarks become spaces so each observation stays on one line.
        try {
            CSVWriter csvWriter = new CSVWriter(new File(pathString + filenaam), "\"Windows-1252\"");
            // The header names 19 columns. Each row in the stream below builds exactly 19
            // separator-joined fields in the same order, so the rows line up with the header.
            dzformulierString.append("datum;tijd;latitude;longitude;rdx;rdy;sl-nummer;Ned. naam;wet. naam;aantal;fotobewijs;aandachttype;determinatie;stadium;organisme;habitat;oorsprong;substraat;opmerkingen" + "\n");

            // one line per observation, each ending with a newline
            dzformulierString.append(StreamSupport.stream(dzwaarnemingen).map(value -> value.getAanmaakdatum()
                    + SEPARATOR + value.getAanmaaktijd()
                    + SEPARATOR + String.format("%.5f", Double.valueOf(value.getLatitude()))
                    + SEPARATOR + String.format("%.5f", Double.valueOf(value.getLongitude()))
                    + SEPARATOR + value.getRdx()
                    + SEPARATOR + value.getRdy()
                    + SEPARATOR + value.getSlnummer()
                    + SEPARATOR + value.getNlnaam()
                    + SEPARATOR + value.getWtnaam()
                    + SEPARATOR + (StringUtils.contains(value.getAantal(), "|") ? StringUtils.substringAfter(value.getAantal(), "|") : value.getAantal())
                    + SEPARATOR + (value.getFotobewijs() > 0 ? "ja (" + TekstTellerEnum.findDutchByNumber(value.getFotobewijs()) + ")" : "nee")
                    + SEPARATOR + ((dzformulier.getSoortgroep().equals(SoortgroepEnum.PLANTEN.getSoortgroepid())) ? ((value.getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) ? (activity.getResources().getString(R.string.msg_abundantiesoort).toLowerCase()) : (value.getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode()) ? (activity.getResources().getString(R.string.msg_detailsoort).toLowerCase()) : (activity.getResources().getString(R.string.msg_normalesoort).toLowerCase())) : ("nvt"))
                    + SEPARATOR + ((StringUtils.equals(value.getDeterminatie(), "Z")) ? ("zeker") : ("onzeker"))
                    + SEPARATOR + ((!dzformulier.getSoortgroep().equals(SoortgroepEnum.PADDENSTOELEN.getSoortgroepid())) ? ((value.getStadium().equals("unknown")) ? ("onbekend") : (StringUtils.substringAfter(value.getStadium(), "|"))) : ("nvt"))
                    + SEPARATOR + ((dzformulier.getSoortgroep().equals(SoortgroepEnum.PADDENSTOELEN.getSoortgroepid())) ? ((value.getOrganisme().equals("0")) ? ("onbekend") : (StringUtils.substringAfter(value.getOrganisme(), "|"))) : ("nvt"))
                    + SEPARATOR + ((StringUtils.equals(value.getHabitat(), "unknown")) ? ("onbekend") : (StringUtils.substringAfter(value.getHabitat(), "|")))
                    + SEPARATOR + ((dzformulier.getSoortgroep().equals(SoortgroepEnum.PLANTEN.getSoortgroepid()) || dzformulier.getSoortgroep().equals(SoortgroepEnum.WEEKDIEREN.getSoortgroepid())) ? (StringUtils.substringAfter(value.getOorsprong(), "|")) : ("nvt"))
                    + SEPARATOR + ((dzformulier.getSoortgroep().equals(SoortgroepEnum.ALLEMOSSEN.getSoortgroepid()) || dzformulier.getSoortgroep().equals(SoortgroepEnum.PADDENSTOELEN.getSoortgroepid())) ? ((StringUtils.equals(value.getSubstraat(), "unknown")) ? ("onbekend") : (StringUtils.substringAfter(value.getSubstraat(), "|"))) : ("nvt"))
                    + SEPARATOR + ((StringUtils.isEmpty(value.getOpmerkingen())) ? ("<geen>") : (StringUtils.replaceEach(value.getOpmerkingen(), new String[]{SEPARATOR, "\r", "\n"}, new String[]{",", " ", " "})))
                    + "\n"
            ).collect(Collectors.joining()));

            // Latitude and longitude were converted through Double.valueOf and printed with five
            // decimals. String.format uses the default locale, so the decimal mark follows the
            // device locale.
            csvWriter.writeData(dzformulierString.toString());
            // The writer is closed only after a successful write. If writeData throws, closeWriter
            // is skipped and control goes to the catch.
            csvWriter.closeWriter();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only checks that the file exists. A file with the same name left from an earlier run
        // also makes this return the file name.
        return (new File(pathString + filenaam)).exists() ? filenaam : null;

    }

}
