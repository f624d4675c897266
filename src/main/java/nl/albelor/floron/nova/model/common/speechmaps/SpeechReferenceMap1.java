/*
 * Holds a fixed lookup table, filled once in the constructor, that maps phrases as a Dutch speech
 * recognizer hears them to the correct Dutch taxon names. As a HashMap it gives only exact,
 * case-sensitive matches, so "Hart bladeren els" yields "Hartbladige els" while "hart bladeren
 * els" yields null.
 */
package nl.albelor.floron.nova.model.common.speechmaps;

import java.util.HashMap;

/**
 * This class maps a) recognized Dutch terms to b) correct Dutch taxon names.
 *
 * This map serves as a *start* to provide common misspellings to the Dutch
 * speech recognition engine.
 *
  */
public class SpeechReferenceMap1 extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	/**
	 * Several heard forms can share one target, as "Dikke" and "Wieke" both give "Wikke". A
	 * repeated key in these put calls would silently replace the earlier value.
	 */
	public SpeechReferenceMap1() {
		super();

		this.put("S", "Es");
		this.put("Oud", "Oot");
		this.put("Teff", "Tef");
		this.put("Uit", "Ui");
		this.put("Dwerg roos", "Dwergkroos");
		this.put("Europeesche", "Europese");
		this.put("Fluitekruid", "Fluitenkruid");
		this.put("Voor s streepvaren", "Forez-streepvaren");
		this.put("Gewoon langbaard gras", "Gewoon langbaardgras");
		this.put("Hardbladige els", "Hartbladige els");
		this.put("Hart bladeren els", "Hartbladige els");
		this.put("Lelietje van dalen", "Lelietje-van-dalen");
		this.put("Look zonder look", "Look-zonder-look");
		this.put("Pain", "Peen");
		this.put("Petrus", "Pitrus");
		this.put("Reukloze kamille", "Reukeloze kamille");
		this.put("Schorre zout gras", "Schorrenzoutgras");
		this.put("Sint janskruid", "Sint-Janskruid");
		this.put("Slip bladige ooievaarsbek", "Slipbladige ooievaarsbek");
		this.put("2 rijige zegge", "Tweerijige zegge");
		this.put("Valse vos zeggen", "Valse voszegge");
		this.put("Ijle dravik", "IJle dravik");
		this.put("Dikke", "Wikke");
		this.put("Wieke", "Wikke");
		this.put("Ip", "Iep");
		this.put("Gross", "Kroos");
		this.put("Zwanebloem", "Zwanenbloem");
		this.put("Timotheegras", "Timoteegras");

	}
}
