package listener;

/**
 * Takes the two flags that switch an effect between its own clock and the recording clock.
 */
public interface EffectFlagsSetter {
    void setEffectFlags(boolean timeDriver, boolean reset);
}
