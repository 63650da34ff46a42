// Stand-in for FTB Library's MouseButton (the host, not shipped with the mod): which mouse button was pressed.
package dev.ftb.mods.ftblibrary.ui.input;

public enum MouseButton {
    LEFT, RIGHT, MIDDLE;

    public static MouseButton get(int button) {
        return switch (button) {
            case 1 -> RIGHT;
            case 2 -> MIDDLE;
            default -> LEFT;
        };
    }

    public boolean isLeft() {
        return this == LEFT;
    }
}
