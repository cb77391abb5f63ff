/*
 * Drives the compiled plug-in through StandInServer, with a new server and a new temporary folder
 * for each test, and checks the exact text printed by the server and the plug-in. Each test sends
 * lines through run, which returns only the output of those lines, so setup output never reaches
 * an assertion. Setup makes Steve an operator with 150 in the economy and opens the 18-slot shop
 * for him, so later clicks land on it. Raw slots 18 and up are Steve's own inventory.
 */
package org.prisarex.mcmmoshop;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.prisarex.standin.StandInServer;

class McMMOShopTest {
	/**
	 * JUnit gives each test a new empty folder, and the plug-in's data folder is plugins/McMMOShop
	 * under it.
	 */
	@TempDir
	File dir;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private StandInServer server;

	@BeforeEach
	void start() throws Exception {
		server = new StandInServer(dir, new PrintStream(output, true, "UTF-8"));
		// target/classes is the build output, so the plug-in must be compiled before these tests
		// run; load reads its plugin.yml and enables it.
		server.load(new File("target/classes"));
		run("op Steve", "deposit Steve 150", "Steve /xpshop");
	}

	private String run(String... lines) throws Exception {
		output.reset();
		for (String line : lines) {
			server.run(line);
		}
		// Decoded as UTF-8 to match the PrintStream, because the messages carry § colour codes.
		return output.toString("UTF-8");
	}

	@Test
	void enablingWritesTheBundledConfig() throws Exception {
		// saveDefaultConfig copies the jar's config.yml byte for byte, so the two files must be
		// identical.
		assertArrayEquals(Files.readAllBytes(new File("target/classes/config.yml").toPath()),
				Files.readAllBytes(new File(dir, "plugins/McMMOShop/config.yml").toPath()));
	}

	@Test
	void shopShowsEverySkillAndButton() throws Exception {
		String shop = run("Steve /xpshop");
		// Each lore line after the name starts with §r. The refresh entry goes straight from its
		// name to its price, with no levels line.
		assertTrue(shop.contains("\n  0 FEATHER §aAcrobatics | §rLevels: 10 | §rPrice: $100.0\n"));
		assertTrue(shop.contains("\n  15 WATER_BUCKET §aRefresh Abilities | §rPrice: $50.0\n"));
		// The regex keeps only the slot and material of each indented item line, so this pins
		// Steve's full layout: 18 slots, with slot 14 empty.
		assertEquals("Steve opened §aMcMMO Level Shop (18 slots)\n0 FEATHER\n1 POTION\n2 BOW\n3 STONE_AXE\n4 DIAMOND_SPADE\n"
				+ "5 FISHING_ROD\n6 SUGAR_CANE\n7 DIAMOND_PICKAXE\n8 ANVIL\n9 FURNACE\n10 STONE_SWORD\n11 BONE\n12 PAPER\n13 LOG\n"
				+ "15 WATER_BUCKET\n16 GOLD_BLOCK\n17 DIAMOND_BLOCK\n", shop.replaceAll("  (\\d+) (\\w+).*", "$1 $2"));
		// Alex holds only xpshop.archery, so his shop lists just Archery plus the stats and top
		// buttons. Each keeps its usual slot rather than moving to the front.
		assertEquals("Alex has xpshop.archery\nAlex opened §aMcMMO Level Shop (18 slots)\n"
				+ "  2 BOW §aArchery | §rLevels: 10 | §rPrice: $100.0\n  16 GOLD_BLOCK §aView your mcMMO Stats\n"
				+ "  17 DIAMOND_BLOCK §aView mcMMO Top\n", run("perm Alex xpshop.archery", "Alex /xpshop"));
	}

	@Test
	void buyingChargesAndAddsLevelsOnlyWhenAffordable() throws Exception {
		// Acrobatics costs 100, so 150 becomes 50; addlevels is not one of the plug-in's commands,
		// so the server only prints it as issued by the console.
		assertEquals("CONSOLE issued server command: /addlevels Steve acrobatics 10\nclick cancelled\nSteve's balance: 50.0\n",
				run("Steve click 0", "balance Steve"));
		// The second click finds 50 < 100, so nothing is charged or issued.
		assertEquals("Steve <- §aYou cannot afford this!\nclick cancelled\nSteve's balance: 50.0\n",
				run("Steve click 0", "balance Steve"));
	}

	@Test
	void smeltingOnlySaysItIsBroken() throws Exception {
		// Slot 9 is the furnace button: nothing is charged, so the balance stays at 150.
		assertEquals("Steve <- §aThis skill is broken in mcMMO! This plugin cannot give you levels to broken skills.\n"
				+ "click cancelled\nSteve's balance: 150.0\n", run("Steve click 9", "balance Steve"));
	}

	@Test
	void refreshChargesAndRefreshes() throws Exception {
		// Refresh costs 50, so 150 becomes 100, and mcrefresh is issued by the console.
		assertEquals("CONSOLE issued server command: /mcrefresh Steve\nclick cancelled\nSteve's balance: 100.0\n",
				run("Steve click 15", "balance Steve"));
	}

	@Test
	void statsAndTopRunAsThePlayer() throws Exception {
		// Stats and top are issued by Steve himself rather than the console.
		assertEquals("Steve issued server command: /mcstats\nclick cancelled\n"
				+ "Steve issued server command: /mctop\nclick cancelled\n", run("Steve click 16", "Steve click 17"));
	}

	@Test
	void onlyOperatorsReloadTheConfig() throws Exception {
		Path config = new File(dir, "plugins/McMMOShop/config.yml").toPath();
		// The config holds the currency sign as the quoted string "$", so this replacement swaps
		// the symbol. Both edits take effect only after /xpreload: the first click charges the old
		// 100 (150 → 50), the later one charges 30 (50 → 20).
		Files.write(config, new String(Files.readAllBytes(config), StandardCharsets.UTF_8)
				.replace("price: 100", "price: 30").replace("\"$\"", "\"€\"")
				.getBytes(StandardCharsets.UTF_8));
		assertEquals("Alex <- §aYou don't have permission to reload the config!\n", run("Alex /xpreload"));
		assertTrue(run("Steve click 0", "balance Steve").endsWith("Steve's balance: 50.0\n"));
		assertEquals("Steve <- §aConfiguration reloaded!\n", run("Steve /xpreload"));
		assertTrue(run("Steve click 0", "balance Steve").endsWith("Steve's balance: 20.0\n"));
		// The reopened shop shows both the new price and the new symbol.
		assertTrue(run("Steve /xpshop").contains("\n  0 FEATHER §aAcrobatics | §rLevels: 10 | §rPrice: €30.0\n"));
	}

	@Test
	void clicksOutsideTheShopBuyNothing() throws Exception {
		run("give Steve FEATHER");
		// The plug-in cancels this click in Steve's own inventory below the shop, so the feather
		// stays and the balance is unchanged.
		assertEquals("click cancelled\nSteve's balance: 150.0\n", run("Steve click 18", "balance Steve"));
		// Bukkit.createInventory reaches this test's server because the server's constructor
		// registered it. A chest with a feather in slot 0, the Acrobatics slot, is not the shop,
		// so its click goes through and buys nothing.
		Inventory chest = Bukkit.createInventory(null, 9, "Chest");
		chest.setItem(0, new ItemStack(Material.FEATHER));
		server.player("Steve").openInventory(chest);
		assertEquals("Steve took FEATHER out of slot 0\nSteve's balance: 150.0\n", run("Steve click 0", "balance Steve"));
	}
}
