// Stand-in for the Bukkit API: only the members that the plug-in and the stand-in server call.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * A window as one player sees it: raw slots 0 to the top inventory's size - 1 are the window's, the
 * ones after them the bottom (the player's own) inventory's.
 */
public abstract class InventoryView {
	public abstract Inventory getTopInventory();

	public abstract Inventory getBottomInventory();

	public abstract HumanEntity getPlayer();

	public ItemStack getItem(int rawSlot) {
		int top = getTopInventory().getSize();
		if (rawSlot < 0 || rawSlot >= top + getBottomInventory().getSize()) {
			return null;
		}
		return rawSlot < top ? getTopInventory().getItem(rawSlot) : getBottomInventory().getItem(rawSlot - top);
	}

	public void setItem(int rawSlot, ItemStack item) {
		int top = getTopInventory().getSize();
		if (rawSlot < top) {
			getTopInventory().setItem(rawSlot, item);
		} else {
			getBottomInventory().setItem(rawSlot - top, item);
		}
	}
}
