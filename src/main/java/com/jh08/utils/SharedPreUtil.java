/*
 * Static helpers read and write boolean, String and int values in one private SharedPreferences
 * file named by FILE_NAME. Every method opens the file into the shared static field sp on first
 * use, so whichever Context arrives first obtains it, and later calls reuse it. Writes use commit,
 * which saves synchronously and blocks the caller until done. Reads return the given default when
 * the key is absent.
 */
package com.jh08.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtil {
    private static SharedPreferences sp;

    public static final String FILE_NAME = "jimiLivePro_msgFragment_info";

    /**
     * defValue is a Boolean unboxed into getBoolean's primitive parameter, so passing null throws
     * NullPointerException; the same holds for value in savedBoolean.
     */
    public static boolean getBoolean(Context context, String key, Boolean defValue){
        if (sp == null){
            sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        return sp.getBoolean(key, defValue);
    }




    public static void savedBoolean(Context context, String key, Boolean value){
        if (sp == null){
            sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putBoolean(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue){
        if (sp == null){
            sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        return sp.getString(key, defValue);
    }




    /**
     * Despite its name, defValue here is the value stored under key, not a fallback.
     */
    public static void savedString(Context context, String key, String defValue){
        if (sp == null){
            sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putString(key, defValue).commit();
    }

    public static int getInt(Context context, String key, int defValue){
        if (sp == null){
            sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        return sp.getInt(key, defValue);
    }




    public static void savedInt(Context context, String key, int value){
        if (sp == null){
            sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putInt(key, value).commit();
    }

}
