package io.lumine.mythicrpg.metrics;

import io.lumine.mythicrpg.MythicRPG;

/**
 * Usage metrics, in their plainest form: the metrics service cannot be reached from here, so this
 * collects and sends nothing.
 */
public class bStats {

    public bStats(MythicRPG plugin) {
    }
}
