/*
 * Wires the application's factories and theme into the CyneZaManager at startup. initialize sets
 * the intent, fragment, push-task and widget factories, then registers a cell view factory and the
 * kiosk theme in the ServiceLocator. Subclasses must supply the fragment builder and push-task
 * factories, while the intent and widget factories have overridable defaults.
 */
package app.kiosk4;

import app.store.navigation.IssuePushTaskInfo;
import app.store.navigation.StoreIntentFactory;
import app.cyneza.CyneZaManager;
import app.view.factory.CellViewFactory;
import app.widget.WidgetFactory;

import app.view.contract.CellViewFactoryContract;

import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.theme.KioskThemeImpl;
import com.ralvavan.utils.theme.KioskThemeInterface;

import kiosk2.FragmentBuilderFactory;
import kiosk2.KioskIntentFactory;
import res.ColorRes;

public abstract class AppInitializer {
   /**
    * Called once during startup by CyneZaActivity. The factories must be set here before
    * anything reads them from the manager.
    */
   public void initialize(final CyneZaManager manager) {
      manager.setIntentFactory(this.createIntentFactory());
      manager.setFragmentFactory(this.createFragmentBuilderFactory());
      manager.setTaskInfoPushFactory(this.createTaskInfoPushFactory());
      manager.setWidgetFactory(this.createWidgetFactory());
      // Registered as a factory rather than as an instance, so the ServiceLocator builds a
      // CellViewFactory when one is requested.
      ServiceLocator.getInstance().register(CellViewFactoryContract.class, new ServiceLocator.ServiceFactory<CellViewFactoryContract>() {
         @Override
         public CellViewFactoryContract create() {
            return new CellViewFactory();
         }
      });
      // The theme is built from three colour resources of the application. It must be set on the
      // manager before the next line reads it back for registration.
      manager.setKioskTheme(new KioskThemeImpl(manager.getApplication().getResources().getColor(ColorRes.kioskPrimary), manager.getApplication().getResources().getColor(ColorRes.kioskSecondary), manager.getApplication().getResources().getColor(ColorRes.kioskTertiary)));
      ServiceLocator.getInstance().register(KioskThemeInterface.class, manager.getKioskTheme());
   }

   protected abstract FragmentBuilderFactory createFragmentBuilderFactory();

   protected KioskIntentFactory createIntentFactory() {
      return new StoreIntentFactory();
   }

   /**
    * The default widget factory is a CellViewFactory, the same class registered as the cell view
    * contract, but this call creates a separate instance.
    */
   protected WidgetFactory createWidgetFactory() {
      return new CellViewFactory();
   }

   protected abstract IssuePushTaskInfo createTaskInfoPushFactory();
}
