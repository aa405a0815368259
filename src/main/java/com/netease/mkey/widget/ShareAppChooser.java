/*
 * Shows the activities that can handle an intent in a bottom-sheet grid. They are ordered by their
 * last use for that intent action as stored in EkeyDb, then by a fixed package ranking, then by
 * activity name. Choosing one records the current time for that action and component. It then
 * launches a copy of the intent aimed at that component. If nothing resolves, no sheet is shown
 * and false is returned.
 */
package com.netease.mkey.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.cocosw.bottomsheet.BottomSheet;
import com.netease.mkey.R;
import com.netease.mkey.core.EkeyDb;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ShareAppChooser {

    /**
     * Package name and class name joined with no separator; this string keys both the stored times
     * and usageMap.
     */
    private static String componentKey(ResolveInfo info){
        return info.activityInfo.packageName + info.activityInfo.name;
    }

    /**
     * Lower numbers sort earlier; packages absent from the map rank as Integer.MAX_VALUE, after
     * every listed package.
     */
    private static final HashMap<String, Integer> packagePriority = new HashMap<>();
    static {
        packagePriority.put("im.yixin", 0);
        packagePriority.put("com.tencent.mm", 1);
        packagePriority.put("com.tencent.mobileqq", 2);
        packagePriority.put("com.sina.weibo", 3);
    }


    // Most recently used first, then preferred packages, then by activity name.
    private static void sortByUsage(final EkeyDb db, final String action, List<ResolveInfo> apps) {
        // Only nonzero times are cached, and getUsage treats a missing key as 0, so never-used
        // apps tie and fall through to the later rules.
        final HashMap<String, Long> usageMap = new HashMap<String, Long>();
        for (ResolveInfo app : apps) {
            String key = componentKey(app);
            Long time = db.getActionTime(action, key);
            if(time != 0)
                usageMap.put(key, time);
        }

        Collections.sort(apps, new Comparator<ResolveInfo>() {
            private long getUsage(String key) {
                Long usage = usageMap.get(key);
                if(usage == null)
                    return 0;
                return usage;
            }

            private int getPriority(String packageName) {
                Integer priority = packagePriority.get(packageName);
                if(priority == null)
                    return Integer.MAX_VALUE;
                return priority;
            }
            @Override
            public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                String key1 = componentKey(lhs);
                String key2 = componentKey(rhs);
                // Negated so that later times come first: usage 500 against 200 gives compareLong
                // 1, negated to -1, putting 500 first.
                int r = -compareLong(getUsage(key1), getUsage(key2));
                if(r != 0)
                    return r;

                // Ascending rank: a package ranked 1 beats an unlisted one at Integer.MAX_VALUE.
                r = compareLong(getPriority(lhs.activityInfo.packageName), getPriority(rhs.activityInfo.packageName));
                if(r != 0)
                    return r;

                // Final tie-break, ignoring case.
                return lhs.activityInfo.name.compareToIgnoreCase(rhs.activityInfo.name);
            }

            // Returns -1, 0 or 1 by direct comparison rather than subtraction.
            private int compareLong(long lhs, long rhs) {
                if(lhs > rhs)
                    return 1;
                if(lhs < rhs)
                    return -1;
                return 0;
            }
        });

    }

    public static boolean showAppChooser(final EkeyDb db, final Activity activity, String title, final Intent intent, boolean darkTheme) {

        BottomSheet.Builder builder;
        // Both themes use the grid layout; only the style differs.
        if(darkTheme) {
            builder = new BottomSheet.Builder(activity, R.style.BottomSheet_Dark);
            builder.grid();
        } else {
            builder = new BottomSheet.Builder(activity, R.style.BottomSheet_Light);
            builder.grid();
        }


        final PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        if(apps.size() == 0)
            return false;

        // Sorted in place before the sheet items are added, so item id i equals the index in apps
        // that the click listener reads back through which.
        sortByUsage(db, intent.getAction(), apps);

        for(int i=0; i<apps.size(); i++) {
            builder.sheet(i, apps.get(i).loadIcon(pm), apps.get(i).loadLabel(pm));
        }

        builder.listener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The time is saved before launching, so the app moves to the front next time even
                // if startActivity throws.
                db.saveActionTime(intent.getAction(), componentKey(apps.get(which)),
                        System.currentTimeMillis());
                ActivityInfo activityInfo = apps.get(which).activityInfo;

                ComponentName name=new ComponentName(activityInfo.applicationInfo.packageName,
                        activityInfo.name);

                // A clone keeps the caller's intent free of the component set here.
                Intent i=(Intent) intent.clone();

                i.setComponent(name);

                // A launch failure is only printed; the method has already returned true by then.
                try {
                    activity.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Caps the visible grid rows with an integer resource.
        builder.limit(R.integer.bs_initial_grid_row);
        builder.title(title);
        builder.show();
        return true;
    }



}
