/*
 * A numeric range setting that stores its own low and high ends and leaves the inherited value
 * null. getValue returns a new random number between the ends on each call, converted to the
 * runtime type of defaultMin, so two reads usually differ; use getMinValue and getMaxValue for the
 * stored ends. Bounds not given default to the default ends, and resetValue restores both ends.
 */
package dev.mivavo.module.settings;

public class RangeSetting<T extends Number> extends Setting<Number> {
    private final T min;
    private final T max;
    private final T defaultMin, defaultMax;
    private T minValue, maxValue;
    private final String suffix;

    public RangeSetting(String name, String description, T defaultMin, T defaultMax) {
        this(name, description, null, null, defaultMin, defaultMax, "");
    }

    public RangeSetting(String name, String description, T defaultMin, T defaultMax, String suffix) {
        this(name, description, null, null, defaultMin, defaultMax, suffix);
    }

    public RangeSetting(String name, String description, T min, T max, T defaultMin, T defaultMax) {
        this(name, description, min, max, defaultMin, defaultMax, "");
    }

    public RangeSetting(String name, String description, T min, T max, T defaultMin, T defaultMax, String suffix) {
        // The base value stays null, and resetValue is overridden so it never sets that value.
        super(name, description, null);
        this.min = min;
        this.max = max;
        this.defaultMin = defaultMin;
        this.defaultMax = defaultMax;
        this.minValue = defaultMin;
        this.maxValue = defaultMax;
        this.suffix = suffix;
    }

    public T getMin() {
        return this.min != null ? this.min : this.defaultMin;
    }

    public T getMax() {
        return this.max != null ? this.max : this.defaultMax;
    }
    public T getMinValue() { return this.minValue; }
    public T getMaxValue() { return this.maxValue; }
    public String getSuffix() { return this.suffix; }

    @Override
    public T getValue() {
        // Uniform in [min, max) from Math.random. For example, 2..5 as Integer yields 2, 3 or 4
        // because the cast truncates; 5 appears only when both ends are 5.
        double randValue = minValue.doubleValue() + Math.random() * (this.maxValue.doubleValue() - this.minValue.doubleValue());
        Number number = switch (getNumberType()) {
            case "Integer" -> (int) randValue;
            case "Double" -> randValue;
            case "Float" -> (float) randValue;
            case "Long" -> (long) randValue;
            default -> throw new UnsupportedOperationException("Random number value?: " + getMin().getClass().getSimpleName());
        };
        return (T) number;
    }
    public String getNumberType() {
        // Decided by defaultMin's runtime class; any type other than the four boxed types throws.
        return switch (defaultMin.getClass().getSimpleName()) {
            case "Integer" -> "Integer";
            case "Double" -> "Double";
            case "Float" -> "Float";
            case "Long" -> "Long";
            default -> throw new IllegalStateException("Unexpected type: " + defaultMin.getClass().getSimpleName());
        };
    }

    /**
     * Neither setter checks the value against the bounds or against the other end.
     */
    public void setMinValue(T minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(T maxValue) {
        this.maxValue = maxValue;
    }


    @Override
    public void resetValue() {
        setMinValue(defaultMin);
        setMaxValue(defaultMax);
    }
}
