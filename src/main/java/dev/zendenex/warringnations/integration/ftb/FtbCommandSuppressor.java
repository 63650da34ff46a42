package dev.zendenex.warringnations.integration.ftb;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes FTB Teams' and FTB Chunks' command roots from the Brigadier dispatcher so players
 * can't use them alongside the mod's own UI and commands.
 *
 * <p><b>How.</b> {@link RootCommandNode} does not expose a public "remove child" — it inherits
 * {@link com.mojang.brigadier.tree.CommandNode CommandNode}'s {@code children}/{@code literals}/{@code
 * arguments} maps. We reach in via reflection on those three fields to pluck the command name
 * out of all three.</p>
 *
 * <p>If the reflection lookup fails, we log a warning and leave that command registered rather
 * than failing.</p>
 */
public final class FtbCommandSuppressor {

    private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/FtbCommandSuppressor");

    /**
     * Root command names to remove. Names not registered in the dispatcher are silently skipped.
     */
    static final List<String> SUPPRESSED_ROOTS = List.of(
            "ftbteams",
            "ftbteams_add_fake_player",
            "ftbchunks",
            "create_gui",
            "chunks");

    private FtbCommandSuppressor() {}

    /**
     * Removes every {@link #SUPPRESSED_ROOTS} entry that exists in {@code dispatcher}.
     *
     * @return the root command names that were actually removed. Empty if none of the roots were
     *         registered or if reflection failed.
     */
    public static <S> Set<String> suppress(CommandDispatcher<S> dispatcher) {
        // Insertion-ordered, so the result lists names in SUPPRESSED_ROOTS order.
        Set<String> removed = new LinkedHashSet<>();
        RootCommandNode<S> root = dispatcher.getRoot();
        for (String name : SUPPRESSED_ROOTS) {
            // Unregistered names are skipped and do not appear in the result.
            if (root.getChild(name) == null) continue;
            try {
                // The maps are cleared one by one. If a later field lookup fails, earlier maps
                // have already lost the name, yet the name is not reported as removed.
                removeFromAllMaps(root, name);
                removed.add(name);
            } catch (ReflectiveOperationException e) {
                LOGGER.warn("Could not remove FTB command '/{}': {} ({}). Leaving it registered.",
                        name, e.getMessage(), e.getClass().getSimpleName());
            }
        }
        return removed;
    }

    @SuppressWarnings("unchecked")
    private static void removeFromAllMaps(CommandNode<?> node, String name)
            throws ReflectiveOperationException {
        // Clearing children alone is not enough, because Brigadier's parser looks literal names up
        // in literals. All three maps must drop the name.
        for (String fieldName : List.of("children", "literals", "arguments")) {
            // Looked up on CommandNode itself, because getDeclaredField does not see fields
            // inherited from a superclass.
            Field field = CommandNode.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            Map<String, ?> map = (Map<String, ?>) field.get(node);
            map.remove(name);
        }
    }
}
