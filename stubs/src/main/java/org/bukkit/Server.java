// Stand-in for the server that hosts the plug-in, with a console: reads plugin.yml from the
// classpath, enables the plug-in in <folder>/plugins/<name>, and runs console lines, commands,
// events and later tasks on one main thread. Everything it shows is printed and kept in log.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
    private final BukkitScheduler scheduler = new BukkitScheduler(mainThread);
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> operators = new HashSet<>();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final CommandSender console = new CommandSender("CONSOLE");
    private final World world = new World();
    private final File folder;
    private PluginDescriptionFile description;
    private JavaPlugin plugin;

    public Server(File folder) {
        this.folder = folder;
        // Each new Server replaces the one Bukkit returns, whereas Bukkit's setServer refuses a
        // second server.
        Bukkit.setServer(this);
    }

    public void start() throws Exception {
        call(() -> {
            description = new PluginDescriptionFile(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
            plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
            for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
                commands.put((String) name, new PluginCommand());
            }
            pluginManager.enablePlugin(plugin);
            return null;
        });
    }

    /** Runs one console line on the main thread and waits for it. */
    public void run(String line) throws Exception {
        call(() -> {
            handle(line.split(" "), line.substring(line.indexOf('/') + 1));
            return null;
        });
    }

    private void call(Callable<Void> task) throws Exception { mainThread.submit(task).get(); }

    private void handle(String[] word, String command) throws Exception {
        switch (word[0]) {
            case "stop" -> {
                pluginManager.disablePlugin(plugin);
                mainThread.shutdown();
            }
            case "join" -> pluginManager.callEvent(new PlayerJoinEvent(players.computeIfAbsent(word[1], name -> new Player(name, world))));
            case "op" -> operators.add(word[1]);
            case "exp" -> getPlayer(word[1]).giveExp(Integer.parseInt(word[2]));
            // An enchanting table takes levels and leaves the total as it was.
            case "enchant" -> getPlayer(word[1]).setLevel(getPlayer(word[1]).getLevel() - Integer.parseInt(word[2]));
            case "sneak" -> getPlayer(word[1]).setSneaking(word[2].equals("on"));
            case "perm" -> permissions.put(word[1] + " " + word[2], word[3].equals("on"));
            case "tab" -> print(String.valueOf(dispatch(getPlayer(word[1]), command, true)));
            case "use" -> {
                ItemStack item = getPlayer(word[1]).getInventory().getItem(0);
                PlayerInteractEvent event = new PlayerInteractEvent(getPlayer(word[1]), Action.RIGHT_CLICK_AIR, item);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) print(word[1] + " uses " + item);
            }
            case "inv" -> {
                for (int slot = 0; slot < 36; slot++) {
                    ItemStack item = getPlayer(word[1]).getInventory().getItem(slot);
                    if (item != null) print("slot " + slot + ": " + item);
                }
            }
            default -> dispatch(word[0].startsWith("/") ? console : getPlayer(word[0]), command, false);
        }
    }

    /** "command arg ...", as typed after the slash; a trailing space asks completion for a new word. */
    private Object dispatch(CommandSender sender, String line, boolean complete) {
        String[] word = line.split(" ", -1);
        PluginCommand command = commands.get(word[0]);
        // Throws for an unknown command or sender, where a server answers with an unknown-command
        // message.
        if (command == null || sender == null) throw new IllegalArgumentException("Unknown command or player");
        String[] args = Arrays.copyOfRange(word, 1, word.length);
        return complete ? command.tabComplete(sender, word[0], args) : command.execute(sender, word[0], args);
    }

    /** True for the console and operators; else what "perm" set, else a plugin.yml default of true. */
    public boolean hasPermission(CommandSender sender, String name) {
        Boolean set = permissions.get(sender.getName() + " " + name);
        if (set != null) return set;
        return sender == console || operators.contains(sender.getName())
                || description.get("permissions") instanceof Map<?, ?> all && all.get(name) instanceof Map<?, ?> permission
                && Boolean.TRUE.equals(permission.get("default"));
    }

    public void print(String line) {
        log.add(line);
        System.out.println(line);
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    public Collection<Player> getOnlinePlayers() { return players.values(); }

    public Player getPlayer(String name) {
        // Only a whole name matches, ignoring case; Bukkit's getPlayer also accepts a name prefix,
        // which getPlayerExact does not.
        return players.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public boolean isStopped() { return mainThread.isShutdown(); }

    /** Console: join NAME, op NAME, exp NAME AMOUNT, enchant NAME LEVELS, sneak NAME on|off, perm NAME NODE on|off,
     * NAME /command, /command, tab NAME /command, use NAME, inv NAME, stop. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "server"));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !server.isStopped() && (line = in.readLine()) != null; ) {
            try {
                if (!line.isBlank()) server.run(line);
            } catch (Exception e) {
                server.print("Error: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        if (!server.isStopped()) server.run("stop");
    }
}
