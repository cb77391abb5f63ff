// Stand-in for the Bukkit API: only the members that the plug-in and the stand-in server call.
package org.bukkit.inventory;

public interface Inventory {
	int getSize();

	String getTitle();

	ItemStack getItem(int index);

	void setItem(int index, ItemStack item);
}
