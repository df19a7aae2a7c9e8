/*
 * Stand-in for the maker's common library (com.sg.common), which is not available.
 * Only the members the key manager (com.ellazo.km) calls.
 */
package com.sg.common.configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 설정 그룹 하나: 이름-값 항목과 하위 그룹을 가진다.
 * 하위 그룹의 이름이 숫자이면 그 그룹들이 목록의 원소이다 (getPropertiesList).
 */
public class Properties {

	private String name;
	private Map values = new LinkedHashMap();
	private Map groups = new LinkedHashMap();

	Properties(String name) {
		this.name = name;
	}

	String getName() {
		return name;
	}

	String getValue(String key) {
		return (String) values.get(key);
	}

	Properties getGroup(String key) {
		return (Properties) groups.get(key);
	}

	/**
	 * Puts value under the dotted path key, making the groups on the way.
	 */
	void put(String key, String value) throws ConfigureException {
		int dot = key.indexOf('.');
		if (dot < 0) {
			if (groups.containsKey(key))
				throw new ConfigureException("'" + path(key) + "' is a group and cannot have a value");
			values.put(key, value);
			return;
		}
		String head = key.substring(0, dot);
		if (head.length() == 0 || dot == key.length() - 1)
			throw new ConfigureException("empty name in key '" + path(key) + "'");
		if (values.containsKey(head))
			throw new ConfigureException("'" + path(head) + "' has a value and cannot be a group");
		Properties group = (Properties) groups.get(head);
		if (group == null) {
			group = new Properties(path(head));
			groups.put(head, group);
		}
		group.put(key.substring(dot + 1), value);
	}

	private String path(String key) {
		return (name == null) ? key : name + "." + key;
	}

	/**
	 * The sub-groups named by numbers, in the order of those numbers (1, 2, 10 ...).
	 * The first element is the first entry of the list.
	 */
	public List getPropertiesList() {
		TreeMap ordered = new TreeMap();
		for (Iterator it = groups.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			String key = (String) e.getKey();
			try {
				ordered.put(Integer.valueOf(key), e.getValue());
			}
			catch (NumberFormatException ne) {
				// not a list entry
			}
		}
		return new ArrayList(ordered.values());
	}
}
