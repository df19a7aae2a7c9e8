/*
 * Stand-in for the maker's common library (com.sg.common), which is not available.
 * Only the members the key manager (com.ellazo.km) calls.
 *
 * File read by load(homedir): <homedir>/<name>.properties (for KMInit: ./SG_KM.properties),
 * UTF-8, in java.util.Properties syntax (key=value, '#' comments, '\' escapes, so write paths
 * with '/' or '\\'). A dot in a key makes groups: "a.b.c=v" is value c in group b in group a.
 * Groups named by numbers form a list, ordered by the number (Properties.getPropertiesList).
 * A name may not be both a value and a group. What the key manager reads (CertStore.initStore):
 *
 *   # first entry = default alias
 *   certificates.1.alias=km
 *   # dir is read by CertStore for every entry (ConfigUtils.getString throws when absent);
 *   # certFile/keyFile are dir/<file>, relative to the working directory
 *   certificates.1.dir=cert
 *   # password: type=plain only; file (its bytes, less a trailing line break, are the password) is tried first, then value
 *   certificates.1.password.type=plain
 *   certificates.1.password.value=secret
 *   #certificates.1.password.file=cert/km.pass
 *   certificates.1.signature.certFile=signCert.der
 *   certificates.1.signature.keyFile=signPri.key
 *   certificates.1.encryption.certFile=kmCert.der
 *   certificates.1.encryption.keyFile=kmPri.key
 *   certificates.2.alias=...
 */
package com.sg.common.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * 이름별 설정 파일을 읽는다.
 */
public class ConfigureLoader {

	private static Map loaders = new HashMap();

	private String name;
	private boolean logEnable = true;
	private Properties root = new Properties(null);

	private ConfigureLoader(String name) {
		this.name = name;
	}

	/**
	 * One loader per name.
	 */
	public static synchronized ConfigureLoader getInstance(String name) {
		ConfigureLoader loader = (ConfigureLoader) loaders.get(name);
		if (loader == null) {
			loader = new ConfigureLoader(name);
			loaders.put(name, loader);
		}
		return loader;
	}

	public void setLogEnable(boolean logEnable) {
		this.logEnable = logEnable;
	}

	/**
	 * Reads homedir/name.properties; a missing file throws FileNotFoundException, a key that
	 * is both a value and a group throws ConfigureException.
	 */
	public void load(String homedir) throws IOException, ConfigureException {
		File file = new File(homedir, name + ".properties");
		java.util.Properties flat = new java.util.Properties();
		InputStream in = new FileInputStream(file);
		try {
			flat.load(new InputStreamReader(in, "UTF-8"));
		}
		finally {
			in.close();
		}
		Properties loaded = new Properties(null);
		for (Iterator it = new TreeSet(flat.stringPropertyNames()).iterator(); it.hasNext();) {
			String key = (String) it.next();
			loaded.put(key, flat.getProperty(key).trim());
		}
		root = loaded;
		if (logEnable)
			Logger.getLogger(ConfigureLoader.class.getName()).info(
					"loaded " + file.getPath() + " (" + flat.size() + " properties)");
	}

	public ConfigUtils getConfigUtils() {
		return ConfigUtils.getInstance(root);
	}
}
