// Stand-in for Minecraft 1.21.11's ClientPlayerInteractionManager (class_636): a slot click is predicted on the open
// handler and sent to the server.
package net.minecraft;

public class class_636 {
    private final class_634 networkHandler;

    public class_636(class_634 networkHandler) {
        this.networkHandler = networkHandler;
    }

    public void method_2906(int syncId, int slot, int button, class_1713 action, class_1657 player) {
        if (syncId != player.field_7512.field_7763) return;
        player.field_7512.click(slot, button, action, player.method_31548());
        // The real packet also carries the revision, the changed slots and the cursor stack.
        networkHandler.method_52787(new class_2813(syncId, slot, button, action));
    }
}
