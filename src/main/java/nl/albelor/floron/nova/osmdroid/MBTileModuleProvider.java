package nl.albelor.floron.nova.osmdroid;

import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.InputStream;

import nl.albelor.floron.nova.NovaApplication;
import nl.albelor.floron.nova.R;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.MapTileFileStorageProviderBase;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.util.StreamUtils;

/**
 * Provides an MBTiles file as a local tileprovider. This makes it possible to
 * use pre-defined offline maps.
 */
public class MBTileModuleProvider extends MapTileFileStorageProviderBase
{

	/**
	 * Interface to the database containing the map tiles.
	 */
	private MBTileSource tileSource;

	/**
	 * Current tile displayed on the map. This is only set for tiles with a zoom level of 16 or more.
	 */
	private volatile MapTile currentDisplayedMapTile;

	private Drawable borderDrawable;

    public MBTileModuleProvider(final IRegisterReceiver pRegisterReceiver, final File aFile, final MBTileSource aTileSource)
    {
        // The two numbers are the thread pool size and the pending-request queue size passed to
        // the osmdroid base class; aFile is not used here, tiles are read through aTileSource.
        super(pRegisterReceiver, 8, 40);
        tileSource = aTileSource;
		// Loaded once here and returned for every tile that has no data or fails to load, so the
		// drawable instance is shared between tiles.
		borderDrawable = ContextCompat.getDrawable(NovaApplication.getContext(), R.drawable.background_black);
    }

	/**
	 * Getter of the tile source.
	 *
	 * @return MBTileSource
	 */
	public MBTileSource getTileSource() { return tileSource; }

    @Override
    protected Runnable getTileLoader() {
        return new TileLoader();
    }

    @Override
    public int getMinimumZoomLevel() {
        return tileSource.getMinimumZoomLevel();
    }

    @Override
    public int getMaximumZoomLevel() {
        return tileSource.getMaximumZoomLevel();
    }

    @Override
    public boolean getUsesDataConnection() {
        return false;
    }

    @Override
    protected String getName() {
        return "MBTiles File Archive Provider";
    }

    @Override
    protected String getThreadGroupName() {
        return "mbtilesarchive";
    }

    @Override
    public void setTileSource(ITileSource aTileSource) {
        // Any other kind of source is ignored, so the provider keeps reading from the previous
        // MBTiles database.
        if (aTileSource instanceof MBTileSource) {
            tileSource = (MBTileSource) aTileSource;
        }
    }

	/**
	 * Getter of the current map tile displayed on the current map.
	 *
	 * @return MapTile
	 */
	public MapTile getCurrentDisplayedMapTile() { return currentDisplayedMapTile; }

	/**
	 * Setter of the current map tile displayed on the current map.
	 *
	 * @param mapTile Current map tile.
	 */
	private void setCurrentDisplayedMapTile(MapTile mapTile) { currentDisplayedMapTile = mapTile; }

    /**
     * This class is the Runnable that loads the MapTile in the background.
     */
    private class TileLoader extends MapTileModuleProviderBase.TileLoader
	{

        /**
         * Runs on a loader thread from the base class pool, so currentDisplayedMapTile is written
         * off the UI thread.
         */
        @Override
        public Drawable loadTile(final MapTileRequestState pState) {

			InputStream inputStream = null;
			Drawable drawable = null;

			MapTile mapTile = pState.getMapTile();

			try {
				inputStream = tileSource.getInputStream(mapTile);

				if (inputStream != null) {

					// Only tiles at zoom 16 or deeper are recorded, and only when their data was
					// found, so a missing tile never becomes the current one.
					if (mapTile.getZoomLevel() >= 16) {
						setCurrentDisplayedMapTile(mapTile);
					}

					drawable = tileSource.getDrawable(inputStream);
					return drawable;
				}

			} catch (Throwable e) {
				Log.e("NOVA", "Error loading tile", e);
			} finally {
				// Closed in finally so the stream is released on success, a null result and an
				// exception alike.
				if (inputStream != null) {
					StreamUtils.closeStream(inputStream);
				}
			}

			// No tile data available (or loading failed): show the border background.
			return borderDrawable;
        }
    }
}
