/*
 * Turns a main-hand right-click with a written book into a nation application sent as the clicking
 * player. The handler runs a chain of early returns. Each of these stops it: no world state, the
 * feature switched off, client side, the off hand, a non-server player, any item other than a
 * written book, no book content, or a title without the prefix. The text after the prefix,
 * trimmed, is appended to the optionally namespaced "nation apply" command. An empty name sends
 * nothing.
 */
package dev.zendenex.warringnations.immersion;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.command.WnCommandUtil;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Right-clicking a "Join: &lt;nation&gt;" written book runs {@code /nation apply}: a physical
 * way to request membership without typing the command. The book's title is the
 * application payload. The apply command applies its own config and permission gates.
 */
public final class BookApplicationListener {

    /**
     * Compared case-insensitively with the start of the book's title. Everything after these six
     * characters is taken as the nation name.
     */
    private static final String TITLE_PREFIX = "Join: ";

    private final Supplier<WnWorldState> worldState;

    public BookApplicationListener(Supplier<WnWorldState> worldState) {
        this.worldState = worldState;
    }

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        var ws = worldState.get();
        if (ws == null || !ws.config().bookApplicationsEnabled()) {
            return;
        }
        if (event.getLevel().isClientSide()) {
            return;
        }
        // Only the main-hand event is handled, so a single click sends at most one application.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack stack = event.getItemStack();
        if (stack.getItem() != Items.WRITTEN_BOOK) {
            return;
        }
        WrittenBookContent content = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
        if (content == null) {
            return;
        }
        String title = content.title().raw();
        // ignoreCase is true, so "join: Avalon" also matches. A title shorter than the prefix
        // fails the match rather than throwing.
        if (title == null || !title.regionMatches(true, 0, TITLE_PREFIX, 0, TITLE_PREFIX.length())) {
            return;
        }
        // Example: the title "Join:   Avalon " yields "Avalon". The title "Join: " yields an empty
        // string, which is rejected below.
        String nation = title.substring(TITLE_PREFIX.length()).trim();
        if (nation.isEmpty()) {
            return;
        }
        // The command runs with the player's own command source, so the apply command's checks
        // apply to that player.
        player.getServer().getCommands().performPrefixedCommand(
                player.createCommandSourceStack(), WnCommandUtil.cmdPrefix(ws.config().commandNamespacePrefixEnabled()) + "nation apply " + nation);
    }
}
