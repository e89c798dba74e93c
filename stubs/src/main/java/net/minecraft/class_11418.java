// Stand-in for Minecraft 1.21.11's simple dialog (class_11418): a dialog with a fixed list of action buttons
// (a confirmation has two).
package net.minecraft;

import java.util.List;

public record class_11418(class_11417 comp_4305, List<class_11519> actions) implements class_11419 {
    public List<class_11519> method_71698() {
        return actions;
    }
}
