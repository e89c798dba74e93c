// Stand-in for Minecraft 1.21.11's HandledScreen (class_465): the screen of a menu; a click on a slot is sent through
// the interaction manager (Shift = quick move, outside the window = throw), E or Esc closes the menu.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_465<T extends class_1703> extends class_437 {
    protected final T field_2797;
    protected int backgroundWidth = 176;
    protected int backgroundHeight = 166;
    /** The menu window's top-left corner in GUI coordinates, set by init; slot positions are relative to it. */
    public int left, top;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    public T method_17577() {
        return field_2797;
    }

    @Override
    protected void method_25426() {
        left = (field_22789 - backgroundWidth) / 2;
        top = (field_22790 - backgroundHeight) / 2;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Double clicks, the middle button and drags are ignored here; the real screen collects,
        // clones or spreads stacks with them.
        if (super.method_25402(click, doubled)) return true;
        int button = click.method_74245();
        if (button != 0 && button != 1) return false;
        double x = click.comp_4798() - left, y = click.comp_4799() - top;
        int slotId = -1;
        if (x < 0 || y < 0 || x >= backgroundWidth || y >= backgroundHeight) slotId = -999;
        else {
            for (int i = 0; i < field_2797.field_7761.size(); i++) {
                class_1735 slot = field_2797.field_7761.get(i);
                if (x >= slot.field_7873 - 1 && x < slot.field_7873 + 17 && y >= slot.field_7872 - 1 && y < slot.field_7872 + 17) slotId = i;
            }
        }
        if (slotId == -1) return false;
        class_1713 action = click.method_74239() && slotId != -999 ? class_1713.field_7794 : class_1713.field_7790;
        field_22787.field_1761.method_2906(field_2797.field_7763, slotId, button, action, field_22787.field_1724);
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (super.method_25404(input)) return true;
        // Only E closes; the real screen matches the rebindable inventory key and also handles
        // drop and hotbar keys.
        if (input.comp_4795() != GLFW.GLFW_KEY_E) return false;
        method_25419();
        return true;
    }

    @Override
    public void method_25419() {
        field_22787.field_1724.method_7346();
    }
}
