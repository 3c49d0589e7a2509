// Stand-in for the Bukkit/Paper API (not the real server): only what VelvaDor calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Tasks queued for a later tick of the server. */
public class BukkitScheduler {
    private record Task(long tick, Runnable runnable) {}

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTask(Plugin plugin, Runnable task) {
        runTaskLater(plugin, task, 1L);
    }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(currentTick + Math.max(1L, delay), task));
    }

    /** Runs tick after tick until no task is left. */
    public void runTicksUntilIdle() {
        while (!tasks.isEmpty()) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.tick() <= currentTick) {
                    tasks.remove(task);
                    task.runnable().run();
                }
            }
        }
    }
}
