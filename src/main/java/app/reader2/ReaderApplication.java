/*
 * Starts the app: it creates the KioskApplication singleton before base initialization, registers
 * reader and framework event handlers on the shared bus, and sets the reader to embedded mode with
 * debugging off.
 */
package app.reader2;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;

import jp.co.valvilio.magazine.ralvavan.ReaderEvents;

public class ReaderApplication extends base.BaseApplication {
    @Override
    public void onCreate() {
        KioskApplication.create(this);
        super.onCreate();

        BusProviderInterface bus = ServiceLocator.getInstance().getService(BusProviderInterface.class);
        bus.register(ReaderEvents.INSTANCE);
        bus.register(new FrameworkEventRegistrar());

        KioskKitController.debugEnabled = false;
        KioskKitController.readerEmbedded = true;
    }
}
