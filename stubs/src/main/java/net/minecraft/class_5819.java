// Stand-in for Minecraft 1.21.11's Random (class_5819): a seeded random source.
package net.minecraft;

import java.util.Random;

/**
 * A class over a JDK random; the real type is an interface with factories.
 */
public class class_5819 {
    private final Random random;

    public class_5819(long seed) {
        random = new Random(seed);
    }

    public float nextFloat() {
        return random.nextFloat();
    }
}
