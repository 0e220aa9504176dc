/*
 * Wraps the Universal Image Loader singleton so image views can be filled from URLs or local
 * paths. initImageLoader configures the shared loader and must run before any load call. The load
 * overloads pass a URL, target view, display options and optional listener straight to
 * displayImage. loadRound builds its own rounded-corner options on each call.
 */
package com.melmera.speed.management.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderUtil {

    /**
     * Taken once per process from getInstance, so it is the same object that initImageLoader
     * configures.
     */
    private static final ImageLoader m_loader = ImageLoader.getInstance();

    /**
     * Used when no options are given: images are kept in both the memory cache and the disk cache.
     */
    private static final DisplayImageOptions m_defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                                                                                                 .cacheOnDisc(true)
                                                                                                 .build();

    /**
     * 初始化图片加载器
     * @param context
     */
    public static void initImageLoader(Context context) {
        // Three loader threads run below normal priority. LIFO order serves the most recently
        // requested image first. The disk cache is capped at 80 MiB and 10000 files, with files
        // named by an MD5 hash.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
                                                                                       .threadPoolSize(3)
                                                                                       .denyCacheImageMultipleSizesInMemory()
                                                                                       .discCacheFileNameGenerator(new Md5FileNameGenerator())
                                                                                       .tasksProcessingOrder(QueueProcessingType.LIFO)
                                                                                       .discCacheSize(80 * 1024 * 1024)
                                                                                       .discCacheFileCount(10000)
                                                                                       .build();
        ImageLoader.getInstance().init(config);
    }

    public static void load(ImageView imageView, String url){
        // null attaches no callbacks.
        m_loader.displayImage(url,imageView,m_defaultOptions,null);
    }
    public static void load(ImageView imageView, String url, DisplayImageOptions options){
        m_loader.displayImage(url,imageView,options,null);
    }

    public static void load(ImageView imageView, String url, DisplayImageOptions options, ImageLoadingListener listener){
        m_loader.displayImage(url,imageView,options,listener);
    }

    /**
     * Shows an image with corners rounded by roundPx, after a one-second delay and with
     * power-of-two downsampling. A new Handler is created here, so the call needs a thread with a
     * Looper, normally the main thread.
     */
    public static void loadRound(ImageView imageView, String imgPath, int roundPx){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)  // default //加载前不重置imageview，不显示默认图片
                .delayBeforeLoading(1000)   //加载前延迟1s
                .cacheInMemory(true)    //默认为false, 在内存中缓存
                .cacheOnDisc(true)    //默认为false,再sd中缓存
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)    //按2的幂次缩小采样
                .bitmapConfig(Bitmap.Config.ARGB_8888)  //默认
                .displayer(new RoundedBitmapDisplayer(roundPx)) //圆角
                .handler(new Handler()) //默认
                .build();
        String url = imgPath;
        if (imgPath != null && !imgPath.startsWith("http://") && !imgPath.startsWith("https://")) {
            url = "file://" + imgPath;
        }
        m_loader.displayImage(url,imageView,options,null);
    }

}
