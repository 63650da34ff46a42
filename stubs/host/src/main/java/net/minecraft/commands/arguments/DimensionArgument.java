// Stand-in for Minecraft's DimensionArgument (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/** A dimension id argument (e.g. {@code minecraft:overworld}), resolved to the server's level of that id. */
public class DimensionArgument implements ArgumentType<ResourceLocation> {
    private DimensionArgument() {}

    public static DimensionArgument dimension() {
        return new DimensionArgument();
    }

    /**
     * listSuggestions is not overridden, so typing this argument offers no completions; the game's
     * DimensionArgument suggests the ids of the server's loaded levels.
     */
    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isAllowed(reader.peek())) {
            reader.skip();
        }
        String id = reader.getString().substring(start, reader.getCursor());
        ResourceLocation location = ResourceLocation.tryParse(id);
        if (id.isEmpty() || location == null) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid dimension id '" + id + "'", reader);
        }
        return location;
    }

    private static boolean isAllowed(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }

    public static ServerLevel getDimension(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        ResourceLocation id = context.getArgument(name, ResourceLocation.class);
        ServerLevel level = context.getSource().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
        if (level == null) {
            throw new CommandSyntaxException("Dimension '" + id + "' is unknown");
        }
        return level;
    }
}
