/*
 * Checks the Jade client plugin end to end. registerClient is given a callback that captures each
 * provider and its target class, and exactly one provider, targeting Block, must come back with
 * the uid warringnations:claim. The test then builds a world state, installs the API over it and a
 * test server, founds and tags a nation, and claims one chunk. Finally it asks the provider for
 * tooltip lines through a minimal BlockAccessor.
 */
package dev.zendenex.warringnations.integration.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.WnApiImpl;
import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.api.WnApi;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.config.WnServerConfig;
import dev.zendenex.warringnations.diplomacy.DiplomacyStore;
import dev.zendenex.warringnations.event.DomainEventBusImpl;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.CaptureStore;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;

/** Jade: the plugin registers the claim tooltip, which names the nation owning the looked-at chunk. */
class WnJadePluginTest {

    @Test
    void claimedBlockShowsItsNation(@TempDir Path world) {
        List<IBlockComponentProvider> providers = new ArrayList<>();
        // The callback stands in for Jade's registration, and the class is asserted inside it, so
        // every registration is checked and not only the first.
        new WnJadePlugin().registerClient((provider, blockClass) -> {
            assertSame(Block.class, blockClass);
            providers.add(provider);
        });
        // Exactly one provider is expected, so adding another block provider to the plugin means
        // updating this count.
        assertEquals(1, providers.size());
        IBlockComponentProvider claimTooltip = providers.get(0);
        assertEquals("warringnations:claim", claimTooltip.getUid().toString());

        WnWorldState state = new WnWorldState(new NationDirectory(), new ClaimStore(), new CaptureStore(),
                new DiplomacyStore(), new DomainEventBusImpl(), WnServerConfig.get());
        MinecraftServer server = new MinecraftServer(world);
        // The API is installed with suppliers for this state and server before any tooltip is
        // requested.
        WnApi.install(new WnApiImpl(() -> state, () -> server));
        NationId id = NationId.random();
        Nation.create(state.nations(), id, "Avalon", UUID.randomUUID());
        state.nations().findById(id).orElseThrow().setTag("AVA");
        // Claims chunk x=2, z=-1 of the overworld for the new nation.
        state.claims().claim(ClaimKey.of("minecraft:overworld", 2, -1), id);

        // Block (40, 64, -5) lies in chunk (40 >> 4, -5 >> 4) = (2, -1), the claimed one. One line
        // is expected: the tag in brackets, a space, then the name.
        assertEquals(List.of("[AVA] Avalon"), tooltip(claimTooltip, server.overworld(), new BlockPos(40, 64, -5)));
        // Block (40, 64, 5) lies in chunk (2, 0), which nobody claims, so the provider must add no
        // line at all.
        assertTrue(tooltip(claimTooltip, server.overworld(), new BlockPos(40, 64, 5)).isEmpty());
    }

    /**
     * Collects the provider's output as plain strings. The accessor answers only position and
     * level, and the third argument is null.
     */
    private static List<String> tooltip(IBlockComponentProvider provider, Level level, BlockPos pos) {
        List<Component> lines = new ArrayList<>();
        provider.appendTooltip(lines::add, new BlockAccessor() {
            @Override
            public BlockPos getPosition() {
                return pos;
            }

            @Override
            public Level getLevel() {
                return level;
            }
        }, null);
        // getString flattens each component to its text and drops styling, so the asserts compare
        // text only.
        return lines.stream().map(Component::getString).toList();
    }
}
