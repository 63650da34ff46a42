package dev.zendenex.warringnations.war.composable.script;

import dev.zendenex.warringnations.war.composable.expr.Expr;
import dev.zendenex.warringnations.war.composable.expr.ExprException;
import dev.zendenex.warringnations.war.composable.expr.ExprParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the composable-effects script language: {@code if}/{@code else}, {@code while} and
 * {@code for} loops, and effect calls terminated by {@code ;}. The body of an {@code if}/{@code while}/
 * {@code for} is a {@code { ... }} block, recursively. Effect arguments are separated by {@code ,}.
 */
public final class ScriptParser {

    /** Block nesting limit (each nested {@code { }} body counts one level), to bound parse-time recursion. */
    private static final int MAX_BLOCK_DEPTH = 64;

    private final String src;
    /**
     * Cursor into src; every scan method advances it.
     */
    private int pos;
    /**
     * Number of currently open blocks, checked against MAX_BLOCK_DEPTH.
     */
    private int depth;

    private ScriptParser(String src) {
        this.src = src;
    }

    /** Parses {@code source} into a list of statements, throwing {@link ScriptParseException} if malformed. */
    public static List<ScriptAst.Stmt> parse(String source) {
        ScriptParser p = new ScriptParser(source);
        List<ScriptAst.Stmt> stmts = p.parseStmts();
        p.skipWs();
        // parseStmts stops at a '}' without consuming it, so a stray top-level '}' ends up here
        // and is reported as trailing input.
        if (p.pos != p.src.length()) {
            throw new ScriptParseException("Unexpected trailing input at position " + p.pos + " in: " + source);
        }
        return stmts;
    }

    // ---- statement parsing --------------------------------------------------------------------

    /** Parses statements until end of input or a closing {@code }} (which it does NOT consume). */
    private List<ScriptAst.Stmt> parseStmts() {
        List<ScriptAst.Stmt> stmts = new ArrayList<>();
        skipWs();
        // Empty or whitespace-only input yields an empty statement list.
        while (pos < src.length() && !peek('}')) {
            stmts.add(parseStmt());
            skipWs();
        }
        return stmts;
    }

    /** Parses a {@code { ... }} body, enforcing the nesting-depth bound. */
    private List<ScriptAst.Stmt> parseBlock() {
        // The depth is increased before '{' is read. The finally block decreases it again even
        // when a nested parse throws, so the count stays right. Example: a 65th nested block is
        // rejected.
        depth++;
        if (depth > MAX_BLOCK_DEPTH) {
            throw new ScriptParseException("Script nested too deeply (max " + MAX_BLOCK_DEPTH + " levels of { } nesting) in: " + src);
        }
        try {
            skipWs();
            expect('{');
            List<ScriptAst.Stmt> body = parseStmts();
            skipWs();
            expect('}');
            return body;
        } finally {
            depth--;
        }
    }

    private ScriptAst.Stmt parseStmt() {
        skipWs();
        // Keywords are tried before effect calls, so an effect named exactly if, while or for
        // cannot be called.
        if (matchKeyword("if")) {
            return parseIf();
        }
        if (matchKeyword("while")) {
            return parseWhile();
        }
        if (matchKeyword("for")) {
            return parseFor();
        }
        return parseEffectCall();
    }

    /** Parses {@code ( cond ) { ... } [else { ... }]}. */
    private ScriptAst.Stmt parseIf() {
        // The condition text is scanned first but only parsed after the blocks, so an error in a
        // body is reported before a bad condition.
        String cond = scanParenGroup();
        List<ScriptAst.Stmt> thenBody = parseBlock();
        List<ScriptAst.Stmt> elseBody = List.of();
        skipWs();
        // else must be followed directly by a block; an else-if chain has to wrap the inner if in
        // braces.
        if (matchKeyword("else")) {
            elseBody = parseBlock();
        }
        return new ScriptAst.Stmt.If(parseExprOrThrow(cond), thenBody, elseBody);
    }

    private ScriptAst.Stmt parseWhile() {
        String cond = scanParenGroup();
        List<ScriptAst.Stmt> body = parseBlock();
        return new ScriptAst.Stmt.While(parseExprOrThrow(cond), body);
    }

    /** Parses {@code ( var, from, to ) { ... }} — {@code var} takes {@code from, from+1, ..., to-1}. */
    private ScriptAst.Stmt parseFor() {
        String spec = scanParenGroup();
        // Commas inside nested parentheses or string literals do not split the spec.
        List<String> parts = splitTopLevel(spec, ',');
        if (parts.size() != 3) {
            throw new ScriptParseException("'for' expects (var, from, to), got: " + spec);
        }
        String loopVar = parts.get(0).trim();
        if (!isValidIdentifier(loopVar)) {
            throw new ScriptParseException("'for' loop variable is not a valid identifier: " + loopVar);
        }
        Expr from = parseExprOrThrow(parts.get(1));
        Expr to = parseExprOrThrow(parts.get(2));
        List<ScriptAst.Stmt> body = parseBlock();
        return new ScriptAst.Stmt.For(loopVar, from, to, body);
    }

    private ScriptAst.Stmt parseEffectCall() {
        skipWs();
        // An empty name means the next character cannot start an identifier. This is reported as a
        // missing statement.
        String name = readIdent();
        if (name.isEmpty()) {
            throw new ScriptParseException("Expected a statement (if/while/for/effect call) at position " + pos + " in: " + src);
        }
        // An empty or blank argument group gives a call with no arguments.
        String argsText = scanParenGroup();
        List<ScriptAst.Arg> args = new ArrayList<>();
        for (String part : splitTopLevel(argsText, ',')) {
            args.add(parseArg(part.trim()));
        }
        skipWs();
        // Effect calls need a terminating ';'; if, while and for statements don't.
        expect(';');
        return new ScriptAst.Stmt.EffectCall(name, args);
    }

    /** Parses one effect argument: a string literal, a bare identifier (symbol), or otherwise a numeric expression. */
    private ScriptAst.Arg parseArg(String part) {
        // Quoted text is always a symbol, even when it looks numeric. A bare identifier is also a
        // symbol, so effect(x) passes the name "x", while effect(x+0) passes the value of x.
        if (part.length() >= 2 && part.charAt(0) == '"' && part.charAt(part.length() - 1) == '"') {
            return new ScriptAst.Arg.Sym(unescape(part.substring(1, part.length() - 1)));
        }
        if (isValidIdentifier(part)) {
            return new ScriptAst.Arg.Sym(part);
        }
        return new ScriptAst.Arg.Num(parseExprOrThrow(part));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Resolves backslash escapes in a string literal's body: {@code \"} -> {@code "}, {@code \\} -> {@code \}. Other escapes are kept literally. */
    private static String unescape(String body) {
        // Example: a\"b becomes a"b, while a\n stays as the two characters backslash and n. A
        // trailing lone backslash is kept.
        StringBuilder out = new StringBuilder(body.length());
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (c == '\\' && i + 1 < body.length()) {
                char next = body.charAt(i + 1);
                if (next == '"' || next == '\\') {
                    out.append(next);
                    i++;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Parses {@code text} as an {@link Expr} with {@link ExprParser}'s unrestricted grammar, wrapping any
     * {@link ExprException} in a {@link ScriptParseException}.
     */
    private Expr parseExprOrThrow(String text) {
        try {
            return ExprParser.parseUnrestricted(text);
        } catch (ExprException e) {
            throw new ScriptParseException("Invalid expression '" + text + "': " + e.getMessage());
        }
    }

    private static boolean isValidIdentifier(String text) {
        // Character.isLetter accepts non-ASCII letters. A leading digit is rejected.
        if (text.isEmpty() || !(Character.isLetter(text.charAt(0)) || text.charAt(0) == '_')) {
            return false;
        }
        for (int i = 1; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_')) {
                return false;
            }
        }
        return true;
    }

    /** Splits {@code text} on {@code separator} at nesting depth 0, ignoring separators inside {@code ( ... )} or a {@code "..."} string. */
    private static List<String> splitTopLevel(String text, char separator) {
        List<String> parts = new ArrayList<>();
        // Blank text gives no parts at all, while "a," gives two parts, "a" and an empty string.
        if (text.isBlank()) {
            return parts;
        }
        int d = 0;
        boolean inString = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\' && i + 1 < text.length()) {
                    // Same escape handling as scanParenGroup, so both agree on where a string
                    // ends.
                    i++; // skip the escaped character so an escaped quote doesn't end the string
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '(') {
                d++;
            } else if (c == ')') {
                d--;
            } else if (d == 0 && c == separator) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    /** Consumes a parenthesized group {@code ( ... )} and returns its inner text (escape- and string-aware for the closing paren). */
    private String scanParenGroup() {
        skipWs();
        expect('(');
        int contentStart = pos;
        int d = 0;
        boolean inString = false;
        while (pos < src.length()) {
            char c = src.charAt(pos);
            if (inString) {
                if (c == '\\' && pos + 1 < src.length()) {
                    // An escaped quote or backslash must not toggle the in-string state.
                    pos += 2; // skip the escaped character
                    continue;
                }
                if (c == '"') {
                    inString = false;
                }
                pos++;
            } else if (c == '"') {
                inString = true;
                pos++;
            } else if (c == '(') {
                d++;
                pos++;
            } else if (c == ')') {
                // Only a ')' at depth 0 outside a string literal closes the group; parentheses
                // inside strings are ignored.
                if (d == 0) {
                    break; // the group's closing paren
                }
                d--;
                pos++;
            } else {
                pos++;
            }
        }
        // Running off the end means no closing ')' was found, including when an unterminated
        // string swallowed the rest of the input.
        if (pos >= src.length()) {
            throw new ScriptParseException("Unclosed '(' starting near position " + contentStart + " in: " + src);
        }
        String inner = src.substring(contentStart, pos);
        pos++; // consume ')'
        return inner;
    }

    /** Consumes {@code keyword} if it starts at the current position as a whole word, returning whether it did. */
    private boolean matchKeyword(String keyword) {
        skipWs();
        // regionMatches returns false when the keyword would run past the end of src.
        if (!src.regionMatches(pos, keyword, 0, keyword.length())) {
            return false;
        }
        int end = pos + keyword.length();
        if (end < src.length() && (Character.isLetterOrDigit(src.charAt(end)) || src.charAt(end) == '_')) {
            return false; // part of a longer identifier (e.g. "iffy", "elsewhere")
        }
        pos = end;
        return true;
    }

    private String readIdent() {
        skipWs();
        int start = pos;
        // Unlike isValidIdentifier, this accepts a leading digit; the name is not checked further.
        while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_')) {
            pos++;
        }
        return src.substring(start, pos);
    }

    private boolean peek(char c) {
        return pos < src.length() && src.charAt(pos) == c;
    }

    private void expect(char c) {
        // Skips whitespace itself, so callers need not skip it first.
        skipWs();
        if (!peek(c)) {
            throw new ScriptParseException("Expected '" + c + "' at position " + pos + " in: " + src);
        }
        pos++;
    }

    private void skipWs() {
        while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
            pos++;
        }
    }
}
