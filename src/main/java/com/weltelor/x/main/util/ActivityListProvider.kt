package com.weltelor.x.main.util

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager

/**
 * The screens of the app, for a developer's jump list: every activity the package declares,
 * labelled by its short class name, each opening that screen from [activity].
 */
object ActivityListProvider {

    @JvmStatic
    fun provideList(activity: Activity): List<Pair<String, Runnable>> {
        val info = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_ACTIVITIES)
        return (info.activities ?: emptyArray()).map { declared ->
            val label = declared.name.substringAfterLast('.')
            label to Runnable {
                activity.startActivity(Intent().setComponent(ComponentName(activity.packageName, declared.name)))
            }
        }.sortedBy { it.first }
    }
}
