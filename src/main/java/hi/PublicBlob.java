package hi;

import org.bouncycastle.util.Arrays;

/**
 * Tagged bytes marked public; storing and reading both go through Arrays.clone.
 */
public class PublicBlob extends TaggedData {
    private final byte[] bytes;
    public PublicBlob(byte[] bytes, String tag) {
        super(true, tag);
        this.bytes = Arrays.clone(bytes);
    }

    public byte[] getBytes() {
        return Arrays.clone(bytes);
    }
}
