package dev.zendenex.nationsandwars.command;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.war.WarSession;
import dev.zendenex.nationsandwars.war.composable.ComposableWarState;
import dev.zendenex.nationsandwars.war.composable.negotiated.NegotiationMath;
import dev.zendenex.nationsandwars.war.composable.negotiated.NegotiationSettlement;
import dev.zendenex.nationsandwars.war.composable.negotiated.PeaceTerms;
import java.util.List;
import java.util.Optional;
import java.util.function.LongSupplier;
import java.util.function.Supplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class WnCommands {

    private final Supplier<WnWorldState> state;
    private final SuggestionProvider<CommandSourceStack> nationSuggest;
    private final LongSupplier currentTick;

    private int warProposePeace(CommandSourceStack s, String targetName) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            Optional<Nation> target = WnCommandUtil.findNationOrFail(s, st, targetName);
            if (target.isEmpty()) return 0;
            Optional<WarSession> war = st.wars().activeWarBetween(actor.id(), target.get().id());
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_active_war_with_that_nation"));
                return 0;
            }
            try {
                var ev = war.get().proposePeace(actor.id());
                if (ev.isEmpty()) {
                    s.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_have_already_proposed_peace_in_this"));
                    return 0;
                }
                st.bus().publishAll(ev);
                s.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.peace_proposal_sent_to_s", targetName), true);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int warAcceptPeace(CommandSourceStack s) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            Optional<WarSession> war = st.wars().allActive().stream()
                    .filter(ws -> ws.involves(actor.id()) && ws.hasPendingPeace())
                    .findFirst();
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_pending_peace_proposal_in_your_wars"));
                return 0;
            }
            try {
                var ev = war.get().acceptPeace(actor.id());
                st.wars().remove(war.get().id());
                st.bus().publishAll(ev);
                s.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.peace_treaty_signed_war_ended"), true);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int warDeclinePeace(CommandSourceStack s) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            Optional<WarSession> war = st.wars().allActive().stream()
                    .filter(ws -> ws.involves(actor.id()) && ws.hasPendingPeace())
                    .findFirst();
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_pending_peace_proposal_in_your_wars"));
                return 0;
            }
            try {
                var ev = war.get().declinePeace(actor.id());
                st.bus().publishAll(ev);
                s.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.peace_proposal_declined_war_continues"), false);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private record RawTerms(int cessionPercent, int reparationsPercent,
                            int tributePercent, boolean vassalage, int dmzPercent) {
        PeaceTerms toTerms(NationId from) {
            return PeaceTerms.demand(from, cessionPercent, reparationsPercent,
                    tributePercent, vassalage, dmzPercent);
        }

        /** Whether these terms ask for reparations, tribute, vassalage or a DMZ, which
         *  need economy features; cession and white peace never do. */
        boolean usesEconomyFeatures() {
            return reparationsPercent > 0 || tributePercent > 0
                    || vassalage || dmzPercent > 0;
        }
    }

    @FunctionalInterface private interface TermsCommandHandler {
        int handle(CommandSourceStack s, RawTerms terms, String targetName);
    }

    /** Adds the shared "cede reparations tribute vassalize dmz <nation>" tail to a command. */
    private ArgumentBuilder<CommandSourceStack, ?> termsArgs(
            TermsCommandHandler handler) {
        return Commands.argument("cede", IntegerArgumentType.integer(0, 100))
                .then(Commands.argument("reparations", IntegerArgumentType.integer(0, 100))
                        .then(Commands.argument("tribute", IntegerArgumentType.integer(0, 100))
                                .then(Commands.argument("vassalize", BoolArgumentType.bool())
                                        .then(Commands.argument("dmz", IntegerArgumentType.integer(0, 100))
                                                .then(Commands.argument("nation", StringArgumentType.greedyString())
                                                        .suggests(nationSuggest)
                                                        .executes(c -> handler.handle(c.getSource(),
                                                                new RawTerms(
                                                                        IntegerArgumentType.getInteger(c, "cede"),
                                                                        IntegerArgumentType.getInteger(c, "reparations"),
                                                                        IntegerArgumentType.getInteger(c, "tribute"),
                                                                        BoolArgumentType.getBool(c, "vassalize"),
                                                                        IntegerArgumentType.getInteger(c, "dmz")),
                                                                StringArgumentType.getString(c, "nation"))))))));
    }

    private static String describeTerms(PeaceTerms t) {
        if (t.ceasefireOnly()) return "white peace";
        StringBuilder sb = new StringBuilder();
        if (t.cessionPercent() > 0) sb.append("cede ").append(t.cessionPercent()).append("%, ");
        if (t.reparationsPercent() > 0) sb.append("reparations ").append(t.reparationsPercent()).append("%, ");
        if (t.tributePercent() > 0) sb.append("tribute ").append(t.tributePercent()).append("%, ");
        if (t.vassalage()) sb.append("vassalage, ");
        if (t.dmzPercent() > 0) sb.append("DMZ ").append(t.dmzPercent()).append("%, ");
        if (sb.isEmpty()) return "no demands (effectively white peace)";
        sb.setLength(sb.length() - 2);
        return sb.toString();
    }

    private int warProposeTerms(CommandSourceStack s, RawTerms raw, String targetName) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            if (!st.config().economyEnabled() && raw.usesEconomyFeatures()) {
                s.sendFailure(Component.literal(
                        "Reparations, tribute, vassalage, and DMZ terms are disabled on this "
                                + "server (economy features are off). Cession and white peace "
                                + "are still available."));
                return 0;
            }
            Optional<Nation> target = WnCommandUtil.findNationOrFail(s, st, targetName);
            if (target.isEmpty()) return 0;
            Optional<ComposableWarState> war = st.composableWars().activeWarBetween(actor.id(), target.get().id());
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_active_war_with_that_nation"));
                return 0;
            }
            ComposableWarState ws = war.get();
            PeaceTerms terms = raw.toTerms(actor.id());
            double dominance = NegotiationMath.dominanceFor(actor.id().equals(ws.attacker()),
                    ws.score(), st.config());
            if (!NegotiationMath.isValid(terms, dominance, st.config())) {
                s.sendFailure(Component.literal(termsRejectionMessage(terms, dominance, st)));
                return 0;
            }
            try {
                var ev = ws.proposeTerms(actor.id(), terms, st.config());
                st.bus().publishAll(ev);
                s.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.peace_terms_proposed_to_s_s", target.get().name(), describeTerms(terms)), true);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int warProposeTermsWhite(CommandSourceStack s, String targetName) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            Optional<Nation> target = WnCommandUtil.findNationOrFail(s, st, targetName);
            if (target.isEmpty()) return 0;
            Optional<ComposableWarState> war = st.composableWars().activeWarBetween(actor.id(), target.get().id());
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_active_war_with_that_nation"));
                return 0;
            }
            try {
                var ev = war.get().proposeTerms(
                        actor.id(), PeaceTerms.whitePeace(), st.config());
                st.bus().publishAll(ev);
                s.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.white_peace_proposed_to_s", target.get().name()), true);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int warCounterTerms(CommandSourceStack s, RawTerms raw, String targetName) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            if (!st.config().economyEnabled() && raw.usesEconomyFeatures()) {
                s.sendFailure(Component.literal(
                        "Reparations, tribute, vassalage, and DMZ terms are disabled on this "
                                + "server (economy features are off). Cession and white peace "
                                + "are still available."));
                return 0;
            }
            Optional<Nation> target = WnCommandUtil.findNationOrFail(s, st, targetName);
            if (target.isEmpty()) return 0;
            Optional<ComposableWarState> war = st.composableWars().activeWarBetween(actor.id(), target.get().id());
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_active_war_with_that_nation"));
                return 0;
            }
            ComposableWarState ws = war.get();
            PeaceTerms terms = raw.toTerms(actor.id());
            double dominance = NegotiationMath.dominanceFor(actor.id().equals(ws.attacker()),
                    ws.score(), st.config());
            if (!NegotiationMath.isValid(terms, dominance, st.config())) {
                s.sendFailure(Component.literal(termsRejectionMessage(terms, dominance, st)));
                return 0;
            }
            try {
                var ev = ws.counterTerms(actor.id(), terms, st.config());
                st.bus().publishAll(ev);
                s.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.countered_with_s", describeTerms(terms)), true);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int warCounterTermsWhite(CommandSourceStack s, String targetName) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            Optional<Nation> target = WnCommandUtil.findNationOrFail(s, st, targetName);
            if (target.isEmpty()) return 0;
            Optional<ComposableWarState> war = st.composableWars().activeWarBetween(actor.id(), target.get().id());
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_active_war_with_that_nation"));
                return 0;
            }
            try {
                var ev = war.get().counterTerms(
                        actor.id(), PeaceTerms.whitePeace(), st.config());
                st.bus().publishAll(ev);
                s.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.countered_with_white_peace"), true);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int warUltimatum(CommandSourceStack s, RawTerms raw, String targetName) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            Optional<Nation> target = WnCommandUtil.findNationOrFail(s, st, targetName);
            if (target.isEmpty()) return 0;
            Optional<ComposableWarState> war = st.composableWars().activeWarBetween(actor.id(), target.get().id());
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_active_war_with_that_nation"));
                return 0;
            }
            ComposableWarState ws = war.get();
            if (!st.config().economyEnabled() && raw.usesEconomyFeatures()) {
                s.sendFailure(Component.literal(
                        "Reparations, tribute, vassalage, and DMZ terms are disabled on this "
                                + "server (economy features are off). Cession and white peace "
                                + "are still available."));
                return 0;
            }
            // an ultimatum needs enough dominance and must still respect the entitlement cap
            double dominance = NegotiationMath.dominanceFor(actor.id().equals(ws.attacker()),
                    ws.score(), st.config());
            if (dominance < st.config().ultimatumThreshold()) {
                s.sendFailure(Component.literal(String.format(
                        "Your war-score dominance (%.2f) is below the ultimatum threshold (%.2f).",
                        dominance, st.config().ultimatumThreshold())));
                return 0;
            }
            PeaceTerms terms = raw.toTerms(actor.id());
            if (!NegotiationMath.isValid(terms, dominance, st.config())) {
                s.sendFailure(Component.literal(termsRejectionMessage(terms, dominance, st)));
                return 0;
            }
            try {
                var ev = ws.issueUltimatum(actor.id(), terms, st.config());
                st.bus().publishAll(ev);
                s.sendSuccess(
                        () -> Component.translatable("nationsandwars.msg.cmd.ultimatum_issued_to_s_s_they_have_s_tick", target.get().name(), describeTerms(terms), st.config().ultimatumGraceTicks() / 20),
                        true);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int warMediate(CommandSourceStack s, RawTerms raw,
                           String callerTeamName, String targetName) {
        return warMediateInternal(s, callerTeamName, targetName, null, raw);
    }

    private int warMediateWhite(CommandSourceStack s, String callerTeamName, String targetName) {
        return warMediateInternal(s, callerTeamName, targetName, PeaceTerms.whitePeace(), null);
    }

    private int warMediateInternal(CommandSourceStack s, String callerTeamName, String targetName,
                                   PeaceTerms dto, RawTerms raw) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            if (!st.config().economyEnabled() && raw != null && raw.usesEconomyFeatures()) {
                s.sendFailure(Component.literal(
                        "Reparations, tribute, vassalage, and DMZ terms are disabled on this "
                                + "server (economy features are off). Cession and white peace "
                                + "are still available."));
                return 0;
            }
            Optional<Nation> nationA = WnCommandUtil.findNationOrFail(s, st, callerTeamName);
            if (nationA.isEmpty()) return 0;
            Optional<Nation> nationB = WnCommandUtil.findNationOrFail(s, st, targetName);
            if (nationB.isEmpty()) return 0;

            Optional<ComposableWarState> war = st.composableWars().activeWarBetween(
                    nationA.get().id(), nationB.get().id());
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_active_war_between_those_two_nations"));
                return 0;
            }
            ComposableWarState ws = war.get();
            NationId mediatorId = actor.id();
            if (ws.involves(mediatorId)) {
                s.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_nation_is_a_party_to_that_war_it_ca"));
                return 0;
            }
            // mediator must be allied with at least one party; cannot be at war with either.
            boolean allied = st.diplomacy().relation(mediatorId, ws.attacker()) == RelationState.ALLY
                    || st.diplomacy().relation(mediatorId, ws.defender()) == RelationState.ALLY;
            if (!allied) {
                s.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_nation_must_be_allied_to_one_of_the"));
                return 0;
            }
            boolean mediatorAtWar = st.wars().activeWarBetween(mediatorId, ws.attacker()).isPresent()
                    || st.wars().activeWarBetween(mediatorId, ws.defender()).isPresent()
                    || st.composableWars().activeWarBetween(mediatorId, ws.attacker()).isPresent()
                    || st.composableWars().activeWarBetween(mediatorId, ws.defender()).isPresent();
            if (mediatorAtWar) {
                s.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_nation_cannot_mediate_while_at_war"));
                return 0;
            }

            PeaceTerms terms = dto != null ? dto
                    : raw.toTerms(nationA.get().id());
            double aAccept = NegotiationMath.dominanceFor(true, ws.score(), st.config());
            double bAccept = NegotiationMath.dominanceFor(false, ws.score(), st.config());
            if (!NegotiationMath.isValidMediation(terms, aAccept, bAccept, st.config())) {
                s.sendFailure(Component.translatable("nationsandwars.msg.cmd.those_terms_exceed_what_either_side_s_wa"));
                return 0;
            }

            try {
                var ev = ws.proposeMediation(mediatorId, terms, st.config());
                st.bus().publishAll(ev);
                s.sendSuccess(
                        () -> Component.translatable("nationsandwars.msg.cmd.mediation_proposed_between_s_and_s_s_eit", nationA.get().name(), nationB.get().name(), describeTerms(terms)),
                        true);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private static String termsRejectionMessage(PeaceTerms terms, double dominance, WnWorldState st) {
        int avail = NegotiationMath.entitlement(dominance, st.config());
        int cost = NegotiationMath.termsCost(terms, st.config());
        String base = "Your war score only entitles you to " + avail + " leverage (dominance "
                + String.format("%.2f", dominance) + "); that demand costs " + cost + ".";
        if (terms.vassalage() && dominance < st.config().vassalageDominanceFloor()) {
            base += " You also don't have enough dominance to force vassalage at all (needs "
                    + st.config().vassalageDominanceFloor() + ").";
        }
        return base;
    }

    private int warAcceptTerms(CommandSourceStack s) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            Optional<ComposableWarState> war = st.composableWars().allActive().stream()
                    .filter(w -> w.involves(actor.id()) && w.hasPendingOffer())
                    .findFirst();
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_pending_peace_offer_in_your_wars"));
                return 0;
            }
            ComposableWarState ws = war.get();
            PeaceTerms terms = ws.negotiation().terms();
            try {
                var ev = ws.acceptTerms(actor.id());
                st.composableWars().remove(ws.id());
                st.bus().publishAll(ev);
                // apply the agreed terms via the settlement applier
                st.bus().publishAll(NegotiationSettlement.apply(ws, terms,
                        st.claims(), st.nations(), st.ongoingConditions(), st.config(),
                        currentTick.getAsLong()));
                s.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.peace_treaty_signed_s_war_ended", describeTerms(terms)), true);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int warDeclineTerms(CommandSourceStack s) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            Optional<ComposableWarState> war = st.composableWars().allActive().stream()
                    .filter(w -> w.involves(actor.id()) && w.hasPendingOffer())
                    .findFirst();
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_pending_peace_offer_in_your_wars"));
                return 0;
            }
            try {
                var ev = war.get().declineTerms(actor.id());
                st.bus().publishAll(ev);
                s.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.peace_offer_declined_war_continues"), false);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    @FunctionalInterface private interface PlayerCommand {
        int execute(ServerPlayer player);
    }

    @FunctionalInterface private interface LeaderCommand {
        int execute(ServerPlayer player, Nation nation);
    }
}
