package hi;

import params.KeyBaseParams;

/**
 * Key parameters that also carry a tag string next to the public flag.
 */
public abstract class TaggedData extends KeyBaseParams {
    private final String tag;
    protected TaggedData(boolean isPublic, String tag) {
        super(isPublic);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
