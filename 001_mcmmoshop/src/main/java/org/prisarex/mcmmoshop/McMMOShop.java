/*
 * Sells mcMMO skill levels for Vault money through an 18-slot chest menu. onEnable writes the
 * default config, looks up a Vault economy into a static field and registers the plugin as its own
 * listener only if that lookup works. /xpshop builds the menu from the config, and /xpreload
 * re-reads the config for operators. The click handler finds the menu by its title and finds the
 * button by the icon's material, so the title and materials in onCommand must match those in
 * onInventoryClick. A purchase re-reads the price and level count from the config, checks and
 * withdraws the balance, then runs a console command.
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
 * The plugin's main class also handles its own inventory events; onEnable registers it as a
 * listener.
 */
public class McMMOShop extends JavaPlugin implements Listener {
	/**
	 * Set by setupEconomy. If it stays null, the plugin disables itself before registering the
	 * listener, so the click handler only runs after this is set.
	 */
	public static Economy economy = null;

	@Override
	public void onEnable() {
		// Copies the bundled config.yml to the data folder only when none exists there, so the
		// price and levels keys read later can be edited on disk.
		saveDefaultConfig();
		if (!setupEconomy()) {
			this.getLogger().severe("No Vault economy provider found, disabling!");
			// Returning right after disabling skips the event registration below, so no shop click
			// is ever handled without an economy.
			this.getServer().getPluginManager().disablePlugin(this);
			return;
		}
		this.getServer().getPluginManager().registerEvents(this, this);
		this.getLogger().info("Successfully enabled!");
	}

	@Override
	public void onDisable() {
		this.getLogger().info("Successfully disabled!");
	}

	private boolean setupEconomy() {
		// Vault's economy plugin registers its Economy with Bukkit's services manager;
		// getRegistration returns null when no plugin has done so.
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(
				net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
		}

		// True only when a registration existed and its provider was non-null.
		return (economy != null);
	}

	/**
	 * Builds a skill icon whose lore shows the level count and price. For example, levels 5 and
	 * price 250.0 give the lines "Levels: 5" and "Price: $250.0", because a double is concatenated
	 * with its decimal part.
	 */
	public static ItemStack createItem(String name, Material material, int levels, double price) {
		ItemStack item = new ItemStack(material);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("§eLevels: " + levels);
		lore.add("§ePrice: $" + price);
		meta.setLore(lore);
		item.setItemMeta(meta);
		return item;
	}

	/**
	 * Builds an icon with a name and no lore, used for buttons that only run a command.
	 */
	public static ItemStack createCommand(String name, Material material) {
		ItemStack item = new ItemStack(material);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		item.setItemMeta(meta);
		return item;
	}

	/**
	 * Like createItem but with only a price line and no dollar sign, so cost 100 shows as "Price:
	 * 100.0".
	 */
	public static ItemStack refreshAbility(String name, Material material, double cost) {
		ItemStack item = new ItemStack(material);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("§ePrice: " + cost);
		meta.setLore(lore);
		item.setItemMeta(meta);
		return item;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// The two command names are tested separately rather than with else-if, and a name
		// matching neither still falls through to return true.
		if (cmd.getName().equalsIgnoreCase("xpshop")) {
			// Only a player can use this command; any other sender is told so.
			if (!(sender instanceof Player)) {
				sender.sendMessage("§aOnly players can use the shop!");
				return true;
			}
			Player player = (Player) sender;
			// The title string must stay identical to the one checked in onInventoryClick, since
			// the title is how a click is recognised as a shop click. The 18 slots hold skills in
			// 0–13, leave 14 empty and put the extra buttons in 15–17.
			Inventory shop = Bukkit.createInventory(null, 18, "§aMcMMO Level Shop");
			// Prices and levels are read from the config each time the menu opens. A click reads
			// them again, so a reload between opening and clicking charges the new price while the
			// lore still shows the old one.
			shop.setItem(0,
					createItem("§aAcrobatics", Material.FEATHER, this.getConfig().getInt("acrobatics.levels"), this
							.getConfig().getDouble("acrobatics.price")));
			shop.setItem(1,
					createItem("§aAlchemy", Material.POTION, this.getConfig().getInt("alchemy.levels"), this.getConfig()
							.getDouble("alchemy.price")));
			shop.setItem(2,
					createItem("§aArchery", Material.BOW, this.getConfig().getInt("archery.levels"), this.getConfig()
							.getDouble("archery.price")));
			shop.setItem(3,
					createItem("§aAxes", Material.STONE_AXE, this.getConfig().getInt("axes.levels"), this.getConfig()
							.getDouble("axes.price")));
			shop.setItem(4,
					createItem("§aExcavation", Material.DIAMOND_SPADE, this.getConfig().getInt("excavation.levels"),
							this.getConfig().getDouble("excavation.price")));
			shop.setItem(5,
					createItem("§aFishing", Material.FISHING_ROD, this.getConfig().getInt("fishing.levels"), this
							.getConfig().getDouble("fishing.price")));
			shop.setItem(6,
					createItem("§aHerbalism", Material.SUGAR_CANE, this.getConfig().getInt("herbalism.levels"), this
							.getConfig().getDouble("herbalism.price")));
			shop.setItem(7,
					createItem("§aMining", Material.DIAMOND_PICKAXE, this.getConfig().getInt("mining.levels"), this
							.getConfig().getDouble("mining.price")));
			shop.setItem(8,
					createItem("§aRepair", Material.ANVIL, this.getConfig().getInt("repair.levels"), this.getConfig()
							.getDouble("repair.price")));
			shop.setItem(9,
					createItem("§aSmelting", Material.FURNACE, this.getConfig().getInt("smelting.levels"), this
							.getConfig().getDouble("smelting.price")));
			shop.setItem(10,
					createItem("§aSwords", Material.STONE_SWORD, this.getConfig().getInt("swords.levels"), this
							.getConfig().getDouble("swords.price")));
			shop.setItem(11,
					createItem("§aTaming", Material.BONE, this.getConfig().getInt("taming.levels"), this.getConfig()
							.getDouble("taming.price")));
			shop.setItem(12,
					createItem("§aUnarmed", Material.PAPER, this.getConfig().getInt("unarmed.levels"), this.getConfig()
							.getDouble("unarmed.price")));
			shop.setItem(13,
					createItem("§aWoodcutting", Material.LOG, this.getConfig().getInt("woodcutting.levels"), this
							.getConfig().getDouble("woodcutting.price")));
			// The refresh icon reads only refresh.price; the click runs mcrefresh rather than
			// addlevels.
			shop.setItem(15, refreshAbility("§aRefresh Abilities", Material.WATER_BUCKET, this.getConfig().getDouble(
					"refresh.price")));
			// These two icons charge nothing and have no lore; clicking them makes the player run
			// the matching mcMMO command.
			shop.setItem(16, createCommand("§aView your mcMMO Stats", Material.GOLD_BLOCK));
			shop.setItem(17, createCommand("§aView mcMMO Top", Material.DIAMOND_BLOCK));
			player.openInventory(shop);
		}
		if (cmd.getName().equalsIgnoreCase("xpreload")) {
			// Access depends only on operator status; a sender who is not an op gets a message,
			// and the config is left unchanged.
			if (sender.isOp()) {
				// Every price and level value is read through getConfig, so the reloaded values
				// apply to the next menu opened and the next click.
				this.reloadConfig();
				sender.sendMessage("§aConfiguration reloaded!");
			} else {
				sender.sendMessage("§aYou don't have permission to reload the config!");
			}
		}
		// Returning true tells Bukkit the command was handled, so it sends no usage text.
		return true;
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		// The cast assumes the clicker is a player.
		Player player = (Player) event.getWhoClicked();
		ItemStack clicked = event.getCurrentItem();
		Inventory inventory = event.getInventory();

		// clicks outside the inventory window carry no item
		// only the shop's own slots act as buttons; the player's inventory below is left alone
		int slot = event.getRawSlot();
		// A raw slot below the menu size belongs to the shop's own rows. With 18 slots, raw slot
		// 20 lies in the player's inventory and fails the check, while raw slot 3 passes.
		if (clicked != null && inventory.getTitle().equals("§aMcMMO Level Shop") && slot >= 0
				&& slot < inventory.getSize()) {
			// Buttons are matched by material, not by slot, so each icon material in onCommand
			// must be unique and must match its branch here.
			if (clicked.getType() == Material.FEATHER) {
				// Each paid branch checks the balance and withdraws using the same config key,
				// then runs addlevels as the console so the player needs no permission for it. For
				// example, acrobatics.levels 5 for a player named Builder dispatches "addlevels
				// Builder acrobatics 5".
				if (economy.has(player, this.getConfig().getDouble("acrobatics.price"))) {
					// Cancelling stops the icon from being taken out of the menu; every branch
					// cancels, whether or not the player can pay.
					event.setCancelled(true);
					economy.withdrawPlayer(player, this.getConfig().getDouble("acrobatics.price"));
					this.getServer().dispatchCommand(
							this.getServer().getConsoleSender(),
							"addlevels " + player.getName() + " acrobatics "
									+ this.getConfig().getInt("acrobatics.levels"));
				} else {
					// When the balance is too low, nothing is withdrawn and no levels are given;
					// the click is still cancelled so the icon stays put.
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.POTION) {
				if (economy.has(player, this.getConfig().getDouble("alchemy.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, this.getConfig().getDouble("alchemy.price"));
					this.getServer().dispatchCommand(
							this.getServer().getConsoleSender(),
							"addlevels " + player.getName() + " alchemy " + this.getConfig().getInt("alchemy.levels"));
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.BOW) {
				if (economy.has(player, this.getConfig().getDouble("archery.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, this.getConfig().getDouble("archery.price"));
					this.getServer().dispatchCommand(
							this.getServer().getConsoleSender(),
							"addlevels " + player.getName() + " archery " + this.getConfig().getInt("archery.levels"));
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.STONE_AXE) {
				if (economy.has(player, this.getConfig().getDouble("axes.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, this.getConfig().getDouble("axes.price"));
					this.getServer().dispatchCommand(this.getServer().getConsoleSender(),
							"addlevels " + player.getName() + " axes " + this.getConfig().getInt("axes.levels"));
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.DIAMOND_SPADE) {
				if (economy.has(player, this.getConfig().getDouble("excavation.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, this.getConfig().getDouble("excavation.price"));
					this.getServer().dispatchCommand(
							this.getServer().getConsoleSender(),
							"addlevels " + player.getName() + " excavation "
									+ this.getConfig().getInt("excavation.levels"));
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.STONE_AXE) {
				if (economy.has(player, this.getConfig().getDouble("axes.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, this.getConfig().getDouble("axes.price"));
					this.getServer().dispatchCommand(this.getServer().getConsoleSender(),
							"addlevels " + player.getName() + " axes " + this.getConfig().getInt("axes.levels"));
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.FISHING_ROD) {
				if (economy.has(player, this.getConfig().getDouble("fishing.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, this.getConfig().getDouble("fishing.price"));
					this.getServer().dispatchCommand(
							this.getServer().getConsoleSender(),
							"addlevels " + player.getName() + " fishing " + this.getConfig().getInt("fishing.levels"));
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.SUGAR_CANE) {
				if (economy.has(player, this.getConfig().getDouble("herbalism.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, this.getConfig().getDouble("herbalism.price"));
					this.getServer().dispatchCommand(
							this.getServer().getConsoleSender(),
							"addlevels " + player.getName() + " herbalism "
									+ this.getConfig().getInt("herbalism.levels"));
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.DIAMOND_PICKAXE) {
				if (economy.has(player, this.getConfig().getDouble("mining.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, this.getConfig().getDouble("mining.price"));
					this.getServer().dispatchCommand(this.getServer().getConsoleSender(),
							"addlevels " + player.getName() + " mining " + this.getConfig().getInt("mining.levels"));
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.ANVIL) {
				if (economy.has(player, this.getConfig().getDouble("repair.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, this.getConfig().getDouble("repair.price"));
					this.getServer().dispatchCommand(this.getServer().getConsoleSender(),
							"addlevels " + player.getName() + " repair " + this.getConfig().getInt("repair.levels"));
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.FURNACE) {
				// Clicking Smelting never charges or grants anything; it only cancels the click
				// and sends a message.
				event.setCancelled(true);
				player.sendMessage("§aThis skill is broken in mcMMO! This plugin cannot give you levels to broken skills.");
			} else if (clicked.getType() == Material.STONE_SWORD) {
				if (economy.has(player, this.getConfig().getDouble("swords.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, this.getConfig().getDouble("swords.price"));
					this.getServer().dispatchCommand(this.getServer().getConsoleSender(),
							"addlevels " + player.getName() + " swords " + this.getConfig().getInt("swords.levels"));
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.BONE) {
				if (economy.has(player, this.getConfig().getDouble("taming.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, this.getConfig().getDouble("taming.price"));
					this.getServer().dispatchCommand(this.getServer().getConsoleSender(),
							"addlevels " + player.getName() + " taming " + this.getConfig().getInt("taming.levels"));
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.PAPER) {
				if (economy.has(player, this.getConfig().getDouble("unarmed.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, this.getConfig().getDouble("unarmed.price"));
					this.getServer().dispatchCommand(this.getServer().getConsoleSender(),
							"addlevels " + player.getName() + " unarmed " + this.getConfig().getInt("unarmed.levels"));
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.LOG) {
				if (economy.has(player, this.getConfig().getDouble("woodcutting.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, this.getConfig().getDouble("woodcutting.price"));
					this.getServer().dispatchCommand(
							this.getServer().getConsoleSender(),
							"addlevels " + player.getName() + " woodcutting "
									+ this.getConfig().getInt("woodcutting.levels"));
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.WATER_BUCKET) {
				// The price comes from refresh.price, and the console then runs mcrefresh with the
				// player's name and no level count.
				if (economy.has(player, this.getConfig().getDouble("refresh.price"))) {
					event.setCancelled(true);
					economy.withdrawPlayer(player, this.getConfig().getDouble("refresh.price"));
					this.getServer().dispatchCommand(this.getServer().getConsoleSender(), "mcrefresh " + player.getName());
				} else {
					event.setCancelled(true);
					player.sendMessage("§aYou cannot afford this!");
				}
			} else if (clicked.getType() == Material.GOLD_BLOCK) {
				// performCommand runs as the player, so the player's own permissions apply here,
				// unlike the console commands used for purchases.
				event.setCancelled(true);
				player.performCommand("mcstats");
			} else if (clicked.getType() == Material.DIAMOND_BLOCK) {
				event.setCancelled(true);
				player.performCommand("mctop");
			}
		}
	}
}
