package dev.mivavo.screens.elements.components;

import dev.mivavo.DonutHax;
import dev.mivavo.module.settings.BlockListSetting;
import dev.mivavo.module.settings.ItemPriceSetting;
import dev.mivavo.screens.Theme;
import dev.mivavo.utility.render.GuiRenderer;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_332;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

/**
 * Shared editor for item maps — item→price when {@code priced}, or a plain
 * item set for the block list (a value of {@code 1} means "exists").
 *
 * <ol><li>click a row to set its wanted price (priced maps only);</li>
 *     <li>click a row's icon to remove it;</li>
 *     <li>click {@code + Add item} and search by name.</li></ol>
 *
 * <p>Layout, top to bottom: {@code label (count)}, one {@link #ROW_HEIGHT}
 * row per item (icon, then name, then a right-aligned price pill), then
 * either the {@code + Add item} button or, while searching, the search box
 * over a {@link #RESULT_H}-row result list.
 */
public class ItemPriceComponent extends Component<Map<class_1792, Long>> {

    /** Height of one item row. */
    private static final int ROW_HEIGHT = 16;
    /** Item icon size and the gap between icon and name. */
    private static final int ICON = 12;
    /**
     * Gap between the icon and the name, and also between the name and the pill or the "added"
     * tag.
     */
    private static final int ICON_GAP = 3;
    /** Price pill height; width is text width plus {@link #PILL_PAD} on each side. */
    private static final int PILL_H = 11;
    private static final int PILL_PAD = 4;
    private static final int PILL_R = 2;
    /** {@code + Add item} button: height and outer margins. */
    private static final int ADD_H = 14;
    private static final int ADD_TOP = 1;
    private static final int ADD_BOTTOM = 3;
    /** Height of one search result row. */
    private static final int RESULT_H = 15;
    /** Cap on results shown at once. */
    private static final int MAX_RESULTS = 6;
    /**
     * Cap on the search query's length; further characters are dropped.
     */
    private static final int MAX_SEARCH = 32;
    /** Cap on a wanted price's input, e.g. {@code 1,234,567}. */
    private static final int MAX_WANTED = 64;

    /**
     * Background of the pill currently being edited.
     */
    private static final int EDIT_BG = GuiRenderer.rgb(0x2A, 0x25, 0x16);
    /** Bg of the search text field behind its accent ring. */
    private static final int FIELD_BG = GuiRenderer.rgb(0x16, 0x13, 0x13);
    /** Dash color of the add button's outline. */
    private static final int DASH = GuiRenderer.rgb(0x3A, 0x2E, 0x2E);
    /** Bright row / result name. */
    private static final int NAME = GuiRenderer.rgb(0xCF, 0xCA, 0xCA);
    /**
     * Placeholder, "added" tag and no-match text.
     */
    private static final int MUTED = GuiRenderer.rgb(0x6B, 0x66, 0x66);
    /** Whole-row hover wash, very low so the item itself stays visible. */
    private static final int HOVER = GuiRenderer.argb(8, 0xFF, 0xFF, 0xFF);
    /** Highlighted result row. */
    private static final int RESULT_HOT = GuiRenderer.argb(26, 0x1A, 0x9C, 0xFF);

    /**
     * The same object as setting, kept with its own type for put, remove, isFull and the text
     * helpers.
     */
    private final ItemPriceSetting items;
    /** True for a price map (item → wanted price); false for the
     *  block list, which is a plain set where every value is {@code 1}
     *  and only the item is interesting. */
    private final boolean priced;

    /** Item whose price row is in price-edit mode; null while searching or idle. */
    private class_1792 editing;
    /** True while the search box is open. */
    private boolean searching;
    /** First keypress after opening replaces the pre-filled price. */
    private boolean replaceOnType;
    /**
     * Shared by price editing and searching, which never run at the same time; blur() empties it.
     */
    private String buffer = "";
    private List<class_1792> results = List.of();
    /**
     * Start time for the blinking dots and the caret phase.
     */
    private long focusTime;

    public ItemPriceComponent(ItemPriceSetting setting) {
        super(setting);
        this.items = setting;
        this.priced = !(setting instanceof BlockListSetting);
        // Sets the height before the first render so layout has the right size from the start.
        updateHeight();
    }

    private int rowsY() { return startY + HEIGHT; }
    /**
     * Example: three items put the button at startY + 15 + 3×16 + 1 = startY + 64.
     */
    private int addY() { return rowsY() + items.getValue().size() * ROW_HEIGHT + ADD_TOP; }
    /**
     * Results begin 2 px below the search box.
     */
    private int resultsY() { return addY() + ADD_H + 2; }

    private int fieldX() { return startX + PAD; }
    private int fieldW() { return width - 2 * PAD; }

    /** True while searching and the query matches nothing — the results
     *  block collapses to a single explanatory line. */
    private boolean noMatches() {
        return searching && !buffer.isBlank() && results.isEmpty();
    }

    /** {@code + Add item} shows when there's room — or always while
     *  searching, since the button doubles as the search field. */
    private boolean canAdd() {
        return searching || !items.isFull();
    }

    private void updateHeight() {
        // A failed query still takes one row for its message.
        int shown = noMatches() ? 1 : results.size();
        int resultsH = searching ? shown * RESULT_H : 0;
        // A full list with no search open keeps only the ADD_TOP margin. Example: two items, idle,
        // not full gives 15 + 32 + 18 = 65.
        int addH = canAdd() ? ADD_H + ADD_TOP + ADD_BOTTOM : ADD_TOP;
        height = HEIGHT + items.getValue().size() * ROW_HEIGHT + addH + resultsH;
    }

    private String label(int count) {
        return setting.getName() + " (" + count + ")";
    }

    private static String nameOf(class_1792 item) {
        return ItemPriceSetting.englishName(item);
    }

    /** Clips with a trailing {@code ...} so overlong names can't overflow
     *  into a row's pill column. */
    private static String fit(String text, int maxWidth) {
        if (GuiRenderer.textWidth(text) <= maxWidth) return text;
        String cut = text;
        // If even "..." is too wide, cut ends empty and the result is just "...", which can exceed
        // maxWidth.
        while (!cut.isEmpty() && GuiRenderer.textWidth(cut + "...") > maxWidth) {
            cut = cut.substring(0, cut.length() - 1);
        }
        // Stripping avoids a space before the dots.
        return cut.stripTrailing() + "...";
    }

    /** Clips from the left with a leading {@code ...} — typed text shows
     *  its newest characters, like a real text field. */
    private static String tail(String text, int maxWidth) {
        if (GuiRenderer.textWidth(text) <= maxWidth) return text;
        String cut = text;
        while (!cut.isEmpty() && GuiRenderer.textWidth("..." + cut) > maxWidth) {
            cut = cut.substring(1);
        }
        return "..." + cut;
    }

    /** A row's right-side label: the saved price, the live edit buffer, or
     *  blinking dots until the first keypress. */
    private String pillText(class_1792 item, long price) {
        if (item != editing) return ItemPriceSetting.formatPrice(price);
        return buffer.isEmpty() ? NumberInputComponent.blinkDots(focusTime) : buffer;
    }

    /** Pills grow by 2px while an item is edited. */
    private int pillWidth(String text) {
        return GuiRenderer.textWidth(text) + PILL_PAD * 2 + (editing != null ? 2 : 0);
    }

    // ------------------------------------------------------------------
    // editing / searching
    // ------------------------------------------------------------------

    private void startEditing(class_1792 item) {
        // blur() first drops any unpriced pending add and clears state from a previous edit or
        // search; then this component takes focus.
        blur();
        focus();
        editing = item;
        long price = items.getValue().getOrDefault(item, 0L);
        // Editing a set price pre-fills it for tweaking; fresh adds start blank.
        buffer = price > 0 ? items.wantedText(item) : "";
        // Only a pre-filled price is replaced by the first keypress; a blank buffer just grows.
        replaceOnType = price > 0;
        focusTime = System.currentTimeMillis();
    }

    private void startSearching() {
        blur();
        focus();
        searching = true;
        focusTime = System.currentTimeMillis();
    }

    /** Adds a searched item to the map. No-op for duplicates or a full
     *  map; a priced map then drops into price-edit mode. */
    private void addItem(class_1792 item) {
        // Nothing is added when the item is already present or the list is full.
        if (items.getValue().containsKey(item) || items.isFull()) return;
        if (!priced) {
            // Presence is the whole story for the block list — no price to set.
            items.getValue().put(item, 1L);
            blur();
            return;
        }
        // Price 0 marks a pending add, which blur() removes unless a price is applied.
        items.getValue().put(item, 0L);
        startEditing(item);
    }

    /** Rebuilds {@link #results}; an empty query shows nothing. Names that
     *  begin with the query outrank substring matches; ties stay
     *  alphabetical. */
    private void updateResults() {
        // Locale.ROOT keeps case folding independent of the default locale.
        String query = buffer.strip().toLowerCase(Locale.ROOT);
        results = query.isEmpty()
                ? List.of()
                : class_7923.field_41178.method_10220().filter(i ->
                        i != class_1802.field_8162 && (priced || BlockListSetting.isBlock(i))
                                && nameOf(i).toLowerCase(Locale.ROOT).contains(query))
                        .sorted(Comparator
                                .<class_1792>comparingInt(i -> nameOf(i).toLowerCase(Locale.ROOT)
                                                .startsWith(query) ? 0 : 1)
                                .thenComparing(ItemPriceComponent::nameOf))
                        .limit(MAX_RESULTS)
                        .toList();
    }

    /** Commits the buffer as {@code editing}'s wanted price.
     *  Unparseable text leaves the saved value untouched. */
    private void applyPrice() {
        ItemPriceSetting.Wanted wanted = ItemPriceSetting.parseWanted(buffer);
        // On a parse failure the pill stays open with the typed text, so it can be corrected.
        if (wanted == null) {
            DonutHax.notificationManager.notify("item-price", "Item price",
                    "Enter a price above zero, such as 1.5m. Check enchantment names.", Theme.EDITING);
            return;
        }
        items.put(editing, wanted);
        blur();
    }

    /** Exits price-edit and search mode, dropping a pending add. */
    @Override
    public void blur() {
        super.blur();
        // An item left without a price leaves the selection.
        if (editing != null && items.getValue().getOrDefault(editing, 1L) <= 0) {
            items.getValue().remove(editing);
        }
        editing = null;
        searching = false;
        buffer = "";
        results = List.of();
    }

    @Override
    public void onKey(class_11908 input) {
        // Ctrl+V feeds each pasted character through onChar, so the same filters and length caps
        // apply.
        if (input.comp_4795() == GLFW.GLFW_KEY_V && (input.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0) {
            for (char c : mc.field_1774.method_1460().strip().toCharArray()) onChar(c);
            return;
        }
        onKey(input.comp_4795());
    }

    /** Escape closes, Enter confirms, Backspace deletes the last character. */
    @Override
    public void onKey(int keyCode) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) blur();
        else if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // A price applies; a search box adds its first not-yet-added result.
            if (editing != null) applyPrice();
            else results.stream()
                    .filter(item -> !items.getValue().containsKey(item))
                    .findFirst().ifPresent(this::addItem);
        }
        else if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !buffer.isEmpty()) {
            buffer = buffer.substring(0, buffer.length() - 1);
            // After a backspace, typing appends to the buffer instead of replacing it.
            replaceOnType = false;
            if (searching) updateResults();
        }
    }

    /** Grabs typed characters for the open price field or search box.
     *  A price field accepts letters, digits, spaces and {@code , . $},
     *  capped at {@link #MAX_WANTED}; the search box is capped at
     *  {@link #MAX_SEARCH}. */
    @Override
    public void onChar(char c) {
        if (editing != null) {
            // Letters are format text ("1b", "2.5k").
            if ((!Character.isLetterOrDigit(c) && " .,$".indexOf(c) < 0)) return;
            // The first accepted character clears a pre-filled price.
            if (replaceOnType) { buffer = ""; }
            replaceOnType = false;
            // Characters beyond MAX_WANTED are dropped silently.
            if (buffer.length() < MAX_WANTED) buffer += Character.toLowerCase(c);
        } else if (searching && buffer.length() < MAX_SEARCH) {
            // Case is kept as typed; updateResults() lowercases the query for matching.
            buffer += c;
            updateResults();
        }
    }

    @Override
    public void mouseReleased(class_11909 event) {
        // Converts to the same virtual space as startX, startY and the layout helpers.
        double[] pos = GuiRenderer.toVirtual(event.comp_4798(), event.comp_4799());
        double mx = pos[0], my = pos[1];

        // + Add item (or the search box while searching)
        if (canAdd() && my >= addY() && my < addY() + ADD_H) {
            // Clicking an open search box does nothing.
            if (!searching) startSearching();
            return;
        }

        // search results
        if (searching && my >= resultsY()) {
            // Clicks below the last result give an index past the list and are ignored.
            int index = (int) ((my - resultsY()) / RESULT_H);
            if (index < results.size()) addItem(results.get(index));
            return;
        }

        // item rows
        int row = (int) Math.floor((my - rowsY()) / ROW_HEIGHT);
        // floor keeps clicks just above the rows from rounding to row 0; the my check then rejects
        // them.
        if (my < rowsY() || row >= items.getValue().size()) return;
        // Indexes by the map's iteration order, which matches the order render() draws the rows
        // in.
        class_1792 item = List.copyOf(items.getValue().keySet()).get(row);
        // Clicking the row already being edited leaves the edit open.
        if (item == editing) return;
        // Clicking the icon removes the item.
        int iconX = startX + PAD;
        // Removal works only when idle, with 1 px of slack on each side of the icon.
        if (editing == null && !searching
                && mx >= iconX - 1 && mx < iconX + ICON + 1) {
            blur();
            items.remove(item);
            return;
        }
        // In the block list, clicks outside the icon do nothing.
        if (priced) startEditing(item);
    }

    // ------------------------------------------------------------------
    // rendering
    // ------------------------------------------------------------------

    @Override
    public void render(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Height depends on rows and search state, so refresh it before painting.
        updateHeight();
        // Drawn after updateHeight(), so the background matches the current rows and search state.
        GuiRenderer.fill(graphics, startX, startY, width, height, Theme.SETTINGS_BG);
        GuiRenderer.drawText(graphics,
                label(items.getValue().size()), startX + PAD, textY(), Theme.DISABLED);

        int y = rowsY();
        for (Map.Entry<class_1792, Long> row : items.getValue().entrySet()) {
            renderRow(graphics, row.getKey(), row.getValue(), y, mouseX, mouseY);
            y += ROW_HEIGHT;
        }

        if (searching) {
            renderSearchBox(graphics);
            renderResults(graphics, mouseX, mouseY);
        } else if (canAdd()) {
            renderAddButton(graphics, mouseX, mouseY);
        }
    }

    private void renderRow(class_332 graphics, class_1792 item, long price, int y, int mouseX, int mouseY) {
        boolean thisRow = item == editing;
        boolean hovered = editing == null && !searching
                && isHovered(mouseX, mouseY, startX, y, width, ROW_HEIGHT);

        if (hovered) {
            GuiRenderer.fill(graphics, startX, y, width, ROW_HEIGHT, HOVER);
        }

        int iconX = startX + PAD;
        int iconY = y + 2;
        int nameX = iconX + ICON + ICON_GAP;

        String text = pillText(item, price);
        // Only the edited pill is clipped; its width is bounded by the space between the name
        // column and the right edge.
        if (thisRow) text = tail(text, rightEdge() - nameX - PILL_PAD * 2 - 2);
        int pillW = pillWidth(text);
        // Unpriced lists have no pill, so the name may run to the right edge.
        int pillX = priced ? rightEdge() - pillW : rightEdge() + ICON_GAP;
        int pillY = y + 2;
        int textY = y + (ROW_HEIGHT - GuiRenderer.textHeight()) / 2;
        GuiRenderer.drawItem(graphics, item.method_7854(), iconX, iconY, ICON);
        String enchants = items.enchantsText(item);
        boolean showEnchants = hovered && !enchants.isEmpty();
        // Items with enchants get a dot after the name; hovering swaps the
        // name for the enchants text.
        boolean showEnchantDot = !enchants.isEmpty() && !showEnchants;
        // Reserves 6 px for the enchant dot drawn after the name.
        int nameRight = pillX - ICON_GAP - (showEnchantDot ? 6 : 0);
        String shown = fit(showEnchants ? enchants : nameOf(item), nameRight - nameX);
        GuiRenderer.drawText(graphics, shown, nameX, textY, showEnchants ? Theme.EDITING : NAME);
        if (showEnchantDot) {
            GuiRenderer.fillCircle(graphics, nameX + GuiRenderer.textWidth(shown) + 4,
                    y + ROW_HEIGHT / 2, 2, Theme.EDITING);
        }
        if (hovered) drawRemoveMark(graphics, iconX, iconY);
        // The block list has no price pill.
        if (!priced) return;

        if (thisRow) {
            GuiRenderer.fillRounded(graphics, pillX - 1, pillY - 1, pillW + 2, PILL_H + 2, PILL_R + 1, Theme.EDITING);
            GuiRenderer.fillRounded(graphics, pillX, pillY, pillW, PILL_H, PILL_R, EDIT_BG);
            GuiRenderer.drawText(graphics, text, pillX + PILL_PAD, textY, Theme.EDITING);
            // The caret appears only once something is typed; until then the blinking dots stand
            // in.
            if (!buffer.isEmpty()) drawCaret(graphics,
                    pillX + PILL_PAD + GuiRenderer.textWidth(text) + 1, pillY + 2, 7);
        } else {
            GuiRenderer.fillRounded(graphics, pillX, pillY, pillW, PILL_H, PILL_R, Theme.KEY_PILL);
            GuiRenderer.drawText(graphics, text, pillX + PILL_PAD, textY, Theme.ENABLED);
        }
    }

    /** Pulsing white bold &times; over the icon with a dark offset copy
     *  beneath it as a shadow. */
    private static void drawRemoveMark(class_332 graphics, int iconX, int iconY) {
        // pulse runs from 0 to 1 with a period of about 2π × 160 ≈ 1005 ms.
        float pulse = 0.5f + 0.5f * (float) Math.sin(System.currentTimeMillis() / 160.0);
        graphics.method_71048();
        int x = iconX + (ICON - GuiRenderer.textWidthBold("\u00D7")) / 2;
        int y = iconY + (ICON - GuiRenderer.textHeight()) / 2;
        GuiRenderer.drawTextBold(graphics, "\u00D7", x + 1, y + 1,
                GuiRenderer.argb(Math.round(200 * pulse), 0x00, 0x00, 0x00));
        GuiRenderer.drawTextBold(graphics, "\u00D7", x, y,
                GuiRenderer.argb(Math.round(255 * pulse), 0xFF, 0xFF, 0xFF));
    }

    private void drawCaret(class_332 graphics, int x, int y, int h) {
        // The caret is on for 500 ms and off for 500 ms, timed from focusTime.
        if ((System.currentTimeMillis() - focusTime) / 500 % 2 == 0) {
            GuiRenderer.fill(graphics, x, y, 1, h, Theme.EDITING);
        }
    }

    private void renderAddButton(class_332 graphics, int mouseX, int mouseY) {
        // A dashed outline behind centered text; hover brightens the text.
        int x = fieldX(), y = addY(), w = fieldW();
        int dashX1 = x + 2, dashX2 = x + w - 2;
        int dashY1 = y + 2, dashY2 = y + ADD_H - 2;
        // Dashes are 2 px long, every 4 px, inset 2 px from the corners.
        for (int i = dashX1; i < dashX2; i += 4) {
            GuiRenderer.fill(graphics, i, y, 2, 1, DASH);
            GuiRenderer.fill(graphics, i, y + ADD_H - 1, 2, 1, DASH);
        }
        for (int i = dashY1; i < dashY2; i += 4) {
            GuiRenderer.fill(graphics, x, i, 1, 2, DASH);
            GuiRenderer.fill(graphics, x + w - 1, i, 1, 2, DASH);
        }

        int color = isHovered(mouseX, mouseY, x, y, w, ADD_H) ? NAME : Theme.DISABLED;
        GuiRenderer.drawTextCentered(graphics, "+ Add item", x + w / 2, y + (ADD_H - GuiRenderer.textHeight()) / 2, color);
    }

    private void renderSearchBox(class_332 graphics) {
        int x = fieldX(), y = addY();
        int w = fieldW();
        int textY = y + (ADD_H - GuiRenderer.textHeight()) / 2;
        // An accent ring marks the field as an active text field.
        GuiRenderer.fillRounded(graphics, x, y, w, ADD_H, 3, Theme.EDITING);
        GuiRenderer.fillRounded(graphics, x + 1, y + 1, w - 2, ADD_H - 2, 2, FIELD_BG);

        if (buffer.isEmpty()) {
            GuiRenderer.drawText(graphics, priced ? "Search items" : "Search blocks",
                    x + PILL_PAD, textY, MUTED);
        } else {
            // Clips overlong text at the start; the caret follows the shown text.
            String shown = tail(buffer, w - PILL_PAD * 2 - 2);
            GuiRenderer.drawText(graphics, shown, x + PILL_PAD, textY, Theme.EDITING);
            drawCaret(graphics, x + PILL_PAD + GuiRenderer.textWidth(shown) + 1, y + 3, 8);
        }
    }

    private void renderResults(class_332 graphics, int mouseX, int mouseY) {
        int y = resultsY();

        if (noMatches()) {
            GuiRenderer.drawText(graphics,
                    priced ? "No items found" : "No blocks found",
                    startX + PAD, y + (RESULT_H - GuiRenderer.textHeight()) / 2, MUTED);
            return;
        }

        // While the mouse is over any result, hover decides the highlight; otherwise the Enter
        // target is highlighted.
        boolean mouseOnResult = isHovered(mouseX, mouseY, startX, y, width, results.size() * RESULT_H);
        // Enter targets the first not-yet-added result; it is highlighted
        // while the mouse isn't over the list.
        class_1792 enterTarget = results.stream()
                .filter(item -> !items.getValue().containsKey(item))
                .findFirst().orElse(null);
        for (class_1792 item : results) {
            boolean added = items.getValue().containsKey(item);
            // Already-added results are never highlighted.
            boolean hot = !added && (mouseOnResult
                    ? isHovered(mouseX, mouseY, startX, y, width, RESULT_H)
                    : item == enterTarget);
            if (hot) GuiRenderer.fill(graphics, startX, y, width, RESULT_H, RESULT_HOT);

            int textY = y + (RESULT_H - GuiRenderer.textHeight()) / 2;
            int nameX = startX + PAD + ICON + ICON_GAP;
            int right = rightEdge();
            if (added) {
                // Already-added entries get a right-aligned "added" tag and a muted name.
                GuiRenderer.drawTextRight(graphics, "added", right, textY, MUTED);
                // The name's available width shrinks by the tag's width plus a gap.
                right -= GuiRenderer.textWidth("added") + ICON_GAP;
            }
            GuiRenderer.drawItem(graphics, item.method_7854(), startX + PAD, y + 1, ICON);
            // Shrink the name to the free space so it never runs under the "added" tag.
            GuiRenderer.drawText(graphics, fit(nameOf(item), right - nameX), nameX, textY,
                    added ? MUTED : hot ? Theme.ENABLED : NAME);
            y += RESULT_H;
        }
    }
}
