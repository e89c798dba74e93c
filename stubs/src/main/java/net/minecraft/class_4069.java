// Stand-in for Minecraft 1.21.11's ParentElement (class_4069): an element holding child elements.
package net.minecraft;

import java.util.List;

public interface class_4069 extends class_364 {
    List<? extends class_364> method_25396();
}
