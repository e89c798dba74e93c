/*
 * A numeric setting whose value is stored as Number, while its optional bounds and step are typed
 * as T. Missing bounds fall back to the extreme values of the default value's runtime type, chosen
 * by class simple name, and isBounded reports whether both bounds were given. getNumberType names
 * that same runtime type and throws for anything other than Integer, Long, Float or Double.
 */
package dev.mivavo.module.settings;

public class NumberSetting<T extends Number> extends Setting<Number> {
    private final T min, max, step;
    private final String suffix;

    public NumberSetting(String name, String description, Number defaultValue) {
        // Passes a null suffix, while the bounded constructors pass ""; getSuffix maps null to "",
        // so both read as no suffix.
        this(name, description, defaultValue, null, null, null, null);
    }

    public NumberSetting(String name, String description, Number defaultValue, String suffix) {
        this(name, description, defaultValue, null, null, null, suffix);
    }

    public NumberSetting(String name, String description, Number defaultValue, T min, T max) {
        this(name, description, defaultValue, min, max, null, "");
    }

    public NumberSetting(String name, String description, Number defaultValue, T min, T max, T step) {
        this(name, description, defaultValue, min, max, step, "");
    }

    public NumberSetting(String name, String description, Number defaultValue, T min, T max, String suffix) {
        this(name, description, defaultValue, min, max, null, suffix);
    }

    public NumberSetting(String name, String description, Number defaultValue, T min, T max, T step, String suffix) {
        super(name, description, defaultValue);
        this.min = min;
        this.max = max;
        this.step = step;
        this.suffix = suffix;
    }
    public T getMin() {
        if (min == null) {
            // Float and Double fall back to -MAX_VALUE because their MIN_VALUE is the smallest
            // positive value, not the most negative. Any class other than Integer, Long or Float
            // gets the Double value.
            Number fallback = switch (getDefaultValue().getClass().getSimpleName()) {
                case "Integer" -> Integer.MIN_VALUE;
                case "Long" -> Long.MIN_VALUE;
                case "Float" -> -Float.MAX_VALUE;
                default -> -Double.MAX_VALUE;
            };
            return (T) fallback;
        }
        return min;
    }

    public T getMax() {
        if (max == null) {
            Number fallback = switch (getDefaultValue().getClass().getSimpleName()) {
                case "Integer" -> Integer.MAX_VALUE;
                case "Long" -> Long.MAX_VALUE;
                case "Float" -> Float.MAX_VALUE;
                default -> Double.MAX_VALUE;
            };
            return (T) fallback;
        }
        return max;
    }

    public boolean isBounded() {
        // True only when both bounds were passed explicitly; the fallbacks from getMin and getMax
        // don't count.
        return min != null && max != null;
    }

    public T getStep() {
        // May be null; no fallback is supplied for the step.
        return step;
    }

    public String getSuffix() {
        return suffix != null ? suffix : "";
    }

    public String getNumberType() {
        return switch (getDefaultValue().getClass().getSimpleName()) {
            case "Integer" -> "Integer";
            case "Double" -> "Double";
            case "Float" -> "Float";
            case "Long" -> "Long";
            default -> throw new IllegalStateException("Unexpected value: " + getDefaultValue().getClass().getSimpleName());
        };
    }
}
