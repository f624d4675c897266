/*
 * Robolectric tests of sending a form. Before each test a new stub server is started with HTTP and
 * mail on local ports, and system properties point the login, species-group, upload and SMTP
 * settings at it. AsyncTasks run inline, and one kilometre-square form is stored with a visit day,
 * two observations and a photo file. The upload tests write mode, login and e-mail address to the
 * default preferences, open the main screen and confirm the upload dialog; the mail test marks the
 * form as sent and follows the share intent. The server is stopped after each test.
 */
package nl.albelor.floron.nova.activities.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.dao.BezoekdagDAO;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.StamDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.util.CSVWriter;
import nl.albelor.floron.nova.util.StorageWrapper;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upload of a form from the forms list to the stub server, its confirmation mail, and mailing a sent form. */
@RunWith(RobolectricTestRunner.class)
public class FormulierUploadTest {

    /**
     * The CSV is written and read in Windows-1252, where a letter such as "ï" takes one byte.
     */
    private static final Charset WINDOWS1252 = Charset.forName("Windows-1252");
    private StubServer server;
    private Activity activity;
    private Formulier formulier;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the stub take a free port; server.url builds addresses on that port.
        server = StubServer.start(0);
        System.setProperty("nova.url.atlaslogin", server.url("/login/verify_credentials.aspx"));
        System.setProperty("nova.url.soortgroepen", server.url("/webservices/taxa/soortgroepen.aspx"));
        System.setProperty("nova.url.upload", server.url("/waarnemingen/upload"));
        System.setProperty("nova.smtp.host", "127.0.0.1");
        System.setProperty("nova.smtp.port", String.valueOf(server.getSmtpPort()));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A bare activity that is never set up, used only as the Context for the DAOs, preferences
        // and storage paths.
        activity = Robolectric.buildActivity(Activity.class).get();
        formulier = formulierMetTweeWaarnemingenEnFoto();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void formulierMetTweeWaarnemingenEnFotoWordtVerzondenEnBevestigd() throws Exception {
        AlertDialog dialog = uploaden(1, "veldwerk-2024");
        // Polls up to 200 times at 50 ms (about 10 s) for the first stored mail, idling the main
        // looper each round so that posted results are delivered; the loop stops as soon as the
        // file exists.
        for (int i = 0; i < 200 && !new File(server.received("mails"), "1.eml").exists(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // A last idle lets the dialog apply what was posted after the mail arrived.
        shadowOf(getMainLooper()).idle();
        // The positive button reads "Sluiten" once sending has completed.
        assertEquals("Sluiten", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // the stub holds the photo and then an XML with both observations, each in a folder of its own
        assertEquals(2, server.received("uploads").listFiles().length);
        // The photo arrives under its own file name with the three bytes written during setup.
        File foto = new File(server.received("uploads"), "1/NOVA-1.0-uuid-akkerdistel#1.jpg");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(foto.toPath()));
        String xml = new String(Files.readAllBytes(new File(server.received("uploads"), "2/NOVA-1.0-uuid-upload.xml").toPath()), "UTF-8");
        // Splitting on the tag gives one piece more than the number of tags, so 2 means two
        // observation elements.
        assertEquals(2, xml.split("<observation>").length - 1);
        // The observation is linked to its photo by the file name without ".jpg".
        assertTrue(xml.contains("<pictureid>NOVA-1.0-uuid-akkerdistel#1</pictureid>"));

        Formulier verzonden = FormulierDAO.getFormulier(activity, formulier.getId());
        assertEquals(FormulierStatusEnum.VERZONDEN.getStatusId(), verzonden.getFormulierstatus());
        // Sending sets the status to VERZONDEN and records how many observations were sent.
        assertEquals(2, verzonden.getVerzondenaantalwaarnemingen());

        // the CSV in nova/uploads: ';'-separated, Windows-1252, a header and one line per observation
        File csv = StorageWrapper.getNovaFile(activity, "uploads", CSVWriter.getCsvFilenaam(formulier));
        byte[] csvBytes = Files.readAllBytes(csv.toPath());
        String[] regels = new String(csvBytes, WINDOWS1252).split("\n");
        // A header and two observation lines give 3 pieces; split drops trailing empty strings, so
        // a final newline adds none.
        assertEquals(3, regels.length);
        // The header has 19 ';'-separated fields.
        assertEquals(19, regels[0].split(";").length);
        // The remark is the last column and decodes correctly only when the file is read as
        // Windows-1252.
        assertTrue(regels[1].endsWith(";ge\u00efnventariseerd"));

        // the stub's mail server holds the confirmation to the user with the CSV attached
        MimeMessage bevestiging = new MimeMessage(Session.getInstance(new Properties()),
                new FileInputStream(new File(server.received("mails"), "1.eml")));
        assertEquals("waarnemer1@nova.test", bevestiging.getAllRecipients()[0].toString());
        // Body part 1 is the second part, the attachment after the text.
        Part bijlage = ((Multipart) bevestiging.getContent()).getBodyPart(1);
        assertEquals(csv.getName(), bijlage.getFileName());
        java.io.ByteArrayOutputStream ontvangen = new java.io.ByteArrayOutputStream();
        bijlage.getDataHandler().writeTo(ontvangen);
        // The attachment's bytes must equal the CSV on disk byte for byte, so no re-encoding takes
        // place on the way.
        assertArrayEquals(csvBytes, ontvangen.toByteArray());
    }

    @Test
    public void uploadZonderGeldigeLoginWordtGeweigerd() throws Exception {
        // demo mode: refused before anything is sent
        uploaden(0, "veldwerk-2024");
        // Mode 0 is refused with the demo-mode toast.
        assertEquals(activity.getString(R.string.msg_geen_upload_demomodus), ShadowToast.getTextOfLatestToast().toString().trim());
        // a login the server refuses stops it too
        uploaden(1, "fout");
        // Mode 1 with a password the stub rejects is stopped with the wrong-login toast.
        assertEquals(activity.getString(R.string.msg_va_foutieve_inloggegevens), ShadowToast.getTextOfLatestToast().toString().trim());

        // No upload folder exists on the stub, so nothing was sent in either case.
        assertFalse(server.received("uploads").exists());
        // A refused upload leaves the form ACTIEF.
        assertEquals(FormulierStatusEnum.ACTIEF.getStatusId(), FormulierDAO.getFormulier(activity, formulier.getId()).getFormulierstatus());
    }

    @Test
    public void verzondenFormulierMailenGeeftDeCsvMee() throws Exception {
        // The form is marked as sent and given a CSV of one header line in the folder the mail
        // action reads.
        formulier.setFormulierstatus(FormulierStatusEnum.VERZONDEN.getStatusId());
        FormulierDAO.updateFormulier(activity, formulier);
        File csv = StorageWrapper.getNovaFile(activity, "uploads", CSVWriter.getCsvFilenaam(formulier));
        csv.getParentFile().mkdirs();
        Files.write(csv.toPath(), "datum;tijd\n".getBytes(WINDOWS1252));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Showing the sent forms first makes the mail item act on this sent form.
        shadowOf(main).clickMenuItem(R.id.menuitem_toonverzondenformulieren);
        shadowOf(main).clickMenuItem(R.id.menuitem_mailform);

        Intent kiezer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, kiezer.getAction());
        // The chooser wraps the actual ACTION_SEND intent.
        Intent mail = kiezer.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // the mail app gets a content URI it may read, not a bare file path
        Uri bijlage = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", bijlage.getScheme());
        // Without this read-grant flag the receiving app could not open the content URI.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = main.getContentResolver().openInputStream(bijlage)) {
            byte[] inhoud = new byte[64];
            // A 64-byte buffer holds the whole 11-byte file in one read.
            assertEquals("datum;tijd\n", new String(inhoud, 0, in.read(inhoud), WINDOWS1252));
        }
    }

    /** Opens the main screen in the given mode with the given password, and uploads the form from the forms list. */
    private AlertDialog uploaden(int appModus, String wachtwoord) {
        // commit writes synchronously, so the settings are in place before the main activity reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("appModusPrefs", appModus)
                .putString("loginnaamVerspreidingsatlasPref", "waarnemer1").putString("wachtwoordVerspreidingsatlasPref", wachtwoord)
                .putString("emailadresPref", "waarnemer1@nova.test").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuitem_uploadform);
        // The latest alert dialog is the upload confirmation the menu item opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // the button ignores clicks within a second of the last one
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private Formulier formulierMetTweeWaarnemingenEnFoto() throws Exception {
        // Fills the plant species table with numbers 101 and 102, the species numbers of the two
        // observations.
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
        // Order matters: the form is stored in the preferences, inserted from there
        // (insertFormulier takes no form), read back to get its id, and that id is saved as the
        // selected active form.
        FormulierDAO.storeFormulierInPrefs(activity, f, 0);
        FormulierDAO.insertFormulier(activity, activity);
        f = FormulierDAO.retrieveFormulierFromPrefs(activity);
        FormulierPrefs.persistGeselekteerdAciefFormulierId(activity, (int) f.getId());

        // The visit day points at the form's id, and the id returned by the insert is set on it so
        // the observations can point at it.
        Bezoekdag bezoekdag = new Bezoekdag(0, "2021-05-12", "09:15", "11:40", "2:25", "09:00", null, "2:40", 2, f.getId());
        bezoekdag.setId(BezoekdagDAO.insertBezoekdag(activity, bezoekdag));
        // The first observation has one photo and a remark with a non-ASCII letter; the second has
        // neither.
        WaarnemingDAO.insertWaarneming(activity, waarneming(f, bezoekdag, 101, "Akkerdistel", 1, "ge\u00efnventariseerd"));
        WaarnemingDAO.insertWaarneming(activity, waarneming(f, bezoekdag, 102, "Grote brandnetel", 0, ""));

        // The photo goes in the form's photo folder, named after the observation's app id and uuid
        // followed by "#1".
        File fotomap = StorageWrapper.getFormulierPhotoMapAsFile(activity, f);
        fotomap.mkdirs();
        Files.write(new File(fotomap, "NOVA-1.0-uuid-akkerdistel#1.jpg").toPath(), new byte[]{1, 2, 3});
        return f;
    }

    /**
     * The uuid comes from the Dutch name, e.g. "Grote brandnetel" gives "uuid-grote-brandnetel",
     * and the photo count fills the last minute digit, so 1 photo gives "10:01".
     */
    private static Waarneming waarneming(Formulier f, Bezoekdag b, int slnummer, String nlnaam, int fotos, String opmerking) {
        return new Waarneming(0, "NOVA-1.0", "uuid-" + nlnaam.toLowerCase().replace(' ', '-'), "V", slnummer, nlnaam, "wt " + nlnaam,
                "2|3", 1, true, "2021-05-12", "10:0" + fotos, "2021-05-12 10:0" + fotos + ":00", "2000-01-01 00:00:00",
                5.8, 52.1, 187123, 455456, 7, 0, 1234, "Jan", fotos, "Z", "adult|volwassen", "0", "unknown",
                "indigenous|inheems", "unknown", opmerking, "aangemaakt", b.getId(), f.getId());
    }
}
