/*
 * Map settings: a zoom ceiling and default zoom, a default centre point, file suffixes, FTP hosts
 * and folders for downloads, three map file names and storage location keys. kaarten repeats the
 * three map names in order.
 */
package nl.albelor.floron.nova.constants;

public interface MapConstants {
	int MAPMAXZOOMLEVEL15 = 15;
	/**
	 * Kept as text, unlike the integer zoom ceiling above.
	 */
	String DEFAULTZOOMLEVEL = "1";

	double LIEVEVROUWETOREN_LATITUDE = 52.155223;
	double LIEVEVROUWETOREN_LONGITUDE = 5.387242;

	String MBTILES = ".mbtiles";
	String NOVABUSYDOWNLOADPOSTFIX = ".NOVADOWNLOAD";

	//Public FTP server
	String PUBLICFTPSERVER1 = "129.143.116.10";
	String PUBLICFTPREMOTEDIR1 = "/pub/Mirrors/download.mapsforge.org/maps/v3/europe/";

	//Private FTP server
	String PRIVATEFTPSERVER = "203.0.113.10";
	String PRIVATEFTPREMOTEDIR = "/nova/";

	//Maps
	String OPENSTREETMAP = "netherlands.map";
	String OPENTOPOMAP = "opentopo.mbtiles";
	String TOP25NLMAP = "top25nl.mbtiles";

	// Available map files
	String[] kaarten = {OPENSTREETMAP,OPENTOPOMAP,TOP25NLMAP};

	//Storage locations for map files
	String[] MAPLOCATIONS = {"INTERNALDIR","INTERNALSDCARDDIR","EXTERNALSDCARDDIR"};
}
