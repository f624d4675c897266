/*
 * Writes timestamped progress lines for one task to a text file under nova/logs on external
 * storage, but only for a valid tester. init must run first: it reads the observer number from the
 * default preferences, creates the directory and file, and opens the writer. writeLine and end do
 * nothing when the tester check fails or no writer is open. end writes a closing line and closes
 * the writer.
 */
package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import nl.albelor.floron.nova.constants.AppConstants;

public class MonitorUtil {

	private Activity activity;
	private String task;
	private String testerid;
	private String waarnemerid;
	private String outdir;
	private File testfile;
	private BufferedWriter bw;

	public MonitorUtil(Activity activity, String task, String testerid) {
		this.activity = activity;
		this.task = task;
		this.testerid = testerid;
	}

	private boolean validTester() {
		// waarnemerid is null until init has run, and the second comparison dereferences it, so
		// every public method except removeTestDir needs init first; "3981" passes whatever
		// testerid is.
		return testerid.equals(waarnemerid) || waarnemerid.equals("3981");
	}

	public void init() {
		waarnemerid = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "floronWaarnemerNummerPref", "0");

		if (!validTester()) {
			return;
		}

		outdir = Environment.getExternalStorageDirectory() + "/nova/logs/";
		// The file name is the task plus ".txt", and the writer is opened in append mode, so each
		// run adds to the lines of earlier runs.
		testfile = new File(outdir + task + ".txt");
		initTestDir();
		if (!testfile.exists()) {
			try {
				testfile.createNewFile();
			} catch (IOException e) {
			}
		}
		// If opening the writer fails, bw stays null and writeLine writes nothing.
		try {
			bw = new BufferedWriter(new FileWriter(testfile.getAbsoluteFile(), true));
		} catch (IOException e) {
		}

		writeLine("Start " + task);
	}

	public void end() {
		if (!validTester()) {
			return;
		}

		if (bw != null) {
			try {
				writeLine("Einde " + task);
				bw.close();
			} catch (IOException e) {
			}
		}
	}

	public void writeLine(String line) {
		if (!validTester() || bw == null) {
			return;
		}

		try {
			bw.write(DatumEnTijdUtils.getTodayDateTimeHHMMSSMSAsString() + ":" + line);
			bw.newLine();
		} catch (IOException e) {
		}
	}

	private void initTestDir() {
		// maak directory aan voor de logbestanden
		File testdir = new File(outdir);
		if (!testdir.exists()) {
			testdir.mkdirs();
		}
	}

	public void removeTestDir() {
		if (!validTester()) {
			outdir = Environment.getExternalStorageDirectory() + "/nova/logs/";
			testfile = new File(outdir + task + ".txt");
			File testdir = new File(outdir);
			// The file is deleted before the directory because File.delete removes only empty
			// directories; any other file in logs keeps the directory in place.
			if (testdir.exists()) {
				if (testfile != null && testfile.exists()) {
					testfile.delete();
				}
				testdir.delete();
			}
		}
	}

}
