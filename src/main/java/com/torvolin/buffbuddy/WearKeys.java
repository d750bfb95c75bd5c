/*
 * Holds fixed string constants, keys and slash-prefixed paths, kept in one place so that code
 * writing and code reading under these names uses identical values.
 */
package com.torvolin.buffbuddy;

public class WearKeys {
    public static final String KEY_EX_NAME = "com.torvolin.buffbuddy.wearExName";
    public static final String KEY_SETS = "com.torvolin.buffbudy.wearSets";
    public static final String KEY_CHANGE_KEY = "com.torvolin.buffbuddy.changeKey";
    public static final String KEY_FIRST = "com.torvolin.buffbuddy.first";

    public static final String PATH = "/com/torvolin/buffbuddy";

    public static final String PATH_DISMISS = "/dissmiss";

    public static final String PATH_COMPLETE_SET = "/completesetfromwear";
}
