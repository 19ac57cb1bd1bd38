package base;

import android.app.Application;

/**
 * The base of the app's Application classes (ReaderApplication, then MagazineApplication).
 */
public class BaseApplication extends Application {
}
