// Stand-in for NeoForge's ModConfigSpec: commented, ranged config values that the host loads from a TOML file.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public List<ConfigValue<?>> values() {
        return values;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = new IntValue(path, comment + "\nRange: " + min + " ~ " + max, defaultValue,
                    raw -> raw instanceof Number number && number.longValue() == number.doubleValue() && number.longValue() >= min && number.longValue() <= max);
            return add(value);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, comment, defaultValue, raw -> raw instanceof Boolean));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final String comment;
        private final T defaultValue;
        private final Predicate<Object> valid;
        private T value;

        ConfigValue(String path, String comment, T defaultValue, Predicate<Object> valid) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.valid = valid;
            this.value = defaultValue;
        }

        /**
         * Gives the default until load is called, whereas NeoForge's get throws before the config
         * is loaded.
         */
        public T get() {
            return value;
        }

        public String path() {
            return path;
        }

        public String comment() {
            return comment;
        }

        public T defaultValue() {
            return defaultValue;
        }

        /** Takes a value read from the file; one of the wrong type or out of range resets to the default. Returns whether it was kept. */
        @SuppressWarnings("unchecked")
        public boolean load(Object raw) {
            boolean kept = valid.test(raw);
            value = kept ? (T) (defaultValue instanceof Integer ? (Object) ((Number) raw).intValue() : raw) : defaultValue;
            return kept;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, String comment, Integer defaultValue, Predicate<Object> valid) {
            super(path, comment, defaultValue, valid);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String comment, Boolean defaultValue, Predicate<Object> valid) {
            super(path, comment, defaultValue, valid);
        }
    }
}
