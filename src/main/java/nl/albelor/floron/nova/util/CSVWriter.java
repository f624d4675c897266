/*
 * Writes text to a file through a buffered writer that encodes as Windows-1252, and builds the CSV
 * file name for a form. A caller opens the writer, passes already-formatted CSV text to writeData
 * as often as needed, and must call closeWriter so the buffered text is flushed to the file.
 */
package nl.albelor.floron.nova.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.domain.Formulier;

import org.apache.commons.lang3.StringUtils;

public class CSVWriter {
	
	private BufferedWriter bufferedWriter = null;
	
	public CSVWriter(File export, String fileName) throws IOException {
	    FileOutputStream outFileStream = new FileOutputStream(export);
	    // Characters that Windows-1252 cannot represent are replaced by the encoder rather than
	    // raising an error.
	    OutputStreamWriter outStreamWriter = new OutputStreamWriter(outFileStream, "Windows-1252");
		bufferedWriter = new BufferedWriter(outStreamWriter);
		
    }
	
	/**
	 * Builds the file name from the form name, with spaces turned into underscores, plus a suffix
	 * chosen by the form type's cluster. Example: "Mijn lijst" as a day list gives
	 * "Mijn_lijst.csv"; in a cluster other than day or area lists, with kmhokx 155 and kmhoky 463,
	 * it gives "Mijn_lijst_155-463.csv".
	 */
	public static String getCsvFilenaam(Formulier formulier) {

        FormulierTypeEnum formulierTypeEnum = FormulierTypeEnum.findFormulierTypeEnumByType(formulier.getType());

        String databaseFilename = "";
        if (formulierTypeEnum.getCluster().equals(FormulierTypeEnum.DAGLIJST.getCluster())) {
            databaseFilename = StringUtils.replace(formulier.getNaam(), " ", "_") + ".csv";

        } else if (formulierTypeEnum.getCluster().equals(FormulierTypeEnum.GEBIEDSLIJST.getCluster())) {
            // Area lists add the creation date and extra1, as in name_datumaangemaakt-extra1.csv.
            databaseFilename = StringUtils.replace(formulier.getNaam(), " ", "_")
                    + "_"
                    + formulier.getDatumaangemaakt()
                    + "-"
                    + formulier.getExtra1()
                    + ".csv";
        } else {
            databaseFilename = StringUtils.replace(formulier.getNaam(), " ", "_")
                    + "_"
                    + formulier.getKmhokx()
                    + "-"
                    + formulier.getKmhoky()
                    + ".csv";
        }
        return  databaseFilename;
    }
	
	/**
	 * Writes the text as given; separators and line endings must already be part of data.
	 */
	public void writeData(String data) throws IOException {
		bufferedWriter.write(data);
	}
	
	
	public void closeWriter() throws IOException {
		if (bufferedWriter != null) {
		    bufferedWriter.close();
		}
	}
}
