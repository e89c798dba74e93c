package dev.mivavo.manager;

import dev.mivavo.DonutHax;
import dev.mivavo.screens.ClickGUI;
import dev.mivavo.screens.Theme;
import dev.mivavo.utility.render.GuiRenderer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;

/**
 * Popup notifications: a slide-and-fade in the bottom-right, stacked upward. Used for
 * module toggles and other notices.
 */
public class NotificationManager implements HudElement {
    /**
     * Layout sizes are in the space scaled by scale in draw(class_332), not in raw window pixels.
     */
    private static final int MARGIN = 8; // screen edge to the stack
    private static final int GAP = 4;    // between stacked notifications
    private static final int PAD = 5;    // inner padding
    private static final int MIN_W = 100;
    private static final int RADIUS = 5;
    private static final int TEXT_X = PAD + 12; // text clears the colored dot

    // Timeline in milliseconds: slide in, hold, slide out.
    private static final long SLIDE_IN = 300;
    private static final long HOLD = 2500;
    /**
     * Total lifetime is 300 + 2500 + 300 = 3100 ms. After that the entry is removed in draw.
     */
    private static final long SLIDE_OUT = 300;

    /** Smooth glide toward the resting slot when the stack shifts (rate per second). */
    private static final float GLIDE = 12f;

    private static final int COLOR_BG = Theme.PANEL_BG;
    private static final int COLOR_BORDER = Theme.PANEL_BORDER;

    private static class Notification {
        /**
         * Also sets the order: a replacement goes to the newest slot and restarts its timeline.
         */
        final String key; // duplicates of a key replace each other
        final String title;
        final String text;
        final int accent;

        final long born = System.currentTimeMillis();

        float y = Float.NaN; // smoothed stack y, seeded on first frame

        Notification(String key, String title, String text, int accent) {
            this.key = key;
            this.title = title;
            this.text = text;
            this.accent = accent;
        }
    }

    /** Development environments echo every notification to the log. */
    private static final boolean DEV = FabricLoader.getInstance().isDevelopmentEnvironment();

    private final List<Notification> active = new ArrayList<>();

    /**
     * A notice held back until the next frame the player is in a world with no screen or
     * overlay open and the HUD shown, then released once.
     */
    private Runnable pendingReleaseNotice;

    /**
     * Only advanced while something is drawn. After an idle gap the first dt is large, and the
     * glide factor clamps to 1, so the stack snaps.
     */
    private long lastFrame = System.nanoTime();

    public NotificationManager() {
        HudElementRegistry.attachElementAfter(VanillaHudElements.CHAT, class_2960.method_60655("donuthax", "notifications"), this);
    }

    /** Notification for a module toggle, keyed by module so rapid toggles replace rather than pile up. */
    public void toggled(String moduleName, boolean enabled) {
        notify(moduleName, moduleName, enabled ? "Enabled" : "Disabled", enabled ? Theme.DOT_ON : Theme.DISABLED);
    }

    /** Show a notification with an accent dot, replacing any with the same key. */
    public void notify(String key, String title, String text, int accent) {
        if (DEV) DonutHax.LOGGER.info("[notify] {}: {}", title, text);
        // The replacement gets a new birth time, so re-notifying restarts the slide-in.
        active.removeIf(n -> n.key.equals(key));
        active.add(new Notification(key, title, text, accent));
    }

    /**
     * Queue a notice to be released on the next frame the player is in a world with no UI
     * open.
     */
    public void onNextGameplayFrame(final Runnable releaseNotice) {
        // Holds only one notice. A later call replaces one that has not been released yet.
        pendingReleaseNotice = releaseNotice;
    }

    private static float clamp01(final float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private static float easeOutCubic(final float t) {
        final float u = 1f - t;
        return 1f - u * u * u;
    }

    private static float easeInCubic(final float t) {
        return t * t * t;
    }

    @Override
    public void render(class_332 g, class_9779 tickCounter) {
        final class_310 client = DonutHax.mc;

        // Release a deferred notice on the first frame the player is in a world with no UI up.
        if (pendingReleaseNotice != null && client.field_1687 != null && client.field_1724 != null
            && !client.field_1690.field_1842 && client.field_1755 == null && client.method_18506() == null) {
            final Runnable notice = pendingReleaseNotice;
            // Cleared before running, so a notice that queues another one is not wiped out.
            pendingReleaseNotice = null;
            notice.run();
        }

        // Not drawn as part of the HUD while the ClickGUI is open.
        if (client.field_1755 instanceof ClickGUI) return;

        draw(g);
    }

    public void draw(class_332 g) {
        final long now = System.currentTimeMillis();
        active.removeIf(n -> now - n.born > SLIDE_IN + HOLD + SLIDE_OUT);
        if (active.isEmpty()) return;

        final long nanos = System.nanoTime();
        final float dt = (nanos - lastFrame) / 1_000_000_000f;
        lastFrame = nanos;

        final class_1041 window = DonutHax.mc.method_22683();
        // Sizes are divided by scale to work in scaled units. With scale 0.5, a 1920-wide window
        // gives screenW 3840.
        final float scale = (float) (2.0 / window.method_4495());
        final float screenW = window.method_4486() / scale;
        final float screenH = window.method_4502() / scale;

        // Two text lines, 2 px between them, and PAD above and below.
        final int h = PAD * 2 + GuiRenderer.textHeight() * 2 + 2;

        final Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.scale(scale, scale);

        // Newest anchors the bottom and older ones stack upward; the stack glides (rather than
        // snapping) when one appears or vanishes.
        for (int i = 0; i < active.size(); i++) {
            final Notification n = active.get(active.size() - 1 - i); // newest first
            // i = 0 is the newest entry, sitting MARGIN above the bottom. Each older one sits h +
            // GAP higher.
            final float slotY = screenH - MARGIN - h - i * (h + GAP);
            // NaN marks a new entry, which starts at its slot. Otherwise y moves a dt * GLIDE
            // share of the way each frame, e.g. 12 × 0.0167 s ≈ 0.2 at 60 fps.
            n.y = Float.isNaN(n.y) ? slotY : n.y + (slotY - n.y) * Math.min(1f, dt * GLIDE);
            draw(g, n, now - n.born, screenW, h);
        }

        pose.popMatrix();
    }

    private void draw(class_332 g, Notification n, long age, float screenW, int h) {
        // At least MIN_W wide, otherwise the wider of title and text plus the dot area and
        // padding.
        final int w = Math.max(MIN_W, TEXT_X + PAD + Math.max(GuiRenderer.textWidthBold(n.title), GuiRenderer.textWidth(n.text)));

        // Slide in, hold, slide out. The glide (offset toward a shifted slot) rides underneath.
        final float in = clamp01(age / (float) SLIDE_IN);
        // Negative until the hold ends, so it is clamped to 0 until then.
        final float out = clamp01((age - SLIDE_IN - HOLD) / (float) SLIDE_OUT);
        final float alpha = in * (1f - out);
        // Slides in from the right edge, and back out the same way it came.
        final float offset = (1f - easeOutCubic(in)) * (w + MARGIN) + easeInCubic(out) * (w + MARGIN);

        final int x = Math.round(screenW - MARGIN - w + offset);
        final int y = Math.round(n.y);

        GuiRenderer.fillRounded(g, x - 1, y - 1, w + 2, h + 2, RADIUS + 1, GuiRenderer.scaleAlpha(COLOR_BORDER, alpha));
        GuiRenderer.fillRounded(g, x, y, w, h, RADIUS, GuiRenderer.scaleAlpha(COLOR_BG, alpha));

        // Accent dot left of the text.
        GuiRenderer.fillCircle(g, x + PAD + 3, y + h / 2, 3, GuiRenderer.scaleAlpha(n.accent, alpha));

        GuiRenderer.drawTextBold(g, n.title, x + TEXT_X, y + PAD, GuiRenderer.scaleAlpha(Theme.ENABLED, alpha));
        GuiRenderer.drawText(g, n.text, x + TEXT_X, y + PAD + GuiRenderer.textHeight() + 2, GuiRenderer.scaleAlpha(Theme.DISABLED, alpha));

        // Draining accent bar: how long the notification has left on screen.
        final float left = 1f - clamp01((age - SLIDE_IN) / (float) HOLD);
        GuiRenderer.fill(g, x + PAD, y + h - 2, Math.round((w - PAD * 2) * left), 1, GuiRenderer.scaleAlpha(n.accent, alpha * 0.8f));
    }
}
