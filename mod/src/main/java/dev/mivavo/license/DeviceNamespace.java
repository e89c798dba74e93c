/*
 * Holds one public string constant built from ASCII bytes; the class cannot be instantiated.
 */
package dev.mivavo.license;

import java.nio.charset.StandardCharsets;

public final class DeviceNamespace {
    private DeviceNamespace() {}
    public static final String ORIGINAL_ID = new String(new byte[]{113,117,105,108,108}, StandardCharsets.US_ASCII);
}
