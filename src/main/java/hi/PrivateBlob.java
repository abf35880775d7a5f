package hi;

import org.bouncycastle.util.Arrays;

/**
 * Tagged bytes marked non-public; storing and reading both go through Arrays.clone.
 */
public class PrivateBlob extends TaggedData {
    private final byte[] bytes;
    public PrivateBlob(byte[] bytes, String tag) {
        super(false, tag);
        this.bytes = Arrays.clone(bytes);
    }

    public byte[] getBytes() {
        return Arrays.clone(bytes);
    }
}
