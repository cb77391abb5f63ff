// Stand-in for the Bukkit API: only the members that the plug-in and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity {
	InventoryView openInventory(Inventory inventory);
}
