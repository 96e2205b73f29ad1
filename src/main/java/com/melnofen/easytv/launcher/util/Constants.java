/*
 * Shared keys and values: preference names and flag values, category labels, selection kinds,
 * setting and favourite counts, and the content provider URI parts and field names that
 * MyTvLauncherUtil uses for its updates.
 */
package com.melnofen.easytv.launcher.util;

public class Constants {
    public static final String PREFS_MY_TV_LAUNCHER = "MY_TV_LAUNCHER";

    public static final String FAVOURITE_STRING = "favourite";
    public static final String ID_STRING = "id";

    public static final String TV_TEXT = "tv";
    public static final String LOCAL_MOVIE_TEXT = "movie";
    public static final String INTERNATIONAL_MOVIE_TEXT = "game";
    public static final String MUSIC_TEXT = "music";
    public static final String MULTIMEDIA_PLAYER_TEXT = "multimedia";
    public static final String SPORTS_TEXT = "sports";
    public static final String NEWS_TEXT = "news";
    public static final String KIDS_TEXT = "kids";
    public static final String OTHER_CHANNELS_TEXT = "other channels";
    
    public static final String SELECTION_CATEGORIES = "categories";
    public static final String SELECTION_APKS = "apks";
    
    public static final String CHINESE_LANGUAGE = "zh";
    
    public static final String TAB_TO_OPEN = "TAB_TO_OPEN";
    
    // user experience favourite prefrence settings
    public static final String USER_EXPERIENCE_FAVOURITE_APK = "userxperience";
    /**
     * The flag values are "yes" and "false", so Boolean.parseBoolean would read both as false;
     * compare stored values against these constants as strings.
     */
    public static final String USER_FAVOURITE_APK = "userfavourite";
    public static final String USER_EXPERIENCE_FAVOURITE_APK_TRUE = "yes";
    public static final String USER_EXPERIENCE_FAVOURITE_APK_FALSE = "false";
    
    
    public static final String SHOW_RESOLUTION_SETTING = "SHOW_RESOLUTION_SETTING";
    
    /**
     * to reset favourite apk selected.
     */
    public static final String RESET_FAVOURITE = "reset_favourite";
    
    public static final String HOME_URL = "http://www.sample-vendor.example";
    
    public static final int SETTINGS_COUNT = 8;
    
    public static final int MAX_FAVOURITES_SIZE = 5;
    
    /**
     * MyTvLauncherUtil.incrementViewCountOfApk passes this string verbatim as the update
     * selection.
     */
    public static final String FIELD_VIEW_COUNT = "viewcount";
    /**
     * Passed as the selection string of the favourite update in
     * MyTvLauncherUtil.updateFavouriteOfApk.
     */
    public static final String FIELD_FAVAORITE = "favaorite";
    
    public static final String TABLE_APK = "apk";
    public static final String TABLE_CATEGORY = "category";
    /**
     * Ends with a slash, so appending TABLE_APK or TABLE_CATEGORY puts the table name in the last
     * path segment, for example a URI ending in /apk.
     */
    public static final String CONTENT_DATA_PROVIDER = "content://com.ascendsolutions.amarket.providers.AMarketDataProvider/";
}
