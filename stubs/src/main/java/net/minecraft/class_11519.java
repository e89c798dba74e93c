// Stand-in for Minecraft 1.21.11's DialogActionButtonData (class_11519): a button and the id of the custom action it
// sends when chosen.
package net.minecraft;

import java.util.Optional;

public record class_11519(Button comp_4390, Optional<class_2960> comp_4391) {
    public record Button(class_2561 comp_4298) {
    }
}
