package hyperion.hap;

import java.util.List;

/**
 * Keys held by the device's crypto manager, used by alias: the type of a key (generateKey,
 * importKey) picks its algorithm (see AlgorithmRegistry).
 */
public interface ICryptoManager {
    List<String> aliases();

    byte[] decrypt(String alias, byte[] input);

    byte[] encrypt(String alias, byte[] input);

    /**
     * The certificate of an asymmetric key, DER encoded; null for other keys.
     */
    byte[] exportKey(String alias);

    void generateKey(String alias, int type);

    byte[] getImportKeyAAD(int type);

    /**
     * Imports a key sent wrapped: encryptedTmpKey is a temporary AES key encrypted to the key
     * decryptKeyAlias, encryptedKey the key itself under that temporary key (AES-GCM with iv and
     * tag).
     */
    void importKey(String alias, int type, String decryptKeyAlias, byte[] encryptedTmpKey,
                   byte[] encryptedKey, byte[] iv, byte[] aad, byte[] tag);

    void removeKey(String alias);

    byte[] sign(String alias, byte[] input);

    void updateKey(String alias, int type);

    boolean verify(String alias, byte[] input, byte[] signature);
}
