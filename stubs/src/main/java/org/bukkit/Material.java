// Stand-in for the Bukkit API: only the members that the plug-in and the stand-in server call.
package org.bukkit;

public enum Material {
	ANVIL, BONE, BOW, DIAMOND_BLOCK, DIAMOND_PICKAXE, DIAMOND_SPADE, FEATHER, FISHING_ROD, FURNACE, GOLD_BLOCK, LOG,
	PAPER, POTION, STONE_AXE, STONE_SWORD, SUGAR_CANE, WATER_BUCKET
}
