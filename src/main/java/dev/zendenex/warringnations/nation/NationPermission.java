/*
 * Lists each nation permission, tagging each with exactly one Category. Category holds the label
 * text for display. inCategory gathers the permissions of one category.
 */
package dev.zendenex.warringnations.nation;

import java.util.Arrays;
import java.util.List;

public enum NationPermission {
    INVITE_MEMBERS(Category.MEMBERSHIP),
    KICK_MEMBERS(Category.MEMBERSHIP),
    PROMOTE_MEMBERS(Category.MEMBERSHIP),

    CLAIM_LAND(Category.TERRITORY),
    UNCLAIM_LAND(Category.TERRITORY),
    SET_HOME(Category.TERRITORY),
    FORCE_LOAD_CHUNKS(Category.TERRITORY),
    MANAGE_CLAIM_ACCESS(Category.TERRITORY),
    MANAGE_CAPITAL(Category.TERRITORY),

    DECLARE_WAR(Category.DIPLOMACY_AND_WAR),
    MANAGE_DIPLOMACY(Category.DIPLOMACY_AND_WAR),

    MANAGE_SETTINGS(Category.ADMINISTRATION),
    MANAGE_ROLES(Category.ADMINISTRATION),
    MANAGE_APPLICANTS(Category.ADMINISTRATION),
    SET_MOTD(Category.ADMINISTRATION),
    MANAGE_GOVERNMENT(Category.ADMINISTRATION),

    ACCESS_ADMIN_CHEST(Category.OTHER);

    private final Category category;

    NationPermission(Category category) {
        this.category = category;
    }

    public Category category() {
        return category;
    }

    public enum Category {
        MEMBERSHIP("MEMBERSHIP"),
        TERRITORY("TERRITORY"),
        /**
         * This is the only label that differs from its constant name, because it uses an ampersand
         * and spaces.
         */
        DIPLOMACY_AND_WAR("DIPLOMACY & WAR"),
        ADMINISTRATION("ADMINISTRATION"),
        OTHER("OTHER");

        private final String label;

        Category(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }
    }

    public static List<NationPermission> inCategory(Category category) {
        // Keeps enum declaration order: DIPLOMACY_AND_WAR gives [DECLARE_WAR, MANAGE_DIPLOMACY].
        // The result is unmodifiable, and a null category matches nothing, so it yields an empty
        // list.
        return Arrays.stream(values()).filter(p -> p.category() == category).toList();
    }
}
