// Stand-in for Jade's BlockAccessor (the host, not shipped with the mod): only what Warring Nations calls.
package snownee.jade.api;

public class BlockAccessor {
}
