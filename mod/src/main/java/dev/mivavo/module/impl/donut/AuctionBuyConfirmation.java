/*
 * Decides whether a server dialog is the purchase confirmation for one expected item at one
 * expected total, so a buy is confirmed only when every detail agrees. withinLimit checks the
 * price against a per-item cap, and matches checks the title, the buttons and the content entries
 * in turn, rejecting on the first mismatch.
 */
package dev.mivavo.module.impl.donut;

import dev.mivavo.module.settings.ItemPriceSetting;

import java.util.List;

import net.minecraft.class_11417;
import net.minecraft.class_11418;
import net.minecraft.class_11419;
import net.minecraft.class_11426;
import net.minecraft.class_11432;
import net.minecraft.class_11434;
import net.minecraft.class_11435;
import net.minecraft.class_11519;
import net.minecraft.class_1799;
import net.minecraft.class_9334;

// Validation of the "Are you sure you want to buy this?" dialog. A dialog only matches
// if it has the expected title, exactly one "Yes" and one "No" button, a single item
// equal to the expected one and a single "$<price>" line equal to the expected total.
public final class AuctionBuyConfirmation {

    private AuctionBuyConfirmation() {}

    // True when the per-item price, rounded up, does not exceed maxUnitPrice.
    public static boolean withinLimit(long total, int count, long maxUnitPrice) {
        // Compares the rounded-up unit price with the cap: total 1000 over 3 items gives
        // floorDiv(999, 3) = 333, so a cap of 334 passes and 333 fails; any non-positive input
        // fails.
        return total > 0 && count > 0 && maxUnitPrice > 0 && Math.floorDiv(total - 1, (long) count) < maxUnitPrice;
    }

    public static boolean matches(
        class_11419 dialog,
        class_1799 expected,
        long total,
        long maxUnitPrice
    ) {
        class_11417 common = dialog.comp_4305();
        String title = common.comp_4301().getString().strip();
        // The expected stack's count is the divisor, so the cap applies per item, not to the whole
        // total.
        if (!title.equalsIgnoreCase("Are you sure you want to buy this?") || !common.comp_4394().isEmpty() || expected.method_7960() || !withinLimit(total, expected.method_7947(), maxUnitPrice)) return false;
        List<class_11519> actions;
        // Only these two dialog kinds supply buttons, and a class_11426 only counts when its
        // comp_4395 list is empty; anything else leaves actions null and is rejected.
        if (dialog instanceof class_11418 simple) actions = simple.method_71698();
        else if (dialog instanceof class_11426 multiAction)
            actions = multiAction.comp_4395().isEmpty() ? multiAction.comp_4317() : null;
        else actions = null;
        if (actions == null || actions.size() != 2 || actions.stream().anyMatch(action -> action.comp_4391().isEmpty())) return false;
        // Both labels are compared after stripping, ignoring case, so two "Yes" buttons also fail.
        if (actions.stream().filter(action -> action.comp_4390().comp_4298().getString().strip().equalsIgnoreCase("Yes")).count() != 1 || actions.stream().filter(action -> action.comp_4390().comp_4298().getString().strip().equalsIgnoreCase("No")).count() != 1) return false;

        // A price of -1 marks that no "$" line has been seen yet.
        class_1799 shown = null; long shownPrice = -1;
        for (class_11432 content : common.comp_4304()) {
            String text;
            if (content instanceof class_11434 item) {
                if (shown != null) return false;
                shown = item.comp_4324();
                if (item.comp_4325().isEmpty()) continue;
                text = item.comp_4325().get().comp_4330().getString().strip();
            } else {
                if (!(content instanceof class_11435 message)) return false;
                text = message.comp_4330().getString().strip();
            }
            // Each text must be the first "$" line, so a second price or any other wording rejects
            // the dialog.
            if (shownPrice == -1 && text.startsWith("$")) {
                shownPrice = ItemPriceSetting.parsePrice(text);
                if (shownPrice <= 0) return false;
            } else return false;
        }
        // Both an item and a price must have appeared, and the price must equal total exactly.
        if (shown == null || shown.method_7947() != expected.method_7947() || shownPrice != total) return false;
        // Copies keep the caller's and the dialog's stacks unchanged while field_49632 is removed
        // from both, so that component alone cannot cause a mismatch.
        class_1799 expectedCopy = expected.method_7972(), actual = shown.method_7972();
        expectedCopy.method_57381(class_9334.field_49632);
        actual.method_57381(class_9334.field_49632);
        return class_1799.method_31577(expectedCopy, actual);
    }
}
