package nl.albelor.floron.nova.osmdroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

/**
 * MBTiles file as tile source. It serves the zoom levels found in the file, drawn at the given
 * tile size in pixels.
 */
public class MBTileSource extends BitmapTileSourceBase {

    private static final String TABLE_TILES = "tiles";

    private SQLiteDatabase database;

    private MBTileSource(final int aMinZoom, final int aMaxZoom, final int aTileSizePixels, final SQLiteDatabase db) {
        super("MBTiles", aMinZoom, aMaxZoom, aTileSizePixels, ".png");

        database = db;
    }

    public static MBTileSource createFromFile(final File aFile, final int tileSizePixels) {
        // The database stays open for the life of the source; the map activity closes it before a
        // new source replaces this one.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(aFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        int minZoom = MBTileSourceMaxZoom.getInt(db, "SELECT MIN(zoom_level) FROM " + TABLE_TILES);
        int maxZoom = MBTileSourceMaxZoom.getInt(db, "SELECT MAX(zoom_level) FROM " + TABLE_TILES);

        return new MBTileSource(minZoom, maxZoom, tileSizePixels, db);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * The stored tile, or null when the file has none for it.
     */
    public InputStream getInputStream(MapTile tile) {
        // MBTiles uses TMS row numbering, so the y coordinate is flipped.
        int row = (1 << tile.getZoomLevel()) - tile.getY() - 1;
        String[] whereArgs = {Integer.toString(tile.getX()), Integer.toString(row), Integer.toString(tile.getZoomLevel())};
        Cursor cursor = database.query(TABLE_TILES, new String[]{"tile_data"},
                "tile_column=? and tile_row=? and zoom_level=?", whereArgs, null, null, null);

        InputStream stream = null;
        if (cursor.moveToFirst()) {
            stream = new ByteArrayInputStream(cursor.getBlob(0));
        }
        cursor.close();

        return stream;
    }
}
