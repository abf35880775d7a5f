package app.state;

/**
 * Reader preferences with no validation: ints start at 0, booleans at false, strings at null, and
 * every setter stores any value it gets.
 */
public class ReaderSettings {
    private int fontSize;

    private String fontName;

    private String languageCode;

    private int lineSpacing;

    private boolean nightMode;

    private boolean autoScroll;

    private String themeName;

    public int getLineSpacing() {
        return lineSpacing;
    }

    public String getThemeName(){
        return themeName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontName() {
        return fontName;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    /**
     * nightMode and themeName are separate fields; setting one never changes the other.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }
}
