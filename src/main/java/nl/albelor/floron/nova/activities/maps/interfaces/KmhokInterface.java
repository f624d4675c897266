package nl.albelor.floron.nova.activities.maps.interfaces;

/**
 * Interface voor kilometerhokken.
 * Implemteren/overerven op formulieren waar je kmhokken op wilt tekenen.
 */

public interface KmhokInterface<T> {

    /**
     * Teken het kilometerhok.
     */
    void tekenKmhok(T item);
}
