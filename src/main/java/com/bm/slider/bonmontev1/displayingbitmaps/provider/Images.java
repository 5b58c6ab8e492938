package com.bm.slider.bonmontev1.displayingbitmaps.provider;

/**
 * The stores of the category that ImageGridActivity loaded last, packed from index 0; the grid,
 * StoreDetailActivity and StoreNotAvailable read them by the same index.
 */
public class Images {
    /** Most stores that one category file may list. */
    private static final int MAX_STORES = 200;

    public static int CATEGORY_ID = 0;
    public static int TOTALSTORE = 0;
    public static String CATEGORY_TITLE = "";
    public static String[] imageNameStr = new String[MAX_STORES];
    public static String[] imageBonuStr = new String[MAX_STORES];
    public static String[] imageThumbUrls = new String[MAX_STORES];
    public static String[] storeDetailStr = new String[MAX_STORES];
    public static String[] storeUrl = new String[MAX_STORES];
    public static int[] storeBonusFlag = new int[MAX_STORES];
    public static int[] storeAppBlockFlag = new int[MAX_STORES];
}
