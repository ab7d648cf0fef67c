// Stand-in for the game's save data reader over the tree a ValueOutput wrote.
package net.minecraft.world.level.storage;

import java.util.List;
import java.util.Map;

public record ValueInput(Map<String, Object> values) {
    /**
     * Only a value stored as an Integer is read here, and any other stored number gives the
     * fallback; the game's reader also takes other stored numbers and converts them.
     */
    public int getIntOr(String key, int fallback) {
        return values.get(key) instanceof Integer value ? value : fallback;
    }

    public float getFloatOr(String key, float fallback) {
        return values.get(key) instanceof Float value ? value : fallback;
    }

    public long getLongOr(String key, long fallback) {
        return values.get(key) instanceof Long value ? value : fallback;
    }

    @SuppressWarnings("unchecked")
    public List<ValueInput> childrenListOrEmpty(String key) {
        return values.get(key) instanceof List<?> children
            ? children.stream().map(child -> new ValueInput((Map<String, Object>) child)).toList()
            : List.of();
    }
}
