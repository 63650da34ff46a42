// Stand-in for NeoForge's PermissionGatherEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.server.permission.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public abstract class PermissionGatherEvent extends Event {

    /** Posted on the game bus when the permission API starts, to collect every mod's nodes. */
    public static class Nodes extends PermissionGatherEvent {
        private final List<PermissionNode<?>> nodes = new ArrayList<>();

        public void addNodes(PermissionNode<?>... nodes) {
            Collections.addAll(this.nodes, nodes);
        }

        public List<PermissionNode<?>> getNodes() {
            return Collections.unmodifiableList(nodes);
        }
    }
}
