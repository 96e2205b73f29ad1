/*
 * Process-wide static state shared across screens: the loaded apk and category lists with their
 * lookup maps, image maps, the settings list and last-click tracking. Fields stay null unless
 * initialised here or set by other code.
 */
package com.melnofen.easytv.launcher.util;

import android.app.Activity;

import com.melnofen.easytv.launcher.entity.Apk;
import com.melnofen.easytv.launcher.entity.Category;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataHolder {
    public static List<Apk> apks;
    public static List<Category> categories;
    public static Map<Integer, String> categoryImageMap = new HashMap<Integer, String>(9);
    
    /**
     * Built by MyTvLauncherUtil.reArrangeCategoriesAndApks; categoryNameMap keys are lower-cased
     * names.
     */
    public static Map<Integer, Category> categoryMap;
    public static Map<String, Category> categoryNameMap;
    public static Map<Integer, Apk> apkMap;

    public static Map<String, Integer> categoryIconMap = new HashMap<String, Integer>(9);
    
    public static String lastClickedCategory;
    public static int lastClickedMenu = -1;
    public static Activity currentActivity = null;
    
    public static boolean isApplicationStarted = false;
    
    public static List<SettingsUtil> settings;

    public static Map<Integer,Integer> indexImageMap;


    public static Map<Integer,Integer> indexImageMapSelected;
}
