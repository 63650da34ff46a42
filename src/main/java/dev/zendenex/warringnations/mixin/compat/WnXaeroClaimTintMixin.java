package dev.zendenex.warringnations.mixin.compat;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import dev.ftb.mods.ftbteams.api.property.TeamPropertyCollection;
import dev.ftb.mods.ftbteams.api.property.TeamPropertyValue;
import dev.zendenex.warringnations.client.hud.WnHudOverlay;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Tints claim colors in the FTB/Xaero claims highlighter by diplomatic
 * relation. The {@code Team.getProperties()} read inside {@code getColors}
 * is redirected so that, for allies and enemies, a
 * {@link ColorOverrideProperties} view is returned that overrides only the
 * COLOR property and delegates everything else to the real collection.
 */
@Mixin(targets = "dev.satherov.ftbxaerocompat.ClaimsHighlighter", remap = false)
public abstract class WnXaeroClaimTintMixin {

    /**
     * Every Team.getProperties() call inside getColors lands here, so whatever is returned must
     * act as a full property collection. The relation is looked up again on each call.
     */
    @Redirect(method = "getColors", at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftbteams/api/Team;getProperties()Ldev/ftb/mods/ftbteams/api/property/TeamPropertyCollection;"))
    private TeamPropertyCollection wn$relationTint(Team team) {
        TeamPropertyCollection real = team.getProperties();
        WnHudOverlay.Rel rel = WnHudOverlay.relOf(WnClientState.get(), team.getId());
        Color4I overrideColor = switch (rel) {
            case OWN, NEUTRAL -> null; // nothing to force — use the team's real color
            case ALLY -> Color4I.rgb(0x8AC77D);
            case ENEMY -> Color4I.rgb(0xEF8A7D);
        };

        // Own and neutral teams get the real collection itself, with no wrapper allocated.
        return overrideColor == null ? real : new ColorOverrideProperties(real, overrideColor);
    }

    /**
     * A view of the real collection that overrides only {@code COLOR}'s
     * value; every other call delegates to the real collection.
     */
    private record ColorOverrideProperties(TeamPropertyCollection real, Color4I override)
            implements TeamPropertyCollection {

        /**
         * Iteration yields the real values, so COLOR seen through forEach is the team's own color,
         * not the override.
         */
        @Override
        public <T> void forEach(BiConsumer<TeamProperty<T>, TeamPropertyValue<T>> consumer) {
            real.forEach(consumer);
        }

        @Override
        public TeamPropertyCollection copy() {
            // Copies come from the real collection and do not carry the override.
            return real.copy();
        }

        @Override
        public TeamPropertyCollection copyIf(Predicate<TeamProperty<?>> predicate) {
            return real.copyIf(predicate);
        }

        @Override
        public void updateFrom(TeamPropertyCollection collection) {
            real.updateFrom(collection);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T get(TeamProperty<T> property) {
            // COLOR is matched by identity. The cast holds only while COLOR's value type is
            // Color4I.
            return property == TeamProperties.COLOR ? (T) override : real.get(property);
        }

        @Override
        public <T> void set(TeamProperty<T> property, T value) {
            // Writes go through to the real collection.
            real.set(property, value);
        }

        @Override
        public int size() {
            return real.size();
        }
    }
}
