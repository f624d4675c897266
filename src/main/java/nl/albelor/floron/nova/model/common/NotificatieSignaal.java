package nl.albelor.floron.nova.model.common;

/**
 * Holds three notification flags (geluid, trillen, tekst), set one at a time or together from a
 * single code by setNotificaties.
 */
public class NotificatieSignaal {
	private boolean geluid;
	private boolean trillen;
	private boolean tekst;

	/**
	 * Codes 0, 1 and 2 turn on only geluid, trillen or tekst; 3 gives geluid plus tekst, and 4
	 * gives trillen plus tekst. Any other code leaves all three flags unchanged.
	 */
	public void setNotificaties(int notificaties) {
		switch (notificaties) {
			case 0:
				geluid = true;
				trillen = false;
				tekst = false;
				break;

			case 1:
				geluid = false;
				trillen = true;
				tekst = false;
				break;

			case 2:
				geluid = false;
				trillen = false;
				tekst = true;
				break;

			case 3:
				geluid = true;
				trillen = false;
				tekst = true;
				break;

			case 4:
				geluid = false;
				trillen = true;
				tekst = true;
				break;
		}
	}

	public boolean isGeluid() {
		return geluid;
	}

	public void setGeluid(boolean geluid) {
		this.geluid = geluid;
	}

	public boolean isTrillen() {
		return trillen;
	}

	public void setTrillen(boolean trillen) {
		this.trillen = trillen;
	}

	public boolean isTekst() {
		return tekst;
	}

	public void setTekst(boolean tekst) {
		this.tekst = tekst;
	}

}
