// Stand-in for Mojang's authlib's GameProfile (the host, not shipped with the mod): only what Warring Nations calls.
package com.mojang.authlib;

public class GameProfile {
}
