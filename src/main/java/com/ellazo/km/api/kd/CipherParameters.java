/*
 * Empty marker type for the key and key/IV results of the derivation generators.
 */
package com.ellazo.km.api.kd;

public interface CipherParameters {
}
