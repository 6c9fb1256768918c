/*
 * Saves a SharedPreferences editor with apply() when the Editor interface has that method, and
 * otherwise with commit(). The method is found once by reflection at class load. If the reflective
 * call throws, the same edit falls back to commit().
 */
package com.maven.list;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCompat {
    /**
     * Null when Editor has no apply method; it is resolved once, so each call skips the lookup.
     */
    private static final Method sApplyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        Method method = null;
        try {
            Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
            method = cls.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            // fall through
        }
        return method;
    }

    /**
     * apply가 있으면 apply, 없으면 commit을 사용함.
     */
    public static void apply(SharedPreferences.Editor editor) {
        if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException unused) {
                // fall through
            } catch (IllegalAccessException unused) {
                // fall through
            }
        }
        editor.commit();
    }
}
