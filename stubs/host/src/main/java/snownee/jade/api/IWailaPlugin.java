// Stand-in for Jade's IWailaPlugin (the host, not shipped with the mod): only what Warring Nations calls.
package snownee.jade.api;

public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {
    }

    default void registerClient(IWailaClientRegistration registration) {
    }
}
