/*
 * Boots the kiosk service graph. Construction on an unconnected KioskKitController registers
 * builders and services in ServiceLocator and CyneZaManager. It then hands this object to the
 * controller as a ready listener. onResult arms a timeout, asks ServerApi to register the device
 * and registers the image service. onConnectionEstablished cancels that timeout. The notified flag
 * lets the ErrorListener hear at most once, from either the timeout or the connection reply.
 */
package app.kiosk5;

import android.content.Context;
import android.os.Handler;

import app.account.InfoService;
import app.account.ServerApi;
import app.api.ProductServiceImpl;
import app.content2.StitchCoordinatorImpl;
import app.content3.ContentStore;
import app.di.ServiceContainer;
import app.di.ServiceContainerImpl;
import app.error.VolleyErrorFactory;
import app.factory.ComponentFactory;
import app.factory.DefaultComponentFactory;
import app.image.ImageServiceFactory;
import app.image.ServiceRegistry;
import app.kiosk.widget.WidgetActionHandler;
import app.service.ServiceLocator2;
import app.service.ServiceProvider;
import app.cyneza.CyneZaManager;
import app.stitch.kiosk.KioskStitchInfoSource;
import app.stitch.service.StitchService;
import builder.BasicContentBuilder;
import builder.ContentBuilder;
import builder.ContentBuilders;
import builder.SubtitledContentBuilder;
import requests.CachePolicy;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.framework.event.EventLogger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.error.ConnectionErrorFactoryInterface;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import app.listener.DeviceRegistrationListener;
import drawable.DefaultDrawableProvider;
import raldavia.WebClientBase;
import webclient.DefaultWebClient;
import widget.DrawableProvider;
import error.ErrorListener;
import app.store.service.StoreModelService;
import kiosk.service.listener.BooleanListener;
import app.builder.ActionBuilder;
import app.builder.StoreModelRequest;
import request.StoreModelRequestManager;
import app.builder.VideoRequest;
import app.builder.WidgetDataService;
import app.builder.WidgetBuilder;

public class KioskInitializer implements BooleanListener, DeviceRegistrationListener {
    protected Context context;
    protected KioskKitController kioskKit;
    /**
     * Set by whichever of the timeout task or onConnectionEstablished notifies first; both check
     * it before notifying.
     */
    protected boolean notified = false;
    /**
     * Set only by onConnectionEstablished; it stops the timeout task from showing its dialog once
     * a reply has come in.
     */
    protected boolean connectionResolved = false;
    protected ErrorListener listener;
    protected Runnable timeoutTask;
    /**
     * Created when the object is built, so the timeout task runs on the UI handler from
     * SafeHandler.
     */
    protected Handler uiHandler = SafeHandler.getInstance().createUIHandler();

    public KioskInitializer(Context context, ErrorListener listener) {
        // The application context is kept, not the caller's, and it is also what the controller
        // and registries receive.
        this.context = context.getApplicationContext();
        this.listener = listener;
        kioskKit = KioskKitController.getInstance(this.context);
        // When the controller is already connected, nothing is registered and no listener is
        // attached. onResult then only comes if attachListener is called from outside.
        if (!kioskKit.isConnected()) {
            registerCoreServices();
            attachListener();
        }
    }

	/**
	 * Registers factories rather than instances, so each builder is made when the locator calls
	 * create.
	 */
	private void registerServices() {
		ServiceLocator.getInstance().register(VideoRequest.class, new ServiceLocator.ServiceFactory<VideoRequest>() {
			@Override
			public VideoRequest create() {
				return new ContentBuilders.LocalizedBuilder();
			}
		});

		// Register basic content builder
		ServiceLocator.getInstance().register(BasicContentBuilder.class, new ServiceLocator.ServiceFactory<BasicContentBuilder>() {
			@Override
			public BasicContentBuilder create() {
				return new ContentBuilders.BasicIssueContentBuilder();
			}
		});

		ServiceLocator.getInstance().register(ContentBuilder.class, new ServiceLocator.ServiceFactory<ContentBuilder>() {
			@Override
			public ContentBuilder create() {
				return new ContentBuilders.IssueContentBuilder();
			}
		});

		// Register subtitled content builder
		ServiceLocator.getInstance().register(SubtitledContentBuilder.class, new ServiceLocator.ServiceFactory<SubtitledContentBuilder>() {
			@Override
			public SubtitledContentBuilder create() {
				return new ContentBuilders.SubtitledIssueContentBuilder();
			}
		});

		// Register stitch entity builder
		ServiceLocator.getInstance().register(StoreModelRequest.class, new ServiceLocator.ServiceFactory<StoreModelRequest>() {
			@Override
			public StoreModelRequest create() {
				return new ContentBuilders.StitchEntityBuilder();
			}
		});

		ServiceLocator.getInstance().register(WidgetBuilder.class, new ServiceLocator.ServiceFactory<WidgetBuilder>() {
			@Override
			public WidgetBuilder create() {
				return new ContentBuilders.WidgetBuilder();
			}
		});

		ServiceLocator.getInstance().register(ActionBuilder.class, new ServiceLocator.ServiceFactory<ActionBuilder>() {
			@Override
			public ActionBuilder create() {
				return new ContentBuilders.BaseBuilder();
			}
		});
	}
	
	@Override
	public void onResult(boolean inResult) {
		startLoading();
		registerImageService();
		
	}


    /**
     * Calling this again replaces timeoutTask, and cancelTimeout removes only the task currently
     * held.
     */
    public void startLoading() {
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (!connectionResolved && listener != null && !notified) {
                    notified = true;
                    listener.showErrorDialog();
                }
            }
        };
        // The delay is the total cache timeout plus 10000 ms; if computeTotalTimeout gives 30000,
        // the dialog check runs after 40000 ms. It is posted before registration starts, so a
        // reply that comes at once still finds a task to cancel.
        uiHandler.postDelayed(timeoutTask, CachePolicy.computeTotalTimeout() + 10000);
        ServerApi.getInstance(context).registerDevice(this);
    }

    @Override
    public void onConnectionEstablished(ConnectionError inError) {
        cancelTimeout();
        connectionResolved = true;
        if (null != listener && !notified) {
            notified = true;
            // A non-success error goes to onConnectionError, and a success goes to
            // onConnectionFailed.
            if (!ConnectionError.isSuccess(inError))
                listener.onConnectionError(inError);
            else
                listener.onConnectionFailed(inError);
        }
    }

    public void attachListener() {
        // Gets the controller again if the field was cleared, so the ready listener is always
        // attached to a controller.
        if (null == kioskKit)
            kioskKit = KioskKitController.getInstance(context);
        kioskKit.addReadyListener(this);
    }

    /**
     * Reads the core URL from the controller's connection config, so that config must be in place
     * when onResult arrives.
     */
    protected void registerImageService() {
        ServiceLocator.getInstance().register(ImageServiceInterface.class,
                new ImageServiceFactory(kioskKit.getConnectionManager().getConnectionConfig().getCoreUrl()).createImageService());
    }

    /**
     * Does nothing when no task is pending; clearing the field makes a second call a no-op.
     */
    protected void cancelTimeout() {
        if (null != uiHandler && null != timeoutTask) {
            uiHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    /**
     * Order matters here. The service registry must exist before ServiceProvider is wired from it.
     * registerEngineServices adds more locator entries before the container is published. The
     * controller factory is set before the request manager is taken from it.
     */
    protected void registerCoreServices() {
		registerServices();

        // An already registered logger is kept; EventLogger is only the fallback.
        if (ServiceLocator.getInstance().getService(LoggerInterface.class) == null)
            ServiceLocator.getInstance().register(LoggerInterface.class, new EventLogger());

        app.image.ServiceProvider serviceFactory = new ServiceRegistry(context);
        CyneZaManager.getInstance().setServiceFactory(serviceFactory);


        // The new service provider is wired to the registry's downloads, storage and sync. It is
        // then set as CyneZaManager's kiosk kit factory, which IssueDownloadManager and
        // KioskWidgetLoader read.
        ServiceLocator2 newServices = new ServiceProvider(context);
        
        newServices.getDownloadService().setIssueService(serviceFactory.getDownloads());
        newServices.getLibraryService().setStorage(serviceFactory.getStorage());
        newServices.getSyncService().setDelegate(serviceFactory.getSync());
        newServices.getCatalogService().setProductManager(new ProductServiceImpl(serviceFactory.getStorage()), serviceFactory.getStorage());
        
        CyneZaManager.getInstance().setKioskKitFactory(newServices);



        // Each part of the container gets the provider's managers, so the container and
        // CyneZaManager share the same download, sync, library and catalog objects.
        ServiceContainer serviceContainer = new ServiceContainerImpl(context);
        serviceContainer.getStorage().setIssueManager(newServices.getDownloadService());
        serviceContainer.getStorage().setTitleManager(newServices.getSyncService());
        serviceContainer.getStorage().setSubscriptionManager(newServices.getCatalogService());

        serviceContainer.getCache().setIssueManager(newServices.getDownloadService());
        serviceContainer.getCache().setTitleManager(newServices.getSyncService());
        serviceContainer.getCache().setCategoryManager(newServices.getLibraryService());

        serviceContainer.getParser().setIssueManager(newServices.getDownloadService());
        serviceContainer.getParser().setTitleManager(newServices.getSyncService());
        serviceContainer.getParser().setCategoryManager(newServices.getLibraryService());

        serviceContainer.getDownloader().setAccountService(serviceFactory.getPreferences());
        serviceContainer.getDownloader().setIssueManager(newServices.getDownloadService());
        serviceContainer.getDownloader().setTitleManager(newServices.getSyncService());
        serviceContainer.getDownloader().setSubscriptionManager(newServices.getCatalogService());

        serviceContainer.getScheduler().setIssueManager(newServices.getDownloadService());
        serviceContainer.getScheduler().setTitleManager(newServices.getSyncService());
        serviceContainer.getScheduler().setSubscriptionManager(newServices.getCatalogService());
        serviceContainer.getScheduler().setRestoreService(serviceFactory.getAnalytics());
        
        registerEngineServices();

        CyneZaManager.getInstance().setPresentationFactory(serviceContainer);

        CyneZaManager.getInstance().setControllerFactory(createSettings());
		ServiceLocator.getInstance().register(StoreModelRequestManager.class, CyneZaManager.getInstance().getControllerFactory().createHelper());
		// The factory reads the controller factory when create is called, not now, so it uses
		// whatever factory is set at that time.
		ServiceLocator.getInstance().register(StoreModelService.class, new ServiceLocator.ServiceFactory<StoreModelService>() {
			@Override
			public StoreModelService create() {
				return CyneZaManager.getInstance().getControllerFactory().createDataProvider();
			}
		});
    }

    protected void registerEngineServices() {
        ServiceLocator.getInstance().register(StitchService.class,
                new KioskStitchInfoSource(InfoService.getInstance(context)));
		
		// The same store instance is set on CyneZaManager and registered in the locator, so both
		// give one object.
		StitchCoordinatorImpl contentStore = new StitchCoordinatorImpl(context);
		CyneZaManager.getInstance().setService(contentStore);
		ServiceLocator.getInstance().register(ContentStore.class, contentStore);
		
		ServiceLocator.getInstance().register(WidgetDataService.class, new WidgetActionHandler() );
		ServiceLocator.getInstance().register(DrawableProvider.class, new DefaultDrawableProvider());
		ServiceLocator.getInstance().register(WebClientBase.class, new DefaultWebClient());

		// Shared error factory, registered so ConnectionErrorFactoryInterface lookups get the
		// Volley-based one.
		ConnectionErrorFactoryInterface factory = VolleyErrorFactory.getInstance(context);
		ServiceLocator.getInstance().register(ConnectionErrorFactoryInterface.class, factory);
	}

    /**
     * Called once from registerCoreServices; a subclass can override it to supply a different
     * ComponentFactory.
     */
    public ComponentFactory createSettings() {
        return new DefaultComponentFactory(context);
    }

}
