// Stand-in server host: the tick-driven task scheduler; see README.
package stubhost;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * A task is due on tick (tick at scheduling + delay) and never before the next tick. Due tasks run
 * in (due tick, id) order: synchronous ones on the ticking thread, asynchronous ones on a pool.
 */
public class StubScheduler implements BukkitScheduler {

    private final AtomicInteger ids = new AtomicInteger(1);
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final AtomicInteger asyncRunning = new AtomicInteger();
    private final AtomicInteger threads = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Scheduler Async #" + threads.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    private final class Task implements BukkitTask {
        final int id = ids.getAndIncrement();
        final Plugin plugin;
        final Runnable runnable;
        final boolean sync;
        final long period;
        volatile long nextRun;
        volatile boolean cancelled;

        Task(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
            this.nextRun = currentTick + Math.max(0, delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }

        void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                plugin.getLogger().log(Level.WARNING, "Task #" + id + " for " + plugin.getDescription().getFullName()
                        + " generated an exception", e);
            }
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (!plugin.isEnabled()) {
            // Throws IllegalStateException here, where CraftBukkit's scheduler throws
            // IllegalPluginAccessException with the same message, so a catch of that exception
            // type does not see this one.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(plugin, runnable, sync, delay, period);
        tasks.add(task);
        return task;
    }

    /** Runs the tasks due on this tick (called by the host). */
    void heartbeat(long tick) {
        currentTick = tick;
        List<Task> due = tasks.stream().filter(t -> t.nextRun <= tick)
                .sorted(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id)).toList();
        for (Task task : due) {
            if (task.cancelled) continue;
            if (task.period > 0) {
                task.nextRun = tick + task.period;
            } else {
                tasks.remove(task);
            }
            if (task.sync) {
                task.run();
            } else {
                asyncRunning.incrementAndGet();
                pool.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        asyncRunning.decrementAndGet();
                    }
                });
            }
        }
    }

    /** Waits until no asynchronous task is running; false on timeout. */
    boolean awaitAsync(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (asyncRunning.get() > 0) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(5);
        }
        return true;
    }

    /** Cancels every task and stops the pool. */
    void shutdown() throws InterruptedException {
        tasks.forEach(Task::cancel);
        pool.shutdown();
        pool.awaitTermination(5, TimeUnit.SECONDS);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period is raised to 1 here, so the task repeats every tick, whereas
        // CraftBukkit runs a timer with a negative period only once; a zero period becomes 1 in
        // both.
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, 0);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, Math.max(1, period));
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.plugin == plugin).forEach(Task::cancel);
    }
}
