/*
 * Describes an icon entry by package, class and icon name, storing both the split and the
 * slash-joined forms.
 */
package com.transsion.uiengine.theme.plugin.bean;

public class XMLIcon {
    public String class_name;
    public String icon_name;
    public String package_class;
    public String package_name;

    /**
     * Splits on '/': "a.b/a.b.Main" yields a.b and a.b.Main; a string without '/' throws
     * ArrayIndexOutOfBoundsException.
     */
    public XMLIcon(String packageClass, String iconName) {
        this.package_class = packageClass;
        String[] split = packageClass.split("/");
        this.package_name = split[0];
        this.class_name = split[1];
        this.icon_name = iconName;
    }

    public XMLIcon(String packageName, String className, String iconName) {
        this.package_name = packageName;
        this.class_name = className;
        this.icon_name = iconName;
        this.package_class = packageName + "/" + className;
    }
}
