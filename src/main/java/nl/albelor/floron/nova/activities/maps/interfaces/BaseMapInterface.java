package nl.albelor.floron.nova.activities.maps.interfaces;

/**
 * Interface voor de basiskaart.
 * Implemeteren/overerven op formulieren die een achtergrondkaart of
 * een voorbeeldkaart nodig hebben.
 */

public interface BaseMapInterface {

    /**
     * Laad alle bundle extra's die nodig zijn voor benodigheden op de kaart (tekenen bewegingsmodule, ...).
     */
    void loadBundleParameters();

}
