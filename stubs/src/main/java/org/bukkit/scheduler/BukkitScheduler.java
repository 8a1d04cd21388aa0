/*
 * Stand-in for the Paper API and server: runs tasks on later ticks of the host. runTask runs on
 * the next tick; runTaskTimer after its delay and then every period. A disabled plug-in may not
 * schedule.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private static final class Task {
        final Plugin plugin;
        final Runnable task;
        final long period;
        long due;

        Task(Plugin plugin, Runnable task, long due, long period) {
            this.plugin = plugin;
            this.task = task;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public void runTask(Plugin plugin, Runnable task) {
        runTaskTimer(plugin, task, 1, 0);
    }

    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        if (!plugin.isEnabled()) throw new IllegalStateException(plugin.getName() + " tried to schedule while disabled");
        tasks.add(new Task(plugin, task, tick + Math.max(1, delay), period));
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /** One server tick: every task that is due runs once, in the order it was scheduled. */
    public void tick() {
        tick++;
        for (Task task : List.copyOf(tasks)) {
            if (task.due > tick || !tasks.contains(task)) continue;
            if (task.period > 0) task.due += task.period;
            else tasks.remove(task);
            task.task.run();
        }
    }
}
