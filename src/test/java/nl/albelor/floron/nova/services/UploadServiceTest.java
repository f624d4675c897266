package nl.albelor.floron.nova.services;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import nl.albelor.floron.nova.dao.BezoekdagDAO;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.StamDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.FormulierManifest;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.helper.UploadFileHelper;
import nl.albelor.floron.nova.util.CSVWriter;
import nl.albelor.floron.nova.util.MailIntentUtil;
import nl.albelor.floron.nova.util.StorageWrapper;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upload of a form to the stub server, its confirmation mail and the mail chooser. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    private static final Charset WINDOWS1252 = Charset.forName("Windows-1252");
    private StubServer server;
    private Activity activity;
    private Formulier formulier;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("nova.url.upload", server.url("/waarnemingen/upload"));
        System.setProperty("nova.smtp.host", "127.0.0.1");
        System.setProperty("nova.smtp.port", String.valueOf(server.getSmtpPort()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        formulier = formulierMetTweeWaarnemingenEnFoto();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void formulierMetTweeWaarnemingenEnFotoWordtVerzondenEnBevestigd() throws Exception {
        // as FormulierlijstFragment does: manifest, photos then the XML, mark sent, keep the CSV, mail
        UploadService uploadService = UploadService.getInstance(activity, formulier);
        FormulierManifest manifest = uploadService.buildFormulierManifest(formulier);
        List<String> bestanden = new ArrayList<>(manifest.getPhotos());
        bestanden.add(activity.getFilesDir() + "/" + formulier.getAppid() + "-" + formulier.getUuid() + ".xml");
        for (String bestand : bestanden) {
            assertEquals(200, uploadService.uploadFile(null, bestand));
        }
        uploadService.updateFormuliergegevens(manifest);
        String csvnaam = CSVWriter.getCsvFilenaam(formulier);
        UploadFileHelper.cvsFileCopier(activity, csvnaam);
        File csv = StorageWrapper.getNovaFile(activity, "uploads", csvnaam);
        MailService mail = new MailService("noreply@nova.example", "wachtwoord");
        mail.setFrom("NOVA");
        mail.setTo(new String[]{"waarnemer1@nova.example"});
        mail.setSubject("Upload-resultaten");
        mail.setBody("Beste waarnemer");
        mail.addAttachment(activity, csv.getAbsolutePath(), csv.getName());
        assertTrue(mail.send());

        // the stub holds the photo and an XML with both observations, each in a folder of its own
        File[] ontvangen = server.received("uploads").listFiles();
        assertEquals(2, ontvangen.length);
        File foto = new File(server.received("uploads"), "1/NOVA-1.0-uuid-akkerdistel#1.jpg");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(foto.toPath()));
        String xml = new String(Files.readAllBytes(new File(server.received("uploads"), "2/NOVA-1.0-uuid-upload.xml").toPath()), "UTF-8");
        assertEquals(2, xml.split("<observation>").length - 1);
        assertTrue(xml.contains("<pictureid>NOVA-1.0-uuid-akkerdistel#1</pictureid>"));

        Formulier verzonden = FormulierDAO.getFormulier(activity, formulier.getId());
        assertEquals(FormulierStatusEnum.VERZONDEN.getStatusId(), verzonden.getFormulierstatus());
        assertEquals(2, verzonden.getVerzondenaantalwaarnemingen());

        // the CSV: ';'-separated, Windows-1252, a header and one line per observation
        byte[] csvBytes = Files.readAllBytes(csv.toPath());
        String[] regels = new String(csvBytes, WINDOWS1252).split("\n");
        assertEquals(3, regels.length);
        assertEquals(19, regels[0].split(";").length);
        assertTrue(regels[1].endsWith(";ge\u00efnventariseerd"));

        // the stub's mail server holds the confirmation with the CSV attached
        MimeMessage bevestiging = new MimeMessage(Session.getInstance(new Properties()),
                new FileInputStream(new File(server.received("mails"), "1.eml")));
        assertEquals("waarnemer1@nova.example", bevestiging.getAllRecipients()[0].toString());
        Part bijlage = ((Multipart) bevestiging.getContent()).getBodyPart(1);
        assertEquals(csvnaam, bijlage.getFileName());
        assertArrayEquals(csvBytes, readAll(bijlage));
    }

    @Test
    public void mailkiezerKrijgtDeCsvMee() throws Exception {
        File csv = StorageWrapper.getNovaFile(activity, "uploads", CSVWriter.getCsvFilenaam(formulier));
        csv.getParentFile().mkdirs();
        Files.write(csv.toPath(), "datum;tijd\n".getBytes(WINDOWS1252));

        new MailIntentUtil(activity).toonMailFormulierDialog(formulier);

        Intent kiezer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, kiezer.getAction());
        Intent mail = kiezer.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Uri.fromFile(csv), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private Formulier formulierMetTweeWaarnemingenEnFoto() throws Exception {
        StamDAO.vulSoortenTabel(activity, new ArrayList<>(Arrays.asList(
                new Soort(101, "Cirsium arvense", "Akkerdistel", "101", "1", "a", "", "0", "", "", ""),
                new Soort(102, "Urtica dioica", "Grote brandnetel", "102", "1", "a", "", "0", "", "", ""))),
                SoortgroepEnum.PLANTEN.getSoortgroeptabel());

        Formulier f = new Formulier();
        f.setAppid("NOVA-1.0");
        f.setUuid("uuid-upload");
        f.setSoortgroep("V");
        f.setType(FormulierTypeEnum.KILOMETERHOK.getType());
        f.setTypenaam(FormulierTypeEnum.KILOMETERHOK.getNaam());
        f.setNaam("Km-hok Otterlo");
        f.setKmhoktype("KMHOK");
        f.setKmhokx(187);
        f.setKmhoky(455);
        f.setGebiedsnaam("Otterlo");
        f.setOpmerkingen("");
        f.setDatumaangemaakt("2021-05-12");
        f.setAanmaaktimestamp("2021-05-12 09:14:59");
        f.setAantalbezoekdagen(1);
        f.setTotalebezoekduur(2);
        f.setTotaalaantalwaarnemingen(2);
        f.setFormulierstatus(FormulierStatusEnum.ACTIEF.getStatusId());
        FormulierDAO.storeFormulierInPrefs(activity, f, 0);
        FormulierDAO.insertFormulier(activity, activity);
        f = FormulierDAO.retrieveFormulierFromPrefs(activity);

        Bezoekdag bezoekdag = new Bezoekdag(0, "2021-05-12", "09:15", "11:40", "2:25", "09:00", null, "2:40", 2, f.getId());
        bezoekdag.setId(BezoekdagDAO.insertBezoekdag(activity, bezoekdag));
        WaarnemingDAO.insertWaarneming(activity, waarneming(f, bezoekdag, 101, "Akkerdistel", 1, "ge\u00efnventariseerd"));
        WaarnemingDAO.insertWaarneming(activity, waarneming(f, bezoekdag, 102, "Grote brandnetel", 0, ""));

        File fotomap = StorageWrapper.getFormulierPhotoMapAsFile(activity, f);
        fotomap.mkdirs();
        Files.write(new File(fotomap, "NOVA-1.0-uuid-akkerdistel#1.jpg").toPath(), new byte[]{1, 2, 3});
        return f;
    }

    private static Waarneming waarneming(Formulier f, Bezoekdag b, int slnummer, String nlnaam, int fotos, String opmerking) {
        return new Waarneming(0, "NOVA-1.0", "uuid-" + nlnaam.toLowerCase().replace(' ', '-'), "V", slnummer, nlnaam, "wt " + nlnaam,
                "2|3", 1, true, "2021-05-12", "10:0" + fotos, "2021-05-12 10:0" + fotos + ":00", "2000-01-01 00:00:00",
                5.8, 52.1, 187123, 455456, 7, 0, 1234, "Jan", fotos, "Z", "adult|volwassen", "0", "unknown",
                "indigenous|inheems", "unknown", opmerking, "aangemaakt", b.getId(), f.getId());
    }

    private static byte[] readAll(Part part) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.io.InputStream in = part.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
