/*
 * Holds shared constants: grid spacing and column count, accepted image file extensions, and an
 * album name.
 */
package com.fentavio.near;

import java.util.Arrays;
import java.util.List;

public class AppConstant {
    public final static int GRID_PADDING = 8;
    public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");
    public static final String PHOTO_ALBUM = "NAT";
    public static final int NUM_OF_COLUMNS = 3;
}
