package dev.mivavo.module.settings;

@SuppressWarnings("unused")
public class RangeSetting<T extends Number> extends Setting<Number> {
    private final T min, max;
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
        return (min != null) ? min : defaultMin;
    }

    public T getMax() {
        return (max != null) ? max : defaultMax;
    }

    public T getMinValue() {
        return minValue;
    }

    public T getMaxValue() {
        return maxValue;
    }

    public String getSuffix() {
        return suffix;
    }

    @Override
    public T getValue() {
        // Uniform in [minValue, maxValue). Integer and Long truncate toward zero, so for Integer
        // 1..5 the result is 1 to 4, and 5 appears only when both ends are 5. If minValue exceeds
        // maxValue, values fall between them the other way round.
        final double randValue = minValue.doubleValue() + Math.random() * (maxValue.doubleValue() - minValue.doubleValue());

        return switch (getNumberType()) {
            case "Integer" -> (T) Integer.valueOf((int) randValue);
            case "Double" -> (T) Double.valueOf(randValue);
            case "Float" -> (T) Float.valueOf((float) randValue);
            case "Long" -> (T) Long.valueOf((long) randValue);
            default -> throw new UnsupportedOperationException("Random number value?: " + getMin().getClass().getSimpleName());
        };
    }

    public String getNumberType() {
        // The type follows the runtime class of defaultMin; any other Number subclass throws
        // IllegalStateException here, also when reached from getValue.
        return switch (defaultMin.getClass().getSimpleName()) {
            case "Integer" -> "Integer";
            case "Double" -> "Double";
            case "Float" -> "Float";
            case "Long" -> "Long";
            default -> throw new IllegalStateException("Unexpected type: " + defaultMin.getClass().getSimpleName());
        };
    }

    /**
     * No ordering check between minValue and maxValue is made here.
     */
    public void setMinValue(T min) {
        minValue = min;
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
