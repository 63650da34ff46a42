// Stand-in for the LuckPerms plugin (the host, not shipped with the mod): an in-memory LuckPerms
// behind the real net.luckperms:api interfaces, answering only the calls Warring Nations makes
// (groups with their nodes, users with their nodes and primary group, prefix / inheritance /
// display-name node builders). Any other API method throws UnsupportedOperationException.
package net.luckperms.stub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.types.DisplayNameNode;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.PrefixNode;

/**
 * In-memory LuckPerms. {@link #install()} registers it with {@link LuckPermsProvider} (through the
 * provider's package-private {@code register}, the hook the API jar offers a LuckPerms platform),
 * so {@code LuckPermsProvider.get()} answers; {@link #uninstall()} makes LuckPerms absent again.
 * Modifications run at once (no async save), so a caller sees them when the future returns.
 */
public final class InMemoryLuckPerms {
    /** The group every user inherits and starts with as primary group: "no rank". */
    public static final String DEFAULT_GROUP = "default";

    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    private final Map<UUID, User> users = new ConcurrentHashMap<>();
    private final LuckPerms api;

    private InMemoryLuckPerms() {
        GroupManager groupManager = proxy(GroupManager.class, this::groupManager);
        UserManager userManager = proxy(UserManager.class, this::userManager);
        NodeBuilderRegistry builders = proxy(NodeBuilderRegistry.class, (name, args) -> switch (name) {
            case "forPrefix" -> builder(PrefixNode.Builder.class, PrefixNode.class);
            case "forInheritance" -> builder(InheritanceNode.Builder.class, InheritanceNode.class);
            case "forDisplayName" -> builder(DisplayNameNode.Builder.class, DisplayNameNode.class);
            default -> UNHANDLED;
        });
        this.api = proxy(LuckPerms.class, (name, args) -> switch (name) {
            case "getGroupManager" -> groupManager;
            case "getUserManager" -> userManager;
            case "getNodeBuilderRegistry" -> builders;
            // The server name is fixed here, whereas LuckPerms reports the server name set in its
            // own configuration.
            case "getServerName" -> "stand-in";
            default -> UNHANDLED;
        });
        createGroup(DEFAULT_GROUP);
    }

    /** Creates a fresh in-memory LuckPerms and makes it the one {@code LuckPermsProvider.get()} returns. */
    public static InMemoryLuckPerms install() {
        InMemoryLuckPerms luckPerms = new InMemoryLuckPerms();
        callProvider("register", luckPerms.api);
        return luckPerms;
    }

    /** Unregisters it: {@code LuckPermsProvider.get()} throws again, as when LuckPerms is not installed. */
    public static void uninstall() {
        callProvider("unregister");
    }

    public LuckPerms api() {
        return api;
    }

    private static void callProvider(String name, LuckPerms... arg) {
        try {
            Method method = arg.length == 0
                    ? LuckPermsProvider.class.getDeclaredMethod(name)
                    : LuckPermsProvider.class.getDeclaredMethod(name, LuckPerms.class);
            method.setAccessible(true);
            method.invoke(null, (Object[]) arg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("could not " + name + " the in-memory LuckPerms", e);
        }
    }

    // ---- managers ----------------------------------------------------------

    private Object groupManager(String name, Object[] args) {
        return switch (name) {
            case "createAndLoadGroup" -> CompletableFuture.completedFuture(createGroup((String) args[0]));
            case "loadGroup" -> CompletableFuture.completedFuture(Optional.ofNullable(groups.get((String) args[0])));
            case "getGroup" -> groups.get((String) args[0]);
            case "isLoaded" -> groups.containsKey((String) args[0]);
            case "getLoadedGroups" -> Set.copyOf(groups.values());
            // Nothing is written to storage: groups and users exist only in this object's maps,
            // whereas LuckPerms saves them to its configured storage.
            case "saveGroup" -> CompletableFuture.<Void>completedFuture(null);
            case "deleteGroup" -> {
                groups.remove(((Group) args[0]).getName());
                yield CompletableFuture.<Void>completedFuture(null);
            }
            case "modifyGroup" -> {
                @SuppressWarnings("unchecked")
                Consumer<Object> action = (Consumer<Object>) args[1];
                action.accept(createGroup((String) args[0]));
                yield CompletableFuture.<Void>completedFuture(null);
            }
            default -> UNHANDLED;
        };
    }

    private Object userManager(String name, Object[] args) {
        return switch (name) {
            case "loadUser" -> CompletableFuture.completedFuture(loadUser((UUID) args[0]));
            // A lookup by username always gives null here, whereas LuckPerms finds a loaded user
            // by name; users here also report no username.
            case "getUser" -> args[0] instanceof UUID id ? users.get(id) : null;
            case "isLoaded" -> users.containsKey((UUID) args[0]);
            case "getLoadedUsers" -> Set.copyOf(users.values());
            case "saveUser" -> CompletableFuture.<Void>completedFuture(null);
            case "cleanupUser" -> {
                users.remove(((User) args[0]).getUniqueId());
                yield null;
            }
            case "modifyUser" -> {
                @SuppressWarnings("unchecked")
                Consumer<Object> action = (Consumer<Object>) args[1];
                action.accept(loadUser((UUID) args[0]));
                yield CompletableFuture.<Void>completedFuture(null);
            }
            default -> UNHANDLED;
        };
    }

    private Group createGroup(String groupName) {
        // Group names are kept exactly as given, so names differing only in case become separate
        // groups, whereas LuckPerms lowercases group names.
        return groups.computeIfAbsent(groupName, n -> {
            NodeMap data = nodeMap();
            return proxy(Group.class, (name, args) -> switch (name) {
                case "getName" -> n;
                case "data" -> data;
                case "getDisplayName" -> data.toCollection().stream()
                        .filter(DisplayNameNode.class::isInstance)
                        .map(node -> ((DisplayNameNode) node).getDisplayName())
                        .findFirst().orElse(null);
                default -> UNHANDLED;
            });
        });
    }

    /** A user as LuckPerms loads it on first sight: member of {@code default}, which is also its primary group. */
    private User loadUser(UUID id) {
        return users.computeIfAbsent(id, u -> {
            NodeMap data = nodeMap();
            data.add(builder(InheritanceNode.Builder.class, InheritanceNode.class).group(DEFAULT_GROUP).build());
            String[] primary = {DEFAULT_GROUP};
            return proxy(User.class, (name, args) -> switch (name) {
                case "getUniqueId" -> u;
                case "getUsername" -> null;
                case "data" -> data;
                case "getPrimaryGroup" -> primary[0];
                case "setPrimaryGroup" -> {
                    // No membership check is made, so any group name becomes primary, whereas
                    // LuckPerms refuses a group the user does not inherit.
                    if (primary[0].equals(args[0])) yield DataMutateResult.FAIL_ALREADY_HAS;
                    primary[0] = (String) args[0];
                    yield DataMutateResult.SUCCESS;
                }
                default -> UNHANDLED;
            });
        });
    }

    /** The nodes a group or user holds, in insertion order; nodes are equal by kind and key. */
    private static NodeMap nodeMap() {
        Set<Node> nodes = new LinkedHashSet<>();
        return proxy(NodeMap.class, (name, args) -> {
            synchronized (nodes) {
                return switch (name) {
                    case "toCollection" -> List.copyOf(nodes);
                    case "add" -> args.length == 1
                            ? (nodes.add((Node) args[0]) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_ALREADY_HAS)
                            : UNHANDLED;
                    case "remove" -> nodes.remove((Node) args[0]) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_LACKS;
                    case "clear" -> {
                        if (args.length == 0) {
                            nodes.clear();
                        } else if (args.length == 1 && args[0] instanceof Predicate<?> filter) {
                            @SuppressWarnings("unchecked")
                            Predicate<Object> test = (Predicate<Object>) filter;
                            nodes.removeIf(test);
                        } else {
                            yield UNHANDLED;
                        }
                        yield null;
                    }
                    default -> UNHANDLED;
                };
            }
        });
    }

    // ---- nodes -------------------------------------------------------------

    /** A node builder: the setters record values, {@code build()} makes the node. */
    private static <B> B builder(Class<B> builderType, Class<? extends Node> nodeType) {
        Map<String, Object> values = new ConcurrentHashMap<>();
        Object[] self = new Object[1];
        B builder = proxy(builderType, (name, args) -> switch (name) {
            case "prefix", "group", "displayName", "priority" -> {
                Object value = args[0] instanceof Group group ? group.getName() : args[0];
                values.put(name, value);
                yield self[0];
            }
            case "build" -> node(nodeType, Map.copyOf(values));
            default -> UNHANDLED;
        });
        self[0] = builder;
        return builder;
    }

    private static Node node(Class<? extends Node> nodeType, Map<String, Object> values) {
        String key;
        if (nodeType == PrefixNode.class) {
            key = "prefix." + values.getOrDefault("priority", 0) + "." + values.get("prefix");
        } else if (nodeType == InheritanceNode.class) {
            key = "group." + values.get("group");
        } else {
            key = "displayname." + values.get("displayName");
        }
        return proxy(nodeType, (name, args) -> switch (name) {
            case "getKey" -> key;
            case "getValue" -> true;
            case "hasExpiry", "hasExpired" -> false;
            case "getPriority" -> values.getOrDefault("priority", 0);
            case "getMetaValue" -> values.get("prefix");
            case "getGroupName" -> values.get("group");
            case "getDisplayName" -> values.get("displayName");
            case "equals" -> args.length == 1
                    ? nodeType.isInstance(args[0]) && key.equals(((Node) args[0]).getKey())
                    : UNHANDLED;
            case "hashCode" -> Objects.hash(nodeType, key);
            case "toString" -> "Node(" + key + ")";
            default -> UNHANDLED;
        });
    }

    // ---- proxy plumbing ----------------------------------------------------

    /** Marker a handler returns for a method the stand-in does not answer. */
    private static final Object UNHANDLED = new Object();

    @FunctionalInterface
    private interface Handler {
        Object call(String method, Object[] args);
    }

    /**
     * Implements one API interface: the handler answers by method name; interface default methods
     * it leaves alone run as the API defines them; anything else is unsupported.
     */
    private static <T> T proxy(Class<T> type, Handler handler) {
        InvocationHandler invocation = (self, method, rawArgs) -> {
            Object[] args = rawArgs == null ? new Object[0] : rawArgs;
            Object result = handler.call(method.getName(), args);
            if (result != UNHANDLED) return result;
            if (method.isDefault()) return InvocationHandler.invokeDefault(self, method, args);
            switch (method.getName()) {
                case "equals":
                    return self == args[0];
                case "hashCode":
                    return System.identityHashCode(self);
                case "toString":
                    return "InMemoryLuckPerms$" + type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
                default:
                    throw new UnsupportedOperationException("not in the LuckPerms stand-in: "
                            + type.getSimpleName() + "." + method.getName());
            }
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, invocation));
    }
}
