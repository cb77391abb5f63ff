// Stand-in for the Bukkit API: only the members that the plug-in and the stand-in server call.
package org.bukkit.configuration.file;

import java.util.Map;

/**
 * There is no defaults section here: a missing key gives 0 or null, where Bukkit checks the
 * defaults first.
 */
public abstract class FileConfiguration {
	private final Map<?, ?> values;

	protected FileConfiguration(Map<?, ?> values) {
		this.values = values;
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	private Object get(String path) {
		Object value = values;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}
}
