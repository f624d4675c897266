/*
 * Gathers app-wide constants: preference file names, option values kept as strings, request codes,
 * storage file and folder names, web addresses, HTTP and location settings, photo size limits and
 * the speech maps. Because they are declared in an interface, every field is implicitly public
 * static final and shared by all code that refers to it. The speech maps and the check symbol are
 * computed once, when the interface is first initialized.
 */
package nl.albelor.floron.nova.constants;

import nl.albelor.floron.nova.model.common.speechmaps.SpeechReferenceMap1;
import nl.albelor.floron.nova.model.common.speechmaps.SpeechReferenceMap2;
import nl.albelor.floron.nova.model.common.speechmaps.SpeechReferenceMap3;

public interface AppConstants {
	/**
	 * NOT_SET, NOINDEX and HTTPNONETWORK all hold -1, so these markers cannot be told apart by
	 * value.
	 */
	int NOT_SET = -1;
	int NOINDEX = -1;

	/**
	 * DEMOMODUS is 0 and NORMALMODUS below is 1, the same value as STARTUPFROMNOTIFICATIONBAR.
	 */
	int DEMOMODUS = 0;
	int STARTUPFROMNOTIFICATIONBAR = 1;

	String APPNAME = "NOVA";
	// the FileProvider through which other apps get the camera output and the mail attachment
	String FILEPROVIDER = "nl.albelor.floron.nova.fileprovider";
	String NLGESORTEERD = "SORTNL";
	String WTGESORTEERD = "SORTWT";

	String APPMODUSPREFS = "appModusPrefs";
	String APPHASDIMSENSORS = "appHasDimSensorsPrefs";
	String APPFIRSTPASSPREFS = "appFirstpassPrefs";
	String APPFIRSTINSTALLPREFS = "appFirstInstallPrefs";
	String APPNOVA2FIRSTINSTALLPREFS = "appNova2FirstInstallPrefs";
	String APPNOVA3FIRSTINSTALLPREFS = "appNova3FirstInstallPrefs";
	String APPNOVA2FIRSTBACKUPPREFS = "appNova2FirstBackupPrefs";
	String SOORTGROEPPREFS = "SoortgroepPrefs";
	String DEFAULTPREFS = null;
	String LOCATIEPREFS = "LocatiePrefs";
	String ANEMOON_SOORTGROEPEN = "CEFGHMW";
    /**
     * Bar-separated list in which every entry, the last one included, ends with a bar.
     */
    String KORTE_PLANTEN_NAMEN = "Es..|Ui.|Hop.|Iva.|Sla.|Oot.|Tef.|";

	String MAPPREFS = "KaartPrefs";
	String MANAGINGPREFS = "ManagingPrefs";
	String MEDIAPREFS = "MediaPrefs";
	String WAARNEMINGPREFS = "WaarnemingPrefs";
	String FORMPREFS = "FormPrefs";
	int SOORTLIJSTKEUZE_NL = 0;
	int SOORTLIJSTKEUZE_WET = 1;
	String BEGINDATUM_DEFAULTVALUE = "2000-01-01";
	/**
	 * The timestamp default is the date default followed by a zero time of day, so both name the
	 * same moment.
	 */
	String LAATSTEWIJZIGINGTIMESTAMP_DEFAULTVALUE = "2000-01-01 00:00:00";

	/**
	 * Same format as KORTE_PLANTEN_NAMEN: each device entry ends with a bar.
	 */
	String DEVICES_EXCLUDED_FROM_CLOUDBACKUP = "SM-T280|Z170C|";

	int MAX_SPECIESGROUPS = 7;

	/**
	 * These option values are strings, not ints, so they must be compared with equals; several
	 * groups reuse "0", so a value only has meaning within its own group.
	 */
	String STREEPLIJST_NEDERLANDS = "0";
	String CAMERAMODUS_ORGINEEL_ALTIJD_BEWAREN = "0";
	String GPSUNLOCKED = "0";
	String LOCATIONPROVIDER_GPS = "0";
	String LOCATIONPROVIDER_NETWORK = "1";
	String LOCATIONPROVIDER_ALL = "2";
	String PLUGIN_GPSAPP_GEEN = "0";
	String PLUGIN_GPSAPP_GPSTEST = "1";
	String PLUGIN_GPSAPP_GPSSTATUSENTOOLBOX = "2";

	float DEFAULT_GPS_MINIMAL_UPDATE_FREQUENCY_METERS = 0;
	long DEFAULT_GPS_UPDATE_FREQUENCY_MSEC = 1000;
	float DEFAULT_NETWORK_MINIMAL_UPDATE_FREQUENCY_METERS = 0;
	long DEFAULT_NETWORK_UPDATE_FREQUENCY_MSEC = 1000;
	float DEFAULT_GPS_MINIMAL_ACCURACY_METERS = 25f;

	//For storage
	String OBSDB = "obs.db";
	String OBSDBZIP = "obs.zip";
	String STAMDB = "stam.db";
	String GPSTRACKDB = "gpstrack.db";
	String OBSDBBACKUP = "obs.backup";

	String SUPERUSERID = "3981";

	/**
	 * Holds only the host, with no scheme, unlike URL_VERSPREIDINGSATLAS below.
	 */
	String URI_VERSPREIDINGSATLAS = "www.speciesatlas.example";
	String URL_SOORTENBANKPLANTEN = "http://www.soortenbank.nl/zoeken.php";
	String URL_FLORAVANNEDERLAND = "http://www.floravannederland.nl";
	String URL_WILDEPLANTEN = "http://wilde-planten.nl";
	String URL_NMV = "http://www.mycologen.nl/";
	String URL_BLWG = "http://www.blwg.nl/";
	String URL_ANEMOON = "http://www.anemoon.org/nova";
	String URL_WAARNEMING = "http://waarneming.nl";
	String URL_FLORON = "http://www.plantsociety.example";
	String URL_VERSPREIDINGSATLAS = "https://www.speciesatlas.example";
	String URL_VERSPREIDINGSATLASMOBIEL = "https://www.speciesatlas.example/mobiel/default.aspx";
	/**
	 * Ends with "soortnummer=", so a species number must be appended to form a complete address.
	 */
	String URL_VERSPREIDINGSATLASMOBIEL_DETAIL = "https://www.speciesatlas.example/mobiel/soortbeschrijving.aspx?soortnummer=";
	String URL_VERSPREIDINGSATLAS_LOGIN = "https://www.speciesatlas.example/login/verify_credentials.aspx";
	String URL_VERSPREIDINGSATLAS_UPLOAD = "https://www.speciesatlas.example/waarnemingen/upload";
	String URL_VERSPREIDINGSATLAS_PADDENSTOELEN = "https://www.speciesatlas.example/paddenstoelen";
	String URL_VERSPREIDINGSATLASMOBIEL_PLANTEN_NL = "https://www.speciesatlas.example/mobiel/soortenlijst.aspx?soortgroep=V&n=n";
	String URL_VERSPREIDINGSATLASMOBIEL_PLANTEN_WT = "https://www.speciesatlas.example/mobiel/soortenlijst.aspx?soortgroep=V&n=w";
	String URL_JSON_CODEVELDEN = "https://www.speciesatlas.example/webservices/taxa/codevelden.aspx";
	/**
	 * Ends with "soortgroepid=", so a group id must be appended before the request is made.
	 */
	String URL_JSON_SOORTGROEP = "https://www.speciesatlas.example/webservices/taxa/soortenlijst.aspx?soortgroepid=";
	String URL_JSON_BESCHIKBARE_SOORTGROEPEN = "https://www.speciesatlas.example/webservices/taxa/soortgroepen.aspx";
	String URL_HELPENFEEDBACK = "http://www.plantsociety.example/meedoen/nova";
	String URL_SNELSTARTGIDS = "http://www.plantsociety.example/Portals/1/Plaatjes/Projecten/nova-app/Snelstartgids_nova.pdf";

	//HTTP result codes
	int HTTPOK = 200;
	int HTTPNOK = 400;
	int HTTPSERVERERROR = 500;
	int HTTPTIMEOUT = 504;
	/**
	 * Not an HTTP status; it marks the absence of a network and shares -1 with NOT_SET.
	 */
	int HTTPNONETWORK = -1;

	int INTOK = 1;
	int INTNOK = 0;

	/**
	 * Request codes run from 2 to 12, and each screen gets its own value.
	 */
	int REQUESTCODE_TAKE_PHOTO = 2;
	int REQUESTCODE_GRIDFOTOVIEWER = 3;
	int REQUESTCODE_PAGERFOTOVIEWER = 4;
	int REQUESTCODE_PHOTOCHOOSER = 5;
	int REQUESTCODE_MAPS = 6;
	int REQUESTCODE_WAARNEMINGDETAIL = 7;
	int REQUESTCODE_VERSPREIDINGSATLAS = 8;
	int REQUESTCODE_KAART = 9;
	int REQUESTCODE_SPEECH_INPUT = 10;
	int REQUESTCODE_CROPRESULT = 11;
	int REQUESTCODE_DO_NOT_DISTURB_CALLBACK_CODE = 12;

	int KB_FORCEDOWN = 1;

	int NORMALMODUS = 1;

	//SDK 21
	int ANDROID5 = 21;

	//SDK 23
	int ANDROID6 = 23;

	//SDK 24
	int ANDROID7 = 24;

	//Cache directory
	String CACHEDIR = "/CACHEDIR.NOVA/";

	//Common
	String NOVAOLDDIR = "/nova.old/";
	/**
	 * Every folder path begins and ends with a slash, and the NOVA_ folders below all sit inside
	 * NOVADIR.
	 */
	String NOVARESTOREDIR = "/nova.restore/";
	String NOVADIR = "/nova/";
	String NOVA_BACKUPDIR = "/nova/backups/";
	String NOVA_PHOTODIR = "/nova/photos/";
	String NOVA_DEBUGDIR = "/nova/debug/";
	String NOVA_LOGDIR = "/nova/logs/";
	String NOVA_UPLOADDIR = "/nova/uploads/";
	String NOVA_MAPSDIR = "/nova/maps/";

	//File upload
	String UPLOADDIR = "uploads";

	//Formaatkwaliteit
	int COMPRESSION = 90;

	// Photo size limits
	int SCREEN_4x3_MAXWIDTH = 1200;
	/**
	 * Landscape and portrait limits swap width and height for each ratio, and 1x1 uses 1200 on
	 * both sides.
	 */
	int LANDSCAPE_16x9_MAXWIDTH = 1280;
	int LANDSCAPE_16x9_MAXHEIGHT = 720;
	int LANDSCAPE_4x3_MAXWIDTH = 1200;
	int LANDSCAPE_4x3_MAXHEIGHT = 900;
	int LANDSCAPE_1x1_MAXWIDTH = 1200;
	int LANDSCAPE_1x1_MAXHEIGHT = 1200;
	int PORTRAIT_16x9_MAXWIDTH = 720;
	int PORTRAIT_16x9_MAXHEIGHT = 1280;
	int PORTRAIT_4x3_MAXWIDTH = 900;
	int PORTRAIT_4x3_MAXHEIGHT = 1200;
	int PORTRAIT_1x1_MAXWIDTH = 1200;
	int PORTRAIT_1x1_MAXHEIGHT = 1200;
	/**
	 * Height over width for 16:9, as in 720 / 1280 = 0.5625.
	 */
	float PHOTORATIO_16x9 = 0.5625f;
	int MAX_CACHE_SIZE = 100;

	String ACTIONBAR_MENU_NAME_ITEM0 = "Instellingen";
	String ACTIONBAR_MENU_NAME_ITEM1 = "Afsluiten NOVA";
	String ACTIONBAR_MENU_NAME_ITEM2 = "Over NOVA";

	String NOVALOG = "NOVA";

	// Standaard NOVA waarnemingssoort
	String WAAARNEMINGBEWAARTYPE_DEFAULT = "";

	//Stam db codes
	String ONBEKEND = "onbekend";
	/**
	 * Same value as SoortgroepConstants.SLNUMMERONBEKEND.
	 */
	int SL_SOORTONBEKEND = 0;

	//RD controle
	int RD_CONTROLEER_BUITENKMHOK = 0;
	/**
	 * The three check modes take the values 0, 1 and 2.
	 */
	int RD_CONTROLEER_BUITENKMHOKVOORTRACKLOG = 1;
	int RD_CONTROLEER_BUITENRANGE = 2;

	//Locatie
	int RD_GELDIG_MINX = -7000;
	/**
	 * The valid area spans 307000 units in x, from -7000 to 300000, and 340000 units in y, from
	 * 289000 to 629000.
	 */
	int RD_GELDIG_MAXX = 300000;
	int RD_GELDIG_MINY = 289000;
	int RD_GELDIG_MAXY = 629000;
	int RD_KMHOK_MINX = 13;
	int RD_KMHOK_MAXX = 277;
	int RD_KMHOK_MINY = 306;
	int RD_KMHOK_MAXY = 618;

	//Voor opmaak gebruik kolombreedte van 1000, laagste kolombreedte is 1*1000
	int RD_DETAILLIJSTEN_X = 999;
	int RD_DETAILLIJSTEN_Y = 999;

	//Components for speechkeyboard
	SpeechReferenceMap1 SPEECHESMAP1 = new SpeechReferenceMap1();
	/**
	 * As static final interface fields, each map is a single instance shared by the whole app;
	 * only the reference is fixed, not the map's contents.
	 */
	SpeechReferenceMap2 SPEECHESMAP2 = new SpeechReferenceMap2();
	SpeechReferenceMap3 SPEECHESMAP3 = new SpeechReferenceMap3();

	/**
	 * The codes are hexadecimal text; only the check code is turned into a character below.
	 */
	String WINGDINGCODE_CHECK = "2713";
	String WINGDINGCODE_CROSS = "2715";
	String WINGDINGCODE_BULLET = "2022";
	/**
	 * Integer.parseInt with radix 16 reads "2713" as 0x2713 = 10003, and the char cast turns it
	 * into a one-character string.
	 */
	String WINGDING_CHECKSYMBOL = String.valueOf((char) Integer.parseInt(WINGDINGCODE_CHECK, 16));
}
