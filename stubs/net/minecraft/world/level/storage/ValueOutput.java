// Stand-in for the game's save data writer: a plain in-memory tree of values and child lists.
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public record ValueOutput(Map<String, Object> values) {
    public ValueOutput() {
        this(new HashMap<>());
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public ValueOutputList childrenList(String key) {
        List<Map<String, Object>> children = new ArrayList<>();
        values.put(key, children);
        return new ValueOutputList(children);
    }

    public record ValueOutputList(List<Map<String, Object>> children) {
        public ValueOutput addChild() {
            ValueOutput child = new ValueOutput();
            children.add(child.values());
            return child;
        }
    }
}
