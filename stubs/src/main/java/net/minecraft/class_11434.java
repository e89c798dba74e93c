// Stand-in for Minecraft 1.21.11's ItemDialogBody (class_11434): an item, with an optional text beside it.
package net.minecraft;

import java.util.Optional;

public record class_11434(class_1799 comp_4324, Optional<class_11435> comp_4325) implements class_11432 {
}
