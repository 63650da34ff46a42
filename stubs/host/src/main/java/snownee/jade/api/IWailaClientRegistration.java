// Stand-in for Jade's IWailaClientRegistration (the host, not shipped with the mod): only what Warring Nations calls.
package snownee.jade.api;

public interface IWailaClientRegistration {
}
