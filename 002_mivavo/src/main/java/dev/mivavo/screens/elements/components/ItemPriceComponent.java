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

// Each row shows the item icon and name, with the price in a right-aligned pill. Enter submits the value, notifying
// when it can't be parsed. Clicking the icon removes the item, and a search box below adds new ones.
public class ItemPriceComponent extends Component<Map<class_1792, Long>> {

    private static final int ROW_H        = 16;
    private static final int ICON         = 12;
    private static final int ICON_GAP     = 3;
    private static final int PILL_H       = 11;
    private static final int PILL_PAD     = 4;
    private static final int PILL_R       = 2;

    private static final int ADD_H     = 14;
    private static final int ADD_TOP    = 1;
    private static final int ADD_BOTTOM = 3;
    private static final int RESULT_H     = 15; // search result height
    private static final int MAX_RESULTS  = 6;
    private static final int MAX_SEARCH   = 32;
    private static final int MAX_WANTED   = 64;

    private static final int EDIT_BG  = GuiRenderer.rgb(42, 37, 22);

    private static final int FIELD_BG = GuiRenderer.rgb(22, 19, 19);

    private static final int DASH     = GuiRenderer.rgb(58, 46, 46);
    private static final int NAME     = GuiRenderer.rgb(207, 202, 202);
    private static final int MUTED    = GuiRenderer.rgb(107, 102, 102);
    private static final int HOVER    = GuiRenderer.argb(8, 255, 255, 255);
    private static final int RESULT_HOT = GuiRenderer.argb(26, 26, 156, 255);

    private final ItemPriceSetting items;
    private final boolean priced;
    private class_1792 editing;
    private boolean searching;
    private boolean replaceOnType;
    private String buffer = "";
    private List<class_1792> results = List.of();
    private long focusTime;

    public ItemPriceComponent(ItemPriceSetting setting) {
        super(setting);
        this.items  = setting;
        // Block lists carry no price. Their entries are stored at 1, and no pill is drawn or
        // edited.
        this.priced = !(setting instanceof BlockListSetting);
        updateHeight();
    }

    private int rowsY() {
        // Rows start 15 below the top, under the label. updateHeight adds the same 15.
        return this.startY + 15;
    }

    // add button / search box directly under the rows
    private int addY() {
        // With 3 rows, this is startY + 15 + 48 + 1 = startY + 64.
        return rowsY() + items.getValue().size() * ROW_H + ADD_TOP;
    }

    private int resultsY() {
        return addY() + ADD_H + 2;
    }

    // content column for the add / search box
    private int fieldX() {
        return this.startX + 9;
    }

    private int fieldW() {
        // This is inset 9 on both sides, matching fieldX.
        return this.width - 18;
    }

    private boolean noMatches() {
        // A non-blank query with no match still takes one result slot for the "No ... found" line.
        return this.searching && !this.buffer.isBlank() && this.results.isEmpty();
    }

    // the add box shows while searching or while the list still has room
    private boolean canAdd() {
        return this.searching || !items.isFull();
    }

    private void updateHeight() {
        // For example, 2 rows with room left and no search give 15 + 32 + 18 = 65. Searching with
        // 4 results adds 60.
        int shown = noMatches() ? 1 : this.results.size();
        this.height = 15
                + items.getValue().size() * ROW_H
                + (canAdd() ? ADD_H + ADD_TOP + ADD_BOTTOM : ADD_TOP)
                + (this.searching ? shown * RESULT_H : 0);
    }

    private String label(int value) {
        return this.setting.getName() + " (" + value + ")";
    }

    private static String nameOf(class_1792 item) {
        return ItemPriceSetting.englishName(item);
    }

    private static String fit(String s, int maxW) {
        if (GuiRenderer.textWidth(s) <= maxW) return s;
        String t = s;
        while (!t.isEmpty() && GuiRenderer.textWidth(t + "...") > maxW) t = t.substring(0, t.length() - 1);
        return t.stripTrailing() + "...";
    }

    private static String tail(String s, int maxW) {
        if (GuiRenderer.textWidth(s) <= maxW) return s;
        String t = s;
        while (!t.isEmpty() && GuiRenderer.textWidth("..." + t) > maxW) t = t.substring(1);
        return "..." + t;
    }

    private String pillText(class_1792 item, long price) {
        if (item != this.editing) return ItemPriceSetting.formatPrice(price);
        return this.buffer.isEmpty() ? NumberInputComponent.blinkDots(this.focusTime) : this.buffer;
    }

    private int pillWidth(String text) {
        // While editing, the extra 2 leaves room for the caret drawn one pixel after the text.
        return GuiRenderer.textWidth(text) + PILL_PAD * 2 + (this.editing != null ? 2 : 0);
    }

    private void startEditing(class_1792 item) {
        // The blur ends any earlier edit or search, dropping a still-unpriced new entry, before
        // this element takes focus.
        blur();
        focus();
        this.editing = item;
        long price = items.getValue().getOrDefault(item, 0L);
        this.buffer = price > 0 ? items.wantedText(item) : ""; // a fresh entry starts empty rather than at zero
        this.replaceOnType = price > 0; // the first keystroke overwrites an existing value
        this.focusTime = System.currentTimeMillis();
    }

    private void startSearching() {
        blur();
        focus();
        this.searching = true;
        this.focusTime = System.currentTimeMillis();
    }

    // price-less lists land instantly, priced ones open the pill on the new item for its value
    private void addItem(class_1792 item) {
        // Duplicates are ignored, and so is any add once the list is full.
        if (items.getValue().containsKey(item) || items.isFull()) return;
        if (!priced) {
            // A value of 1 keeps price-less entries past the zero check in blur.
            items.getValue().put(item, 1L);
            blur();
        } else {
            // Zero marks a pending entry, which blur removes unless a price is applied first.
            items.getValue().put(item, 0L);
            startEditing(item);
        }
    }

    private void updateResults() {
        String query = this.buffer.strip().toLowerCase(Locale.ROOT);
        // An empty query gives no results rather than the whole registry. Block lists also drop
        // anything that is not a block.
        this.results = query.isEmpty() ? List.of() : class_7923.field_41178.method_10220()
                .filter(item -> item != class_1802.field_8162
                        && (priced || BlockListSetting.isBlock(item))
                        && nameOf(item).toLowerCase(Locale.ROOT).contains(query))
                // prefix matches first, then by name
                .sorted(Comparator
                        .comparing((class_1792 item) -> !nameOf(item).toLowerCase(Locale.ROOT).startsWith(query))
                        .thenComparing(ItemPriceComponent::nameOf))
                .limit(MAX_RESULTS)
                .toList();
    }

    private void applyPrice() {
        ItemPriceSetting.Wanted wanted = ItemPriceSetting.parseWanted(this.buffer);
        // On a parse failure the pill stays open with the typed text, so it can be corrected.
        if (wanted == null) {
            DonutHax.notificationManager.notify("item-price", "Item price",
                    "Enter a price above zero, such as 1.5m. Check enchantment names.", Theme.EDITING);
            return;
        }
        items.put(this.editing, wanted);
        // Blurring after storing keeps the entry, because its price is no longer zero.
        blur();
    }

    @Override
    public void blur() {
        super.blur();
        // a price field left empty belongs to a cancelled add, so it comes back off the list
        if (this.editing != null && items.getValue().getOrDefault(this.editing, 1L) <= 0)
            items.getValue().remove(this.editing);
        // Edit and search state are reset together, so the next focus starts from an empty buffer.
        this.editing = null;
        this.searching = false;
        this.buffer = "";
        this.results = List.of();
    }

    @Override
    public void onKey(class_11908 input) {
        // Ctrl+V feeds each pasted character through onChar, so the same filters and length caps
        // apply.
        if (input.comp_4795() == GLFW.GLFW_KEY_V && (input.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0) {
            for (char c : this.mc.field_1774.method_1460().strip().toCharArray()) onChar(c);
            return;
        }
        onKey(input.comp_4795());
    }

    @Override
    public void onKey(int keyCode) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            blur();
        } else if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            if (this.editing != null) applyPrice();
            else this.results.stream().filter(item -> !items.getValue().containsKey(item))
                    .findFirst().ifPresent(this::addItem);
        } else if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !this.buffer.isEmpty()) {
            this.buffer = this.buffer.substring(0, this.buffer.length() - 1);
            // After a backspace the remaining text is kept, so later typing appends to it.
            this.replaceOnType = false;
            if (this.searching) updateResults();
        }
    }

    @Override
    public void onChar(char c) {
        if (this.editing != null) {
            // only letters, digits and a few separators are accepted; suffixes ("1.5m") are lowercased
            if (!Character.isLetterOrDigit(c) && " .,$".indexOf(c) < 0) return;
            if (this.replaceOnType) {
                this.buffer = "";
                this.replaceOnType = false;
            }
            // A price is capped at 64 characters and a search at 32.
            if (this.buffer.length() < MAX_WANTED) this.buffer += Character.toLowerCase(c);
        } else if (this.searching && this.buffer.length() < MAX_SEARCH) {
            this.buffer += c;
            updateResults();
        }
    }

    @Override
    public void mouseReleased(class_11909 event) {
        double[] pt = dev.mivavo.utility.render.GuiRenderer.toVirtual(event.comp_4798(), event.comp_4799());
        double mouseX = pt[0];
        double mouseY = pt[1];
        // The add box is tested first. Clicking it while already searching just keeps the search
        // open.
        if (canAdd() && mouseY >= addY() && mouseY < addY() + ADD_H) {
            if (!this.searching) startSearching();
            return;
        }
        if (this.searching && mouseY >= resultsY()) {
            // For example, 20 below resultsY gives index 1. A click past the last result does
            // nothing and is not treated as a row click.
            int index = (int) ((mouseY - resultsY()) / RESULT_H);
            if (index < this.results.size()) addItem(this.results.get(index));
            return;
        }
        // Flooring gives -1 just above the rows instead of 0, and the mouseY check below rejects
        // it as well.
        int row = (int) Math.floor((mouseY - rowsY()) / ROW_H);
        if (mouseY < rowsY() || row >= items.getValue().size()) return;
        // Rows follow the map's key order, the same order render walks entrySet, so clicks and
        // drawn rows line up.
        class_1792 item = List.copyOf(items.getValue().keySet()).get(row);
        // Clicking the row already being edited leaves its buffer untouched.
        if (item == this.editing) return;
        int iconX = this.startX + 9;
        // The icon hit area is widened by 1 on each side. Removal only happens when nothing is
        // being edited or searched; otherwise a priced row opens its pill.
        if (this.editing == null && !this.searching && mouseX >= iconX - 1 && mouseX < iconX + ICON + 1) {
            blur();
            items.remove(item);
        } else if (this.priced) {
            startEditing(item);
        }
    }

    @Override
    public void render(class_332 g, int mouseX, int mouseY, float delta) {
        // Height is recomputed every frame because rows and results change between frames.
        updateHeight();
        GuiRenderer.fill(g, this.startX, this.startY, this.width, this.height, Theme.SETTINGS_BG);
        GuiRenderer.drawText(g, label(items.getValue().size()), this.startX + 9, textY(), Theme.DISABLED);
        int y = rowsY();
        for (var row : items.getValue().entrySet()) {
            renderRow(g, row.getKey(), row.getValue(), y, mouseX, mouseY);
            y += ROW_H;
        }
        if (this.searching) {
            renderSearchBox(g);
            renderResults(g, mouseX, mouseY);
        } else if (canAdd()) {
            renderAddButton(g, mouseX, mouseY);
        }
    }

    private void renderRow(class_332 g, class_1792 item, long price, int y, int mouseX, int mouseY) {
        boolean thisRow = item == this.editing;
        boolean hovered = this.editing == null && !this.searching && isHovered(mouseX, mouseY, this.startX, y, this.width, ROW_H);
        if (hovered) GuiRenderer.fill(g, this.startX, y, this.width, ROW_H, HOVER);
        int iconX = this.startX + 9;
        int iconY = y + 2;
        int nameX = iconX + ICON + ICON_GAP;
        // while typing, the pill shows only the fitting tail of the query so the caret stays in view
        String text = pillText(item, price);
        // The pill may grow from the name start to the right edge, less padding and caret room.
        if (thisRow) text = tail(text, rightEdge() - nameX - PILL_PAD * 2 - 2);
        int pillW = pillWidth(text);
        // a price-less list draws no pill, so the name may run up to the edge
        int pillX = this.priced ? rightEdge() - pillW : rightEdge() + 3;
        int pillY = y + 2;
        int textY = y + (ROW_H - GuiRenderer.textHeight()) / 2;
        GuiRenderer.drawItem(g, item.method_7854(), iconX, iconY, ICON);
        // hovering an item with enchants shows them where the name would go, a dot points at them otherwise
        String enchants = items.enchantsText(item);
        boolean showEnchants = hovered && !enchants.isEmpty();
        // The 6 reserved after the name covers the 4 gap plus the dot's radius of 2.
        int dot = !enchants.isEmpty() && !showEnchants ? 6 : 0;
        String shown = fit(showEnchants ? enchants : nameOf(item), pillX - 3 - nameX - dot);
        GuiRenderer.drawText(g, shown, nameX, textY, showEnchants ? Theme.EDITING : NAME);
        if (dot > 0) GuiRenderer.fillCircle(g, nameX + GuiRenderer.textWidth(shown) + 4, y + ROW_H / 2, 2, Theme.EDITING);
        if (hovered) drawRemoveMark(g, iconX, iconY);
        if (!this.priced) return;

        if (thisRow) {
            GuiRenderer.fillRounded(g, pillX - 1, pillY - 1, pillW + 2, PILL_H + 2, PILL_R + 1, Theme.EDITING);
            GuiRenderer.fillRounded(g, pillX, pillY, pillW, PILL_H, PILL_R, EDIT_BG);
            GuiRenderer.drawText(g, text, pillX + PILL_PAD, textY, Theme.EDITING);
            if (!this.buffer.isEmpty())
                drawCaret(g, pillX + PILL_PAD + GuiRenderer.textWidth(text) + 1, pillY + 2, 7);
        } else {
            GuiRenderer.fillRounded(g, pillX, pillY, pillW, PILL_H, PILL_R, Theme.KEY_PILL);
            GuiRenderer.drawText(g, text, pillX + PILL_PAD, textY, Theme.ENABLED);
        }
    }

    // a pulsing cross over the icon marks a click there as removal
    private static void drawRemoveMark(class_332 g, int iconX, int iconY) {
        // The pulse runs from 0 to 1 over about 1005 ms (2π × 160).
        float pulse = 0.5f + 0.5f * (float) Math.sin(System.currentTimeMillis() / 160.0);
        g.method_71048();
        int x = iconX + (ICON - GuiRenderer.textWidthBold("×")) / 2;
        int y = iconY + (ICON - GuiRenderer.textHeight()) / 2;
        // The dark copy, offset by 1, is a shadow at lower alpha.
        GuiRenderer.drawTextBold(g, "×", x + 1, y + 1, GuiRenderer.argb(Math.round(200 * pulse), 0, 0, 0));
        GuiRenderer.drawTextBold(g, "×", x, y, GuiRenderer.argb(Math.round(255 * pulse), 255, 255, 255));
    }

    private void drawCaret(class_332 g, int x, int y, int h) {
        // The caret toggles every 500 ms. Because focusTime resets on focus, it is visible during
        // the first half-second.
        if ((System.currentTimeMillis() - this.focusTime) / 500 % 2 == 0) {
            GuiRenderer.fill(g, x, y, 1, h, Theme.EDITING);
        }
    }

    // dashed border tiled from short segments
    private void renderAddButton(class_332 g, int mouseX, int mouseY) {
        int x = fieldX(), y = addY(), w = fieldW();
        // These are 2-pixel dashes every 4 pixels, leaving 2 clear at each corner.
        for (int i = x + 2; i < x + w - 2; i += 4) {
            GuiRenderer.fill(g, i, y, 2, 1, DASH);
            GuiRenderer.fill(g, i, y + ADD_H - 1, 2, 1, DASH);
        }
        for (int i = y + 2; i < y + ADD_H - 2; i += 4) {
            GuiRenderer.fill(g, x, i, 1, 2, DASH);
            GuiRenderer.fill(g, x + w - 1, i, 1, 2, DASH);
        }
        int color = isHovered(mouseX, mouseY, x, y, w, ADD_H) ? NAME : Theme.DISABLED;
        GuiRenderer.drawTextCentered(g, "+ Add item", x + w / 2, y + (ADD_H - GuiRenderer.textHeight()) / 2, color);
    }

    // the open search is a solid rounded field
    private void renderSearchBox(class_332 g) {
        int x = fieldX(), y = addY(), w = fieldW();
        int textY = y + (ADD_H - GuiRenderer.textHeight()) / 2;
        GuiRenderer.fillRounded(g, x, y, w, ADD_H, 3, Theme.EDITING);
        GuiRenderer.fillRounded(g, x + 1, y + 1, w - 2, ADD_H - 2, 2, FIELD_BG);
        if (this.buffer.isEmpty()) {
            GuiRenderer.drawText(g, this.priced ? "Search items" : "Search blocks", x + 4, textY, MUTED);
            return;
        }
        // The width is reduced by 4 padding on each side and 2 for the caret.
        String shown = fit(this.buffer, w - 8 - 2);
        GuiRenderer.drawText(g, shown, x + 4, textY, Theme.EDITING);
        drawCaret(g, x + 4 + GuiRenderer.textWidth(shown) + 1, y + 3, 8);
    }

    private void renderResults(class_332 g, int mouseX, int mouseY) {
        int y = resultsY();
        if (noMatches()) {
            GuiRenderer.drawText(g, this.priced ? "No items found" : "No blocks found", this.startX + 9,
                    y + (RESULT_H - GuiRenderer.textHeight()) / 2, MUTED);
            return;
        }
        // Enter adds the first result not already picked, whatever the hover
        // state is doing, and that result lights up as the commit target
        boolean mouseOnResult = isHovered(mouseX, mouseY, this.startX, y, this.width, this.results.size() * RESULT_H);
        class_1792 enterTarget = this.results.stream().filter(item -> !items.getValue().containsKey(item)).findFirst().orElse(null);
        for (class_1792 item : this.results) {
            boolean added = items.getValue().containsKey(item);
            // Already-added results never light up, since neither a click nor Enter can add them
            // again.
            boolean hot = !added && (mouseOnResult
                    ? isHovered(mouseX, mouseY, this.startX, y, this.width, RESULT_H)
                    : item == enterTarget);
            if (hot) GuiRenderer.fill(g, this.startX, y, this.width, RESULT_H, RESULT_HOT);
            int textY = y + (RESULT_H - GuiRenderer.textHeight()) / 2;
            int nameX = this.startX + 9 + ICON + ICON_GAP;
            int right = rightEdge();
            if (added) {
                GuiRenderer.drawTextRight(g, "added", right, textY, MUTED);
                right -= GuiRenderer.textWidth("added") + 3;
            }
            GuiRenderer.drawItem(g, item.method_7854(), this.startX + 9, y + 1, ICON);
            GuiRenderer.drawText(g, fit(nameOf(item), right - nameX), nameX, textY, added ? MUTED : hot ? Theme.ENABLED : NAME);
            y += RESULT_H;
        }
    }
}
