/*
 * One settings entry holding an id, an int icon value and an Intent; DataHolder.settings keeps a
 * list of these. All three are plain fields with no checks.
 */
package com.melnofen.easytv.launcher.util;

import android.content.Intent;

public class SettingsUtil {

    private int id;
    private int settingsIcon;
    private Intent intent;
    
    
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getSettingsIcon() {

        return settingsIcon;
    }
    public void setSettingsIcon(int settingsIcon) {
    
        this.settingsIcon = settingsIcon;
    }
    public Intent getIntent() {
    
        return intent;
    }
    public void setIntent(Intent intent) {
    
        this.intent = intent;
    }
    
    
    
}
