/*
 * Collects typed characters into key and sends them on Enter through
 * DonutHax.licenseManager.activate. Under the input box it shows the manager's lock message at
 * first, then any error text that comes back. While sending is true, typing and repeat sends are
 * blocked until the future completes. On a null result, control returns to parent if this screen
 * is still shown. All drawing happens in one scaled space centred on the window.
 */
package dev.mivavo.screens;

import dev.mivavo.DonutHax;
import dev.mivavo.utility.render.GuiRenderer;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * Asks for a license key and sends it to the license server. Esc, or an accepted key, returns to
 * the screen that opened it.
 */
public class LicenseScreen extends class_437 {
    private static final int PANEL_W = 240;
    /**
     * Caps the key at 64 characters; further typed characters are dropped without any notice.
     */
    private static final int MAX_KEY = 64;

    private final class_437 parent;
    private final class_310 mc = class_310.method_1551();
    private String key = "";
    /**
     * Drawn under the key box only when non-null. It starts as lockMessage(), is cleared on each
     * send and is then replaced by the returned error, which is null on success.
     */
    private String message;
    /**
     * True from a send until its answer arrives. Typing and Enter are ignored meanwhile, but
     * Backspace still removes characters.
     */
    private boolean sending;

    public LicenseScreen(class_437 parent) {
        super(class_2561.method_43470("DonutHax License"));
        this.parent = parent;
        this.message = DonutHax.licenseManager.lockMessage();
    }

    private void send() {
        // Blank keys, including ones of only spaces, are never sent.
        if (sending || key.isBlank()) return;
        sending = true;
        message = null;
        // The answer arrives on the client thread; null means the key was accepted.
        DonutHax.licenseManager.activate(key).thenAccept(error -> {
            sending = false;
            message = error;
            if (error != null) DonutHax.LOGGER.warn("License activation failed: {}", error);
            // Checking mc.field_1755 means a key accepted after the player has already left this
            // screen does not switch screens again.
            if (error == null && mc.field_1755 == this) mc.method_1507(parent);
        });
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Drawn in the same virtual units as the ClickGUI, so it looks the same at any GUI scale.
        float scale = (float) (2 / mc.method_22683().method_4495());
        Matrix3x2fStack pose = graphics.method_51448();
        pose.pushMatrix();
        pose.scale(scale, scale);
        // Dividing the screen size by scale gives it in these units. top is 50 above the middle
        // and the panel is 100 tall, so the panel is vertically centred.
        int cx = Math.round(field_22789 / scale / 2), top = Math.round(field_22790 / scale / 2) - 50;
        // Row pitch is text height plus 6, and the rows below are placed in multiples of it. For
        // example, a text height of 9 puts the key box at top+25, the message at top+46 and the
        // hint at top+61.
        int line = GuiRenderer.textHeight() + 6;
        // The border is the same rounded box grown by one unit on each side and painted first, so
        // the panel covers all of it but a one-unit rim.
        GuiRenderer.fillRounded(graphics, cx - PANEL_W / 2 - 1, top - 1, PANEL_W + 2, 102, 7, Theme.PANEL_BORDER);
        GuiRenderer.fillRounded(graphics, cx - PANEL_W / 2, top, PANEL_W, 100, 6, Theme.PANEL_BG);
        GuiRenderer.drawTextCentered(graphics, "Enter your license key", cx, top + 10, Theme.ENABLED);
        GuiRenderer.fillRounded(graphics, cx - PANEL_W / 2 + 12, top + 10 + line, PANEL_W - 24, line + 2, 3, Theme.KEY_PILL);
        // An empty key shows a placeholder in the dimmer KEYBIND colour, while typed text uses
        // EDITING.
        GuiRenderer.drawText(graphics, key.isEmpty() ? "XXXX-XXXX-XXXX" : key, cx - PANEL_W / 2 + 18, top + 14 + line,
                key.isEmpty() ? Theme.KEYBIND : Theme.EDITING);
        if (message != null) GuiRenderer.drawTextCentered(graphics, message, cx, top + 16 + line * 2, Theme.EDITING);
        GuiRenderer.drawTextCentered(graphics, sending ? "Checking the key..." : "Enter to activate, Esc to go back",
                cx, top + 16 + line * 3, Theme.DISABLED);
        pose.popMatrix();
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int code = input.comp_4795();
        // Enter and keypad Enter both send. Backspace on an empty key is not consumed here and
        // goes to the superclass like any other key.
        if (code == GLFW.GLFW_KEY_ENTER || code == GLFW.GLFW_KEY_KP_ENTER) send();
        else if (code == GLFW.GLFW_KEY_BACKSPACE && !key.isEmpty()) key = key.substring(0, key.length() - 1);
        else return super.method_25404(input);
        return true;
    }

    @Override
    public boolean method_25400(class_11905 input) {
        // Input for which method_74227() is false is left to the superclass. Otherwise the event
        // counts as handled even when the character is dropped.
        if (!input.method_74227()) return super.method_25400(input);
        // Characters are appended unfiltered, so spaces and letter case are kept as typed.
        if (!sending && key.length() < MAX_KEY) key += (char) input.comp_4793();
        return true;
    }

    @Override
    public void method_25419() {
        // Returns to parent even while a send is pending; a later success then finds this screen
        // gone and changes nothing.
        mc.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
