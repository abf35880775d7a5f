package hi;

import util.ArrayHashUtil;

/**
 * Tagged bytes marked public; storing and reading both go through ArrayHashUtil.copy.
 */
public class PublicBlob extends TaggedData {
    private final byte[] bytes;
    public PublicBlob(byte[] bytes, String tag) {
        super(true, tag);
        this.bytes = ArrayHashUtil.copy(bytes);
    }

    public byte[] getBytes() {
        return ArrayHashUtil.copy(bytes);
    }
}
