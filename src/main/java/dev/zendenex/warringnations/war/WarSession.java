/*
 * Models one war between two nations as a mutable state machine whose operations return the domain
 * events they cause instead of publishing them. declare validates the pair and registers a new
 * session in DECLARED, or in PENDING_APPROVAL when staff approval is required, which approve or
 * deny then resolves. tick counts the declaration cooldown down to start, and later the end
 * cooldown down to a timeout or to peace negotiation. Score wins, siege holds, surrender and
 * accepted peace all finish through end, which returns nothing if the war has already ended, so
 * overlapping win conditions yield one Ended event. Objectives, tier weights and the defender home
 * are kept here for other code to read.
 */
package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.NationHome;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WarSession {
  private final WarId id;
  private final NationId attacker;
  private final NationId defender;
  private WarPhase phase;
  private WarScore score;
  /**
   * Counts ticks in the current stage; start resets it to zero, so the declaration cooldown and
   * the end cooldown are each measured from the beginning of their own stage.
   */
  private int ticksElapsed;
  private final WarModel model;
  private int siegeTicks = 0;
  private NationHome defenderHome;
  /**
   * Maps each objective claim to the nation currently holding it; the linked map keeps
   * first-insertion order, and overwriting an existing key keeps its position.
   */
  private final Map<ClaimKey, NationId> objectives = new LinkedHashMap<>();
  /**
   * Nation whose peace proposal awaits an answer, or null when none is pending.
   */
  private NationId pendingPeaceBy = null;
  /**
   * Never below 1; see setTierWeights.
   */
  private int attackerTierWeight = 1;
  private int defenderTierWeight = 1;

  private WarSession(WarId id, NationId attacker, NationId defender, WarPhase phase, WarModel model) {
    this.score = WarScore.zero();
    this.id = id;
    this.attacker = attacker;
    this.defender = defender;
    this.phase = phase;
    this.model = model;
    this.ticksElapsed = 0;
  }

  /**
   * Rebuilds a saved session without the checks or registration done by declare; siege ticks and
   * pending peace are restored separately through restoreSiegeTicks and restorePendingPeace.
   */
  public static WarSession restore(
      WarId id, NationId attacker, NationId defender,
      WarPhase phase, int ticksElapsed, WarModel model, WarScore score) {
    WarSession s = new WarSession(id, attacker, defender, phase, model);
    s.ticksElapsed = ticksElapsed;
    s.score = score;
    return s;
  }

  // Entry point for declaring war — may gate into PENDING_APPROVAL when staff approval is configured
  public static List<DomainEvent> declare(
      WarRegistry registry,
      WarId id,
      NationId attacker,
      NationId defender,
      WarModel model,
      WnGameplayConfig config) {
    // The checks run in this order, so a self-declaration fails before the registry is queried,
    // and all three throw before any session is created or registered.
    if (attacker.equals(defender))
      throw new IllegalStateException("A nation cannot declare war on itself");
    if (registry.activeWarBetween(attacker, defender).isPresent())
      throw new IllegalStateException("A war already exists between these nations");
    if (registry.pendingWarBetween(attacker, defender).isPresent())
      throw new IllegalStateException("A war declaration between these nations is already awaiting staff approval");

    // Both branches register the session here; only the starting phase and the returned event
    // differ.
    if (config.requireWarApproval()) {
      WarSession pending = new WarSession(id, attacker, defender, WarPhase.PENDING_APPROVAL, model);
      registry.add(pending);
      return List.of(new WarEvents.PendingApproval(id, attacker, defender, model));
    }

    WarSession session = new WarSession(id, attacker, defender, WarPhase.DECLARED, model);
    registry.add(session);
    return List.of(new WarEvents.Declared(id, attacker, defender, model));
  }

  public List<DomainEvent> approve() {
    if (phase != WarPhase.PENDING_APPROVAL)
      throw new IllegalStateException("War is not awaiting approval");
    // Approval only moves the war to DECLARED; tick still counts the declaration cooldown before
    // start runs.
    this.phase = WarPhase.DECLARED;
    return List.of(new WarEvents.Declared(id, attacker, defender, model));
  }

  public List<DomainEvent> deny() {
    if (phase != WarPhase.PENDING_APPROVAL)
      throw new IllegalStateException("War is not awaiting approval");
    // A denied war goes straight to ENDED with only an ApprovalDenied event, no PhaseChanged or
    // Ended.
    this.phase = WarPhase.ENDED;
    return List.of(new WarEvents.ApprovalDenied(id, attacker, defender));
  }

  public List<DomainEvent> start() {
    if (this.phase != WarPhase.DECLARED)
      throw new IllegalStateException("War is not in DECLARED phase");
    WarPhase before = this.phase;
    this.phase = WarPhase.ACTIVE;
    // Resetting here makes warEndCooldownTicks count from the start of fighting rather than from
    // the declaration.
    this.ticksElapsed = 0;
    return List.of(
        new WarEvents.PhaseChanged(id, before, WarPhase.ACTIVE),
        new WarEvents.Started(id, attacker, defender));
  }

  public List<DomainEvent> tick(WnGameplayConfig config) {
    if (!phase.isOngoing())
      return List.of();
    // The counter is bumped before the checks: with a declaration cooldown of 3, the first two
    // ticks return Ticked with 1 and 2, and the third returns start's events and resets the
    // counter to 0.
    ticksElapsed++;

    if (phase == WarPhase.DECLARED && ticksElapsed >= config.warDeclarationCooldownTicks()) {
      return start();
    }
    int endCooldown = config.warEndCooldownTicks();
    // Once ACTIVE reaches the end cooldown, a NEGOTIATED war moves to PEACE_NEGOTIATION instead of
    // ending; every other model ends with TIMEOUT.
    if (phase == WarPhase.ACTIVE && ticksElapsed >= endCooldown) {
      if (model == WarModel.NEGOTIATED) {
        WarPhase before = this.phase;
        this.phase = WarPhase.PEACE_NEGOTIATION;
        return List.of(new WarEvents.PhaseChanged(id, before, WarPhase.PEACE_NEGOTIATION));
      }
      return end(WarEndReason.TIMEOUT);
    }
    return List.of(new WarEvents.Ticked(id, ticksElapsed));
  }

  public List<DomainEvent> end(WarEndReason reason) {
    // Ending twice returns no events, so callers such as awardScore and incrementSiegeTicks can
    // append this result without producing a second Ended.
    if (this.phase == WarPhase.ENDED)
      return List.of();
    WarPhase before = this.phase;
    this.phase = WarPhase.ENDED;
    return List.of(
        new WarEvents.PhaseChanged(id, before, WarPhase.ENDED),
        new WarEvents.Ended(id, attacker, defender, reason));
  }

  public List<DomainEvent> awardScore(NationId recipient, int delta, WnGameplayConfig config) {
    return awardScore(recipient, delta, config.warScoreToWin());
  }

  public List<DomainEvent> awardScore(NationId recipient, int delta, int scoreToWin) {
    // Any recipient other than the attacking nation, including a nation outside this war, is
    // credited to the defending side.
    this.score =
      recipient.equals(attacker) ? score.addAttacker(delta) : score.addDefender(delta);
    List<DomainEvent> ev = new ArrayList<>();
    // The score-change event always comes first; the attacking side's win is tested before the
    // defending side's, so it takes precedence if both hold.
    ev.add(new CaptureEvents.WarScoreChanged(id, score.attackerScore(), score.defenderScore()));
    if (score.attackerWins(scoreToWin)) {
      ev.addAll(end(WarEndReason.ATTACKER_WON));
    } else if (score.defenderWins(scoreToWin)) {
      ev.addAll(end(WarEndReason.DEFENDER_WON));
    }
    return ev;
  }

  public List<DomainEvent> incrementSiegeTicks(WnGameplayConfig config) {
    // With siegeHoldTicks of 3, the third call without an intervening decrement ends the war;
    // later calls add no events because end has already run.
    siegeTicks++;
    if (siegeTicks >= config.siegeHoldTicks()) {
      // Copied into a mutable list, unlike the other returns here.
      return new ArrayList<>(end(WarEndReason.ATTACKER_WON));
    }
    return List.of();
  }

  public List<DomainEvent> decrementSiegeTicks() {
    // Floors at zero so repeated decrements cannot make the count negative.
    if (siegeTicks > 0)
      siegeTicks--;
    return List.of();
  }

  // A repeat proposal by the same nation is ignored; one by the other side replaces the pending one
  public List<DomainEvent> proposePeace(NationId by) {
    if (!involves(by))
      throw new IllegalStateException("Not involved in this war");
    if (by.equals(pendingPeaceBy))
      return List.of();
    pendingPeaceBy = by;
    return List.of(new WarEvents.PeaceProposed(id, by));
  }

  public List<DomainEvent> acceptPeace(NationId by) {
    // The proposal is not cleared on acceptance; the war ends with PEACE_TREATY and pendingPeaceBy
    // still names the proposer.
    if (pendingPeaceBy == null)
      throw new IllegalStateException("No peace proposal pending");
    if (!involves(by))
      throw new IllegalStateException("Not involved in this war");
    if (pendingPeaceBy.equals(by))
      throw new IllegalStateException("Cannot accept your own proposal");
    return end(WarEndReason.PEACE_TREATY);
  }

  public List<DomainEvent> declinePeace(NationId by) {
    if (pendingPeaceBy == null)
      throw new IllegalStateException("No peace proposal pending");
    if (!involves(by))
      throw new IllegalStateException("Not involved in this war");
    if (pendingPeaceBy.equals(by))
      throw new IllegalStateException("Cannot decline your own proposal");
    // Clearing the proposal lets either side propose again, including the side that just proposed.
    pendingPeaceBy = null;
    return List.of(new WarEvents.PeaceDeclined(id, by));
  }

  public boolean hasPendingPeace() {
    return pendingPeaceBy != null;
  }

  public NationId pendingPeaceBy() {
    return pendingPeaceBy;
  }

  public List<DomainEvent> surrender(NationId by) {
    if (!involves(by))
      throw new IllegalStateException("Not involved in this war");
    // The surrendering side loses: a surrender by the attacking nation ends with DEFENDER_WON, one
    // by the defending nation with ATTACKER_WON.
    return end(by.equals(attacker) ? WarEndReason.DEFENDER_WON : WarEndReason.ATTACKER_WON);
  }

  public void restoreSiegeTicks(int ticks) {
    // Assigned as given with no range check, unlike decrementSiegeTicks, which floors at zero.
    this.siegeTicks = ticks;
  }

  public void restorePendingPeace(NationId by) {
    this.pendingPeaceBy = by;
  }

  public void setDefenderHome(NationHome home) {
    this.defenderHome = home;
  }

  public void addObjective(ClaimKey key, NationId defenderNation) {
    // This and captureObjective both overwrite the holder for the key and add it if absent; they
    // differ only in which nation the caller passes.
    objectives.put(key, defenderNation);
  }

  public void captureObjective(ClaimKey key, NationId attackerNation) {
    objectives.put(key, attackerNation);
  }

  public void removeObjective(ClaimKey key) {
    objectives.remove(key);
  }

  public boolean hasObjective(ClaimKey key) {
    return objectives.containsKey(key);
  }

  public void setTierWeights(int attackerWeight, int defenderWeight) {
    // Clamped to at least 1, so 0 or -5 become 1 while 3 stays 3.
    this.attackerTierWeight = Math.max(1, attackerWeight);
    this.defenderTierWeight = Math.max(1, defenderWeight);
  }

  @Deprecated
  public void setConquestTiers(int attackerWeight, int defenderWeight) {
    // Delegates to setTierWeights with the same clamping.
    setTierWeights(attackerWeight, defenderWeight);
  }

  public int attackerTierWeight() {
    return attackerTierWeight;
  }

  public int defenderTierWeight() {
    return defenderTierWeight;
  }

  public WarId id() {
    return id;
  }

  public NationId attacker() {
    return attacker;
  }

  public NationId defender() {
    return defender;
  }

  public WarPhase phase() {
    return phase;
  }

  public int ticksElapsed() {
    return ticksElapsed;
  }

  public WarScore score() {
    return score;
  }

  public WarModel model() {
    return model;
  }

  public int siegeTicks() {
    return siegeTicks;
  }

  public NationHome defenderHome() {
    return defenderHome;
  }

  public Map<ClaimKey, NationId> objectives() {
    // A read-only view of the live map, so it reflects later captures and removals.
    return Collections.unmodifiableMap(objectives);
  }

  public boolean involves(NationId nation) {
    return attacker.equals(nation) || defender.equals(nation);
  }

  public boolean isAtWarWith(NationId a, NationId b) {
    // Order-insensitive and independent of phase, so a pending or ended session still matches its
    // pair.
    return (attacker.equals(a) && defender.equals(b))
        || (attacker.equals(b) && defender.equals(a));
  }
}
