// Stand-in for Architectury API's NetworkManager (the host, not shipped with the mod): only what Warring Nations calls.
package dev.architectury.networking;

public class NetworkManager {
}
