package jp.co.valvilio.magazine.provider;

import jp.co.valvilio.magazine.exception.RemException;

/**
 * Receives loaded data, possibly more than once: a cached result first, then the network one. The
 * status tells where a result came from and whether more calls follow.
 */
public interface LoadListener<T> {

    void onLoaded(T data, LoadStatus status, RemException exception);

    /**
     * Where a result came from, and whether more calls of the load follow: an intermediate result
     * (a stale or early one that a later call replaces) hasMoreCalls(), the last call of a load
     * isLastCall().
     */
    final class LoadStatus {
        /** A cached or local result that ends its load: the callers send it as their last call. */
        public static final LoadStatus CACHED = new Builder().withCached().build();
        /** The network result, the last call of a load. */
        public static final LoadStatus NETWORK = new Builder().fromWebService().build();

        private final boolean cached;
        private final boolean network;
        private final boolean moreCalls;

        private LoadStatus(Builder builder) {
            cached = builder.cached;
            network = builder.network;
            moreCalls = builder.moreCalls;
        }

        public boolean isCached() {
            return cached;
        }

        public boolean isNetwork() {
            return network;
        }

        public boolean hasMoreCalls() {
            return moreCalls;
        }

        public boolean isLastCall() {
            return !moreCalls;
        }

        /** An intermediate result: the load goes on and more calls follow. */
        public boolean isLoading() {
            return moreCalls;
        }

        @Override
        public String toString() {
            return "LoadStatus(cached=" + cached + ", network=" + network + ", moreCalls=" + moreCalls + ")";
        }

        public static class Builder {
            private boolean cached;
            private boolean network;
            private boolean moreCalls;

            public Builder() {
            }

            public Builder(LoadStatus status) {
                cached = status.cached;
                network = status.network;
                moreCalls = status.moreCalls;
            }

            public Builder withCached() {
                cached = true;
                return this;
            }

            public Builder fromCache() {
                return withCached();
            }

            public Builder fromWebService() {
                network = true;
                return this;
            }

            public Builder setMoreCalls(boolean moreCalls) {
                this.moreCalls = moreCalls;
                return this;
            }

            public LoadStatus build() {
                return new LoadStatus(this);
            }
        }
    }
}
