// Stand-in for Minecraft's KeyMapping (the host, not shipped with the mod): a named key code with a click counter.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
    }

    /** A key press: counts a click on every registered mapping bound to that key code. */
    public static void click(int keyCode) {
        for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
            if (mapping.keyCode == keyCode) mapping.clickCount++;
        }
    }

    /** True once per pending click. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() { return name; }

    public int getKeyCode() { return keyCode; }
}
