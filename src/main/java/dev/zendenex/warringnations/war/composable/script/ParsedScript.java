package dev.zendenex.warringnations.war.composable.script;

import java.util.List;

/**
 * A parsed script: the source text together with its {@link ScriptAst} statements, which embed
 * already-parsed expressions so they can be evaluated repeatedly without re-parsing.
 */
public record ParsedScript(String source, List<ScriptAst.Stmt> stmts) {

    /** Parses {@code source} into an evaluable script, throwing {@link ScriptParseException} if malformed. */
    public static ParsedScript parse(String source) {
        // Parsing happens once here; the resulting statements can be run many times without
        // re-parsing the source.
        return new ParsedScript(source, ScriptParser.parse(source));
    }
}
