/*
 * Colours are computed once, when the class loads, by GuiRenderer.argb and rgb; only the two panel
 * colours carry an explicit alpha. The private constructor leaves the class as a pure holder of
 * constants.
 */
package dev.mivavo.screens;

import dev.mivavo.utility.render.GuiRenderer;

/**
 * The UI colours shared by the ClickGUI, its components, the notifications and the sniper panel.
 */
public final class Theme {
    private Theme() {}

    /**
     * Alpha 235 keeps the panel background slightly see-through.
     */
    public static final int PANEL_BG = GuiRenderer.argb(235, 16, 14, 14);
    /**
     * White at alpha 18 is drawn behind the panel and shows only as a faint light rim.
     */
    public static final int PANEL_BORDER = GuiRenderer.argb(18, 255, 255, 255);
    public static final int SETTINGS_BG = GuiRenderer.rgb(22, 19, 19);
    public static final int ENABLED = GuiRenderer.rgb(26, 156, 255);
    public static final int DISABLED = GuiRenderer.rgb(138, 133, 133);
    public static final int EDITING = GuiRenderer.rgb(255, 196, 70);
    public static final int EXPANDED_BAR = GuiRenderer.rgb(0, 106, 255);
    public static final int DOT_ON = GuiRenderer.rgb(74, 222, 128);
    public static final int DOT_OFF = GuiRenderer.rgb(58, 46, 46);
    public static final int KEYBIND = GuiRenderer.rgb(107, 102, 102);
    public static final int KEY_PILL = GuiRenderer.rgb(38, 34, 34);
}
