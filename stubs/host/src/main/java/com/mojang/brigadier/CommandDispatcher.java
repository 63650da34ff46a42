// Stand-in for Mojang's Brigadier CommandDispatcher (the host, not shipped with the mod): only what Warring Nations calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the registered command trees, parses input against them and runs the matched command.
 * Parsing walks the tree word by word: at each node it tries the literal the next word names
 * (or, failing that, every argument child the source may use), and keeps, of the branches that
 * parse, the first one that consumed the whole input without error and ends on a runnable node.
 */
public class CommandDispatcher<S> {
    private static final char ARGUMENT_SEPARATOR = ' ';

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            if (parse.getContext().getLastNode() == root) {
                throw new CommandSyntaxException("Unknown command", reader);
            }
            throw new CommandSyntaxException("Incorrect argument for command", reader);
        }
        Command<S> command = parse.getContext().getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", reader);
        }
        return command.run(parse.getContext().build(reader.getString()));
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContextBuilder<>(source, root));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> soFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(soFar.getSource())) {
                continue;
            }
            CommandContextBuilder<S> context = soFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR) {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (potentials.isEmpty()) {
            return new ParseResults<>(soFar, original, errors);
        }
        ParseResults<S> best = potentials.get(0);
        for (ParseResults<S> candidate : potentials) {
            if (rank(candidate) < rank(best)) {
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Lower is better: whole input read first, then a parse without errors, then one that ends on a
     * node with a command; ties keep registration order.
     */
    private static int rank(ParseResults<?> results) {
        return (results.getReader().canRead() ? 4 : 0) + (results.getExceptions().isEmpty() ? 0 : 2)
                + (results.getContext().getCommand() == null ? 1 : 0);
    }

    /** Completions for the last word of the parsed input: literal names and the arguments' suggestion providers. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        S source = parse.getContext().getSource();
        int start = input.lastIndexOf(ARGUMENT_SEPARATOR) + 1;
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source, root);
        if (start > 0) {
            ParseResults<S> prefix = parse(input.substring(0, start - 1), source);
            if (prefix.getReader().canRead()) {
                return CompletableFuture.completedFuture(new Suggestions(start, List.of()));
            }
            context = prefix.getContext();
        }
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : context.getLastNode().getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            try {
                all.add(child.listSuggestions(context.build(input), new SuggestionsBuilder(input, start)).join());
            } catch (CommandSyntaxException ignored) {
                // a provider that cannot suggest here offers nothing
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(start, all));
    }
}
