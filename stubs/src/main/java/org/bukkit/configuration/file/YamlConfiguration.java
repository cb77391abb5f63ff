// Stand-in for the Bukkit API: only the members that the plug-in and the stand-in server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	private YamlConfiguration(Map<?, ?> values) {
		super(values);
	}

	public static YamlConfiguration loadConfiguration(File file) {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			Object values = new Yaml().load(in);
			return new YamlConfiguration(values instanceof Map ? (Map<?, ?>) values : new HashMap<Object, Object>());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
