package belveza;

/**
 * The tremble preset (value per fraction of a cycle).
 */
class TrembleEffectCreator extends PresetEffectCreator {
    TrembleEffectCreator() {
        super(1003, 0f, 0f, 0.25f, 1f, 0.5f, -1f, 0.75f, 1f, 1f, 0f);
    }
}
