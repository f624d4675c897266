/*
 * Shares two int constants: BENOEMD is 0 and ONBEKEND is 999.
 */
package nl.albelor.floron.nova.model.common;

public interface SoortZekerheidsType {

	public static final int BENOEMD = 0;
	public static final int ONBEKEND = 999;	
}
