// Stand-in for Minecraft 1.21.1's client: its level and the work queued for the client thread,
// run when the client ticks (runAllTasks).
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.world.level.Level;

public class Minecraft implements Executor {
    private static final Minecraft INSTANCE = new Minecraft();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public Level level;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runAllTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }
}
