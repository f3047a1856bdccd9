/*
 * Lists installed packages whose lowercased package name contains a search key, and stores each
 * match's display label and package name as a map in a shared static list. Callers read
 * searchResults after calling searchInstalledApps.
 */
package com.zennovan.locker.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppSearchUtils {

    /**
     * A new list replaces this one on every search, so anyone holding an earlier reference keeps
     * the old results.
     */
    public static ArrayList<HashMap<String,Object>> searchResults;

    public static void searchInstalledApps(Context context, String searchkey) {

        searchResults =new ArrayList<HashMap<String, Object>>();

        final PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        for (PackageInfo packageInfo : packages) {
            String packageStr = packageInfo.packageName.toLowerCase();
            // Only the package name is lowercased, so the match ignores case only when the key is
            // already lowercase.
            if(packageStr.contains(searchkey))
            {
                HashMap<String,Object> map = new HashMap<String,Object>();
                // Stores the label exactly as loadLabel returns it, a CharSequence rather than a
                // String.
                map.put("appName",packageInfo.applicationInfo.loadLabel(pm));
                map.put("packageName",packageInfo.packageName);
                searchResults.add(map);
            }
        }
    }
}
