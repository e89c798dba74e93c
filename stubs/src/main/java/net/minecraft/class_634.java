// Stand-in for Minecraft 1.21.11's ClientPlayNetworkHandler (class_634): sends commands and packets through the
// connection and applies received packets on the client thread as the real client does: menus and their contents,
// slot updates, chat lines, dialogs.
package net.minecraft;

import java.util.List;

public class class_634 implements class_2547 {
    private final class_310 client;
    final class_2535 connection;

    public class_634(class_310 client, class_2535 connection) {
        this.client = client;
        this.connection = connection;
        connection.listener = this;
    }

    public void method_52787(class_2596<?> packet) {
        connection.method_10743(packet);
    }

    public void method_45729(String message) {
        // The real handler signs chat, sending a timestamp, salt, signature and acknowledgments
        // with the text.
        method_52787(new ChatMessageC2SPacket(message));
    }

    public void method_45730(String command) {
        method_52787(new class_7472(command));
    }

    /** The player chose the action at this index of the dialog's action list. */
    public void standinDialogAction(class_11419 dialog, int index) {
        List<class_11519> actions = dialog instanceof class_11418 simple ? simple.method_71698()
                : dialog instanceof class_11426 multi ? multi.comp_4317() : List.of();
        actions.get(index).comp_4391().ifPresent(id -> method_52787(new CustomClickActionC2SPacket(id)));
    }

    /**
     * Packets arrive on the network side; like the real handler, each is re-run on the client thread. True when the
     * caller must not handle it now: it was queued, or this handler no longer serves the player (the world was left).
     */
    private boolean later(Runnable handler) {
        if (client.isOnThread()) return client.field_1724 == null || client.field_1724.field_3944 != this;
        client.execute(handler);
        return true;
    }

    void onOpenScreen(class_3944 packet) {
        if (later(() -> onOpenScreen(packet))) return;
        class_746 player = client.field_1724;
        // Always a chest-like menu; the real handler opens the screen the packet's menu type
        // names.
        class_1707 handler = new class_1707(packet.syncId(), packet.rows(), player.method_31548());
        player.field_7512 = handler;
        client.method_1507(new class_476(handler, player.method_31548(), packet.title()));
    }

    void onInventory(class_2649 packet) {
        if (later(() -> onInventory(packet))) return;
        class_1703 handler = handler(packet.syncId());
        if (handler == null) return;
        for (int i = 0; i < packet.stacks().size() && i < handler.field_7761.size(); i++)
            handler.field_7761.get(i).set(packet.stacks().get(i).method_7972());
        handler.cursor = packet.cursor().method_7972();
    }

    void onSlotUpdate(class_2653 packet) {
        if (later(() -> onSlotUpdate(packet))) return;
        class_746 player = client.field_1724;
        class_1799 stack = packet.stack().method_7972();
        if (packet.method_11452() == -1) player.field_7512.cursor = stack;
        else if (packet.method_11452() == -2) player.method_31548().set(packet.method_11450(), stack);
        else {
            class_1703 handler = handler(packet.method_11452());
            if (handler != null && packet.method_11450() >= 0 && packet.method_11450() < handler.field_7761.size())
                handler.method_7611(packet.method_11450()).set(stack);
        }
    }

    private class_1703 handler(int syncId) {
        class_746 player = client.field_1724;
        return syncId == 0 ? player.field_7498 : syncId == player.field_7512.field_7763 ? player.field_7512 : null;
    }

    void onCloseScreen(CloseScreenS2CPacket packet) {
        if (later(() -> onCloseScreen(packet))) return;
        client.field_1724.closeScreen();
    }

    void onGameMessage(class_7439 packet) {
        if (later(() -> onGameMessage(packet))) return;
        client.addMessage(packet.comp_763(), packet.comp_906());
    }

    void onShowDialog(ShowDialogS2CPacket packet) {
        if (later(() -> onShowDialog(packet))) return;
        client.method_1507(new class_11473<>(client.field_1755, packet.dialog()));
    }
}
