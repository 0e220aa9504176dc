/*
 * Maps the app's current locale language to a number: 1 for a code ending in zh, 3 for one ending
 * in es, and 2 for anything else.
 */
package com.melmera.speed.management.utils;

import com.melmera.speed.management.view.MyApplication;

public class LanguageUtil {

    public static int getLanguage(){
        // Reads the locale through MyApplication.myApplication, which must already be set.
        String language = MyApplication.myApplication.getResources().getConfiguration().locale.getLanguage();
        if(language.endsWith("zh")){
            return 1;
        }else if(language.endsWith("es")){
            return 3;
        }
        return 2;
    }

}
