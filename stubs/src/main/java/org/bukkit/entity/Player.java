// Stand-in for the Bukkit API: only the members that the plug-in and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
	boolean performCommand(String command);

	boolean hasPermission(String name);
}
