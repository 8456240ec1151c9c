package belveza;

/**
 * The heartbeat preset (value per fraction of a cycle).
 */
class HeartbeatEffectCreator extends PresetEffectCreator {
    HeartbeatEffectCreator() {
        super(1002, 0f, 1f, 0.5f, 1.1f, 1f, 1f);
    }
}
