package nl.albelor.floron.nova.osmdroid;

import java.io.File;
import java.util.Collections;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;

/**
 * Tile provider for the MBTile format. It is handled as a local file. Therefore it does not
 * use the datanetwork.
 */
public class MBTileProvider extends MapTileProviderArray
{

    private MBTileModuleProvider moduleProvider;

    public MBTileProvider(final IRegisterReceiver aRegisterReceiver, final File aFile, int maxZoom)
    {
        // The tile source must exist before the module provider is built, because the module reads
        // it back through getTileSource().
        super(MBTileSource.createFromFile(aFile, maxZoom), aRegisterReceiver);

        moduleProvider = new MBTileModuleProvider(aRegisterReceiver, aFile, (MBTileSource)getTileSource());

        MapTileModuleProviderBase[] asList = new MapTileModuleProviderBase[] { moduleProvider };

        // This provider array holds exactly one module, so every tile request is answered by the
        // MBTiles file.
        Collections.addAll(mTileProviderList, asList);
    }

    public MBTileModuleProvider getModuleProvider() {
        return moduleProvider;
    }
}
