// Stand-in for Minecraft 1.21.11's DialogScreen (class_11473): shows a server dialog with one button per action in a
// row along the bottom; a click sends the action through the network handler and closes the dialog back to the
// screen it was opened over.
package net.minecraft;

import java.util.List;

public class class_11473<T extends class_11419> extends class_437 {
    private static final int BUTTON_W = 150, BUTTON_H = 20, GAP = 8;
    protected final T field_60761;
    private final class_437 parent;

    public class_11473(class_437 parent, T dialog) {
        super(dialog.comp_4305().comp_4301());
        this.parent = parent;
        this.field_60761 = dialog;
    }

    private List<class_11519> actions() {
        if (field_60761 instanceof class_11418 simple) return simple.method_71698();
        if (field_60761 instanceof class_11426 multi) return multi.comp_4317();
        return List.of();
    }

    @Override
    protected void method_25426() {
        List<class_11519> actions = actions();
        int x = (field_22789 - actions.size() * (BUTTON_W + GAP) + GAP) / 2;
        for (int i = 0; i < actions.size(); i++) {
            int index = i;
            method_37063(new class_4185(x + i * (BUTTON_W + GAP), field_22790 - BUTTON_H - 12, BUTTON_W, BUTTON_H,
                    actions.get(i).comp_4390().comp_4298(), button -> run(index)));
        }
    }

    private void run(int index) {
        field_22787.field_1724.field_3944.standinDialogAction(field_60761, index);
        method_25419();
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
