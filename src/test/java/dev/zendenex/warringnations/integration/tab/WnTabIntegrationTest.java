/*
 * Checks the TAB placeholder that shows a player's LuckPerms rank and coloured nation tag.
 * register adds %warringnations_tag% to an installed TAB API, refresh computes the value for one
 * player from the world state, and request on the placeholder reads it. Each change to the nation
 * or rank is therefore followed by a refresh before it is asserted. TAB and LuckPerms are both
 * uninstalled after each test.
 */
package dev.zendenex.warringnations.integration.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.config.WnServerConfig;
import dev.zendenex.warringnations.diplomacy.DiplomacyStore;
import dev.zendenex.warringnations.event.DomainEventBusImpl;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationColor;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.CaptureStore;
import java.util.UUID;
import me.neznamy.tab.api.TabAPI;
import me.neznamy.tab.api.TabPlayer;
import me.neznamy.tab.api.placeholder.PlayerPlaceholder;
import net.luckperms.api.LuckPerms;
import net.luckperms.stub.InMemoryLuckPerms;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** TAB: the %warringnations_tag% placeholder. */
class WnTabIntegrationTest {

    private final WnWorldState state = new WnWorldState(new NationDirectory(), new ClaimStore(), new CaptureStore(),
            new DiplomacyStore(), new DomainEventBusImpl(), WnServerConfig.get());
    private final UUID leader = UUID.randomUUID();

    @AfterEach
    void tabAbsentAgain() {
        // Uninstalling both means later tests see neither TAB nor LuckPerms.
        TabAPI.uninstall();
        InMemoryLuckPerms.uninstall();
    }

    @Test
    void placeholderShowsRankAndColouredNationTag() {
        // TAB is installed before register, so the placeholder has an API to attach to.
        TabAPI tab = TabAPI.install();
        WnTabIntegration.register();
        PlayerPlaceholder placeholder = tab.getPlaceholderManager().getPlaceholder("%warringnations_tag%");
        TabPlayer player = new TabPlayer(leader);

        NationId id = NationId.random();
        Nation.create(state.nations(), id, "Avalon", leader);
        Nation avalon = state.nations().findById(id).orElseThrow();
        avalon.setTag("AVA");
        avalon.setColor(NationColor.fromHex("#12ab34"));
        WnTabIntegration.refresh(state, leader);
        // The tag is wrapped in brackets, with &#12ab34 setting the nation colour before it and &r
        // resetting after it, so the closing bracket is uncoloured.
        assertEquals("[&#12ab34AVA&r]", placeholder.request(player));

        // LuckPerms arrives only after the first refresh, which shows that its presence is checked
        // on each refresh.
        LuckPerms luckPerms = InMemoryLuckPerms.install().api();
        luckPerms.getGroupManager().createAndLoadGroup("admin").join();
        luckPerms.getUserManager().loadUser(leader).join().setPrimaryGroup("admin");
        WnTabIntegration.refresh(state, leader);
        // The rank label from the primary group comes first, in brackets, followed by a space and
        // then the tag.
        assertEquals("[admin] [&#12ab34AVA&r]", placeholder.request(player));

        avalon.setTag("");
        WnTabIntegration.refresh(state, leader);
        // An empty tag blanks the whole placeholder, rank included.
        assertEquals("", placeholder.request(player));
    }

    @Test
    void withoutTabNothingHappens() {
        // Without TAB installed, register and refresh must return without throwing, and
        // available() reports false.
        WnTabIntegration.register();
        WnTabIntegration.refresh(state, leader);
        assertFalse(WnTabIntegration.available());
    }
}
