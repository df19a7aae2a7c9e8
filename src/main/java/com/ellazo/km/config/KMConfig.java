/*
 * Declares an empty configuration type with no fields or methods.
 */
package com.ellazo.km.config;

public class KMConfig {
}
