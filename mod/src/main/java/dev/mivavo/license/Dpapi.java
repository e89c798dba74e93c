/*
 * Wraps and unwraps bytes with Windows DPAPI under the current user's scope by running PowerShell
 * with a fixed entropy value, exchanging all data as Base64. Every failure path returns null,
 * which callers treat as protection being unavailable: a non-Windows OS, a timeout, a nonzero
 * exit, empty output or any exception.
 */
package dev.mivavo.license;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

final class Dpapi {
    private static final byte[] ENTROPY = "donuthax-license-v1".getBytes(StandardCharsets.UTF_8);

    static String protect(byte[] plain) { return run(plain, true); }
    /**
     * run returns the plain bytes as Base64, so they are decoded once more; malformed input also
     * yields null.
     */
    static byte[] unprotect(String blobBase64) { try { String out = run(Base64.getDecoder().decode(blobBase64), false); return out == null ? null : Base64.getDecoder().decode(out); } catch (Exception e) { return null; } }
    private static String run(byte[] input, boolean protect) {
        if (!System.getProperty("os.name", "").toLowerCase().contains("win")) return null;
        try {
            // Calls DPAPI through PowerShell; input and entropy are passed as Base64 environment variables
            String script = "Add-Type -AssemblyName System.Security;$in=[Convert]::FromBase64String($env:DH_IN);$e=[Convert]::FromBase64String($env:DH_E);$o=[System.Security.Cryptography.ProtectedData]::" + (protect ? "Protect" : "Unprotect") + "($in,$e,'CurrentUser');[Convert]::ToBase64String($o)";
            String root = System.getenv("SystemRoot");
            // PowerShell is started by absolute path, falling back to C:\Windows when SystemRoot
            // is unset or empty.
            String ps = (root != null && !root.isEmpty() ? root : "C:\\Windows") + "\\System32\\WindowsPowerShell\\v1.0\\powershell.exe";
            // -EncodedCommand expects the script text as Base64 of its UTF-16LE bytes.
            ProcessBuilder pb = new ProcessBuilder(ps, "-NoProfile", "-NonInteractive", "-EncodedCommand", Base64.getEncoder().encodeToString(script.getBytes(StandardCharsets.UTF_16LE)));
            pb.environment().put("DH_IN", Base64.getEncoder().encodeToString(input)); pb.environment().put("DH_E", Base64.getEncoder().encodeToString(ENTROPY));
            // Stderr is discarded so its buffer cannot fill and stall the child process.
            pb.redirectError(ProcessBuilder.Redirect.DISCARD); Process p = pb.start();
            // readAllBytes blocks until PowerShell closes stdout, so the ten-second limit only
            // applies after all output has been read.
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8); if (!p.waitFor(10, TimeUnit.SECONDS)) { p.destroyForcibly(); return null; }
            // Whitespace, such as PowerShell's trailing newline, is stripped so that only the
            // Base64 result remains.
            out = out.replaceAll("\\s", ""); return p.exitValue() == 0 && ! out.isEmpty() ? out : null;
        } catch (Exception ignored) { return null; }
    }
}
