package dev.mivavo.module.impl.donut;

import dev.mivavo.DonutHax;
import dev.mivavo.event.EventListener;
import dev.mivavo.event.impl.EventPacket;
import dev.mivavo.extension.PurchaseExtension;
import dev.mivavo.mixin.accessors.AccessorDialogScreen;
import dev.mivavo.module.Module;
import dev.mivavo.module.settings.AutoSellSetting;
import dev.mivavo.module.settings.ItemPriceSetting;
import dev.mivavo.module.settings.ModeSetting;
import dev.mivavo.module.settings.NumberSetting;
import dev.mivavo.module.settings.RangeSetting;
import dev.mivavo.screens.Theme;
import dev.mivavo.screens.elements.Element;
import dev.mivavo.screens.elements.components.RangeComponent;
import dev.mivavo.utility.InventoryUtility;
import dev.mivavo.utility.Timer;
import dev.mivavo.utility.render.GuiRenderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_11473;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2653;
import net.minecraft.class_2815;
import net.minecraft.class_2868;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4069;
import net.minecraft.class_4185;
import net.minecraft.class_465;
import net.minecraft.class_476;
import net.minecraft.class_638;
import net.minecraft.class_7439;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public class AuctionSniper extends Module {
    private static final int LISTING_SLOTS = 45;
    private static final int FILTER_SLOT = 47;
    private static final int AUCTION_SLOT = 49;
    private static final String SORT = "Recently Listed";
    private static final long OPEN_TIMEOUT = 5000;
    private static final long BUY_TIMEOUT = 3000;
    private static final long SETTLE = 500;
    private static final long CLOSED_GRACE = 1000;
    private static final long SORT_TIMEOUT = 3000;
    private static final long RELOAD_TIMEOUT = 2000;
    private static final int OPEN_TRIES_NOTICE = 3;
    private static final int MAX_SORT_CLICKS = 8;
    private static final String NO_MONEY = "You don't have enough money for this";

    private final ModeSetting mode = new ModeSetting("Mode",
            "Single snipes one item through /ah search. Multi watches all of /ah for a list, best with very low ping",
            "Single", "Single", "Multi");
    private final AutoSellSetting autoSell = new AutoSellSetting();
    private final NumberSetting<Integer> undercut = new NumberSetting<>("Market Undercut",
            "Percentage below the cheapest comparable auction lot", 5, 0, 100, 1, "%");
    private final ItemPriceSetting singleItem = new ItemPriceSetting("Item",
            "The item to snipe and its max price each", Map.of(class_1802.field_22019, 8_000_000L), 1);
    private final ItemPriceSetting multiItems = new ItemPriceSetting("Items",
            "Items to snipe and their max price each", multiDefaults());
    private final RangeSetting<Integer> refreshDelay = new RangeSetting<>("Refresh Delay",
            "Time between clicks on Auction (the anvil), which reloads the page",
            0, 350, 0, 200, "ms");

    private static Map<class_1792, Long> multiDefaults() {
        // Insertion order fixes the order of panel rows.
        Map<class_1792, Long> items = new LinkedHashMap<>();
        items.put(class_1802.field_22019, 8_000_000L);
        items.put(class_1802.field_8367, 3_500_000L);
        items.put(class_1802.field_23847, 9_000_000L);
        items.put(class_1802.field_22020, 32_000_000L);
        return items;
    }

    record Offer(int slot, class_1792 item, int count, long price, long max) {
        boolean worth() {
            return AuctionBuyConfirmation.withinLimit(price, count, max);
        }

        /**
         * Integer division truncates: 1,000 for 3 gives 333. Ranking and the panel both use this
         * value.
         */
        long each() {
            return price / count;
        }
    }

    private enum State {
        IDLE, OPENING, BROWSING, BUYING, PRICING, WAITING_FOR_SALE
    }

    private State state = State.IDLE;
    private final Timer settle = new Timer();
    private final Timer menuGone = new Timer();
    private long refreshIn;
    private int openTries, sortClicks;
    private boolean staleListings, paused, inventoryFull;
    private volatile boolean userClosed;
    private boolean closingInternally;
    private class_638 world;
    private PurchaseExtension.Sale sale;
    private Offer buying;
    private class_1799 buyingStack = class_1799.field_8037;
    private class_11473<?> confirmationSent;
    private int countBefore;
    private List<class_1799> inventoryBefore = List.of();
    private volatile boolean noMoney;
    private long tooDear = Long.MAX_VALUE;
    private class_1799 filterBefore = class_1799.field_8037;
    private long sortSentAt, reloadSentAt;
    private volatile int reloadSyncId = -1;
    private volatile boolean pageIn;
    private int bought;
    private long spent;
    private String lastBuy = "";

    private ItemPriceSetting trackedSetting() {
        return mode.is("Single") ? singleItem : multiItems;
    }

    private Map<class_1792, Long> tracked() {
        return trackedSetting().getValue();
    }

    public AuctionSniper() {
        super("Auction Sniper", "Buys items on /ah at or under a max price", Category.DONUT);
        persistent = false;
        undercut.setVisibility(() -> autoSell.available() && autoSell.getValue());
        singleItem.setVisibility(() -> mode.is("Single"));
        multiItems.setVisibility(() -> mode.is("Multi"));
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            // Before the Yes click, confirmationSent is null, so any dialog that closes during
            // BUYING counts as a user close. After the click, only the dialog that was clicked may
            // close without stopping the module.
            if (screen instanceof class_11473<?>) ScreenEvents.remove(screen).register(s -> {
                if (isEnabled() && state == State.BUYING && confirmationSent != screen) userClosed = true;
            });
            if (screen instanceof class_476 container) hookOverlay(container);
        });
        HudElementRegistry.attachElementAfter(VanillaHudElements.CHAT,
                class_2960.method_60655("donuthax", "sniper_inventory_full"), (g, tick) -> {
                    if (!isEnabled() || !inventoryFull) return;
                    // Drawing at 2 divided by the window scale keeps text the same size at any GUI
                    // scale; a scale of 4 gives 0.5.
                    float scale = (float) (2 / mc.method_22683().method_4495());
                    var pose = g.method_51448();
                    pose.pushMatrix();
                    pose.scale(scale, scale);
                    GuiRenderer.drawTextCentered(g, "Inventory is full! Open GUI to disable",
                            Math.round(mc.method_22683().method_4486() / scale / 2f),
                            Math.round(mc.method_22683().method_4502() / scale / 3f), Theme.EDITING);
                    pose.popMatrix();
                });
    }

    private void hookOverlay(class_476 screen) {
        ScreenEvents.afterRender(screen).register((s, g, mouseX, mouseY, delta) -> {
            if (overlayShown()) drawOverlay(g, screen, mouseX, mouseY);
        });
        ScreenMouseEvents.allowMouseClick(screen).register((s, click) -> {
            if (!overlayShown()) return true;
            double[] v = GuiRenderer.toVirtual(click.comp_4798(), click.comp_4799());
            // A focused slider always gets the press, with whether it hit the slider, so clicking
            // elsewhere can end its editing.
            if (Element.focused == delaySlider) delaySlider.onMouseDown(onSlider(v));
            // Clicks outside the panel reach the auction menu. Clicks inside are consumed so they
            // cannot click a slot underneath.
            if (!inPanel(v)) return true;
            draggingSlider = delaySlider.hitDragTarget(v[0], v[1]) != null;
            return false;
        });
        ScreenMouseEvents.allowMouseDrag(screen).register((s, click, dx, dy) -> {
            if (!draggingSlider) return true;
            delaySlider.mouseDragged(click, dx, dy);
            return false;
        });
        ScreenMouseEvents.allowMouseRelease(screen).register((s, click) -> {
            if (!overlayShown()) return true;
            double[] v = GuiRenderer.toVirtual(click.comp_4798(), click.comp_4799());
            boolean dragged = draggingSlider;
            if (dragged) delaySlider.dragEnded();
            draggingSlider = false;
            // A release ends a drag even outside the panel, so a drag that leaves the panel is not
            // left hanging.
            if (!inPanel(v) && !dragged) return true;
            if (onSlider(v)) {
                delaySlider.mouseReleased(click);
            } else if (click.method_74245() == 0 && onButton(v, pauseX)) {
                paused = !paused;
                // Unpausing restarts timer, so the refresh delay counts again from zero.
                timer.reset();
            } else if (click.method_74245() == 0 && onButton(v, disableX)) disable();
            return false;
        });
        ScreenKeyboardEvents.allowKeyPress(screen).register((s, key) -> {
            if (Element.focused != delaySlider) return true;
            delaySlider.onKey(key.comp_4795());
            return false;
        });
        // Focus and drag state are cleared with each menu, since the slider outlives the screen.
        ScreenEvents.remove(screen).register(s -> {
            delaySlider.blur();
            draggingSlider = false;
        });
    }

    private boolean overlayShown() {
        return isEnabled() && isAuctionMenu();
    }

    private boolean inPanel(double[] v) {
        // panelX, panelY and panelHeight come from the last drawOverlay call,
        // so clicks test the panel as last drawn.
        return v[0] >= panelX && v[0] < panelX + PANEL_W && v[1] >= panelY && v[1] < panelY + panelHeight;
    }

    private boolean onSlider(double[] v) {
        return GuiRenderer.isHovered(v[0], v[1], delaySlider.startX, delaySlider.startY, delaySlider.width, delaySlider.height);
    }

    @Override
    public void enable() {
        // With no tracked items the module is never enabled; super.enable() is skipped.
        if (tracked().isEmpty()) {
            DonutHax.notificationManager.notify("sniper-items", getName(),
                    "Add an item and a maximum price before enabling", Theme.EDITING);
            return;
        }
        super.enable();
    }

    @Override
    protected void onEnable() {
        state = State.IDLE;
        sale = null;
        bought = sortClicks = openTries = 0;
        sortSentAt = reloadSentAt = spent = 0;
        reloadSyncId = -1;
        tooDear = Long.MAX_VALUE;
        lastBuy = "";
        userClosed = inventoryFull = paused = staleListings = false;
        world = mc.field_1687;
    }

    @Override
    protected void onDisable() {
        // A container screen that is still open is left as it is; otherwise the handler is
        // released.
        if (mc.field_1724 != null && !(mc.field_1755 instanceof class_465)) leaveMenu();
    }

    /**
     * This sends a close for the current handler and resets it locally without touching the
     * screen. It does nothing when the default handler is already current.
     */
    private void leaveMenu() {
        class_1703 handler = mc.field_1724.field_7512;
        if (handler == mc.field_1724.field_7498) return;
        closingInternally = true;
        // The finally block clears the flag even if the send throws, so later user closes are
        // still detected.
        try {
            mc.field_1724.field_3944.method_52787(new class_2815(handler.field_7763));
        } finally {
            closingInternally = false;
        }
        mc.field_1724.field_7512 = mc.field_1724.field_7498;
    }

    private void closeMenuInternally() {
        closingInternally = true;
        try {
            mc.field_1724.method_7346();
        } finally {
            closingInternally = false;
        }
    }

    @EventListener
    private void onPacket(EventPacket.Receive event) {
        // An update of the filter slot in the reloaded menu means the new page has arrived
        if (event.packet instanceof class_2653 slot
                && slot.method_11450() == FILTER_SLOT && slot.method_11452() == reloadSyncId)
            mc.execute(() -> pageIn = true);
        // noMoney is only collected while BUYING and only from messages whose comp_906() is false.
        // startBuying clears it before each click, so an earlier notice cannot fail the next
        // purchase.
        if (state == State.BUYING && event.packet instanceof class_7439 message
                && !message.comp_906() && message.comp_763().getString().strip().equalsIgnoreCase(NO_MONEY))
            noMoney = true;
    }

    @EventListener
    private void onSend(EventPacket.Send event) {
        // Any class_2815 sent outside closingInternally counts as the user closing the menu. Every
        // internal close must set that flag around the send, or the next tick stops the module.
        if (!closingInternally && event.packet instanceof class_2815) userClosed = true;
    }

    @Override
    public void onClientTick() {
        if (userClosed) {
            stop("Menu closed");
            return;
        }
        if (tracked().isEmpty()) {
            stop("Add an item and a maximum price before enabling");
            return;
        }
        // A new world resets the flow to IDLE and drops any pending sort, reload or sale. tooDear,
        // the counters and the pause keep their values.
        if (mc.field_1687 != world) {
            sale = null;
            world = mc.field_1687;
            state = State.IDLE;
            sortSentAt = reloadSentAt = 0;
            reloadSyncId = -1;
            staleListings = false;
        }
        // The full-inventory check is skipped while BUYING or PRICING, since both expect the
        // inventory to change. A return of -1 is treated as full, which drives the HUD warning.
        if (state != State.BUYING && state != State.PRICING) {
            inventoryFull = mc.field_1724.method_31548().method_7376() == -1;
            if (inventoryFull) {
                if (isAuctionMenu()) closeMenuInternally();
                state = State.IDLE;
                return;
            }
        }
        // This check runs before the pause return, so pausing during a market scan cancels it
        // instead of freezing it.
        if (state == State.PRICING && (userClosed || paused || !autoSell.getValue()
                || DonutHax.licenseManager.autoSell() == null
                || mc.field_1755 != null && !isAuctionMenu())) {
            stop("Market scan cancelled");
            return;
        }
        if (paused) return;

        switch (state) {
            case IDLE -> {
                if (mc.field_1755 == null) openAuctions();
            }
            case OPENING -> tickOpening();
            case BROWSING -> tickBrowsing();
            case BUYING -> tickBuying();
            case PRICING -> {
                if (sale.tick()) {
                    sale = null;
                    enter(State.WAITING_FOR_SALE);
                }
            }
            case WAITING_FOR_SALE -> {
                // After a sale, /ah is opened again only once no screen has been open for
                // OPEN_TIMEOUT (5000 ms).
                if (mc.field_1755 == null && timer.passedMs(OPEN_TIMEOUT)) enter(State.IDLE);
            }
        }
    }

    private void openAuctions() {
        // Single mode searches by the name of its one item, since its setting is built with a
        // limit of 1. Multi opens the unfiltered list.
        String search = mode.is("Single")
                ? " " + ItemPriceSetting.englishName(tracked().keySet().iterator().next()) : "";
        mc.field_1724.field_3944.method_45730("ah" + search);
        enter(State.OPENING);
    }

    private void enter(State next) {
        state = next;
        timer.reset();
    }

    private void tickOpening() {
        if (isAuctionMenu()) {
            openTries = 0;
            refreshIn = refreshDelay.getValue();
            menuGone.reset();
            enter(State.BROWSING);
        } else if (timer.passedMs(OPEN_TIMEOUT)) {
            if (mc.field_1755 instanceof class_465) closeMenuInternally();
            // The notice fires only on the third failure, not on each later one; the module keeps
            // retrying.
            if (++openTries == OPEN_TRIES_NOTICE)
                DonutHax.notificationManager.notify("sniper-open", getName(),
                        "/ah isn't opening, still trying", Theme.EDITING);
            state = State.IDLE;
        }
    }

    private void tickBrowsing() {
        // Another screen makes the module leave the menu handler at once. Without one, a missing
        // menu is tolerated for CLOSED_GRACE (1000 ms) before reopening, unless the user closed
        // it.
        if (!isAuctionMenu()) {
            if (mc.field_1755 != null && !(mc.field_1755 instanceof class_465)) {
                leaveMenu();
                state = State.IDLE;
            } else if (userClosed) stop("Menu closed");
            else if (menuGone.passedMs(CLOSED_GRACE)) {
                if (mc.field_1755 != null) closeMenuInternally();
                state = State.IDLE;
            }
            return;
        }
        menuGone.reset();

        // After a reload, listings are trusted only once the new page has been seen. If it does
        // not arrive within RELOAD_TIMEOUT (2000 ms), the menu is closed and reopened from IDLE.
        if (reloadSentAt > 0) {
            if (!pageIn) {
                if (System.currentTimeMillis() - reloadSentAt < RELOAD_TIMEOUT) return;
                reloadSentAt = 0;
                reloadSyncId = -1;
                closeMenuInternally();
                state = State.IDLE;
                return;
            }
            reloadSentAt = 0;
            reloadSyncId = -1;
        }
        // The sort click is confirmed when the filter slot turns non-empty and differs from the
        // copy taken before the click. The listings then settle again before they are read.
        if (sortSentAt > 0) {
            class_1799 filter = slotStack(FILTER_SLOT);
            if (!filter.method_7960() && !class_1799.method_7973(filter, filterBefore)) {
                sortSentAt = 0;
                settle.reset();
                return;
            }
            if (System.currentTimeMillis() - sortSentAt < SORT_TIMEOUT) return;
            sortSentAt = 0;
            closeMenuInternally();
            state = State.IDLE;
            return;
        }
        // After a buy attempt the page still shows the old lot, so it is reloaded before any offer
        // is read.
        if (staleListings) {
            staleListings = false;
            reload();
            settle.reset();
            return;
        }
        if (!settle.passedMs(SETTLE)) return;
        Offer best = bestOffer();
        if (best != null) {
            startBuying(best);
            return;
        }
        // Buying is tried before sorting, so a good offer on an unsorted page is not lost.
        // sortClicks resets only once the sort matches, so it adds up across menu reopenings until
        // 8.
        if (!SORT.equalsIgnoreCase(selectedSort(loreTexts(slotStack(FILTER_SLOT))))) {
            if (++sortClicks > MAX_SORT_CLICKS) stop("Couldn't sort /ah by " + SORT);
            else {
                filterBefore = slotStack(FILTER_SLOT).method_7972();
                sortSentAt = System.currentTimeMillis();
                InventoryUtility.clickSlot(FILTER_SLOT);
            }
            return;
        }
        sortClicks = 0;
        // timer also holds the refresh delay while browsing. refreshIn is drawn again after every
        // reload, so each gap can differ within the range.
        if (!timer.passedMs(refreshIn)) return;
        timer.reset();
        refreshIn = refreshDelay.getValue();
        reload();
    }

    private void reload() {
        pageIn = false;
        reloadSyncId = mc.field_1724.field_7512.field_7763;
        reloadSentAt = System.currentTimeMillis();
        InventoryUtility.clickSlot(AUCTION_SLOT);
    }

    private void startBuying(Offer offer) {
        buying = offer;
        buyingStack = slotStack(offer.slot()).method_7972();
        confirmationSent = null;
        countBefore = mc.field_1724.method_31548().method_18861(offer.item());
        // Only slots 0 to 35 are copied. gainedStack and receivedSlot look only at these indexes.
        inventoryBefore = new ArrayList<>();
        for (int i = 0; i < 36; i++) inventoryBefore.add(mc.field_1724.method_31548().method_5438(i).method_7972());
        noMoney = false;
        InventoryUtility.clickSlot(offer.slot());
        enter(State.BUYING);
    }

    private void tickBuying() {
        // Once Yes has been clicked, the module waits for the dialog to go. A different dialog or
        // BUY_TIMEOUT (3000 ms) stops it, and Yes is never clicked twice.
        if (mc.field_1755 instanceof class_11473<?> dialog) {
            if (confirmationSent != null) {
                if (confirmationSent != dialog || timer.passedMs(BUY_TIMEOUT)) stop("Purchase confirmation did not finish");
                return;
            }

            // The dialog is checked again before paying: the item must still be tracked with a
            // max, must pass the enchant filter, and must match the copied stack, the listed price
            // and the max.
            Long max = tracked().get(buying.item());
            if (max == null
                    || !trackedSetting().hasEnchants(buyingStack)
                    || !AuctionBuyConfirmation.matches(((AccessorDialogScreen) dialog).donuthax$getDialog(),
                    buyingStack, buying.price(), max)) {
                stop("Purchase confirmation does not match the item, quantity or price");
                return;
            }
            List<class_4185> yes = new ArrayList<>();
            findYes(dialog, yes);
            // Exactly one Yes button is required, and both of its flags must be true. No button or
            // several matches stops the module instead of guessing.
            if (yes.size() != 1 || !yes.getFirst().field_22763 || !yes.getFirst().field_22764) {
                stop("Purchase confirmation has no unique Yes button");
                return;
            }
            confirmationSent = dialog;
            timer.reset();
            class_4185 button = yes.getFirst();
            button.method_25348(new class_11909(button.method_46426() + button.method_25368() / 2.0,
                    button.method_46427() + button.method_25364() / 2.0, new class_11910(0, 0)), false);
            return;
        }
        String wanted = buying.count() + "x " + ItemPriceSetting.englishName(buying.item())
                + " for " + ItemPriceSetting.formatPrice(buying.price());
        // Success means the inventory count of the item rose above the count taken before the
        // click. A gain of any size counts, and the listed total is added to spent.
        if (mc.field_1724.method_31548().method_18861(buying.item()) > countBefore) {
            bought++;
            spent += buying.price();
            lastBuy = wanted;
            DonutHax.notificationManager.notify("sniper-buy", getName(), "Bought " + wanted, Theme.DOT_ON);
            backToList();
            PurchaseExtension provider = DonutHax.licenseManager.autoSell();
            // Selling starts only from the auction menu or with no screen open. A null sale leaves
            // the state as OPENING, set by backToList.
            if (autoSell.getValue() && provider != null && (isAuctionMenu() || mc.field_1755 == null)) {
                sale = provider.purchased(new ConfirmedPurchase());
                if (sale != null) enter(State.PRICING);
            }
            return;
        }
        class_1799 other;
        // Failure checks run in this order: a wrong item gained, then the money notice, then the
        // timeout. A lot still missing after 3000 ms is reported as already sold.
        if ((other = gainedStack()) != null) {
            DonutHax.notificationManager.notify("sniper-buy", getName(),
                    "Bought the WRONG item: " + other.method_7947() + "x "
                            + ItemPriceSetting.englishName(other.method_7909()) + ", wanted " + wanted, Theme.EDITING);
            backToList();
        } else if (noMoney) {
            tooDear = Math.min(tooDear, buying.price());
            DonutHax.notificationManager.notify("sniper-money", getName(),
                    "Not enough money for " + wanted, Theme.EDITING);
            backToList();
        } else if (timer.passedMs(BUY_TIMEOUT)) {
            DonutHax.notificationManager.notify("sniper-miss", getName(),
                    "Missed " + wanted + ", already sold", Theme.DISABLED);
            backToList();
        }
    }

    private static void findYes(class_4069 parent, List<class_4185> found) {
        for (class_364 child : parent.method_25396()) {
            if (child instanceof class_4185 button
                    && button.method_25369().getString().strip().equalsIgnoreCase("Yes")) found.add(button);
            if (child instanceof class_4069 nested) findYes(nested, found);
        }
    }

    private class_1799 gainedStack() {
        for (int i = 0; i < inventoryBefore.size(); i++) {
            class_1799 now = mc.field_1724.method_31548().method_5438(i);
            class_1799 before = inventoryBefore.get(i);
            // A slot counts as gained when it is non-empty and holds a different item or a larger
            // count than the snapshot. Shrinking or emptied slots are ignored.
            if (!now.method_7960() && (now.method_7909() != before.method_7909() || now.method_7947() > before.method_7947()))
                return now;
        }
        return null;
    }

    private void backToList() {
        staleListings = true;
        enter(State.OPENING);
    }

    private final class ConfirmedPurchase implements PurchaseExtension.Purchase {
        private class_1799 received = class_1799.field_8037;

        @Override
        public int count() {
            return buying.count();
        }

        @Override
        public int undercut() {
            return AuctionSniper.this.undercut.getValue().intValue();
        }

        @Override
        public int receivedSlot() {
            class_1661 inventory = mc.field_1724.method_31548();
            // A slot is found only when the whole gain equals the bought count. The slot must have
            // been empty before and now hold exactly that count of the item. Two such slots are
            // ambiguous and give -1.
            if (inventory.method_18861(buying.item()) - countBefore != count()) return -1;
            int found = -1;
            for (int i = 0; i < inventoryBefore.size(); i++) {
                class_1799 now = inventory.method_5438(i);
                if (!inventoryBefore.get(i).method_7960() || !now.method_31574(buying.item()) || now.method_7947() != count())
                    continue;
                if (found >= 0) return -1;
                found = i;
                // This copy is what unchanged() compares against, so it stays empty until
                // receivedSlot() has found a slot.
                received = now.method_7972();
            }
            return found;
        }

        @Override
        public boolean unchanged(int slot) {
            return class_1799.method_7973(received, mc.field_1724.method_31548().method_5438(slot));
        }

        @Override
        public String title() {
            return isAuctionMenu() ? mc.field_1755.method_25440().getString() : "";
        }

        @Override
        public int menuId() {
            return isAuctionMenu() ? mc.field_1724.field_7512.field_7763 : -1;
        }

        @Override
        public String sort() {
            return selectedSort(loreTexts(slotStack(FILTER_SLOT)));
        }

        @Override
        public boolean fullPage() {
            for (int i = 0; i < LISTING_SLOTS; i++) if (slotStack(i).method_7960()) return false;
            return true;
        }

        @Override
        public List<PurchaseExtension.Lot> lots(boolean own) {
            List<PurchaseExtension.Lot> rows = new ArrayList<>();
            for (int i = 0; i < LISTING_SLOTS; i++) {
                class_1799 stack = slotStack(i);
                if (!stack.method_31574(buying.item()) || !trackedSetting().hasEnchants(stack)) continue;
                List<String> lore = loreLines(stack);
                if (own && lore.stream().anyMatch(given -> "Expired".equalsIgnoreCase(given))) continue;
                long total = AuctionSniper.listingPrice(lore);
                if (total > 0) rows.add(new PurchaseExtension.Lot(stack.method_7947(), total));
            }
            return rows;
        }

        @Override
        public void click(int slot) {
            InventoryUtility.clickSlot(slot);
        }

        @Override
        public void openMarket() {
            mc.field_1724.field_3944.method_45730("ah " + ItemPriceSetting.englishName(buying.item()));
        }

        @Override
        public CompletableFuture<Long> quote(List<PurchaseExtension.Lot> rows,
                                             List<PurchaseExtension.Lot> own) {
            return DonutHax.licenseManager.marketQuote(
                    class_7923.field_41178.method_10221(buying.item()).toString(), count(), undercut(), rows, own);
        }

        @Override
        public void notifyPlayer(String message) {
            DonutHax.notificationManager.notify("sniper-extension", AuctionSniper.this.getName(), message, Theme.EDITING);
        }

        @Override
        public boolean emptySlot(int slot) {
            return mc.field_1724.method_31548().method_5438(slot).method_7960();
        }

        @Override
        public void closeMenu() {
            if (mc.field_1724.field_7512 != mc.field_1724.field_7498)
                AuctionSniper.this.closeMenuInternally();
        }

        @Override
        public void swapIntoHotbar(int slot, int hotbarButton) {
            InventoryUtility.clickSlot(slot, hotbarButton, class_1713.field_7791);
        }

        @Override
        public void selectHotbar(int slot) {
            InventoryUtility.setSelectedSlot(slot);
            mc.field_1724.field_3944.method_52787(new class_2868(slot));
        }

        @Override
        public void sendCommand(String command) {
            mc.field_1724.field_3944.method_45730(command);
        }
    }

    private void stop(String reason) {
        DonutHax.notificationManager.notify("sniper-stop", getName(), reason, Theme.EDITING);
        disable();
    }

    private List<Offer> offers() {
        List<Offer> offers = new ArrayList<>();
        for (int slot = 0; slot < LISTING_SLOTS; slot++) {
            class_1799 stack = slotStack(slot);
            Long max = tracked().get(stack.method_7909());
            if (max == null || !trackedSetting().hasEnchants(stack)) continue;
            long price = listingPrice(loreLines(stack));
            if (price > 0) offers.add(new Offer(slot, stack.method_7909(), stack.method_7947(), price, max));
        }
        return offers;
    }

    private Offer bestOffer() {
        Offer best = null;
        for (Offer offer : offers()) {
            if (!offer.worth()) continue;
            if (best == null) {
                best = offer;
                continue;
            }
            boolean dear = offer.price() >= tooDear;
            boolean bestDear = best.price() >= tooDear;
            // Offers whose total price already failed for lack of money rank after every other
            // offer. Within the same group the lower per-item price wins, and a tie keeps the
            // earlier slot. With tooDear at 5,000,000, a 6,000,000 lot for 2 loses to a 4,000,000
            // lot for 1.
            if (dear != bestDear ? !dear : offer.each() < best.each()) best = offer;
        }
        return best;
    }

    /**
     * The last line starting with "$" that parses to a positive value wins. -1 means no price, and
     * callers drop such listings.
     */
    public static long listingPrice(List<String> lore) {
        long price = -1;
        for (String line : lore) {
            if (!line.strip().startsWith("$")) continue;
            long parsed = ItemPriceSetting.parsePrice(line);
            if (parsed > 0) price = parsed;
        }
        return price;
    }

    // The selected option is the brightest lore line; a tie means no clear selection
    public static String selectedSort(List<class_2561> lore) {
        String best = null;
        int bestLight = -1;
        boolean tie = false;
        for (class_2561 line : lore) {
            // Leading symbols such as bullets are stripped before comparing names. Lines
            // containing "click" are hints, not options.
            String text = line.getString().replaceAll("^[^\\p{L}\\p{N}]+", "").strip();
            if (text.isEmpty() || text.toLowerCase(Locale.ROOT).contains("click")) continue;
            int light = lightness(line);
            if (light > bestLight) {
                best = text;
                bestLight = light;
                tie = false;
            } else if (light == bestLight) tie = true;
        }
        return tie ? null : best;
    }

    private static int lightness(class_2561 line) {
        // A one-element array lets the lambda update the running maximum. Blank segments are
        // ignored so spacing cannot raise a line.
        int[] max = {0};
        line.method_27658((style, part) -> {
            if (!part.isBlank()) {
                // A segment without a colour counts as 0xAA00AA, which gives 170 + 0 + 170 = 340.
                int rgb = style.method_10973() == null ? 0xAA00AA : style.method_10973().method_27716();
                // Brightness is the sum of the three channels, from 0 to 765. White scores 765,
                // beating a grey such as 0x555555 at 255.
                max[0] = Math.max(max[0], ((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF));
            }
            return Optional.empty();
        }, class_2583.field_24360);
        return max[0];
    }

    private static List<class_2561> loreTexts(class_1799 stack) {
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        return lore == null ? List.of() : lore.comp_2400();
    }

    private static List<String> loreLines(class_1799 stack) {
        return loreTexts(stack).stream().map(class_2561::getString).toList();
    }

    private boolean isAuctionMenu() {
        // The menu must report 6 from method_17388() and have a title starting with "Auction".
        // Listings are read from slots 0 to 44.
        return mc.field_1755 instanceof class_476 screen
                && screen.method_17577().method_17388() == 6
                && screen.method_25440().getString().startsWith("Auction");
    }

    private class_1799 slotStack(int slot) {
        return mc.field_1724.field_7512.method_7611(slot).method_7677();
    }

    private final RangeComponent delaySlider = new RangeComponent(refreshDelay);
    private boolean draggingSlider;

    private static final int PANEL_W = 150;
    private static final int PAD = 8;
    private static final int LINE = 12;
    private static final int ICON = 12;

    private static final int NAME = GuiRenderer.rgb(207, 202, 202);
    private static final int MUTED = GuiRenderer.rgb(138, 133, 133);

    private int panelX, panelY, panelHeight;

    private static final int BUTTON_H = 14;
    private static final int BUTTON_GAP = 6;
    private static final int BUTTON_HOVER = GuiRenderer.rgb(51, 46, 46);

    private int pauseX, disableX, buttonY, buttonW;

    private boolean onButton(double[] v, int x) {
        return GuiRenderer.isHovered(v[0], v[1], x, buttonY, buttonW, BUTTON_H);
    }

    private void drawButton(class_332 g, int x, String label, int color, int mouseVX, int mouseVY) {
        boolean hovered = GuiRenderer.isHovered(mouseVX, mouseVY, x, buttonY, buttonW, BUTTON_H);
        GuiRenderer.fillRounded(g, x, buttonY, buttonW, BUTTON_H, 3,
                hovered ? BUTTON_HOVER : Theme.KEY_PILL);
        GuiRenderer.drawTextCentered(g, label, x + buttonW / 2,
                buttonY + (BUTTON_H - GuiRenderer.textHeight()) / 2, color);
    }

    private void drawOverlay(class_332 g, class_476 screen, int mouseX, int mouseY) {
        // The menu is assumed centred at 176 by 222 so highlight borders line up with its slots.
        int left = (screen.field_22789 - 176) / 2;
        int top = (screen.field_22790 - 222) / 2;

        List<Offer> offers = offers();
        for (Offer offer : offers) {
            if (!offer.worth()) continue;
            class_1735 slot = screen.method_17577().method_7611(offer.slot());
            GuiRenderer.border(g, left + slot.field_7873 - 1, top + slot.field_7872 - 1, 18, 18, Theme.ENABLED);
        }

        float scale = (float) (2 / mc.method_22683().method_4495());
        var pose = g.method_51448();
        pose.pushMatrix();
        pose.scale(scale, scale);

        // Height is padding plus header, slider, divider, two lines per tracked item and one or
        // two footer lines. With 2 items and no last buy, that is 120 plus the slider height.
        int height = PAD * 2 + 24 + delaySlider.height + 2 + 4 + tracked().size() * 2 * LINE
                + 6 + (lastBuy.isEmpty() ? 1 : 2) * LINE + PAD;
        // The panel goes left of the menu, moves right of it if it would start within 4 units of
        // the edge, and is then clamped inside the screen.
        int x = Math.round((left / scale)) - PANEL_W - PAD;
        if (x < 4) x = Math.round(((left + 176) / scale)) + PAD;
        int y = Math.round(top / scale);
        int availableWidth = Math.round(screen.field_22789 / scale);
        int availableHeight = Math.round(screen.field_22790 / scale);
        x = Math.max(4, Math.min(x, availableWidth - PANEL_W - 4));
        y = Math.max(4, Math.min(y, availableHeight - height - 4));

        panelX = x;
        panelY = y;
        panelHeight = height;
        GuiRenderer.fillRounded(g, x - 1, y - 1, PANEL_W + 2, height + 2, 6, Theme.PANEL_BORDER);
        GuiRenderer.fillRounded(g, x, y, PANEL_W, height, 5, Theme.PANEL_BG);
        GuiRenderer.fill(g, x, y, PANEL_W, 18, GuiRenderer.argb(8, 255, 255, 255));
        GuiRenderer.drawTextBold(g, "AUCTION SNIPER", x + PAD,
                y + (18 - GuiRenderer.textHeight()) / 2, GuiRenderer.rgb(255, 255, 255));
        String modeText = mode.getValue();
        int pillW = GuiRenderer.textWidth(modeText) + 8;
        GuiRenderer.fillRounded(g, x + PANEL_W - PAD - pillW, y + 4, pillW, 10, 2, Theme.KEY_PILL);
        GuiRenderer.drawText(g, modeText, x + PANEL_W - PAD - pillW + 4,
                y + (18 - GuiRenderer.textHeight()) / 2, Theme.ENABLED);

        int mouseVX = Math.round(mouseX / scale);
        int mouseVY = Math.round(mouseY / scale);
        int line = y + 22;
        buttonY = line;
        buttonW = 64;
        pauseX = x + PAD;
        disableX = pauseX + buttonW + BUTTON_GAP;
        drawButton(g, pauseX, paused ? "Unpause" : "Pause",
                paused ? Theme.EDITING : Theme.ENABLED, mouseVX, mouseVY);
        drawButton(g, disableX, "Disable", NAME, mouseVX, mouseVY);
        line += 18;
        delaySlider.startX = x;
        delaySlider.startY = line;
        delaySlider.width = PANEL_W;
        delaySlider.render(g, mouseVX, mouseVY, 0);
        line += delaySlider.height + 2;
        GuiRenderer.fill(g, x, line, PANEL_W, 1, GuiRenderer.argb(18, 255, 255, 255));
        line += 4;

        for (Map.Entry<class_1792, Long> entry : tracked().entrySet()) {
            class_1792 item = entry.getKey();
            long max = entry.getValue();
            GuiRenderer.drawItem(g, item.method_7854(), x + PAD, line + LINE - ICON / 2, ICON);
            int textX = x + PAD + ICON + 4;

            String maxText = "max " + ItemPriceSetting.formatPrice(max);
            GuiRenderer.drawTextRight(g, maxText, x + PANEL_W - PAD, line, MUTED);
            GuiRenderer.drawText(g, fitText(ItemPriceSetting.englishName(item),
                            x + PANEL_W - PAD - GuiRenderer.textWidth(maxText) - 4 - textX),
                    textX, line, NAME);

            Offer cheapest = offers.stream().filter(o -> o.item() == item)
                    .min((a, b) -> Long.compare(a.each(), b.each())).orElse(null);
            String best = cheapest == null
                    ? (paused ? "Paused" : "None on this page")
                    : (paused ? "Paused: " : "Current Price: ") + ItemPriceSetting.formatPrice(cheapest.each()) + " each";
            GuiRenderer.drawText(g, best, textX, line + LINE,
                    paused ? Theme.EDITING
                            : (cheapest != null && cheapest.worth() ? Theme.ENABLED : Theme.DISABLED));
            line += LINE * 2;
        }

        line += 2;
        GuiRenderer.fill(g, x, line, PANEL_W, 1, GuiRenderer.argb(18, 255, 255, 255));
        line += 4;

        GuiRenderer.drawText(g, "Bought " + bought + "  ·  Spent "
                + ItemPriceSetting.formatPrice(spent), x + PAD, line, NAME);
        if (!lastBuy.isEmpty())
            GuiRenderer.drawText(g, fitText("Last: " + lastBuy, PANEL_W - PAD * 2), x + PAD, line + LINE, MUTED);

        pose.popMatrix();
    }

    private static String fitText(String text, int maxWidth) {
        if (GuiRenderer.textWidth(text) <= maxWidth) return text;
        String cut = text;
        while (!cut.isEmpty() && GuiRenderer.textWidth(cut + "...") > maxWidth) cut = cut.substring(0, cut.length() - 1);
        return cut.stripTrailing() + "...";
    }
}
