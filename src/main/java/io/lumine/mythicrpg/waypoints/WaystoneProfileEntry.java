/*
 * Holds one profile's progress for a single waystone: the waystone id, a mutable state and a
 * mutable discoveredAt value. A null state passed to the constructor becomes UNDISCOVERED, while
 * setState stores whatever it is given.
 */
package io.lumine.mythicrpg.waypoints;

/**
 * A profile's discovery state for one waystone.
 */
public class WaystoneProfileEntry {
    private final String waystoneId;
    private WaystoneState state;
    private long discoveredAt;

    public WaystoneProfileEntry(String waystoneId, WaystoneState state, long discoveredAt) {
        this.waystoneId = waystoneId;
        this.state = state == null ? WaystoneState.UNDISCOVERED : state;
        this.discoveredAt = discoveredAt;
    }

    /** True when the waystone is DISCOVERED or ACTIVE. */
    public boolean isDiscovered() {
        return this.state == WaystoneState.DISCOVERED || this.state == WaystoneState.ACTIVE;
    }

    public String getWaystoneId() { return waystoneId; }
    public WaystoneState getState() { return state; }
    public long getDiscoveredAt() { return discoveredAt; }

    public void setState(WaystoneState state) { this.state = state; }
    public void setDiscoveredAt(long discoveredAt) { this.discoveredAt = discoveredAt; }
}
