// Stand-in for NeoForge's FMLCommonSetupEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

/** Posted on the mod bus at set-up. Work enqueued here runs when the host calls {@link #runEnqueuedWork()}. */
public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable runnable) {
        work.add(runnable);
    }

    /** Host: runs the enqueued work in order ("on the main thread"). */
    public void runEnqueuedWork() {
        List<Runnable> todo = new ArrayList<>(work);
        work.clear();
        todo.forEach(Runnable::run);
    }
}
