package dev.mivavo.screens.elements;

import dev.mivavo.DonutHax;
import dev.mivavo.module.Module;
import dev.mivavo.screens.Theme;
import dev.mivavo.utility.render.GuiRenderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_332;

/**
 * Draggable panel listing one category's modules. When the content is taller than maxBottom
 * allows, the rows scroll inside the panel.
 */
public class CategoryPanel extends Element {
    // --- Sizing --------------------------------------------------------------

    static final int PANEL_RADIUS = 5;   // rounded panel + body
    static final int HEADER_HEIGHT = 18;
    static final int HEADER_PAD_X = 8;
    static final int DIVIDER_GAP = 2;    // breathing room around the divider
    static final int ROW_GAP = 1;        // small vertical gap between rows
    static final int BOTTOM_PAD = 2;     // bottom padding so the last item isn't glued to the edge

    // --- Colors --------------------------------------------------------------

    static final int COLOR_BG = Theme.PANEL_BG;
    static final int COLOR_BORDER = Theme.PANEL_BORDER;
    static final int COLOR_HEADER_BG = GuiRenderer.argb(8, 255, 255, 255); // subtle fill above the divider
    static final int COLOR_DIVIDER = GuiRenderer.argb(18, 255, 255, 255);  // soft hairline under the title
    static final int COLOR_ROW_DIVIDER = GuiRenderer.argb(10, 255, 255, 255); // light line between rows
    static final int COLOR_HEADER = GuiRenderer.rgb(255, 255, 255);
    static final int COLOR_SCROLLBAR = GuiRenderer.argb(70, 255, 255, 255);

    private final Module.Category category;
    private final List<ModuleEntry> entries = new ArrayList<>();

    private float dragRemX, dragRemY; // sub-pixel drag accumulator (see mouseDragged)

    // --- Scrolling (this category's own panel scrolls independently) ---------
    static final int SCROLLBAR_W = 2;
    static final int MIN_VISIBLE = 70; // floor on the visible panel height
    public int maxBottom = Integer.MAX_VALUE; // lowest y the panel may reach before its content scrolls
    private float scroll, scrollTarget; // pixels scrolled into the content (current + eased target)
    private long lastFrame;

    /**
     * Entries are collected once, in module-manager order. A module added to the manager later
     * gets no row here.
     */
    public CategoryPanel(Module.Category category) {
        this.category = category;
        for (Module m : DonutHax.moduleManager.getModules()) {
            if (m.getCategory() == category) {
                entries.add(new ModuleEntry(m));
            }
        }
    }

    @Override
    public void render(class_332 g, int mouseX, int mouseY, float delta) {
        int panelH = totalHeight();
        easeScroll();
        // Rounded panel: 1px border (outer) + rounded body (inner), everything inside clipped to the panel.
        GuiRenderer.fillRounded(g, startX - 1, startY - 1, width + 2, panelH + 2, PANEL_RADIUS + 1, COLOR_BORDER);
        GuiRenderer.fillRounded(g, startX, startY, width, panelH, PANEL_RADIUS, COLOR_BG);

        // Header: tinted fill above the divider, with the category name bolded.
        GuiRenderer.fill(g, startX, startY, width, HEADER_HEIGHT, COLOR_HEADER_BG);
        int headerTextY = startY + (HEADER_HEIGHT - GuiRenderer.textHeight()) / 2;
        GuiRenderer.drawTextBold(g, category.name(), startX + HEADER_PAD_X, headerTextY, COLOR_HEADER);
        int dividerY = startY + HEADER_HEIGHT;
        // An empty category gets no divider, so it shows only the header: contentHeight is 19.
        if (!entries.isEmpty()) GuiRenderer.fill(g, startX, dividerY, width, 1, COLOR_DIVIDER);

        // Content: scrolled module rows, clipped to the viewport below the divider.
        int contentTop = contentTop();
        g.method_44379(startX, contentTop, startX + width, startY + panelH);
        // Scroll is rounded so rows always land on whole pixels, even while the easing is mid-way.
        int rowY = contentTop + DIVIDER_GAP - Math.round(scroll);
        for (int i = 0; i < entries.size(); i++) {
            ModuleEntry entry = entries.get(i);
            entry.startX = startX;
            entry.startY = rowY;
            entry.width = width;
            entry.render(g, mouseX, mouseY, delta);
            // Light line between rows.
            if (i < entries.size() - 1) {
                // This line sits in the ROW_GAP slot under the row, so it adds no height of its
                // own.
                GuiRenderer.fill(g, startX, rowY + entry.totalHeight(), width, 1, COLOR_ROW_DIVIDER);
            }
            // This step must match the sum in contentHeight(), or the scroll range won't fit what
            // is drawn.
            rowY += entry.totalHeight() + ROW_GAP;
        }
        // This ends the clip started above. The scrollbar below is drawn outside it.
        g.method_44380();

        // Scrollbar on the right when the content overflows the panel.
        int overflow = contentHeight() - panelH;
        if (overflow > 0) {
            // The track is the content area minus a 5px inset at the top and the bottom. For
            // example, panelH 70 gives 70 - 18 - 1 - 10 = 41.
            int trackH = panelH - HEADER_HEIGHT - 1 - 10;
            // Bar length is in proportion to the visible share of the content, with a floor of 12.
            // For example, panelH 70 and content 140 give 41 * 52 / 122 = 17.
            int barH = Math.max(12, trackH * (panelH - HEADER_HEIGHT) / (contentHeight() - HEADER_HEIGHT));
            // clampScroll caps scroll at the overflow, so scroll / overflow stays within 0..1 and
            // the bar never leaves the track.
            int barY = contentTop + 5 + Math.round((trackH - barH) * (scroll / overflow));
            GuiRenderer.fillRounded(g, startX + width - SCROLLBAR_W - 2, barY, SCROLLBAR_W, barH, 1, COLOR_SCROLLBAR);
        }
    }

    /** Top of the scrollable content: below the header divider. */
    private int contentTop() {
        // The + 1 skips the 1px divider line.
        return startY + HEADER_HEIGHT + 1;
    }

    /** Scroll this panel's content. */
    public void scrollBy(float amount) {
        scrollTarget += amount;
        clampScroll();
    }

    private void clampScroll() {
        // Max equals the overflow, and 0 when the content fits. The current scroll is clamped too,
        // so a panel that grows or shrinks never stays scrolled past its content.
        float max = Math.max(0, contentHeight() - totalHeight());
        scrollTarget = Math.max(0, Math.min(max, scrollTarget));
        scroll = Math.max(0, Math.min(max, scroll));
    }

    private void easeScroll() {
        clampScroll();
        long now = System.nanoTime();
        // On the first frame dt is 1, so the factor caps at 1 and scroll jumps straight to the
        // target. At 60 fps about 30% of the remaining distance is covered each frame.
        float dt = lastFrame == 0 ? 1f : (now - lastFrame) / 1_000_000_000f;
        lastFrame = now;
        scroll += (scrollTarget - scroll) * Math.min(1f, dt * 18f);
        // Snapping within half a pixel ends the easing, so the rounded position stops flickering.
        if (Math.abs(scrollTarget - scroll) < 0.5f) scroll = scrollTarget;
    }

    private boolean inContent(double vx, double vy) {
        // The box runs from below the divider to the visible bottom. Rows scrolled out of view
        // therefore never count as hovered.
        return isHovered(vx, vy, startX, contentTop(), width, startY + totalHeight() - contentTop());
    }

    /** Tooltip for whatever row/component of this panel is under the cursor, else null. Takes virtual coords. */
    public String tooltipAt(double vx, double vy) {
        if (!inContent(vx, vy)) return null; // header has no tooltip
        for (ModuleEntry entry : entries) {
            String tip = entry.tooltipAt(vx, vy);
            if (tip != null) return tip;
        }
        return null;
    }

    @Override
    public int totalHeight() {
        // Visible height: full content height capped at the screen's bottom (maxBottom) with a floor.
        int room = Math.max(MIN_VISIBLE, maxBottom - startY);
        // Never taller than the content, so a short category leaves no empty space.
        return Math.min(contentHeight(), room);
    }

    /** Un-capped content height = header + divider + rows. Used for scrolling. */
    public int contentHeight() {
        int h = HEADER_HEIGHT + 1;
        if (!entries.isEmpty()) {
            // Example with three 17px rows: 19 + 2 + 2 + 2 + 51 = 76.
            h += DIVIDER_GAP + (entries.size() - 1) * ROW_GAP + BOTTOM_PAD;
            for (ModuleEntry entry : entries) h += entry.totalHeight();
        }
        return h;
    }

    @Override
    public Element hitDragTarget(double vx, double vy) {
        if (!inContent(vx, vy)) return vy < startY + HEADER_HEIGHT ? this : null; // header drags; clear of scrolled rows
        for (ModuleEntry entry : entries) {
            Element target = entry.hitDragTarget(vx, vy);
            if (target != null) return target;
        }
        // No row claimed the press: only the header drags the panel.
        return vy < startY + HEADER_HEIGHT ? this : null;
    }

    @Override
    public void mouseDragged(class_11909 event, double dx, double dy) {
        // Accumulate sub-pixel fractions so the panel moves by whole pixels only, then carry the remainder.
        dragRemX += (float) dx;
        dragRemY += (float) dy;
        // Casting truncates toward zero, so negative fractions are carried as well. For example,
        // two drags of 0.6 move 1px and keep 0.2.
        int tx = (int) dragRemX, ty = (int) dragRemY;
        startX += tx;
        startY += ty;
        dragRemX -= tx;
        dragRemY -= ty;
    }

    @Override
    public void mouseReleased(class_11909 event) {
        // Only act on a click inside the visible (scrolled) content; the header does nothing here.
        double[] v = GuiRenderer.toVirtual(event.comp_4798(), event.comp_4799());
        if (!inContent(v[0], v[1])) return;
        // Every row receives the event. Each one converts the coordinates itself and acts only on
        // its own hover box.
        for (ModuleEntry entry : entries) entry.mouseReleased(event);
    }
}
