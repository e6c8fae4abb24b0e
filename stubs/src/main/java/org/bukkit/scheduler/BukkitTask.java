// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.scheduler;

/** A scheduled task: it next runs on tick nextRun, then every period ticks (0 runs it once). */
public class BukkitTask {
    final Runnable runnable;
    long nextRun;
    final long period;
    private boolean cancelled;

    BukkitTask(Runnable runnable, long nextRun, long period) {
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
