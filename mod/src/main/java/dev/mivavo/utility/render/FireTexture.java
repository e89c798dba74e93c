package dev.mivavo.utility.render;

import dev.mivavo.DonutHax;
import dev.mivavo.extension.BundleModules;
import dev.mivavo.manager.ModuleManager;

import java.util.Set;

import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Squashes the vanilla fire sprites into fewer rows when they are loaded, following the
 * Overlay module's fire rows setting. Each frame is repainted in place, so the sprite keeps
 * its dimensions.
 */
public final class FireTexture {
    /** Stock fire sprite height in rows. */
    public static final int VANILLA_ROWS = 16;

    private FireTexture() {}

    // Fire sprite ids that get squashed.
    private static final Set<String> SPRITES = Set.of(
            "minecraft:block/fire_0", "minecraft:block/fire_1",
            "minecraft:block/soul_fire_0", "minecraft:block/soul_fire_1");

    // Rows the fire sprites were last loaded with.
    private static volatile int loadedRows = VANILLA_ROWS;

    /** Rows wanted by the Overlay module, or the stock height when it is missing or disabled. */
    public static int desiredRows() {
        ModuleManager manager = DonutHax.moduleManager;
        BundleModules.Overlay module = manager == null ? null : manager.getModule(BundleModules.Overlay.class);
        return (module != null && module.isEnabled()) ? module.getFireRows() : VANILLA_ROWS;
    }

    /** True when the loaded resources match the config. */
    public static boolean isSynced() {
        return desiredRows() == loadedRows;
    }

    /** Reloads resources when in a world, no overlay is showing and the loaded rows are out of date. */
    public static void sync() {
        class_310 mc = DonutHax.mc;
        if (mc.field_1687 != null
                && mc.method_18506() == null
                && !isSynced()) {
            mc.method_1521();
        }
    }

    /** Called with each loaded sprite image; squashes the fire sprites. */
    public static void onSpriteLoaded(class_2960 id, class_1011 image) {
        // Ids are matched by their string form. Each fire sprite records the rows it was loaded
        // with, even when no squash is needed.
        if (!SPRITES.contains(id.toString())) return;
        int rows = desiredRows();
        loadedRows = rows;
        // At 16 rows or more the image is left as it is.
        if (rows < VANILLA_ROWS) squash(image, rows);
    }

    /** Compresses each frame into its bottom rows, leaving the rows above transparent. */
    private static void squash(class_1011 image, int rows) {
        int size = image.method_4307();
        // Frames are square blocks of width size stacked vertically. Leftover rows below the last
        // whole frame are not rewritten.
        int frames = image.method_4323() / size;
        // Pixel rows the flame keeps, at least one.
        int kept = Math.max(1, Math.round(rows * size / (float) VANILLA_ROWS));
        // Example: 8 rows on a 16 px sprite keeps 8 pixel rows with top 8. On a 32 px sprite it
        // keeps 16.
        int top = size - kept;

        // Reads come from original while image is rewritten. A source row can lie above y in a row
        // already cleared. original is closed when the loop ends.
        try (class_1011 original = image.method_48462(color -> color)) {
            for (int frame = 0; frame < frames; frame++) {
                int base = frame * size;
                for (int y = 0; y < size; y++) {
                    // Nearest-row mapping. With top 8 and kept 8 on a 16 px frame, rows 8 to 15
                    // read source rows 0, 2, and so on up to 14.
                    int source = y < top ? -1 : (y - top) * size / kept;
                    for (int x = 0; x < size; x++) {
                        // Rows above the squashed band go transparent.
                        image.method_61941(x, base + y, source < 0 ? 0 : original.method_61940(x, base + source));
                    }
                }
            }
        }
    }

}
