package nl.albelor.floron.nova.model.common;

/**
 * Kind of a message shown to the user; WARNING gets its own colours.
 */
public enum MeldingTypeEnum {
	WARNING,
	INFO
}
