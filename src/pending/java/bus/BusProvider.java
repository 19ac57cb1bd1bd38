package bus;

import com.ralvavan.utils.square.BusProviderInterface;

import qm.b_2;

/**
 * Adapts BusProviderInterface onto a b_2 instance, which every post, register and unregister call
 * on this provider shares.
 */
public final class BusProvider implements BusProviderInterface {

    private b_2 bus = new b_2();


    @Override
    public void post(Object event) {
        bus.i(event);
    }

    @Override
    public void register(Object object) {
        bus.j(object);
    }

    @Override
    public void unregister(Object object) {
        bus.l(object);
    }
}
