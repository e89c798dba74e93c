// Stand-in for Minecraft 1.21.11's DialogCommonData (class_11417): title, inputs (keys of its input controls) and body.
package net.minecraft;

import java.util.List;

public record class_11417(class_2561 comp_4301, List<String> comp_4394, List<class_11432> comp_4304) {
}
