// Stand-in for Minecraft 1.21.11's GenericContainerScreenHandler (class_1707): rows of 9 container slots above the
// player's inventory, laid out as a chest menu.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1707 extends class_1703 {
    private final int rows;

    public class_1707(int syncId, int rows, class_1661 inventory) {
        super(syncId);
        this.rows = rows;
        List<class_1799> container = new ArrayList<>(Collections.nCopies(rows * 9, class_1799.field_8037));
        for (int i = 0; i < rows * 9; i++) field_7761.add(new class_1735(container, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        addPlayerSlots(inventory, 103 + (rows - 4) * 18);
    }

    public int method_17388() {
        return rows;
    }
}
