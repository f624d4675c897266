package nl.albelor.floron.nova.model.common.speechmaps;

import java.util.HashMap;

/**
 * This class maps a) regular expressions matching recognized Dutch terms to
 * b) correct Dutch taxon names.
 *
 * This map serves as a *start* to provide taxon names to the Dutch speech
 * recognition engine.
 *
  */
public class SpeechReferenceMap3 extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	/**
	 * Keys are regular expressions, not literal text: "^" anchors the start and "(.*)" allows any
	 * recognized filler in between. Because a HashMap has no fixed iteration order, no two
	 * patterns should be able to match the same input.
	 */
	public SpeechReferenceMap3() {
		super();

		this.put("^Veel(.*)wortel(.*)", "Veelwortelig kroos");
		this.put("^Kan(.*)bas(.*)", "Kantige basterdwederik");
		// The "$" anchor requires the input to end in "ooi", so unlike the other two patterns this
		// one does not accept trailing text.
		this.put("^Kan(.*)ooi$", "Kantig hertshooi");
	}
}
