/**
 * Key/value store for numeric settings.
 */
public interface Settings {

    void putInt(String key, int value, int max);

    int getInt(String key);

    int getIntOr(String key, int fallback, int defaultValue);

    void putRange(String key, int value, int max, int minAllowed, int maxAllowed);

    int count();
}
