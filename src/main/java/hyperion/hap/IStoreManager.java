package hyperion.hap;

import java.util.List;

/**
 * Named values kept by the device's secure store; location 1 is the secure store, 2 the
 * persistent one.
 */
public interface IStoreManager {
    List<String> getKeys(int location);

    byte[] loadByteArray(String name);

    void loadFile(String name, String toPath);

    String loadString(String name);

    String loadStringPersist(String name);

    void remove(String name, int location);

    void saveByteArray(String name, byte[] value);

    void saveFile(String name, String fromPath);

    void saveString(String name, String value);

    void saveStringPersist(String name, String value);
}
