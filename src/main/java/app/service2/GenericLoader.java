/*
 * Generic loader contract: load yields a container for the given parameters, while loadPage yields
 * one page of results. Both listeners receive the parameters back together with a connection
 * error.
 */
package app.service2;

import com.ralvavan.utils.service.error.ConnectionError;

public interface GenericLoader<Params, Container, Result> {
    interface ContainerListener<Params, Container> {
        void onContainer(Params params, Container container, ConnectionError connectionError);
    }

    interface ResultListener<Params, Result> {
        void onResult(Params params, Result result, ConnectionError connectionError);
    }

    void load(Params params, ContainerListener<Params, Container> listener);
    void loadPage(Params params, int page, ResultListener<Params, Result> listener);
}
