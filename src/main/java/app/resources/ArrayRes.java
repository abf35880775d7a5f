package app.resources;

import com.transsion.theme.R;

/**
 * Array ids, taken from R so they follow the build.
 */
public abstract class ArrayRes {
    public static int address_labels = R.array.address_labels;
    public static int defaultThemes = R.array.defaultThemes;
    public static int religionNames = R.array.religionNames;
    public static int special_phone_models = R.array.special_phone_models;
}
