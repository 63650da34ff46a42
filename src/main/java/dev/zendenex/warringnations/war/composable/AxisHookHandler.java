package dev.zendenex.warringnations.war.composable;

import java.util.Map;

/**
 * Callback run for a hook that an axis rule of a war type triggers.
 *
 * <p>The arguments passed in:
 * <ul>
 *   <li>{@code onDeclare}: the triggered hook.</li>
 *   <li>{@code triggeredDef}: the war type whose rule fired.</li>
 *   <li>{@code axisScores}: the axis scores at the moment of firing.</li>
 *   <li>{@code paramOnly}: the effect context of the hook.</li>
 * </ul>
 */
public interface AxisHookHandler {
    /**
     * Called once per triggered hook. It returns nothing, so any effect has to go through the
     * context or through state the handler holds itself.
     */
    void run(HookType onDeclare,
             WarTypeDefinition triggeredDef,
             Map<String, Double> axisScores,
             EffectContext paramOnly);
}
