// Stand-in for Fabric Loader's semantic version implementation behind SemanticVersion.parse.
package standin.launch;

import net.fabricmc.loader.api.SemanticVersion;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public record SemVer(String text, int[] components, String[] pre) implements SemanticVersion {
    private static final Pattern FORM = Pattern.compile("(\\d+(?:\\.\\d+)*)(?:-([0-9A-Za-z-]+(?:\\.[0-9A-Za-z-]+)*))?(?:\\+[0-9A-Za-z-]+(?:\\.[0-9A-Za-z-]+)*)?");

    public static SemVer parse(String text) throws VersionParsingException {
        Matcher m = text == null ? null : FORM.matcher(text);
        // The build part after "+" is matched but not kept, unlike Fabric Loader, which stores it
        // as the version's build key.
        if (m == null || !m.matches()) throw new VersionParsingException("Invalid semantic version: " + text);
        String[] parts = m.group(1).split("\\.");
        int[] components = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) components[i] = Integer.parseInt(parts[i]);
        } catch (NumberFormatException e) {
            throw new VersionParsingException("Version component too large: " + text);
        }
        return new SemVer(text, components, m.group(2) == null ? new String[0] : m.group(2).split("\\."));
    }

    @Override
    public String getFriendlyString() {
        return text;
    }

    // Missing components count as 0; a pre-release sorts before its release; pre-release identifiers
    // compare numerically when both are numbers, numbers before words, and a longer list wins a tie.
    @Override
    public int compareTo(Version other) {
        if (!(other instanceof SemVer o)) return text.compareTo(other.getFriendlyString());
        for (int i = 0; i < Math.max(components.length, o.components.length); i++) {
            int c = Integer.compare(i < components.length ? components[i] : 0, i < o.components.length ? o.components[i] : 0);
            if (c != 0) return c;
        }
        if (pre.length == 0 || o.pre.length == 0) return (pre.length == 0 ? 1 : 0) - (o.pre.length == 0 ? 1 : 0);
        for (int i = 0; i < Math.min(pre.length, o.pre.length); i++) {
            boolean num = pre[i].matches("\\d+"), otherNum = o.pre[i].matches("\\d+");
            int c = num && otherNum ? new BigInteger(pre[i]).compareTo(new BigInteger(o.pre[i]))
                : num != otherNum ? (num ? -1 : 1) : pre[i].compareTo(o.pre[i]);
            if (c != 0) return c;
        }
        return Integer.compare(pre.length, o.pre.length);
    }

    @Override
    public String toString() {
        return text;
    }
}
