/*
 * Stand-in for the maker's common library (com.sg.common), which is not available.
 * Only the members the key manager (com.ellazo.km) calls.
 */
package com.sg.common.configuration;

/**
 * 설정 그룹 하나에서 항목을 찾는다.
 */
public class ConfigUtils {

	private Properties props;

	private ConfigUtils(Properties props) {
		this.props = props;
	}

	public static ConfigUtils getInstance(Properties props) {
		return new ConfigUtils(props);
	}

	/**
	 * Returns the sub-group named name; throws ConfigureException when there is none.
	 */
	public Properties findProperties(String name) throws ConfigureException {
		Properties group = props.getGroup(name);
		if (group == null)
			throw new ConfigureException("cannot find group '" + where(name) + "'");
		return group;
	}

	/**
	 * Returns the value of key in this group; throws ConfigureException when there is none.
	 */
	public String getString(String key) throws ConfigureException {
		String value = props.getValue(key);
		if (value == null)
			throw new ConfigureException("cannot find property '" + where(key) + "'");
		return value;
	}

	private String where(String key) {
		return (props.getName() == null) ? key : props.getName() + "." + key;
	}
}
