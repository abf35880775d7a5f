package hi;

import util.ArrayHashUtil;

/**
 * Tagged bytes marked non-public; storing and reading both go through ArrayHashUtil.copy.
 */
public class PrivateBlob extends TaggedData {
    private final byte[] bytes;
    public PrivateBlob(byte[] bytes, String tag) {
        super(false, tag);
        this.bytes = ArrayHashUtil.copy(bytes);
    }

    public byte[] getBytes() {
        return ArrayHashUtil.copy(bytes);
    }
}
