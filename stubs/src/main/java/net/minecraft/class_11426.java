// Stand-in for Minecraft 1.21.11's MultiActionDialog (class_11426): action buttons plus an optional exit action.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public record class_11426(class_11417 comp_4305, List<class_11519> comp_4317, Optional<class_11519> comp_4395) implements class_11419 {
}
