// Stand-in for Minecraft 1.21.11's GenericContainerScreen (class_476): a chest-like menu, 114 + 18 per row tall.
package net.minecraft;

public class class_476 extends class_465<class_1707> {
    public class_476(class_1707 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        backgroundHeight = 114 + handler.method_17388() * 18;
    }
}
