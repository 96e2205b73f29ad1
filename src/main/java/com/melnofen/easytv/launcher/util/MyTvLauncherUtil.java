/*
 * Manages the launcher's data: reArrangeCategoriesAndApks links categories and apks and publishes
 * them through DataHolder's static fields. The two update methods send apk changes to a content
 * provider whose URI is built from Constants. The other methods return fixed values (null, true or
 * the current date), and fetchAllCategories only sends a command through KRemoteClient before
 * returning null.
 */
package com.melnofen.easytv.launcher.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.melnofen.easytv.core.KRemoteClient;
import com.melnofen.easytv.launcher.entity.Apk;
import com.melnofen.easytv.launcher.entity.Category;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MyTvLauncherUtil {

    private static Object fetchAllCategoriesLock = new Object();
    
    public static List<Category> fetchAllCategories(Context context) {
        KRemoteClient kRemoteClient = KRemoteClient.getInstance(context);
        kRemoteClient.sendCommand("getAllCategories");
        Log.d("", "fetchAllCategories finish.");
        return null;
    }

    public static Date formatDate(String dateString){
        return new Date();
    }
    
    public static List<Apk> fetchAllApks(Context context) {
        return null;
    }
    
    public static boolean launchApk(Apk apk, Activity context) {
        return true;
    }
    
    public static void showLauncherHome(Activity context) {
    }
    
    /**
     * Replaces every DataHolder category and apk collection, dropping earlier maps. Categories are
     * indexed first so each apk can find its category by id; an apk whose category id is missing
     * gets a null category and throws a NullPointerException on getApks. With duplicate category
     * ids, both stay in the list but the map holds the later one.
     */
    public static void reArrangeCategoriesAndApks(List<Category> categories,
            List<Apk> apks) {
        
        // merger
        int categoriesSize = categories.size();
        DataHolder.categories = new ArrayList<Category>(categoriesSize);
        DataHolder.categoryMap = new HashMap<Integer, Category>(categoriesSize);
        DataHolder.categoryNameMap = new HashMap<String, Category>(categoriesSize);

        int apksSize = apks.size();
        DataHolder.apks = new ArrayList<Apk>(apksSize);
        DataHolder.apkMap = new HashMap<Integer, Apk>(apksSize);
        Apk apk;
        Category category;
        int id;
        int categoryId;
        
        for (Category c : categories) {
            id = c.getId();
            // A fresh list for each category means that running this again does not add the same
            // apks twice.
            c.setApks(new ArrayList<Apk>());
            DataHolder.categoryMap.put(id, c);
            // Lower-casing makes the key case-insensitive, so "Sports" is stored under "sports"; a
            // null name throws.
            DataHolder.categoryNameMap.put(c.getName().toLowerCase(), c);
            DataHolder.categories.add(c);
        }
        
        for (Iterator<Apk> it = apks.iterator(); it.hasNext();) {

            apk = it.next();
            id = apk.getId();
            categoryId = apk.getCaId();
            category = DataHolder.categoryMap.get(categoryId);

            category.getApks().add(apk);
            apk.setCategory(category);
            DataHolder.apkMap.put(id, apk);
            DataHolder.apks.add(apk);
            
        }
    }
    
    /*
     * favourite
     */
    public static int updateFavouriteOfApk(Context context, int apkid, boolean favourite) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(Constants.CONTENT_DATA_PROVIDER + Constants.TABLE_APK);
        ContentValues values = new ContentValues();
        values.put(Constants.ID_STRING, apkid);
        values.put(Constants.FAVOURITE_STRING, favourite);
        // Sends the id and favourite as values, with the fixed selection string and no arguments;
        // the provider decides how to apply them, and the result is the row count it reports.
        return cr.update(uri, values, Constants.FIELD_FAVAORITE, null);
        
    }
    
    /*
     * update viewCount
     */
    public static int incrementViewCountOfApk(Context context, int apkid) {
        
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(Constants.CONTENT_DATA_PROVIDER + Constants.TABLE_APK);
        ContentValues values = new ContentValues();
        values.put(Constants.ID_STRING, apkid);

        // Only the id is sent and no count value, so any increment is left to the provider, keyed
        // by this selection string.
        return cr.update(uri, values, Constants.FIELD_VIEW_COUNT, null);
    }
    
    public static void settingsList(Context context) {

    }
}
