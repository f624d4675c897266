package nl.albelor.floron.nova.model.common;

/**
 * Display state of an input field: in error, selected or plain.
 */
public enum StatusEnum {
	ERROR,
	SELECTED,
	DEFAULT
}
