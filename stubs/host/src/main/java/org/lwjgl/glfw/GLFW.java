// Stand-in for LWJGL's GLFW (the host, not shipped with the mod): the key codes Warring Nations names.
package org.lwjgl.glfw;

public final class GLFW {
    public static final int GLFW_KEY_ENTER = 257;
    public static final int GLFW_KEY_KP_ENTER = 335;

    private GLFW() {
    }
}
