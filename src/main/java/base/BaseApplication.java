package base;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The base of the app's Application classes (ReaderApplication, then MagazineApplication). Its
 * start initialises Fresco, which every drawee view of the app (the reader's thumbnails, search and
 * annotation rows, the kiosk widgets' images) needs before it inflates.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initImagePipeline(this);
    }

    /** Fresco's image pipeline and drawee controllers, once a process, as the start sets them up. */
    public static void initImagePipeline(Context context) {
        Fresco.initialize(context);
    }
}
