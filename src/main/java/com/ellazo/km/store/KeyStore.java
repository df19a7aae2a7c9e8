/*
 * Defines a store of byte arrays keyed by name, with abstract get and put plus load and save hooks
 * that take a parameter map.
 */
package com.ellazo.km.store;

import java.util.Map;

public abstract class KeyStore {

	public abstract byte[] get(String name);

	public abstract void put(String name, byte[] data);

	public abstract void load(Map param);

	public abstract void save(Map param);

}
