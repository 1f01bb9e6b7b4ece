// Stand-in for the skill engine's variable map of a skill run or of a player.
package io.lumine.mythic.core.skills.variables;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VariableRegistry {
    private final Map<String, Variable> variables = new ConcurrentHashMap<>();

    public Variable get(String key) { return key == null ? null : variables.get(key); }
    public void put(String key, Variable variable) { if (variable == null) variables.remove(key); else variables.put(key, variable); }
    public void putString(String key, String value) { put(key, value == null ? null : new Variable(Variable.Type.STRING, value, false)); }
    public void putFloat(String key, float value) { put(key, new Variable(Variable.Type.FLOAT, value, false)); }
    public void putDouble(String key, double value) { put(key, new Variable(Variable.Type.DOUBLE, value, false)); }
    public void remove(String key) { variables.remove(key); }
    public Map<String, Variable> asMap() { return Map.copyOf(variables); }
    public VariableRegistry copy() { VariableRegistry r = new VariableRegistry(); r.variables.putAll(variables); return r; }
}
