// Stand-in for FTB Library's Key (the host, not shipped with the mod): a key press.
package dev.ftb.mods.ftblibrary.ui.input;

public class Key {
    public final int keyCode;

    public Key(int keyCode) {
        this.keyCode = keyCode;
    }
}
