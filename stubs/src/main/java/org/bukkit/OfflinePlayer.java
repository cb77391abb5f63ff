// Stand-in for the Bukkit API: only the members that the plug-in and the stand-in server call.
package org.bukkit;

public interface OfflinePlayer {
	String getName();
}
