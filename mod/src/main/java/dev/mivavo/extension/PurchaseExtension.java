/*
 * Defines how an extension takes part in a purchase. It receives a Purchase handle that exposes
 * menu state, lots, price quotes, and player actions, and it returns a Sale whose tick reports a
 * boolean.
 */
package dev.mivavo.extension;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface PurchaseExtension {
    /**
     * Pairs an item count with a total stored as a long.
     */
    record Lot(int count, long total) {}
    interface Purchase {
        int count();
        int undercut();
        int receivedSlot();
        boolean unchanged(int slot);
        String title();
        int menuId();
        String sort();
        boolean fullPage();
        List<Lot> lots(boolean includePricesShownAsText);
        void click(int slot);
        void openMarket();
        CompletableFuture<Long> quote(List<Lot> before, List<Lot> after);
        boolean emptySlot(int slot);
        void closeMenu();
        void swapIntoHotbar(int slot, int hotbarButton);
        void selectHotbar(int slot);
        void sendCommand(String command);
        void notifyPlayer(String message);
    }
    interface Sale { boolean tick(); }
    Sale purchased(Purchase purchase);
}
