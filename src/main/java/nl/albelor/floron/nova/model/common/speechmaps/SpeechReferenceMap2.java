package nl.albelor.floron.nova.model.common.speechmaps;

import java.util.HashMap;

/**
 * This class maps a) recognized Dutch terms to b) correct parts of Dutch
 * taxon names.
 *
 * This map serves as a *start* to provide taxon names to the Dutch speech
 * recognition engine.
 *
  */
public class SpeechReferenceMap2 extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	/**
	 * Values are parts of names, so any match is replaced inside a longer phrase. Keys holding a
	 * space, as "Hegge " and " spek", only match at a word edge, and that space is carried over
	 * into the value.
	 */
	public SpeechReferenceMap2() {
		super();

		this.put("Aart", "Aard");
		this.put("Ader", "Adder");
		this.put("aardebloem", "aardenbloem");
		this.put("Bis", "Bies");
		this.put("Bleken", "Bleke");
		this.put("Bosch", "Bos");
		this.put("ergeet mij nietje", "ergeet-mij-nietje");
		this.put("ergeet me nietje", "ergeet-mij-nietje");
		this.put("crows", "kroos");
		this.put("Crows", "Kroos");
		this.put("Hegge ", "Heggen ");
		this.put("Jacobskruiskruid", "Jakobskruiskruid");
		this.put("Lely", "Lelie");
		this.put("Hoover", "Oever");
		// Both spoken words for "times" become "x", the hybrid sign; the lower- and capitalised
		// forms are listed separately.
		this.put("Keer", "x");
		this.put("Maal", "x");
		this.put("keer", "x");
		this.put("maal", "x");
		this.put("Melden", "Melde");
		this.put("olvia", "olffia");
		this.put("Recept", "Rus");
		this.put("Roden", "Rode");
		this.put("roden", "rode");
		this.put("sensu lato", "s.l.");
		this.put("sensu stricto", "s.s.");
		this.put(" spek", " spec");
		this.put("Sperry", "Spurrie");
		this.put("Zeggen", "Zegge");
		this.put("zeggen", "zegge");
	}
}
