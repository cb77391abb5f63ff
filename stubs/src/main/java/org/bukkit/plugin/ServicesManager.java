// Stand-in for the Bukkit API: only the members that the plug-in and the stand-in server call.
package org.bukkit.plugin;

public interface ServicesManager {
	<T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
