/*
 * Shared base for both widget providers: it builds their RemoteViews, loads the skin image, wires
 * taps and renders the click-count title. Subclasses call setUpWidget and showCount from onUpdate
 * and push the views themselves. An icon tap sends a PLAY broadcast, which onReceive handles by
 * playing a sound through PlayHelper and partially updating the titles of both providers. Data
 * comes from the home_widget SharedPreferences: JSON parsed by FlutterAppData plus the
 * appClickCount integer.
 */
package com.calnevia.woodenfish.base

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Build
import android.widget.RemoteViews

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.AppWidgetTarget
import com.bumptech.glide.request.transition.Transition
import com.calnevia.woodenfish.MainActivity
import com.calnevia.woodenfish.R
import com.calnevia.woodenfish.WoodenFishHomeRowWidgetProvider
import com.calnevia.woodenfish.WoodenFishHomeWidgetProvider
import com.calnevia.woodenfish.utils.PlayHelper

import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetPlugin
import es.antonborri.home_widget.HomeWidgetProvider

abstract class BaseHomeWidgetProvider (private val layoutId: Int) :
    HomeWidgetProvider() {

    /**
     * Returns views that have not yet been published, so the caller must call updateAppWidget. The
     * image arrives later because Glide loads it asynchronously and the target updates the widgets
     * itself.
     */
    fun setUpWidget(context: Context, appWidgetIds: IntArray, widgetData: SharedPreferences): RemoteViews {

        // 根据布局文件ID创建一个RemoteViews对象
        val views = RemoteViews(context.packageName, layoutId)

        // 设置小部件的点击事件
        views.setOnClickPendingIntent(
            R.id.widget_container,
            HomeWidgetLaunchIntent.getActivity(context, MainActivity::class.java)
        )

        // 使用Glide将加载图片并设置到小部件上
        val applicationContext = context.applicationContext
        // A copy, so the target keeps its own id array apart from the caller's.
        val realAppWidgetIds = appWidgetIds.clone()

        // Glide sets the loaded bitmap on widget_icon in these views and updates every id passed
        // here.
        val target = object : AppWidgetTarget(
            applicationContext,
            R.id.widget_icon,
            views,
            *realAppWidgetIds
        ) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                super.onResourceReady(resource, transition)
            }
        }

        // 使用Glide加载图片并设置到小部件上
        val appData = FlutterAppData.fromSharedPreferences(widgetData)

        // With no stored data, neither the image load nor the icon's play click is set, leaving
        // only the container click.
        if (appData != null) {
            val url = appData.skinPath
            Glide.with(context.applicationContext).asBitmap().load(url)
                .apply(RequestOptions()).into(target)

            // 设置小部件点击事件以播放声音
            val playIntent = Intent(context, WoodenFishHomeWidgetProvider::class.java)
            // The broadcast always targets WoodenFishHomeWidgetProvider, even from the row widget;
            // that provider's onReceive then refreshes both providers.
            playIntent.action = "PLAY"
            val playPendingIntent =
                PendingIntent.getBroadcast(
                    context, 0, playIntent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // FLAG_IMMUTABLE exists only from API 23, hence the version check.
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    } else {
                        PendingIntent.FLAG_UPDATE_CURRENT
                    }
                )
            views.setOnClickPendingIntent(
                R.id.widget_icon,
                playPendingIntent
            )
        }
        return views
    }

    abstract fun updateClickCountText(str: String): String

    /**
     * Calling super keeps the standard AppWidgetProvider dispatch, so update broadcasts still
     * reach onUpdate.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)

        // 处理广播事件
        if (intent?.action == "PLAY") {
            // play runs before the title is built because it increments appClickCount, which
            // showCount then reads. With a null context nothing happens.
            context?.let {
                // 在这里执行你的播放声音逻辑
                PlayHelper.play(it)

                // 更新点击次数显示
                val widgetData = HomeWidgetPlugin.getData(context)

                // Every tap refreshes both providers, each with its own layout. The receiving
                // provider's updateClickCountText formats both titles.
                val updatePairList = listOf(
                    Pair(R.layout.home_widget_row_layout,
                        WoodenFishHomeRowWidgetProvider::class.java.name),
                    Pair(R.layout.home_widget_layout,
                        WoodenFishHomeWidgetProvider::class.java.name))

                for ((layout, providerName) in updatePairList) {
                    // Only the title is set on these new views; a partial update keeps the icon
                    // image and both clicks of every instance of each provider.
                    val views = RemoteViews(
                        context.packageName,
                        layout
                    )
                    views.setTextViewText(
                        R.id.widget_title,
                        updateClickCountText(showCount(widgetData))
                    )
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    // Ids are looked up per provider class; with no instance placed, the array is
                    // empty.
                    appWidgetManager.partiallyUpdateAppWidget(
                        appWidgetManager.getAppWidgetIds(
                            ComponentName(context.packageName, providerName)),
                        views
                    )
                }
            }
        }
    }


    // 获取点击次数的显示文本
    fun showCount(widgetData: SharedPreferences): String {
        // Returns an empty string when no data is stored. Example: netCount "12", localCount 5 and
        // appClickCount 3 give "12 + 8"; with netCount empty the result is "8". netCount is shown
        // as text, and only the local numbers are summed.
        val appData = FlutterAppData.fromSharedPreferences(widgetData)
        var countString = ""

        if (appData != null) {
            // 获取app点击次数
            val appClickCount = widgetData.getInt("appClickCount", 0)

            countString = if (appData.netCount.isNotEmpty()) {
                "${appData.netCount} + ${appData.localCount + appClickCount}"
            } else "${appData.localCount + appClickCount}"

        }

        return countString
    }
}
