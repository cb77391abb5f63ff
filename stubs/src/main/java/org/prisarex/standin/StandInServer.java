// Stand-in server, not a game server: a console program that loads one plug-in jar, registers an
// economy in memory for it, and runs the lines typed for players and the console.
package org.prisarex.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, ServicesManager {
	private final File workDir;
	private final PrintStream out;
	private final Map<String, Double> balances = new HashMap<String, Double>();
	private final Map<String, StandInPlayer> players = new HashMap<String, StandInPlayer>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();
	private final Economy economy = new Economy() {
		public boolean has(OfflinePlayer player, double amount) {
			return balance(player.getName()) >= amount;
		}

		public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
			balances.put(player.getName(), balance(player.getName()) - amount);
			return new EconomyResponse();
		}
	};
	private final ConsoleCommandSender console = new ConsoleCommandSender() {
		public void sendMessage(String message) {
			out.println("CONSOLE <- " + message);
		}

		public String getName() {
			return "CONSOLE";
		}

		public boolean isOp() {
			return true;
		}
	};
	private JavaPlugin plugin;
	private Set<String> commands;

	public StandInServer(File workDir, PrintStream out) {
		this.workDir = workDir;
		this.out = out;
		// Each new server replaces the static one, whereas Bukkit.setServer throws once a server
		// is set.
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), System.out);
		server.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			server.run(line);
		}
		if (server.plugin != null) {
			server.plugin.onDisable();
		}
	}

	/** Loads a plug-in jar (or classes folder) as its plugin.yml describes, and enables it. */
	public void load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		final String name = (String) description.get("name");
		commands = ((Map<String, Object>) description.get("commands")).keySet();
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(workDir, "plugins/" + name), logger);
		plugin.onEnable();
	}

	/** Runs one console line; what goes wrong is printed, and the server goes on. */
	public void run(String line) {
		line = line.trim();
		String[] words = line.split("\\s+");
		try {
			if (words[0].startsWith("/")) {
				dispatchCommand(console, line.substring(1));
			} else if (words.length == 2 && words[0].equals("op")) {
				player(words[1]).op = true;
				out.println(words[1] + " is an operator");
			} else if (words.length == 3 && words[0].equals("perm")) {
				player(words[1]).permissions.add(words[2]);
				out.println(words[1] + " has " + words[2]);
			} else if (words.length == 3 && words[0].equals("deposit")) {
				balances.put(words[1], balance(words[1]) + Double.parseDouble(words[2]));
				out.println(words[1] + "'s balance: " + balance(words[1]));
			} else if (words.length == 2 && words[0].equals("balance")) {
				out.println(words[1] + "'s balance: " + balance(words[1]));
			} else if (words.length == 3 && words[0].equals("give")) {
				player(words[1]).give(Material.valueOf(words[2]));
			} else if (words.length > 1 && words[1].startsWith("/")) {
				player(words[0]).performCommand(line.substring(line.indexOf('/') + 1));
			} else if (words.length == 3 && words[1].equals("click")) {
				player(words[0]).click(Integer.parseInt(words[2]));
			} else if (!line.isEmpty()) {
				out.println("unknown line: " + line);
			}
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace(out);
		} catch (Exception e) {
			e.printStackTrace(out);
		}
	}

	private double balance(String name) {
		Double balance = balances.get(name);
		return balance == null ? 0 : balance;
	}

	/** The player of that name, made on first mention. */
	public StandInPlayer player(String name) {
		if (!players.containsKey(name)) {
			players.put(name, new StandInPlayer(name));
		}
		return players.get(name);
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public ServicesManager getServicesManager() {
		return this;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	/**
	 * Only the plug-in's own command names reach onCommand, matched without aliases or a
	 * permission check. Its result is ignored, where Bukkit sends the usage message on false. Any
	 * other command is printed, not run, and still returns true, where Bukkit returns false for an
	 * unknown command.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split("\\s+");
		for (String name : commands) {
			if (name.equalsIgnoreCase(words[0])) {
				plugin.onCommand(sender, new Command(name) {
				}, words[0], Arrays.copyOfRange(words, 1, words.length));
				return true;
			}
		}
		out.println(sender.getName() + " issued server command: /" + commandLine);
		return true;
	}

	public Inventory createInventory(InventoryHolder owner, final int size, final String title) {
		return new Inventory() {
			private final ItemStack[] items = new ItemStack[size];

			public int getSize() {
				return size;
			}

			public String getTitle() {
				return title;
			}

			public ItemStack getItem(int index) {
				return items[index];
			}

			public void setItem(int index, ItemStack item) {
				items[index] = item;
			}
		};
	}

	/**
	 * Only public annotated methods are found, and they run in stored order with no priority;
	 * Bukkit sorts handlers by their priority.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.put(method, listener);
			}
		}
	}

	/**
	 * The argument is ignored: the one loaded plug-in is disabled, and every handler and command
	 * is dropped.
	 */
	public void disablePlugin(Plugin plugin) {
		handlers.clear();
		commands.clear();
		this.plugin.onDisable();
		this.plugin = null;
	}

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return service == Economy.class ? new RegisteredServiceProvider<T>(service.cast(economy)) : null;
	}

	public class StandInPlayer implements Player {
		private final String name;
		private final Inventory inventory = createInventory(null, 36, "Inventory");
		private final Set<String> permissions = new HashSet<String>();
		private boolean op;
		private InventoryView view;

		private StandInPlayer(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public boolean isOp() {
			return op;
		}

		/**
		 * An operator holds every node here; Bukkit also honours a node's declared default, which
		 * can withhold it from operators.
		 */
		public boolean hasPermission(String node) {
			return op || permissions.contains(node);
		}

		public void sendMessage(String message) {
			out.println(name + " <- " + message);
		}

		public boolean performCommand(String command) {
			return dispatchCommand(this, command);
		}

		public InventoryView openInventory(final Inventory top) {
			out.println(name + " opened " + top.getTitle() + " (" + top.getSize() + " slots)");
			for (int slot = 0; slot < top.getSize(); slot++) {
				ItemStack item = top.getItem(slot);
				if (item != null) {
					ItemMeta meta = item.getItemMeta();
					out.println("  " + slot + " " + item.getType() + (meta.getDisplayName() == null ? "" : " " + meta.getDisplayName())
							+ (meta.getLore() == null ? "" : " | " + String.join(" | ", meta.getLore())));
				}
			}
			view = new InventoryView() {
				public Inventory getTopInventory() {
					return top;
				}

				public Inventory getBottomInventory() {
					return inventory;
				}

				public HumanEntity getPlayer() {
					return StandInPlayer.this;
				}
			};
			return view;
		}

		private void give(Material material) {
			for (int slot = 0; slot < inventory.getSize(); slot++) {
				if (inventory.getItem(slot) == null) {
					inventory.setItem(slot, new ItemStack(material));
					out.println(name + " got " + material + " in inventory slot " + slot);
					return;
				}
			}
			out.println(name + "'s inventory is full");
		}

		private void click(int rawSlot) throws Exception {
			if (view == null) {
				out.println(name + " has no window open");
				return;
			}
			InventoryClickEvent event = new InventoryClickEvent(view, rawSlot);
			for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
				if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
					handler.getKey().invoke(handler.getValue(), event);
				}
			}
			ItemStack item = event.getCurrentItem();
			if (event.isCancelled()) {
				out.println("click cancelled");
			} else if (item != null) {
				view.setItem(rawSlot, null);
				out.println(name + " took " + item.getType() + " out of slot " + rawSlot);
			} else {
				out.println("click on nothing");
			}
		}
	}
}
