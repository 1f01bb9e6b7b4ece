// Stand-in for the utility library's UUID helper: UUIDs to and from their 16 raw bytes (for binary SQL columns).
package io.lumine.mythic.bukkit.utils.uuid;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class DashedUUIDs {
    private DashedUUIDs() {}

    public static byte[] toBytes(UUID id) {
        return ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()).array();
    }

    public static UUID fromBytes(byte[] bytes) {
        if (bytes == null) return null;
        ByteBuffer b = ByteBuffer.wrap(bytes);
        return new UUID(b.getLong(), b.getLong());
    }
}
