/*
 * Reads tile images from an MBTiles SQLite file, opened read-only, and serves them for zoom level
 * 16 only, with 512-pixel tiles. createFromFile opens the database and builds the source, which
 * keeps that connection for later getInputStream calls. Each getInputStream call looks up one
 * tile's blob by column, flipped row and zoom, and wraps it in a stream; it returns null when no
 * row matches or the query throws.
 */
package nl.albelor.floron.nova.osmdroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

/**
 * This is specialized version of the MBTileSource. It only serves
 * zoom level 16.
 */
public class MBTileSourceMaxZoom extends BitmapTileSourceBase {

    private static final String TABLE_TILES = "tiles";
    public static final String COL_TILES_ZOOM_LEVEL = "zoom_level";
    public static final String COL_TILES_TILE_COLUMN = "tile_column";
    public static final String COL_TILES_TILE_ROW = "tile_row";
    private static final String COL_TILES_TILE_DATA = "tile_data";

    /**
     * Minimum and maximum are both 16, so the base class reports only that single zoom level.
     */
    private static final int minZoom = 16;
    private static final int maxZoom = 16;

    private static final int tileSizePixels = 512;

    private SQLiteDatabase database;

    /**
     * Private, so instances come only from createFromFile, which supplies the already opened
     * database.
     */
    private MBTileSourceMaxZoom(final int aMinZoom, final int aMaxZoom, final int aTileSizePixels, final File aFile, final SQLiteDatabase db) {
        super("MBTiles", aMinZoom, aMaxZoom, aTileSizePixels, ".jpg");

        database = db;
    }

    public static MBTileSourceMaxZoom createFromFile(final File aFile) {
        // NO_LOCALIZED_COLLATORS opens the file without setting up locale-specific collation.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(aFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // LIMIT 0,1 means offset 0 and count 1, so at most the first tile row is read.
        String query = "SELECT " + COL_TILES_TILE_DATA + " FROM " + TABLE_TILES + " LIMIT 0,1";
        Cursor cursor = db.rawQuery(query, new String[0]);

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            byte[] bytes = cursor.getBlob(0);
            InputStream is = new ByteArrayInputStream(bytes);
            BitmapFactory.decodeStream(is);
        }
        cursor.close();

        return new MBTileSourceMaxZoom(minZoom, maxZoom, tileSizePixels, aFile, db);
    }

    /**
     * Returns the first column of the first row as an int, or -1 when the query yields no rows;
     * the cursor is closed in both cases.
     */
    protected static int getInt(SQLiteDatabase db, String query) {
        Cursor cursor = db.rawQuery(query, new String[0]);
        final int result;

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
        } else {
            result = -1;
        }

        cursor.close();

        return result;
    }

    public InputStream getInputStream(MapTile tile) {

        InputStream stream = null;

        try {
            String[] columns = {COL_TILES_TILE_DATA};
            String whereClause = COL_TILES_TILE_COLUMN + "=? and " + COL_TILES_TILE_ROW + "=? and " + COL_TILES_ZOOM_LEVEL + "=?";
            // MBTiles uses TMS row numbering, so flip the y coordinate.
            double row = Math.pow(2, tile.getZoomLevel()) - tile.getY() - 1;

            // Example at zoom 16: 2^16 = 65536, so tile y 100 gives row 65536 - 100 - 1 = 65435.
            // The row is a double, so it is passed as the text "65435.0".
            String[] whereArgs = {Integer.toString(tile.getX()), Double.toString(row), Integer.toString(tile.getZoomLevel())};

            Cursor cursor = database.query(TABLE_TILES, columns, whereClause, whereArgs, null, null, null);

            // With no matching row the stream stays null, which tells the caller that this tile is
            // absent.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                byte[] bytes = cursor.getBlob(0);
                stream = new ByteArrayInputStream(bytes);
            }
            // The stream reads from the copied byte array, not from the cursor, so closing the
            // cursor here leaves the stream usable.
            cursor.close();

            return stream;

        } catch (Throwable e) {
            // Any Throwable is logged and the method falls through to return null, just as for a
            // missing tile.
            Log.e("NOVA", String.format("Error getting db stream: " + tile, e));
        }

        return null;
    }

}
