/*
 * A boolean toggle, off by default, that hands its availability check, status text and access
 * request to the license manager held statically by DonutHax; it is available when that manager's
 * autoSell() is non-null.
 */
package dev.mivavo.module.settings;

import dev.mivavo.DonutHax;

public final class AutoSellSetting extends BooleanSetting {
    public AutoSellSetting() {
        super("Auto Sell", "List newly purchased stacks at the purchase price plus the selected markup.", false);
    }

    public boolean available() {
        return DonutHax.licenseManager.autoSell() != null;
    }

    public String status() {
        return DonutHax.licenseManager.autoSellStatus();
    }

    public void requestAccess() {
        DonutHax.licenseManager.requestAutoSell();
    }
}
