/*
 * Polls on every client tick instead of hooking screen opening. When the open screen is a
 * class_476 whose title text starts with "Auction", it compares the handler's field_7763 with the
 * last value logged. Only on a change does it store the new value and write the menu and slot
 * lines. The constructor registers the instance on the event bus, so it is live as soon as it is
 * built.
 */
package dev.mivavo;

import dev.mivavo.event.EventListener;
import dev.mivavo.event.impl.EventMinecraftTick;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_476;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Development hook: logs every auction menu once when it opens (title, rows, and each non-empty
 * slot's item id, count and lore lines), so the layout AuctionSniper reads can be checked.
 */
public class AhProbe {
    /**
     * Starts at -1 so the first auction menu is logged, unless its field_7763 is itself -1.
     */
    private int loggedSyncId = -1;

    AhProbe() {
        DonutHax.eventBus.register(this);
    }

    @EventListener
    private void onTick(EventMinecraftTick event) {
        if (!(DonutHax.mc.field_1755 instanceof class_476 screen)
                || !screen.method_25440().getString().startsWith("Auction")) return;
        var handler = screen.method_17577();
        // Reopening a menu with the same field_7763 logs nothing, while a new value logs
        // everything again even if the contents are the same.
        if (handler.field_7763 == loggedSyncId) return;
        loggedSyncId = handler.field_7763;
        DonutHax.LOGGER.info("[ah-probe] {} ({} rows)", screen.method_25440().getString(), handler.method_17388());
        // Covers the first rows × 9 slots, for example 54 for the six-row menu.
        for (int slot = 0; slot < handler.method_17388() * 9; slot++) {
            class_1799 stack = handler.method_7611(slot).method_7677();
            if (stack.method_7960()) continue;
            class_9290 lore = stack.method_58694(class_9334.field_49632);
            DonutHax.LOGGER.info("[ah-probe] slot {}: {} x{} {}", slot, class_7923.field_41178.method_10221(stack.method_7909()),
                    stack.method_7947(), lore == null ? "[]" : lore.comp_2400().stream().map(class_2561::getString).toList());
        }
    }
}
