// Stand-in for the server API's scheduler: later tasks run on the server's main thread, 50 ms a tick.
package org.bukkit.scheduler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final ScheduledExecutorService mainThread;

    public BukkitScheduler(ScheduledExecutorService mainThread) { this.mainThread = mainThread; }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        mainThread.schedule(task, delay * 50, TimeUnit.MILLISECONDS);
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) { new Thread(task).start(); }
}
