// Stand-in for Fabric API's HudElementRegistry: the HUD layers in drawing order. Vanilla layers hold their place and
// draw nothing here; an attached element goes right after the layer it names. The client calls render each frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    private record Layer(class_2960 id, HudElement element) {}

    /**
     * Fabric registers every vanilla HUD layer; this stub knows only chat, so attaching after any
     * other vanilla id throws here.
     */
    private static final List<Layer> LAYERS = new ArrayList<>(List.of(new Layer(VanillaHudElements.CHAT, null)));

    private HudElementRegistry() {}

    public static synchronized void attachElementAfter(class_2960 after, class_2960 id, HudElement element) {
        int index = indexOf(after);
        if (index < 0) throw new IllegalArgumentException("No HUD element " + after);
        if (indexOf(id) >= 0) throw new IllegalArgumentException("HUD element " + id + " is already registered");
        LAYERS.add(index + 1, new Layer(id, element));
    }

    private static int indexOf(class_2960 id) {
        for (int i = 0; i < LAYERS.size(); i++) if (LAYERS.get(i).id().equals(id)) return i;
        return -1;
    }

    /** Draws every attached element in layer order. */
    public static void render(class_332 context, class_9779 tickCounter) {
        List<Layer> layers;
        synchronized (HudElementRegistry.class) {
            layers = List.copyOf(LAYERS);
        }
        for (Layer layer : layers) if (layer.element() != null) layer.element().render(context, tickCounter);
    }
}
