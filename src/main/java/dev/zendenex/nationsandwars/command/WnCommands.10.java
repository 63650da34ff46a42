package dev.zendenex.nationsandwars.command;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.NationNames;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.nation.NationRanking;
import dev.zendenex.nationsandwars.war.WarEndReason;
import dev.zendenex.nationsandwars.war.WarRecord;
import dev.zendenex.nationsandwars.war.WarSession;
import dev.zendenex.nationsandwars.war.composable.ComposableWarState;
import dev.zendenex.nationsandwars.war.composable.negotiated.NegotiationMath;
import dev.zendenex.nationsandwars.war.composable.negotiated.PeaceNegotiation;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;

/** Handlers for the war and nation commands. */
public final class WnCommands {

    private final Supplier<WnWorldState> state;

    @FunctionalInterface private interface PlayerCommand { int execute(ServerPlayer player); }
    @FunctionalInterface private interface LeaderCommand { int execute(ServerPlayer player, Nation nation); }

    /** Composable peace-negotiation status for the player's nation. */
    private int warTermsStatus(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState st = state.get();
            var nid = st.nations().nationIdForPlayer(player.getUUID());
            if (nid.isEmpty()) { src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.you_are_not_in_a_nation"), false); return 0; }
            List<ComposableWarState> wars = st.composableWars().allActive().stream()
                    .filter(w -> w.involves(nid.get())).toList();
            if (wars.isEmpty()) {
                src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.no_active_wars"), false);
                return 1;
            }
            for (ComposableWarState w : wars) {
                boolean attacker = nid.get().equals(w.attacker());
                int dom = NegotiationMath.dominanceFor(attacker, w.score(), st.config());
                int entitlement = NegotiationMath.entitlement(dom, st.config());
                String atkName = st.nations().findById(w.attacker()).map(Nation::name).orElse("?");
                String defName = st.nations().findById(w.defender()).map(Nation::name).orElse("?");
                StringBuilder sb = new StringBuilder(
                        atkName + " vs " + defName + " [" + w.warTypeId() + "]"
                        + "  Score " + w.score().attackerScore() + "-" + w.score().defenderScore()
                        + "  Your entitlement: " + entitlement + " leverage");
                PeaceNegotiation neg = w.negotiation();
                if (neg != null) {
                    String fromWho = neg.mediator() != null
                            ? "mediator " + st.nations().findById(neg.mediator()).map(Nation::name).orElse("?")
                            : st.nations().findById(neg.proposer()).map(Nation::name).orElse("?");
                    int ticksLeft = Math.max(0, neg.deadlineTicksElapsed() - w.ticksElapsed());
                    sb.append("\n  Live offer from ").append(fromWho)
                      .append(neg.ultimatum() ? " (ULTIMATUM)" : "")
                      .append(", round ").append(neg.round())
                      .append(": ").append(describeTerms(neg.terms()))
                      .append("  (auto-resolves in ").append(ticksLeft).append(" ticks)");
                }
                String msg = sb.toString();
                src.sendSuccess(() -> Component.literal(msg), false);
            }
            return 1;
        });
    }

    /** All active wars involving the player's nation, classic and composable unified. */
    private int warStatus(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState st = state.get();
            var nid = st.nations().nationIdForPlayer(player.getUUID());
            if (nid.isEmpty()) { src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.you_are_not_in_a_nation"), false); return 0; }

            List<WarSession> involved = st.wars().allActive().stream()
                    .filter(w -> w.involves(nid.get())).toList();
            List<ComposableWarState> compInvolved = st.composableWars().allActive().stream()
                    .filter(w -> w.involves(nid.get())).toList();

            if (involved.isEmpty() && compInvolved.isEmpty()) {
                src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.no_active_wars"), false);
                return 1;
            }
            for (WarSession w : involved) {
                String atkName = st.nations().findById(w.attacker()).map(Nation::name).orElse("?");
                String defName = st.nations().findById(w.defender()).map(Nation::name).orElse("?");
                String msg = atkName + " vs " + defName + " [" + w.model() + ", " + w.phase() + "]"
                        + "  Score " + w.score().attackerScore() + "-" + w.score().defenderScore()
                        + (w.hasPendingPeace() ? "  (peace proposed)" : "");
                src.sendSuccess(() -> Component.literal(msg), false);
            }
            for (ComposableWarState w : compInvolved) {
                String atkName = st.nations().findById(w.attacker()).map(Nation::name).orElse("?");
                String defName = st.nations().findById(w.defender()).map(Nation::name).orElse("?");
                String msg = atkName + " vs " + defName + " [" + w.warTypeId() + ", " + w.phase() + "]"
                        + "  Score " + w.score().attackerScore() + "-" + w.score().defenderScore();
                src.sendSuccess(() -> Component.literal(msg), false);
            }
            return 1;
        });
    }

    /** /war active — list every war in progress with clickable nation names. */
    private int warActive(CommandSourceStack src) {
        WnWorldState st = state.get();
        List<WarSession> active = st.wars().allActive();
        List<ComposableWarState> compActive = st.composableWars().allActive();

        if (active.isEmpty() && compActive.isEmpty()) {
            src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.no_active_wars"), false);
            return 1;
        }
        int total = active.size() + compActive.size();
        MutableComponent out = WnChatStyle.header("Active wars (" + total + "):");
        // At most 25 rows are listed; the rest is summarized as a count.
        active.stream().limit(25).forEach(w -> {
            Nation atk = st.nations().findById(w.attacker()).orElse(null);
            Nation def = st.nations().findById(w.defender()).orElse(null);
            out.append("\n").append(warRowNations(atk, def))
               .append(WnChatStyle.label(" [" + w.model() + ", " + w.phase() + "]  "))
               .append(WnChatStyle.label("Score "))
               .append(WnChatStyle.value(w.score().attackerScore() + "-" + w.score().defenderScore()))
               .append(w.hasPendingPeace() ? WnChatStyle.hint("  (peace proposed)") : Component.literal(""));
        });
        compActive.stream().limit(Math.max(0, 25 - active.size())).forEach(w -> {
            Nation atk = st.nations().findById(w.attacker()).orElse(null);
            Nation def = st.nations().findById(w.defender()).orElse(null);
            out.append("\n").append(warRowNations(atk, def))
               .append(WnChatStyle.label(" [" + w.warTypeId() + ", " + w.phase() + "]  "))
               .append(WnChatStyle.label("Score "))
               .append(WnChatStyle.value(w.score().attackerScore() + "-" + w.score().defenderScore()));
        });
        if (total > 25) out.append(WnChatStyle.hint(" (+" + (total - 25) + " more)"));
        src.sendSuccess(() -> out, false);
        return 1;
    }

    /** Renders "[ColoredAttacker] vs [ColoredDefender]" as a single Component.
     *  Falls back to "?" if either nation can't be resolved. */
    private Component warRowNations(Nation atk, Nation def) {
        Component atkC = atk != null
                ? clickable(atk.name(), "/nation info " + atk.name(), TextColor.fromRgb(atk.color().argb() & 0xFFFFFF))
                : Component.literal("?");
        Component defC = def != null
                ? clickable(def.name(), "/nation info " + def.name(), TextColor.fromRgb(def.color().argb() & 0xFFFFFF))
                : Component.literal("?");
        return atkC.copy().append(" vs ").append(defC);
    }

    /** /war history — last 10 concluded wars. */
    private int warHistory(CommandSourceStack src) {
        return withPlayer(src, player -> {
            List<WarRecord> records = state.get().warHistory().recent(10);
            if (records.isEmpty()) {
                src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.no_wars_have_concluded_yet"), false);
                return 1;
            }
            MutableComponent out = WnChatStyle.header("--- Recent Wars ---");
            for (WarRecord r : records) {
                MutableComponent result = r.decisive()
                        ? WnChatStyle.success(r.winnerName() + " won")
                                .append(r.chunksAnnexed() > 0
                                        ? WnChatStyle.label(" (+" + r.chunksAnnexed() + " chunk"
                                                + (r.chunksAnnexed() == 1 ? "" : "s") + ")")
                                        : Component.literal(""))
                        : WnChatStyle.label("ended in " + r.reason().name().toLowerCase().replace('_', ' '));
                out.append("\n")
                   .append(r.attackerName()).append(" vs ").append(r.defenderName())
                   .append(" [").append(r.model().toString()).append("] - ").append(result)
                   .append(WnChatStyle.hint("  (" + WnCommandUtil.formatAgo(System.currentTimeMillis() - r.endedAt()) + ")"));
            }
            src.sendSuccess(() -> out, false);
            return 1;
        });
    }

    /** Power score combines claims, level, wars won and tier weight. /nation top ranks by this by default. */
    private static int powerScore(WnWorldState st, Nation n) {
        return NationRanking.power(st.claims().claimCountFor(n.id()), n.level(), n.warsWon(), n.tier().weight());
    }

    /** /nation top [metric] — leaderboard. Metric ∈ {power, claims, members, wars, level}. */
    private int nationTop(CommandSourceStack src, String metricArg) {
        return withPlayer(src, player -> {
            WnWorldState st = state.get();
            String metric = metricArg == null ? "power" : metricArg.trim().toLowerCase();

            Function<Nation, String> detail;
            ToIntFunction<Nation> scoreFn;
            String label;
            switch (metric) {
                case "power" -> { scoreFn = n -> powerScore(st, n); detail = n -> "power " + powerScore(st, n); label = "Most Powerful Nations"; }
                case "claims" -> { scoreFn = n -> st.claims().claimCountFor(n.id()); detail = n -> st.claims().claimCountFor(n.id()) + " claims"; label = "Largest Nations"; }
                case "members" -> { scoreFn = Nation::memberCount; detail = n -> n.memberCount() + " members"; label = "Largest Nations by Membership"; }
                case "wars" -> { scoreFn = Nation::warsWon; detail = n -> n.warsWon() + "W-" + n.warsLost() + "L"; label = "Most Victorious Nations"; }
                case "level" -> { scoreFn = Nation::level; detail = n -> "level " + n.level(); label = "Highest-Level Nations"; }
                default -> {
                    src.sendFailure(Component.translatable("nationsandwars.msg.cmd.unknown_metric_s_power_claims_level_memb", metric));
                    return 0;
                }
            }

            List<Nation> top = st.nations().all().stream()
                    .sorted(Comparator.comparingInt(scoreFn).reversed()
                            .thenComparing(Nation::name, String.CASE_INSENSITIVE_ORDER))
                    .limit(10)
                    .toList();
            if (top.isEmpty()) {
                src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.no_nations_exist_yet"), false);
                return 0;
            }
            MutableComponent out = Component.translatable("nationsandwars.msg.cmd.s_3", label);
            int rank = 1;
            for (Nation n : top) {
                out.append(Component.translatable("nationsandwars.msg.cmd.s_4", rank++))
                   .append(clickable(n.name(), "/nation info " + n.name(), ChatFormatting.WHITE))
                   .append(Component.translatable("nationsandwars.msg.cmd.s_s", detail.apply(n), n.tier().displayName()));
            }
            src.sendSuccess(() -> out, false);
            return 1;
        });
    }

    /** Force-end every active war involving {@code nationName}, classic AND composable. */
    private int warAdminEnd(CommandSourceStack src, String nationName) {
        WnWorldState st = state.get();
        Optional<Nation> nation = WnCommandUtil.findNationOrFail(src, st, nationName);
        if (nation.isEmpty()) return 0;
        NationId nid = nation.get().id();

        List<WarSession> classic = st.wars().allActive().stream()
                .filter(w -> w.involves(nid)).toList();
        List<ComposableWarState> composable = st.composableWars().allActive().stream()
                .filter(w -> w.involves(nid)).toList();

        if (classic.isEmpty() && composable.isEmpty()) {
            src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.no_active_wars_for_that_nation"), false);
            return 1;
        }

        for (WarSession w : classic) {
            var events = w.end(WarEndReason.ADMIN_ENDED);
            st.wars().remove(w.id());
            st.bus().publishAll(events);
        }
        for (ComposableWarState w : composable) {
            st.bus().publishAll(w.end(WarEndReason.ADMIN_ENDED));
            st.composableWars().remove(w.id());
        }

        int count = classic.size() + composable.size();
        src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.ended_s_war_s_for_s",
                count, nation.get().name()), true);
        return count;
    }

    private static ClaimKey playerChunkKey(ServerPlayer player) {
        return ClaimKey.of(
                player.serverLevel().dimension().location().toString(),
                player.chunkPosition().x, player.chunkPosition().z);
    }

    /** Validates a candidate nation name; null if OK, error message otherwise.
     *  A nation with the id {@code requestingId} doesn't count as a name clash. */
    private static String nationNameError(WnWorldState st, String candidate, NationId requestingId) {
        String err = NationNames.validate(candidate);
        if (err != null) return err;
        Optional<Nation> existing = WnCommandUtil.findNation(st, candidate.trim());
        if (existing.isPresent() && !existing.get().id().equals(requestingId)) {
            return "A nation named '" + candidate.trim() + "' already exists.";
        }
        return null;
    }

    /** Wraps a player-only command body with shared ServerPlayer + exception handling. */
    private int withPlayer(CommandSourceStack src, PlayerCommand body) {
        try {
            return body.execute(src.getPlayerOrException());
        } catch (Exception e) {
            src.sendFailure(Component.literal(
                    e.getMessage() != null ? e.getMessage() : "An error occurred."));
            return 0;
        }
    }

    /** As {@link #withPlayer} but also resolves the player's own nation and asserts the
     *  caller is the current leader. */
    private int withLeader(CommandSourceStack src, LeaderCommand body) {
        return withPlayer(src, player -> {
            Optional<Nation> own = WnCommandUtil.findOwnNationOrFail(src, state.get(), player.getUUID());
            if (own.isEmpty()) return 0;
            if (!own.get().leader().equals(player.getUUID())) {
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.only_the_leader_can_do_this"));
                return 0;
            }
            return body.execute(player, own.get());
        });
    }

    /** As {@link #withPlayer} but adds a nation + permission check. Rejects the caller
     *  if their resolved role doesn't grant {@code permission}; otherwise hands off to
     *  the body with the caller's own nation. */
    private int withPermission(CommandSourceStack src, NationPermission permission, LeaderCommand body) {
        return withPlayer(src, player -> {
            Optional<Nation> own = WnCommandUtil.findOwnNationOrFail(src, state.get(), player.getUUID());
            if (own.isEmpty()) return 0;
            if (!own.get().can(player.getUUID(), permission)) {
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_role_lacks_permission_s", prettyPerm(permission)));
                return 0;
            }
            return body.execute(player, own.get());
        });
    }

    /** User-facing label for a permission: lower-cased, underscores shown as spaces. */
    private static String prettyPerm(NationPermission p) {
        return p.name().toLowerCase().replace('_', ' ');
    }
}
