// Stand-in for Mojang's Brigadier Suggestions (the host, not shipped with the mod): the completions for one position.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;

public class Suggestions {
    private final int start;
    private final List<String> list;

    public Suggestions(int start, List<String> list) {
        this.start = start;
        this.list = List.copyOf(list);
    }

    public int getStart() {
        return start;
    }

    public List<String> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    /** All completions of several positions, sorted, without repeats. */
    public static Suggestions merge(int start, List<Suggestions> all) {
        List<String> merged = new ArrayList<>();
        for (Suggestions s : all) {
            for (String text : s.list) {
                if (!merged.contains(text)) {
                    merged.add(text);
                }
            }
        }
        merged.sort(String.CASE_INSENSITIVE_ORDER);
        return new Suggestions(start, merged);
    }
}
