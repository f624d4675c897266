/*
 * Four constants naming the context from which a call starts.
 */
package nl.albelor.floron.nova.model.common.gps;

import java.io.Serializable;

public enum StartCallEnvEnum implements Serializable {
    ENV_NIEUWEWAARNEMING, ENV_WIJIZIGWAARNEMING, ENV_DETAILSCHERM, ENV_HOOFDMENU;
}
