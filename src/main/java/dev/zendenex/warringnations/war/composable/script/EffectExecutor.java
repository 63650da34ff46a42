package dev.zendenex.warringnations.war.composable.script;

import java.util.List;

/**
 * Callback the {@link ScriptInterpreter} uses to run a single effect statement.
 *
 * <p>The interpreter never calls a game API directly. {@code args} are already resolved: each element
 * is a {@code Double} (numeric expression result) or a {@code String} (effect symbol). The executor
 * decides which effect names are legal and validates the arguments.
 */
public interface EffectExecutor {

    /**
     * Executes one effect statement. Throwing a {@link RuntimeException} aborts the rest of the
     * invocation; the interpreter reports it via its error callback.
     */
    void execute(String effectName, List<Object> args);
}
