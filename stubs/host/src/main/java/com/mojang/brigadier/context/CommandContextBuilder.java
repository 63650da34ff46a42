// Stand-in for Mojang's Brigadier CommandContextBuilder (the host, not shipped with the mod): collects a parse in progress.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final S source;
    private final CommandNode<S> rootNode;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<CommandNode<S>> nodes = new ArrayList<>();
    private Command<S> command;

    public CommandContextBuilder(S source, CommandNode<S> rootNode) {
        this.source = source;
        this.rootNode = rootNode;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source, rootNode);
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.command = command;
        return copy;
    }

    public S getSource() {
        return source;
    }

    public CommandContextBuilder<S> withArgument(String name, Object value) {
        arguments.put(name, value);
        return this;
    }

    public CommandContextBuilder<S> withNode(CommandNode<S> node) {
        nodes.add(node);
        return this;
    }

    public CommandContextBuilder<S> withCommand(Command<S> command) {
        this.command = command;
        return this;
    }

    public Command<S> getCommand() {
        return command;
    }

    /** The deepest node the parse reached (the root when nothing matched). */
    public CommandNode<S> getLastNode() {
        return nodes.isEmpty() ? rootNode : nodes.get(nodes.size() - 1);
    }

    /**
     * Builds from only the source, input, arguments and command. Brigadier's builder also passes
     * the root, the visited nodes and their ranges, and keeps arguments as ParsedArgument entries
     * rather than raw values.
     */
    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, input, arguments, command);
    }
}
