/*
 * Builds a chest-style shop that players open with /xpshop and click to buy skill levels or an
 * ability refresh with Vault economy money. onEnable must find an Economy provider before it
 * registers the class as an event listener, and the click handler relies on that order because it
 * calls the static economy without a null check. onCommand fills an 18-slot inventory, adding each
 * skill offer only when the player has its permission, and builds the items with three helpers
 * that set display names and price lore. onInventoryClick finds that inventory by its title and
 * picks the offer by the clicked item's material. It then charges the configured price and runs a
 * console command that grants the reward.
 */
package org.prisarex.mcmmoshop;

import java.util.ArrayList;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as both the plugin entry point and its own Listener, so the config, the item builders and
 * the click handler all share one instance and one getConfig().
 */
public class McMMOShop extends JavaPlugin implements Listener {
	
	
	/**
	 * Filled by setupEconomy during onEnable and read by the click handler. It stays null if no
	 * provider is registered, but then the plugin disables itself before the listener is
	 * registered.
	 */
	public static Economy economy = null;
	
	@Override
	public void onEnable() {
		// Writes the bundled config to the data folder only if no file exists there yet, so the
		// currency.symbol, <skill>.levels and <skill>.price keys read below come from a file that
		// admins can edit.
		this.saveDefaultConfig();
		// The economy is checked before events are registered. If the check fails, the early
		// return keeps the listener unregistered, so clicks never reach code that would call a
		// null economy.
		if (!setupEconomy()) {
			this.getLogger().severe("No Vault economy provider found, disabling!");
			this.getServer().getPluginManager().disablePlugin(this);
			return;
		}
		this.getServer().getPluginManager().registerEvents(this, this);
		this.getLogger().info("Successfully enabled!");
	}

	@Override
	public void onDisable() {
		// Only logs, because the plugin keeps no state of its own that needs saving.
		this.getLogger().info("Successfully disabled!");
	}
	
	/**
	 * Looks up whichever plugin registered the Vault Economy service. It returns true only when a
	 * registration exists and its provider is non-null.
	 */
	private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
        }

        return (economy != null);
    }
	
	/**
	 * Builds one skill offer: the item's display name plus two lore lines. With levels 5 and price
	 * 250.0 and a currency.symbol of "$", the lore reads "Levels: 5" and "Price: $250.0", because
	 * the double is appended with its decimal. This text is for display only: the click handler
	 * reads the price and levels from the config again, so after /xpreload an open shop can show
	 * old values while charging new ones.
	 */
	public ItemStack createItem(String name, Material material, int levels, double price) {
		ItemStack item = new ItemStack(material);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		ArrayList<String> lore = new ArrayList<String>();
		// The §r prefix resets formatting, so lore shows as plain text instead of the client's
		// default styled lore.
		lore.add(new StringBuilder().append("§rLevels: ").append(levels).toString());
		lore.add(new StringBuilder().append("§rPrice: ").append(getConfig().getString("currency.symbol")).append(price).toString());
		meta.setLore(lore);
		item.setItemMeta(meta);
		return item;
	}
	
	/**
	 * Sets only a name and no lore, for slots that run a command instead of selling something.
	 */
	public ItemStack createCommand(String name, Material material) {
		ItemStack item = new ItemStack(material);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		item.setItemMeta(meta);
		return item;
	}
	
	/**
	 * Same as createItem but without the Levels line, because a refresh grants no levels.
	 */
	public ItemStack refreshAbility(String name, Material material, double cost) {
		ItemStack item = new ItemStack(material);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(new StringBuilder().append("§rPrice: ").append(getConfig().getString("currency.symbol")).append(cost).toString());
		meta.setLore(lore);
		item.setItemMeta(meta);
		return item;
	}
	
	/**
	 * Handles both plugin commands in one method. It always returns true, so Bukkit never prints
	 * the usage text, even for senders who are refused.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		if (cmd.getName().equalsIgnoreCase("xpshop")) {
			// Only a Player can have an inventory opened for it, so the console and command blocks
			// get a message instead.
			if (!(sender instanceof Player)) {
				sender.sendMessage("§aOnly players can use the shop!");
				return true;
			}
			Player player = (Player) sender;
			// 18 slots make two rows. A null holder means no block or entity owns the inventory,
			// so the click handler can tell it apart only by this exact title string, and the two
			// must stay identical.
			Inventory shop = Bukkit.createInventory(null, 18, "§aMcMMO Level Shop");
			//Acrobatics
			if (player.hasPermission("xpshop.acrobatics")) {
				// A slot whose permission is missing stays empty, so the layout keeps fixed
				// positions: skills sit in slots 0 to 13, slot 14 is never filled, and the refresh
				// offer sits in slot 15.
				shop.setItem(0, createItem("§aAcrobatics", Material.FEATHER, getConfig().getInt("acrobatics.levels"), getConfig().getDouble("acrobatics.price")));
			}
			
			//Alchemy
			if (player.hasPermission("xpshop.alchemy")) {
				shop.setItem(1, createItem("§aAlchemy", Material.POTION, getConfig().getInt("alchemy.levels"), getConfig().getDouble("alchemy.price")));
			}
			
			//Archery
			if (player.hasPermission("xpshop.archery")) {
				shop.setItem(2, createItem("§aArchery", Material.BOW, getConfig().getInt("archery.levels"), getConfig().getDouble("archery.price")));
			}
			
			//Axes
			if (player.hasPermission("xpshop.axes")) {
				shop.setItem(3, createItem("§aAxes", Material.STONE_AXE, getConfig().getInt("axes.levels"), getConfig().getDouble("axes.price")));
			}
			
			//Excavation
			if (player.hasPermission("xpshop.excavation")) {
				shop.setItem(4, createItem("§aExcavation", Material.DIAMOND_SPADE, getConfig().getInt("excavation.levels"), getConfig().getDouble("excavation.price")));
			}
			
			//Fishing
			if (player.hasPermission("xpshop.fishing")) {
				shop.setItem(5, createItem("§aFishing", Material.FISHING_ROD, getConfig().getInt("fishing.levels"), getConfig().getDouble("fishing.price")));
			}
			
			//Herbalism
			if (player.hasPermission("xpshop.herbalism")) {
				shop.setItem(6, createItem("§aHerbalism", Material.SUGAR_CANE, getConfig().getInt("herbalism.levels"), getConfig().getDouble("herbalism.price")));
			}
			
			//Mining
			if (player.hasPermission("xpshop.mining")) {
				shop.setItem(7, createItem("§aMining", Material.DIAMOND_PICKAXE, getConfig().getInt("mining.levels"), getConfig().getDouble("mining.price")));
			}

			//Repair
			if (player.hasPermission("xpshop.repair")) {
				shop.setItem(8, createItem("§aRepair", Material.ANVIL, getConfig().getInt("repair.levels"), getConfig().getDouble("repair.price")));
			}

			//Smelting
			if (player.hasPermission("xpshop.smelting")) {
				shop.setItem(9, createItem("§aSmelting", Material.FURNACE, getConfig().getInt("smelting.levels"), getConfig().getDouble("smelting.price")));
			}
			
			//Swords
			if (player.hasPermission("xpshop.swords")) {
				shop.setItem(10, createItem("§aSwords", Material.STONE_SWORD, getConfig().getInt("swords.levels"), getConfig().getDouble("swords.price")));
			}
			
			//Taming
			if (player.hasPermission("xpshop.taming")) {
				shop.setItem(11, createItem("§aTaming", Material.BONE, getConfig().getInt("taming.levels"), getConfig().getDouble("taming.price")));
			}

			//Unarmed
			if (player.hasPermission("xpshop.unarmed")) {
				shop.setItem(12, createItem("§aUnarmed", Material.PAPER, getConfig().getInt("unarmed.levels"), getConfig().getDouble("unarmed.price")));
			}
			
			//Woodcutting
			if (player.hasPermission("xpshop.woodcutting")) {
				shop.setItem(13, createItem("§aWoodcutting", Material.LOG, getConfig().getInt("woodcutting.levels"), getConfig().getDouble("woodcutting.price")));
			}
			
			//Refresh Abilities
			if (player.hasPermission("xpshop.refresh")) {
				// The refresh offer reads only a price, because the matching click branch runs a
				// command that takes no level count.
				shop.setItem(15, refreshAbility("§aRefresh Abilities", Material.WATER_BUCKET, getConfig().getDouble("refresh.price")));
			}
			
			//McStats
			shop.setItem(16, createCommand("§aView your mcMMO Stats", Material.GOLD_BLOCK));

			//McTop
			shop.setItem(17, createCommand("§aView mcMMO Top", Material.DIAMOND_BLOCK));
			
			// The stats and top buttons in slots 16 and 17 are added without a permission check,
			// so every player who can run /xpshop sees them.
			player.openInventory(shop);
		}
		// A separate if rather than an else, which is harmless because a command has only one
		// name. Reload is gated on operator status, not on a permission node.
		if (cmd.getName().equalsIgnoreCase("xpreload")) {
			if (sender.isOp()) {
				// Reads the config file again, so the next shop opened and the next click both use
				// the new prices and levels.
				reloadConfig();
				sender.sendMessage("§aConfiguration reloaded!");
			} else {
				sender.sendMessage("§aYou don't have permission to reload the config!");
			}
		}
		return true;
	}
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		// getWhoClicked returns a HumanEntity; the cast assumes a Player, which is what opens
		// these inventories.
		Player player = (Player) event.getWhoClicked();
		ItemStack clicked = event.getCurrentItem();
		// Clicks outside the inventory window have no item
		if (clicked == null) {
			return;
		}
		// getInventory gives the top inventory of the open view (the shop), even when the click
		// lands in the player's own inventory below it.
		Inventory inventory = event.getInventory();
		if (inventory.getTitle().equals("§aMcMMO Level Shop")) {
			// Items cannot be moved into or out of the shop, and only the shop's own slots are offers
			event.setCancelled(true);
			// Raw slots 0 to 17 are the shop; higher raw slots are the player's own inventory, and
			// negative values are outside the window. For example, a feather clicked in the
			// player's inventory at raw slot 20 is 18 or more, so the click is only cancelled and
			// buys nothing.
			if (event.getRawSlot() < 0 || event.getRawSlot() >= inventory.getSize()) {
				return;
			}
			// The offer is chosen by the clicked item's material, not by its slot or name, so each
			// material in onCommand must map to exactly one branch here. An empty slot's item
			// matches no branch and nothing happens.
			if (clicked.getType() == Material.FEATHER) {
				// Each paid branch follows the same steps: check the balance against the price in
				// the config, withdraw that amount, then grant the levels. A player whose balance
				// is below the price gets only a message and is not charged.
				if (economy.has(player, getConfig().getDouble("acrobatics.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, getConfig().getDouble("acrobatics.price"));
					// Runs as the console, so the player needs no permission of their own for
					// addlevels. With acrobatics.levels at 5, the command is "addlevels <player
					// name> acrobatics 5".
					getServer().dispatchCommand(getServer().getConsoleSender(), new StringBuilder().append("addlevels ").append(player.getName()).append(" acrobatics ").append(getConfig().getInt("acrobatics.levels")).toString());
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.POTION) {
				if (economy.has(player, getConfig().getDouble("alchemy.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, getConfig().getDouble("alchemy.price"));
					getServer().dispatchCommand(getServer().getConsoleSender(), new StringBuilder().append("addlevels ").append(player.getName()).append(" alchemy ").append(getConfig().getInt("alchemy.levels")).toString());
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.BOW) {
				if (economy.has(player, getConfig().getDouble("archery.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, getConfig().getDouble("archery.price"));
					getServer().dispatchCommand(getServer().getConsoleSender(), new StringBuilder().append("addlevels ").append(player.getName()).append(" archery ").append(getConfig().getInt("archery.levels")).toString());
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.STONE_AXE) {
				if (economy.has(player, getConfig().getDouble("axes.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, getConfig().getDouble("axes.price"));
					getServer().dispatchCommand(getServer().getConsoleSender(), new StringBuilder().append("addlevels ").append(player.getName()).append(" axes ").append(getConfig().getInt("axes.levels")).toString());
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.DIAMOND_SPADE) {
				if (economy.has(player, getConfig().getDouble("excavation.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, getConfig().getDouble("excavation.price"));
					getServer().dispatchCommand(getServer().getConsoleSender(), new StringBuilder().append("addlevels ").append(player.getName()).append(" excavation ").append(getConfig().getInt("excavation.levels")).toString());
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.STONE_AXE) {
				if (economy.has(player, getConfig().getDouble("axes.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, getConfig().getDouble("axes.price"));
					getServer().dispatchCommand(getServer().getConsoleSender(), new StringBuilder().append("addlevels ").append(player.getName()).append(" axes ").append(getConfig().getInt("axes.levels")).toString());
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.FISHING_ROD) {
				if (economy.has(player, getConfig().getDouble("fishing.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, getConfig().getDouble("fishing.price"));
					getServer().dispatchCommand(getServer().getConsoleSender(), new StringBuilder().append("addlevels ").append(player.getName()).append(" fishing ").append(getConfig().getInt("fishing.levels")).toString());
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.SUGAR_CANE) {
				if (economy.has(player, getConfig().getDouble("herbalism.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, getConfig().getDouble("herbalism.price"));
					getServer().dispatchCommand(getServer().getConsoleSender(), new StringBuilder().append("addlevels ").append(player.getName()).append(" herbalism ").append(getConfig().getInt("herbalism.levels")).toString());
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.DIAMOND_PICKAXE) {
				if (economy.has(player, getConfig().getDouble("mining.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, getConfig().getDouble("mining.price"));
					getServer().dispatchCommand(getServer().getConsoleSender(), new StringBuilder().append("addlevels ").append(player.getName()).append(" mining ").append(getConfig().getInt("mining.levels")).toString());
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.ANVIL) {
				if (economy.has(player, getConfig().getDouble("repair.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, getConfig().getDouble("repair.price"));
					getServer().dispatchCommand(getServer().getConsoleSender(), new StringBuilder().append("addlevels ").append(player.getName()).append(" repair ").append(getConfig().getInt("repair.levels")).toString());
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.FURNACE) {
				// Selecting the smelting offer never charges the player and grants nothing; it
				// only sends a message, even though onCommand still shows the item with a price.
				event.setCancelled(true);
				player.sendMessage("§aThis skill is broken in mcMMO! This plugin cannot give you levels to broken skills.");
			} else if (clicked.getType() == Material.STONE_SWORD) {
				if (economy.has(player, getConfig().getDouble("swords.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, getConfig().getDouble("swords.price"));
					getServer().dispatchCommand(getServer().getConsoleSender(), new StringBuilder().append("addlevels ").append(player.getName()).append(" swords ").append(getConfig().getInt("swords.levels")).toString());
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.BONE) {
				if (economy.has(player, getConfig().getDouble("taming.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, getConfig().getDouble("taming.price"));
					getServer().dispatchCommand(getServer().getConsoleSender(), new StringBuilder().append("addlevels ").append(player.getName()).append(" taming ").append(getConfig().getInt("taming.levels")).toString());
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.PAPER) {
				if (economy.has(player, getConfig().getDouble("unarmed.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, getConfig().getDouble("unarmed.price"));
					getServer().dispatchCommand(getServer().getConsoleSender(), new StringBuilder().append("addlevels ").append(player.getName()).append(" unarmed ").append(getConfig().getInt("unarmed.levels")).toString());
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.LOG) {
				if (economy.has(player, getConfig().getDouble("woodcutting.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, getConfig().getDouble("woodcutting.price"));
					getServer().dispatchCommand(getServer().getConsoleSender(), new StringBuilder().append("addlevels ").append(player.getName()).append(" woodcutting ").append(getConfig().getInt("woodcutting.levels")).toString());
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.WATER_BUCKET) {
				if (economy.has(player, getConfig().getDouble("refresh.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, getConfig().getDouble("refresh.price"));
					// Grants the refresh by running "mcrefresh <player name>" as the console,
					// after the refresh.price has been withdrawn.
					getServer().dispatchCommand(getServer().getConsoleSender(), new StringBuilder().append("mcrefresh ").append(player.getName()).toString());
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.GOLD_BLOCK) {
				event.setCancelled(true);
				// Runs as the player, not as the console, so the player's own permissions decide
				// whether mcstats works, and nothing is charged.
				player.performCommand("mcstats");
			} else if (clicked.getType() == Material.DIAMOND_BLOCK) {
				event.setCancelled(true);
				// Like the stats button, this runs with the player's own permissions and costs
				// nothing.
				player.performCommand("mctop");
			}
		}
	}
}
