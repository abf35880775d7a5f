package app.state;

/**
 * Holds one category's name, cover and id without checks; strings are null and the index 0 until
 * set, and negatives are stored as given.
 */
public class ConfigValues {
    private String typeName;

    private String coverImgPath;

    private int typeId;

    public int getTypeId() {
        return typeId;
    }

    public String getCoverImgPath() {
        return coverImgPath;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setCoverImgPath(String coverImgPath) {
        this.coverImgPath = coverImgPath;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
