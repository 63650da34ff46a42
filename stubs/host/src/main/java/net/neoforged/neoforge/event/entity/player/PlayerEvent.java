// Stand-in for NeoForge's PlayerEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/** Events about a player. */
public abstract class PlayerEvent extends Event {
    private final Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    /** Posted when a player logs in. */
    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    /** Posted when a player logs out. */
    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }

    /** Posted to work out a player's display name; listeners may replace it. */
    public static class NameFormat extends PlayerEvent {
        private Component displayname;

        public NameFormat(Player player, Component username) {
            super(player);
            this.displayname = username;
        }

        public Component getDisplayname() {
            return displayname;
        }

        public void setDisplayname(Component displayname) {
            this.displayname = displayname;
        }
    }

    /** Posted to work out a player's tab-list name (null: the plain name). */
    public static class TabListNameFormat extends PlayerEvent {
        private Component displayName;

        public TabListNameFormat(Player player) {
            super(player);
        }

        public Component getDisplayName() {
            return displayName;
        }

        public void setDisplayName(Component displayName) {
            this.displayName = displayName;
        }
    }
}
