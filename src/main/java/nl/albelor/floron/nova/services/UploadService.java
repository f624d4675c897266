/*
 * Builds a summary manifest of one form and its observations, writes it to an XML file through
 * UploadFileHelper, posts a file over HTTP as multipart data, and marks the form as sent. The
 * single shared instance holds the Activity and form of the last getInstance call, and
 * buildFormulierManifest refills the manifest and observation-list fields on every call.
 * buildFormulierManifest works on the form passed to it, while updateFormuliergegevens works on
 * the form stored by getInstance. So getInstance must run with the right form before the result is
 * stored.
 */
package nl.albelor.floron.nova.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.FormulierManifest;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.SoortAandachtTypeEnum;
import nl.albelor.floron.nova.model.common.StreeplijstGroeperingEnum;
import nl.albelor.floron.nova.model.common.StreeplijstSorteringEnum;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.helper.PhotoHandler;
import nl.albelor.floron.nova.ui.helper.UploadFileHelper;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class UploadService {

    private FormulierManifest formulierManifest;
    private Activity activity;
    private Formulier formulier;
    private ArrayList<Waarneming> waarnemingenLijst;
    private static volatile UploadService instance = null;

    private UploadService(Activity activity) {
        this.activity = activity;
    }

    public FormulierManifest buildFormulierManifest(Formulier formulier) {
        fillFormulierManifest(formulier);
        return formulierManifest;
    }

    private void fillFormulierManifest(Formulier formulier) {

        // The observations come ungrouped, with the latest first. They are kept in a field so that
        // the counting loop and xmlFileBuilder both see the same list.
        waarnemingenLijst = WaarnemingDAO
                .getAlleWaarnemingenOpFormulier(activity, formulier,
                StreeplijstGroeperingEnum.NIET,
                StreeplijstSorteringEnum.TIJDLAATSTEBOVENAAAN, "0");

        formulierManifest = new FormulierManifest();

        formulierManifest.setTypenaam(formulier.getTypenaam());

        // Only forms in the kilometre-square cluster get a km-square and a visit duration. Every
        // other form gets empty strings for both.
        final FormulierTypeEnum fte = FormulierTypeEnum.findFormulierTypeEnumByType(formulier.getType());
        if (fte.getCluster().equals(FormulierTypeEnum.KILOMETERHOK.getCluster())) {
            // Joins the two coordinates with a dash, so x 150 and y 420 give "150-420".
            formulierManifest.setKmhok(formulier.getKmhokx() + "-" + formulier.getKmhoky());
            if (StringUtils.containsIgnoreCase(formulier.getTypenaam(), "nieuwe strepen")) {
                // Takes the text after the last "trepen ". For example, "Nieuwe strepen 2 uur"
                // gives "2 uur". The match above ignores case but this split does not, so a name
                // without the lower-case separator yields "".
                formulierManifest.setBezoekduur(StringUtils.substringAfterLast(formulier.getTypenaam(), "trepen "));
            } else formulierManifest.setBezoekduur("");

        } else {
            formulierManifest.setKmhok("");
            formulierManifest.setBezoekduur("");
        }

        formulierManifest.setProtocol(fte.getGroep());

        // isEmpty is true for both null and "", and both fall back to the placeholder area name.
        if (!StringUtils.isEmpty(formulier.getGebiedsnaam())) {
            formulierManifest.setGebied(formulier.getGebiedsnaam());
        } else formulierManifest.setGebied("<niet opgegeven>");

        formulierManifest.setAanmaakdatum(formulier.getDatumaangemaakt());
        formulierManifest.setBezoekdagen(String.valueOf(formulier.getAantalbezoekdagen()));
        formulierManifest.setBezoekuren(String.valueOf(formulier.getTotalebezoekduur()));
        // The sent date and time are taken when the manifest is built, not when the upload
        // succeeds.
        formulierManifest.setVerzondendatum(DatumEnTijdUtils.getTodayDateAsString());
        formulierManifest.setVerzondendatumtijd(DatumEnTijdUtils.getTodayDateTimeHHMMAsString());

        vulWaarnemingGegevensInManifest(formulier);

        // The sent stamps are copied onto the form in memory before the XML is written. They are
        // only stored by updateFormuliergegevens.
        formulier.setDatumverzonden(formulierManifest.getVerzondendatum());
        formulier.setVerzondentimestamp(formulierManifest.getVerzondendatumtijd());
        UploadFileHelper.xmlFileBuilder(activity, formulierManifest, waarnemingenLijst, formulier, fte);
    }

    private void vulWaarnemingGegevensInManifest(Formulier formulier) {
        for (Waarneming waarneming : waarnemingenLijst) {

            // Each observation adds to at most one of the detail, abundance or unknown counters.
            // The unknown counter applies only when it is neither of the first two and its
            // slnummer is 0. Observations that match none of these still add to the total below.
            if (waarneming.getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode()) {
                formulierManifest.addAantalDetail();
            } else if (waarneming.getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
                formulierManifest.addAantalAbundant();
            } else if (waarneming.getSlnummer() == 0) {
                formulierManifest.addAantalOnbekend();
            }

            // An observation with photos adds one to the photo-evidence count and its photo count
            // to the total number of photos. Its file paths are appended to the manifest's photo
            // list.
            if (waarneming.getFotobewijs() > 0) {
                formulierManifest.addAantalFotobewijzen();
                formulierManifest.addTotaalAantalFotos(waarneming.getFotobewijs());
                PhotoHandler photoHandler = new PhotoHandler(activity);
                String[] pathsAlleFotosBijWaarneming = photoHandler.getPathsAlleFotosBijWaarneming(formulier, waarneming);
                formulierManifest.getPhotos().addAll(new ArrayList<>(Arrays.asList(pathsAlleFotosBijWaarneming)));
            }

            formulierManifest.addAantalWaarnemingen();

        }

        // The species count comes from a separate DAO query, not from the loop above.
        formulierManifest.setAantalSoorten(WaarnemingDAO.getAantalSoortenOpFormulier(activity, formulier));

    }

    private String getPrettyFormulierNaam(Formulier formulier) {
        // Formats the creation date with the pattern "d MMMM yyyy" in the default locale, for
        // example "3 June 2021" after the form type.
        LocalDate localDate = new LocalDate(formulier.getDatumaangemaakt());
        DateTimeFormatter fmt = DateTimeFormat.forPattern("d MMMM yyyy");
        return formulier.getType() + " " + fmt.print(localDate);
    }

    /**
     * Posts one file to the upload address and returns the HTTP status, or 0 when no answer came.
     * Runs on a worker thread; the caller shows the progress itself.
     */
    public int uploadFile(ProgressDialog progressDialog, String path) {
        try {
            File bestand = new File(path);
            // A system property named "nova.url.upload" overrides the built-in upload address.
            HttpPost httppost = new HttpPost(System.getProperty("nova.url.upload", AppConstants.URL_VERSPREIDINGSATLAS_UPLOAD));
            // Sends the file as one binary part named "file", with the file's own name as the
            // upload name.
            httppost.setEntity(MultipartEntityBuilder.create()
                    .addBinaryBody("file", bestand, ContentType.DEFAULT_BINARY, bestand.getName()).build());
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpResponse response = client.execute(httppost);
                return response.getStatusLine().getStatusCode();
            } finally {
                // Shuts the client down after either a response or an exception, so no connection
                // stays open.
                client.getConnectionManager().shutdown();
            }
        } catch (IOException e) {
            Log.e("UploadService", "Upload van " + path + " mislukt", e);
            return 0;
        }
    }

    /**
     * Marks the form sent with the manifest's data (the reverse of setting it active again) and
     * stores it.
     */
    public void updateFormuliergegevens(FormulierManifest manifest) {
        // Uses the form set by the last getInstance call, not a form carried in the manifest.
        formulier.setFormulierstatus(FormulierStatusEnum.VERZONDEN.getStatusId());
        formulier.setVerzondenaantalwaarnemingen(manifest.getAantalWaarnemingen());
        formulier.setDatumverzonden(manifest.getVerzondendatum());
        formulier.setVerzondentimestamp(manifest.getVerzondendatumtijd());
        FormulierDAO.updateFormulier(activity, formulier);
    }

    /**
     * Returns the shared instance, set to the Activity and form of this call.
     */
    public static UploadService getInstance(Activity activity, Formulier formulier) {
        // The instance is created once. Each later call overwrites its Activity and form, so every
        // holder of the instance sees the values of the most recent caller.
        if (UploadService.instance == null) {
            synchronized (UploadService.class) {
                instance = new UploadService(activity);
            }
        }
        instance.activity = activity;
        instance.formulier = formulier;
        return instance;
    }

}
