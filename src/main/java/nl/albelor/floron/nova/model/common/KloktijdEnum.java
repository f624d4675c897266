/*
 * Three constants, GPS, INTERN and ERROR, with no data or behaviour of their own.
 */
package nl.albelor.floron.nova.model.common;

public enum KloktijdEnum {

    GPS,
    INTERN,
    ERROR;

}
