package bus;

import com.ralvavan.utils.square.BusProviderInterface;

import com.squareup.otto.Bus;

/**
 * Adapts BusProviderInterface onto an Otto Bus, which every post, register and unregister call
 * on this provider shares.
 */
public final class BusProvider implements BusProviderInterface {

    private Bus bus = new Bus();


    @Override
    public void post(Object event) {
        bus.post(event);
    }

    @Override
    public void register(Object object) {
        bus.register(object);
    }

    @Override
    public void unregister(Object object) {
        bus.unregister(object);
    }
}
