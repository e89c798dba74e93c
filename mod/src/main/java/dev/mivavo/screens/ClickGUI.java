package dev.mivavo.screens;

import dev.mivavo.DonutHax;
import dev.mivavo.module.Module;
import dev.mivavo.screens.elements.CategoryPanel;
import dev.mivavo.screens.elements.Element;
import dev.mivavo.screens.elements.ModuleEntry;
import dev.mivavo.screens.elements.components.KeybindComponent;
import dev.mivavo.utility.render.GuiRenderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.NonNull;

/**
 * Panels are laid out and drawn in virtual units; every mouse coordinate is divided by
 * renderFactor before it reaches them.
 */
public class ClickGUI extends class_437 {
    private final List<Element> categories = new ArrayList<>();

    private final class_310 mc = class_310.method_1551();

    private Element dragTarget = null;

    /**
     * Set when a focused element consumed the mouse-down, so the matching release is eaten too and
     * panels never see half a click.
     */
    private boolean swallowRelease = false;

    /**
     * Updated each frame in method_25394; the mouse handlers read the last value.
     */
    private float renderFactor = 1f;

    private float extraScale = 1f;

    private static final float MAX_WIDTH_SHARE = 0.92f;

    private static final float REFERENCE_HEIGHT_UNITS = 450f;

    public static final float MAX_PIXELS_PER_UNIT = 3f;

    private static final int BOTTOM_MARGIN = 16;

    // Custom tooltip: idle over a module or a setting name to read
    // its description, in a styled box that matches the panels. Shown after a
    // short hover delay so it doesn't flicker while moving the cursor.
    private static final int TIP_MAX_W = 190;

    private static final int TIP_PAD = 5;

    private static final int TIP_DELAY_MS = 250;

    private static final int TIP_TEXT = GuiRenderer.rgb(203, 213, 225);

    private String tipText;

    private long tipSince;

    private static final int SIDE_PAD_HINT = 20;

    private static final int HINT_KEY = GuiRenderer.argb(150, 255, 255, 255);

    private static final int HINT_ACTION = GuiRenderer.argb(85, 255, 255, 255);

    private static final String[][] CONTROLS = {
            {"Left click", "turn on / off"},
            {"Right click", "settings"},
            {"Middle click or Shift + click", "set key"},
            {"Drag the title", "move a panel"},
            {"Scroll", "scroll a long panel"}
    };

    private static final String[][] BINDING = {
            {"Press a key", "to set it"},
            {"Esc", "cancel"},
            {"Click", "remove the key"}
    };

    public ClickGUI() {
        super(class_2561.method_43473());
    }

    @Override
    protected void method_25426() {
        // Rebuilt on every call, so panel positions are reset to the computed layout each time.
        categories.clear();
        int panelWidth = 128;
        int panelGap = 14;
        int topPad = 20;
        Module.Category[] cats = Module.Category.values();
        List<CategoryPanel> panels = new ArrayList<>(cats.length);
        for (Module.Category category : cats) {
            // Categories with no modules get no panel.
            if (DonutHax.moduleManager.getModules().stream().noneMatch(m -> m.getCategory() == category)) continue;
            CategoryPanel panel = new CategoryPanel(category);
            panel.width = panelWidth;
            panels.add(panel);
        }

        // Size and position in virtual coordinates (gui-scale independent), then
        // scale so the group of panels fits the window.
        float baseFactor = (float) (2.0 / mc.method_22683().method_4495());
        // Example: at method_4495 = 4, baseFactor is 0.5 and virtualW is twice field_22789.
        float virtualW = field_22789 / baseFactor;
        int groupWidth = panels.size() * panelWidth + (panels.size() - 1) * panelGap;

        // Fit by the framebuffer width and height, capped at MAX_PIXELS_PER_UNIT.
        float fbW = mc.method_22683().method_4489();
        float fbH = mc.method_22683().method_4506();
        // Example: 5 panels give groupWidth 696; at 1920x1080, 1766.4 / 696 is about 2.54 and 1080
        // / 450 is 2.4, so 2.4 wins and extraScale is 1.2.
        float pixelsPerUnit = Math.min(MAX_PIXELS_PER_UNIT,
                Math.min(fbW * MAX_WIDTH_SHARE / groupWidth, fbH / REFERENCE_HEIGHT_UNITS));
        extraScale = pixelsPerUnit / 2f;

        float effW = virtualW / extraScale;
        // Centres the group within the width left after dividing by extraScale.
        int startX = Math.round((effW - groupWidth) / 2f);
        // Top padding, shrunk by the extra scale so it stays the same on screen.
        int startY = Math.round(topPad / extraScale);
        int catX = startX;
        for (CategoryPanel panel : panels) {
            panel.startX = catX;
            panel.startY = startY;
            catX += panelWidth + panelGap;
            this.categories.add(panel);
        }
    }

    @Override
    public void method_25394(@NonNull class_332 graphics, int x, int y, float delta) {
        // Render everything in virtual pixels (gui-scale independent), scaled by
        // renderFactor. Mouse coords are converted to virtual to match the laid-out
        // panels.
        renderFactor = (float) (2.0 / mc.method_22683().method_4495()) * extraScale;
        GuiRenderer.extraScale = extraScale;
        Matrix3x2fStack pose = graphics.method_51448();
        pose.pushMatrix();
        pose.scale(renderFactor, renderFactor);
        // Integer division turns the raw cursor into the same virtual units the panels use.
        int vmx = (int) (x / renderFactor), vmy = (int) (y / renderFactor);
        int effW = (int) (field_22789 / renderFactor), effH = (int) (field_22790 / renderFactor);
        int hintTop = drawHint(graphics, effW, effH);
        for (Element cat : this.categories) {
            // Reserve the hint's strip so a tall panel stops above the text instead
            // of running underneath it; short panels are unaffected.
            if (cat instanceof CategoryPanel panel) {
                // Leaves a 6-unit gap between the lowest panel and the hint block.
                panel.maxBottom = hintTop - 6;
            }
            cat.render(graphics, vmx, vmy, delta);
        }
        drawTooltip(graphics, vmx, vmy, effW, effH);
        pose.popMatrix();

        // Drawn last, on top of the panels and outside the scaled transform.
        DonutHax.notificationManager.draw(graphics);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Convert the raw cursor position to the virtual coordinate space
        // the panels were laid out in (this screen draws scaled by renderFactor).
        double vx = click.comp_4798() / renderFactor, vy = click.comp_4799() / renderFactor;
        Element f = Element.focused;
        if (f != null) {
            boolean inside = GuiRenderer.isHovered(vx, vy, f.startX, f.startY, f.width, f.height);
            this.swallowRelease = f.onMouseDown(inside);
            if (this.swallowRelease) return true;
        }
        // Left or right click picks up a drag target; a right click on a panel
        // itself doesn't drag it.
        if (click.method_74245() == 0 || click.method_74245() == 1) {
            // Walks from the last panel, which is drawn on top, so the topmost panel under the
            // cursor takes the click.
            for (int i = this.categories.size() - 1; i >= 0; i--) {
                Element e = this.categories.get(i);
                if (GuiRenderer.isHovered(vx, vy, e.startX, e.startY, e.width, e.totalHeight())) {
                    this.dragTarget = e.hitDragTarget(vx, vy);
                    if (click.method_74245() == 1 && this.dragTarget == e) this.dragTarget = null;
                    break;
                }
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        double vx = mouseX / renderFactor, vy = mouseY / renderFactor;
        for (int i = this.categories.size() - 1; i >= 0; i--) {
            if (this.categories.get(i) instanceof CategoryPanel panel
                    && GuiRenderer.isHovered(vx, vy, panel.startX, panel.startY, panel.width, panel.totalHeight())) {
                // Each unit of verticalAmount moves 30 virtual units, with the sign flipped before
                // it reaches scrollBy.
                panel.scrollBy((float) (-verticalAmount * 30.0));
                return true;
            }
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private int drawHint(class_332 g, int effW, int effH) {
        boolean binding = Element.focused instanceof ModuleEntry
                || Element.focused instanceof KeybindComponent;
        String[][] lines = binding ? BINDING : CONTROLS;
        int lineH = GuiRenderer.textHeight() + 2;
        int right = effW - SIDE_PAD_HINT;
        // The block is right-aligned and ends BOTTOM_MARGIN above the bottom, growing upward with
        // its line count.
        int top = effH - BOTTOM_MARGIN - lines.length * lineH;
        int y = top;
        // The reserved strip is always sized for the full controls block, so the
        // panels' limit doesn't change while binding.
        int reserved = effH - BOTTOM_MARGIN - CONTROLS.length * lineH;
        for (String[] line : lines) {
            int actionW = GuiRenderer.textWidth(line[1]);
            GuiRenderer.drawTextRight(g, line[1], right, y, binding ? Theme.EDITING : HINT_ACTION);
            // The key text sits 5 units left of the action text's left edge.
            GuiRenderer.drawTextRight(g, line[0], right - actionW - 5, y, binding ? Theme.EDITING : HINT_KEY);
            y += lineH;
        }
        return reserved;
    }

    // Find the hovered module/setting description and draw it in a small box
    // at the cursor. Skipped while a panel is being dragged or an element has
    // focus. Coordinates are virtual, already scaled.
    private void drawTooltip(class_332 g, int vmx, int vmy, int effW, int effH) {
        String tip = null;
        if (this.dragTarget == null && Element.focused == null) {
            for (int i = this.categories.size() - 1; i >= 0 && tip == null; i--) {
                if (this.categories.get(i) instanceof CategoryPanel panel) tip = panel.tooltipAt(vmx, vmy);
            }
        }
        long now = System.currentTimeMillis();
        // The timer restarts whenever the hovered text changes or disappears, so moving between
        // items shows nothing until TIP_DELAY_MS of idle.
        if (tip == null || !tip.equals(tipText)) {
            tipText = tip;
            this.tipSince = now;
        }
        if (tip == null || now - this.tipSince < TIP_DELAY_MS) return;
        // Fades in over 120 ms after the delay; 310 ms after hovering starts, alpha is 0.5.
        float alpha = Math.min(1f, (now - this.tipSince - TIP_DELAY_MS) / 120f);

        List<String> lines = wrap(tip, TIP_MAX_W);
        int lineH = GuiRenderer.textHeight() + 2;
        int w = 0;
        for (String l : lines) w = Math.max(w, GuiRenderer.textWidth(l));
        w += TIP_PAD * 2;
        // The last line's 2-unit spacing is dropped; with text height 9, three lines give 3 * 11 -
        // 2 + 10 = 41.
        int h = lines.size() * lineH - 2 + TIP_PAD * 2;
        int x = vmx + 8, y = vmy + 12;
        // Pulled left to stay 4 units inside the right edge, but never past x = 4.
        if (x + w > effW - 4) x = Math.max(4, effW - 4 - w);
        // Flipped above the cursor when it would cross the bottom edge.
        if (y + h > effH - 4) y = Math.max(4, vmy - 6 - h);

        GuiRenderer.fillRounded(g, x - 1, y - 1, w + 2, h + 2, 5, GuiRenderer.scaleAlpha(Theme.PANEL_BORDER, alpha));
        GuiRenderer.fillRounded(g, x, y, w, h, 4, GuiRenderer.scaleAlpha(Theme.PANEL_BG, alpha));
        int ty = y + TIP_PAD;
        for (String l : lines) {
            GuiRenderer.drawText(g, l, x + TIP_PAD, ty, GuiRenderer.scaleAlpha(TIP_TEXT, alpha));
            ty += lineH;
        }
    }

    // Word-wrap to a pixel width, honoring the description's newlines.
    private static List<String> wrap(String text, int maxW) {
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n")) {
            String line = "";
            for (String word : para.split(" ")) {
                String next = line.isEmpty() ? word : line + " " + word;
                // A single word wider than maxW still gets its own line rather than being split.
                if (GuiRenderer.textWidth(next) > maxW && !line.isEmpty()) {
                    out.add(line);
                    line = word;
                } else line = next;
            }
            // Adds each paragraph's last line even when empty, so blank lines between paragraphs
            // are kept.
            out.add(line);
        }
        return out;
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (this.dragTarget != null && (click.method_74245() == 0 || click.method_74245() == 1)) {
            // Drag offsets are scaled to virtual units, like the positions.
            this.dragTarget.mouseDragged(click, offsetX / renderFactor, offsetY / renderFactor);
            return true;
        }
        return super.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // A release always ends the drag, even when it is swallowed below.
        if (this.dragTarget != null) this.dragTarget.dragEnded();
        this.dragTarget = null;
        if (this.swallowRelease) {
            this.swallowRelease = false;
            return true;
        }
        // Every panel gets the release, not only the one under the cursor.
        categories.forEach(e -> e.mouseReleased(click));
        return super.method_25406(click);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // A focused element consumes every key so typing isn't interpreted as
        // hotkeys.
        if (Element.focused != null) {
            Element.focused.onKey(input);
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        if (Element.focused != null && input.method_74227()) {
            // Only when method_74227 is true; the comp_4793 value is narrowed to a single char.
            Element.focused.onChar((char) input.comp_4793());
            return true;
        }
        return super.method_25400(input);
    }

    @Override
    public void method_25432() {
        // Element.focused is static, so it would otherwise stay set after this screen is gone.
        if (Element.focused != null) Element.focused.blur();
        // Drop the scale so nothing else draws scaled after the GUI closes.
        GuiRenderer.extraScale = 1f;
        super.method_25432();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {}

    @Override
    public boolean method_25421() {
        // Don't pause the game while the ClickGUI is open.
        return false;
    }
}
