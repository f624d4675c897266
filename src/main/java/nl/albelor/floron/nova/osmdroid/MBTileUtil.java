package nl.albelor.floron.nova.osmdroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Wrapper class for some helper methods.
 */
public class MBTileUtil
{

    // Indices of the bounds in the list
    public static final int WEST = 0;
    public static final int SOUTH = 1;
	public static final int EAST = 2;
    public static final int NORTH = 3;

    // The connection to the MBTile so we can read the metadata
    protected SQLiteDatabase database;

    /**
     * Opens the given MBTile and reads the bounds from the metadata. These are stored into a list.
     *
     * @param mbTileFile MBTile to read the bounds from.
     * @return ArrayList of doubles with the bounds: west, south, east, north.
     */
    public static ArrayList<Double> getBounds(File mbTileFile) {

        ArrayList<Double> bounds = new ArrayList<Double>();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(mbTileFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        String query = "SELECT value FROM metadata where name='bounds';";
        final String result = MBTileUtil.getString(db, query);

        db.close();

        // If the bounds row is missing, getString returns "" and an empty list is returned.
        // The order of values follows WEST, SOUTH, EAST, NORTH.
        if (StringUtils.isEmpty(result)) {
            return bounds;
        }
        String[] arr = result.split(",");

        for (final String str : arr) {
            bounds.add(Double.parseDouble(str));
        }

        return bounds;
    }

	/**
	 * Extends the size of the given bounds. This makes it easier to interact with the map.
	 * Based on the given file name it calculates the paddings to use.
	 *
	 * @param mbTilesName The original file name.
	 * @param bounds The current bounds of the map.
	 * @return List with the updated bounds.
	 */
	public static ArrayList<Double> extendBounds(String mbTilesName, ArrayList<Double> bounds) {

		double paddingHor;
		double paddingVert;

		// The divisor sets how much padding is added on each side. The default /2 adds half the
		// span per side, so the width doubles: a span of 1.0° from 4.0 to 5.0 becomes 3.5 to 5.5.
		if (StringUtils.equals(mbTilesName, "top25nl") ||
				StringUtils.equals(mbTilesName, "top25zuidnl") ||
				StringUtils.equals(mbTilesName, "top25noordnl")) {
			// Top25 maps get a quarter of the width and a third of the height per side. The
			// Drenthe map uses /2.5 and /1.5, which gives more vertical padding than the default.
			paddingHor = (bounds.get(EAST) - bounds.get(WEST)) / 4;
			paddingVert = (bounds.get(NORTH) - bounds.get(SOUTH)) / 3;
		} else if (StringUtils.equals(mbTilesName, "top25drenthe")) {
			paddingHor = (bounds.get(EAST) - bounds.get(WEST)) / 2.5;
			paddingVert = (bounds.get(NORTH) - bounds.get(SOUTH)) / 1.5;
		} else {
			paddingHor = (bounds.get(EAST) - bounds.get(WEST)) / 2;
			paddingVert = (bounds.get(NORTH) - bounds.get(SOUTH)) / 2;
		}

		// This changes the list it was given in place and returns that same list.
		bounds.set(NORTH, bounds.get(NORTH) + paddingVert);
		bounds.set(EAST, bounds.get(EAST) + paddingHor);
		bounds.set(SOUTH, bounds.get(SOUTH) - paddingVert);
		bounds.set(WEST, bounds.get(WEST) - paddingHor);

		return bounds;
	}

    // Helper method for reading a single string value from the MBTiles file.
    private static String getString(SQLiteDatabase db, String query) {
        Cursor cursor = db.rawQuery(query, new String[0]);
        String result;

        // An empty result becomes "" instead of null, so callers must handle an empty string.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            result = cursor.getString(0);
        } else {
            result = "";
        }

        cursor.close();

        return result;
    }

}
