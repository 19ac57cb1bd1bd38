/*
 * Holds the one application-wide set of kiosk collaborators and the shared header and tint
 * drawables. When the class loads, a static block maps each item type to its model class in
 * ServiceLookup. The constructor runs app setup, registers a bus provider if none exists, loads
 * the drawables, lets the subclass install its factories, then loads settings from a bundled XML
 * path. Collaborators are injected through set-once setters and read back through plain getters,
 * and getInstance returns whatever the subclass stored in the static instance field.
 */
package app.cyneza;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.graphics.ColorUtils;

import com.ralvavan.dp.connection.model.SocialSharingMetadata;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.cyneza.controller.CyneZaDeepLinkHandlerInterface;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;
import com.ralvavan.utils.theme.KioskThemeInterface;

import app.content.ItemType;
import app.factory.ComponentFactory;
import app.di.ServiceContainer;
import app.service.ServiceLocator2;
import app.image.ServiceProvider;
import app.content3.ContentStore;
import app.widget.WidgetFactory;
import app.issue.IssueTaskFactory;
import app.ui.drawable.TintedDrawable;
import kiosk2.FragmentBuilderFactory;
import kiosk2.KioskIntentFactory;
import appsupport.AppInitializer;
import bus.BusProvider;
import app.settings.AppSettings;
import com.ralvavan.dp.kioskkit.model.Product;
import app.lookup.ServiceLookup;
import app.resources.Attributes;
import res.ConfigBooleans;
import app.res.DrawableRes;

public abstract class CyneZaManager {

    static{
        // Runs once, when the class is first loaded, so these mappings exist before any manager is
        // constructed or looked up.
        ServiceLookup.register(ItemType.ISSUE,Issue.class);
        ServiceLookup.register(ItemType.TITLE,Title.class);
        ServiceLookup.register(ItemType.stitchView,Stitch.class);
        ServiceLookup.register(ItemType.CATEGORY,Category.class);
        ServiceLookup.register(ItemType.SUBSCRIPTION,Product.class);
    }

    /**
     * Nothing in this class assigns it, so a subclass must set it for getInstance to succeed.
     */
    protected static CyneZaManager instance;
    protected ComponentFactory controllerFactory;
    protected Application application;
    protected CyneZaDeepLinkHandlerInterface deepLinkHandler;
    protected KioskIntentFactory intentFactory;

    private Drawable tintSource;
    /**
     * Wraps a separate copy of tintSource so that recoloring it never changes the source drawable.
     */
    private TintedDrawable tintedDrawable;
    private KioskThemeInterface kioskTheme;
    private WidgetFactory widgetFactory;
    private ContentStore service;
    private ServiceProvider serviceFactory;
    private ServiceContainer presentationFactory;
    private ServiceLocator2 kioskKitFactory;
    private IssueTaskFactory taskInfoPushFactory;
    private Drawable headerDrawable;
    private AppSettings appSettings;
    private FragmentBuilderFactory fragmentFactory;

    protected CyneZaManager(Application application) {
        this.application = application;
        AppInitializer.init(application);

        // Registers a bus only when none is present, so a bus registered earlier is kept and
        // building a second manager does not replace it.
        if (ServiceLocator.getInstance().getService(BusProviderInterface.class) == null) {
            ServiceLocator.getInstance().register(BusProviderInterface.class, new BusProvider());
        }

        // Needs application, which is assigned above; both drawables come from its resources and
        // theme.
        initDrawables();
        // Subclass code runs here, inside the base constructor. Its own field initializers have
        // not run yet, and getAppSettings still returns null because appSettings is assigned only
        // after this call.
        initFactories();
        this.appSettings = new AppSettings(this.application);
        // The settings path is fixed, so every subclass reads the same bundled XML file.
        this.appSettings.load("com/ralvavan/dp/template/resources/aveappsettings.xml");
    }

    public static CyneZaManager getInstance() {
        if(instance != null) {
            return instance;
        }
        // Reached whenever no subclass has assigned instance yet; the unchecked exception aborts
        // the caller.
        throw new RuntimeException("CyneZa has not bee initialized. Please call CyneZa.initialize(Context applicationContext) function");
    }

    protected abstract void initFactories();

    /**
     * Theme references are followed through to the final value. If the attribute is missing,
     * resolveAttribute leaves data at the TypedValue default of 0, which reads as a transparent
     * color.
     */
    private static int resolveThemeColor(Context context) {
        TypedValue typedValue = new TypedValue();
        Theme theme = context.getTheme();
        theme.resolveAttribute(Attributes.themeColor, typedValue, true);
        return typedValue.data;
    }

    private void initDrawables() {
        // The header drawable is loaded first; setTintSource then builds the tinted copy from the
        // second drawable.
        setHeaderDrawable(loadDrawable(DrawableRes.header));
        setTintSource(loadDrawable(DrawableRes.tint));
    }

    /**
     * Each collaborator setter from here to setIntentFactory keeps only the first non-null value.
     * A later call prints the stack trace of a RuntimeException that is never thrown, so the
     * caller carries on and the earlier object stays in place. Passing null first leaves the slot
     * open for a later call.
     */
    public void setKioskKitFactory(ServiceLocator2 factory) {
        if (this.kioskKitFactory == null) {
            this.kioskKitFactory = factory;
        } else {
            new RuntimeException("KioskKit Manager's Factory " + this.kioskKitFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }
    public void setPresentationFactory(ServiceContainer factory) {
        if (this.presentationFactory == null) {
            this.presentationFactory = factory;
        } else {
            new RuntimeException("KioskKit Presentation's Factory " + this.presentationFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    public void setServiceFactory(ServiceProvider factory) {
        if (this.serviceFactory == null) {
            this.serviceFactory = factory;
        } else {
            new RuntimeException("KioskKit Service's Factory " + this.serviceFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    public void setKioskTheme(KioskThemeInterface kioskTheme) {
        if(this.kioskTheme == null) {
            this.kioskTheme = kioskTheme;
        } else {
            new RuntimeException("Kiosk theme " + this.kioskTheme.getClass() + " should be instantiated only once. Think about the right time to instantiate this class.").printStackTrace();
        }
    }

    public void setService(ContentStore kioskService) {
        if (this.service == null) {
            this.service = kioskService;
        } else {
            new RuntimeException("Service " + this.service.getClass() + " should be instantiated only once. Think about the right time to instantiate this service.").printStackTrace();
        }
    }


    public void setControllerFactory(ComponentFactory kioskControllerFactory) {
        if (controllerFactory == null) {
            controllerFactory = kioskControllerFactory;
        } else {
            new RuntimeException("CyneZa Controller's factory " + controllerFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }


    public void setWidgetFactory(WidgetFactory widgetFactory) {
        if (this.widgetFactory == null) {
            this.widgetFactory = widgetFactory;
        } else {
            new RuntimeException("CyneZaWidget factory  " + this.widgetFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    public void setTaskInfoPushFactory(IssueTaskFactory taskInfoPushFactory) {
        if (this.taskInfoPushFactory == null) {
            this.taskInfoPushFactory = taskInfoPushFactory;
        } else {
            new RuntimeException("TaskInfoPush factory  " + this.taskInfoPushFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    /**
     * Reuses the single tintedDrawable and recolors it on each call, so every caller holds the
     * same object and the color from the most recent context wins.
     */
    public Drawable getTintDrawable(Context context) {
        tintedDrawable.setTintColor(resolveTintColor(context));
        return tintedDrawable;
    }

    public void setTintSource(Drawable drawable) {
        this.tintSource = drawable;
        // newDrawable gives a separate instance that shares the constant state. A drawable whose
        // getConstantState returns null fails here with a NullPointerException. Unlike the
        // collaborator setters, this one overwrites freely.
        this.tintedDrawable = new TintedDrawable(this.tintSource.getConstantState().newDrawable());
    }

    public void setDeepLinkHandler(CyneZaDeepLinkHandlerInterface handler) {
        if (this.deepLinkHandler == null) {
            this.deepLinkHandler = handler;
        } else {
            new RuntimeException("CyneZa DeepLink handler " + this.deepLinkHandler.getClass() + " should be instantiated only once. Think about the right time to instantiate this handler.").printStackTrace();
        }
    }

    public void setFragmentFactory(FragmentBuilderFactory fragmentFactory) {
        if (this.fragmentFactory == null) {
            this.fragmentFactory = fragmentFactory;
        } else {
            new RuntimeException("Fragment factory " + this.fragmentFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    public void setIntentFactory(KioskIntentFactory intentFactory) {
        if (this.intentFactory == null) {
            this.intentFactory = intentFactory;
        } else {
            new RuntimeException("Intent factory " + this.intentFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    private Drawable loadDrawable(int drawableResource) {
        Resources resources = application.getResources();

        // Passing the application theme lets theme attributes inside the drawable resolve.
        return resources.getDrawable(drawableResource, application.getTheme());
    }

    // Theme color at alpha 50 when tinting is enabled, otherwise fully transparent
    private static int resolveTintColor(Context context) {
        // With tinting on, a theme color of 0xFF2196F3 becomes 0x322196F3, since 50 is 0x32 and
        // the RGB part stays the same.
        if (context.getResources().getBoolean(ConfigBooleans.tintEnabled)) {
            int color = resolveThemeColor(context);

            return ColorUtils.setAlphaComponent(color, 50);
        }
        else {
            return Color.TRANSPARENT;
        }
    }

    public Application getApplication() {
        return application;
    }

    public CyneZaDeepLinkHandlerInterface getDeepLinkHandler() {
        return deepLinkHandler;
    }

    public FragmentBuilderFactory getFragmentFactory() {
        return fragmentFactory;
    }

    public KioskIntentFactory getIntentFactory() {
        return intentFactory;
    }

    public Drawable getHeaderDrawable() {
        return headerDrawable;
    }

    public void setHeaderDrawable(Drawable headerDrawable) {
        this.headerDrawable = headerDrawable;
    }

    public ServiceLocator2 getKioskKitFactory() {
        return kioskKitFactory;
    }

    public ServiceContainer getPresentationFactory() {
        return presentationFactory;
    }

    public ServiceProvider getServiceFactory() {
        return serviceFactory;
    }

    public KioskThemeInterface getKioskTheme() {
        return kioskTheme;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    /**
     * Nothing is cached here; each call fetches the current settings from the KioskKitController
     * tied to the application.
     */
    public SocialSharingMetadata getConnectionService() {
        return KioskKitController.getInstance(application).getDownloadSettings().getSettings();
    }

    /**
     * Returns the ContentStore given to setService, or null before that call.
     */
    public ContentStore getService2() {
        return service;
    }

    public ComponentFactory getControllerFactory() {
        return controllerFactory;
    }

    public IssueTaskFactory getTaskInfoPushFactory() {
        return taskInfoPushFactory;
    }
}
