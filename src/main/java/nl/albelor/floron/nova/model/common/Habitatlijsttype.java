/*
 * Two int constants, VERKORT (0) and UITGEBREID (1), naming the list variants.
 */
package nl.albelor.floron.nova.model.common;

public interface Habitatlijsttype {

    public static final int VERKORT = 0;
    public static final int UITGEBREID = 1;

}
