package dev.mivavo.extension;

/**
 * Implemented by extension code. The Purchase argument exposes the client actions it may perform.
 */
public interface PurchaseExtension {
    boolean purchased(Purchase purchase);

    interface Purchase {
        long paid();
        int count();
        int markupPercent();
        boolean newlyReceivedWholeStack(int slot);
        boolean emptySlot(int slot);
        void closeMenu();
        void swapIntoHotbar(int slot, int hotbarSlot);
        void selectHotbar(int slot);
        void sendCommand(String command);
        void notifyPlayer(String message);
    }
}
