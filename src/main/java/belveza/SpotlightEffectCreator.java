package belveza;

/**
 * The spotlight preset (value per fraction of a cycle).
 */
class SpotlightEffectCreator extends PresetEffectCreator {
    SpotlightEffectCreator() {
        super(1004, 0f, 0.3f, 0.5f, 1f, 1f, 0.3f);
    }
}
