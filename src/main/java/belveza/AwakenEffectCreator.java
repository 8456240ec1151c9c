package belveza;

/**
 * The awaken preset (value per fraction of a cycle).
 */
class AwakenEffectCreator extends PresetEffectCreator {
    AwakenEffectCreator() {
        super(1001, 0f, 0f, 1f, 1f);
    }
}
