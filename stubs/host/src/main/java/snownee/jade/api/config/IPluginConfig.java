// Stand-in for Jade's IPluginConfig (the host, not shipped with the mod): only what Warring Nations calls.
package snownee.jade.api.config;

public interface IPluginConfig {
}
