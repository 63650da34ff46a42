// Stand-in for Minecraft's MutableComponent (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        return setStyle(op.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Style s = style;
        for (ChatFormatting f : formats) {
            s = s.applyFormat(f);
        }
        return setStyle(s);
    }

    public MutableComponent withStyle(Style style) {
        return setStyle(style);
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args.clone());
        c.style = style;
        // Each sibling is copied deeply here, whereas Minecraft's copy puts the same sibling
        // objects into a new list.
        for (Component s : siblings) {
            c.siblings.add(s.copy());
        }
        return c;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(ownText());
        for (Component s : siblings) {
            out.append(s.getString());
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    private String ownText() {
        if (key == null) {
            return text;
        }
        String pattern = translation(key);
        return pattern == null ? key : format(pattern, args);
    }

    /** Replaces %s, %n$s and %% in a lang pattern with the arguments' plain text. */
    private static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                i++;
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i += 2;
            } else if (d == 's') {
                out.append(argText(args, next++));
                i += 2;
            } else {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) {
                    j++;
                }
                if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                    out.append(argText(args, Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                    i = j + 2;
                } else {
                    // An unknown % sequence is copied as is; Minecraft's TranslatableContents
                    // treats it as a format error and shows the raw pattern.
                    out.append(c);
                    i++;
                }
            }
        }
        return out.toString();
    }

    private static String argText(Object[] args, int index) {
        // A missing argument gives empty text here; Minecraft's TranslatableContents instead shows
        // the whole pattern unformatted.
        if (index < 0 || index >= args.length) {
            return "";
        }
        Object a = args[index];
        return a instanceof Component comp ? comp.getString() : String.valueOf(a);
    }

    // ── en_us lang files from the classpath (assets/<namespace>/lang/en_us.json) ──

    private static final Map<String, Map<String, String>> LANGS = new HashMap<>();

    private static synchronized String translation(String key) {
        for (String namespace : new java.util.LinkedHashSet<>(Arrays.asList(key.split("\\.")))) {
            String value = lang(namespace).get(key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static Map<String, String> lang(String namespace) {
        return LANGS.computeIfAbsent(namespace, ns -> {
            Map<String, String> map = new HashMap<>();
            if (!ns.matches("[a-z0-9_.-]+")) {
                return map;
            }
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = MutableComponent.class.getClassLoader();
            }
            try (InputStream in = loader.getResourceAsStream("assets/" + ns + "/lang/en_us.json")) {
                if (in != null) {
                    JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                        map.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (Exception ignored) {
                // unreadable lang file: keys show as themselves
            }
            return map;
        });
    }
}
