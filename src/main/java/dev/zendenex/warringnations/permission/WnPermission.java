package dev.zendenex.warringnations.permission;

/**
 * Every Warring Nations permission node, with its intended default level.
 *
 * <p>Nodes are {@code warringnations.<path>}, e.g. {@code warringnations.admin.war}
 * for administration and {@code warringnations.nation.create} for player actions.
 *
 * <p>When no permission backend answers, every node falls back to its default
 * level: admin nodes need the vanilla op level ({@link #OP_LEVEL}); gameplay
 * nodes are granted to everyone.
 */
public enum WnPermission {

	// ── Admin domain ────────────────────────────────────────────────────────
	ADMIN_RELOAD("admin.reload", Level.OP, "Reload WN config and war-type definitions"),
	/**
	 * Paths must be unique across constants, since two constants sharing a path would yield the
	 * same node string.
	 */
	ADMIN_CONFIG("admin.config", Level.OP, "Read and write WN config values at runtime"),
	ADMIN_NATION_CREATE("admin.nation.create", Level.OP, "Approve, deny, or adopt nation creations"),
	ADMIN_NATION_DELETE("admin.nation.delete", Level.OP, "Delete a nation"),
	ADMIN_NATION_EDIT("admin.nation.edit", Level.OP, "Edit a nation's name, color, tier, tag, description, MOTD, or join policy"),
	ADMIN_NATION_MEMBERS("admin.nation.members", Level.OP, "Add or remove a nation's members, leaders, and co-leaders"),
	ADMIN_NATION_CLAIMS("admin.nation.claims", Level.OP, "Grant a nation bonus claim slots"),
	ADMIN_NATION_TREASURY("admin.nation.treasury", Level.OP, "Set or adjust a nation's treasury balance"),
	ADMIN_WAR("admin.war", Level.OP, "Approve, deny, score, force-win, or end wars"),
	ADMIN_WAR_TYPES("admin.war.types", Level.OP, "Inspect and reload composable war types"),
	ADMIN_CLAIM("admin.claim", Level.OP, "Force-claim, force-unclaim, or mass-clear claimed chunks"),
	ADMIN_DIPLOMACY("admin.diplomacy", Level.OP, "Set diplomatic relations between nations directly"),
	ADMIN_PLAYER("admin.player", Level.OP, "Inspect a player's nation/war state"),
	ADMIN_STATS("admin.stats", Level.OP, "View server-wide WN statistics"),
	ADMIN_INACTIVE("admin.inactive", Level.OP, "List and purge inactive nations"),
	ADMIN_BANNER("admin.banner", Level.OP, "Review and manage nation banners"),
	ADMIN_SEASON("admin.season", Level.OP, "Run and schedule seasonal wipes"),
	ADMIN_KOTH("admin.koth", Level.OP, "Create, delete, and list KOTH sites"),
	ADMIN_CHAT("admin.chat", Level.OP, "Use the staff-only admin chat channel"),
	ADMIN_GOV("admin.gov", Level.OP, "Inspect and reload on-disk government procedure definitions"),
	ADMIN_PRESETS("admin.presets", Level.OP, "Reload, validate, duplicate, export, and force-apply presets"),

	// ── Player actions (default: everyone) ──────────────────────────────────
	NATION_CREATE("nation.create", Level.ALL, "May found a nation"),
	/**
	 * A single-segment path, so the full node is warringnations.claim.
	 */
	CLAIM("claim", Level.ALL, "May claim land for a nation"),
	PRESET_APPLY("preset.apply", Level.ALL, "May apply a preset to your own nation");

	/** The vanilla op level admin nodes fall back to. */
	public static final int OP_LEVEL = 2;

	/** Root of every node: {@code warringnations.…}. */
	public static final String NAMESPACE = "warringnations";

	/** Who a node is granted to when nothing overrides it. */
	public enum Level {
		/** Ops only — admin nodes. */
		OP,
		/** Everyone — gameplay nodes. */
		ALL
	}

	/**
	 * Kept without the namespace prefix because the NeoForge node takes namespace and path
	 * separately. Prefixing it here would double the namespace.
	 */
	private final String path;
	private final Level level;
	private final String description;

	WnPermission(String path, Level level, String description) {
		this.path = path;
		this.level = level;
		this.description = description;
	}

	/** The suffix after {@code warringnations.}, e.g. {@code admin.war}. */
	public String path() {
		return path;
	}

	/** The full permission node, e.g. {@code warringnations.admin.war}. */
	public String node() {
		// Built on every call. For example, "admin.war" becomes "warringnations.admin.war".
		return NAMESPACE + "." + path;
	}

	/** The default grant when nothing overrides the node. */
	public Level defaultLevel() {
		return level;
	}

	/**
	 * Also shown as the node's information text when the node is registered with PermissionAPI.
	 */
	public String description() {
		return description;
	}

	/** True for nodes that default to OP — everything under {@code admin.*}. */
	public boolean isAdmin() {
		// Decided by the default level, not by the path. A node under admin.* declared with
		// Level.ALL would not count as admin.
		return level == Level.OP;
	}
}
