/*
 * Reads the builder's fields anew in each createDataSource, so a setter called on the builder
 * after build still changes later sources.
 */
package saschpe.exoplayer2.ext.icy;

import com.google.android.exoplayer2.upstream.DataSource;

import okhttp3.OkHttpClient;

/**
 * Stand-in (see IcyHttpDataSource): makes IcyHttpDataSources with the builder's client, user agent
 * and listeners.
 */
public class IcyHttpDataSourceFactory implements DataSource.Factory {
    private final Builder builder;

    private IcyHttpDataSourceFactory(Builder builder) {
        this.builder = builder;
    }

    @Override
    public IcyHttpDataSource createDataSource() {
        return new IcyHttpDataSource(builder.client, builder.userAgent, builder.headersListener, builder.metadataListener);
    }

    public static class Builder {
        private final OkHttpClient client;
        private String userAgent;
        private IcyHttpDataSource.IcyHeadersListener headersListener;
        private IcyHttpDataSource.IcyMetadataListener metadataListener;

        public Builder(OkHttpClient client) {
            this.client = client;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setIcyHeadersListener(IcyHttpDataSource.IcyHeadersListener headersListener) {
            this.headersListener = headersListener;
            return this;
        }

        public Builder setIcyMetadataChangeListener(IcyHttpDataSource.IcyMetadataListener metadataListener) {
            this.metadataListener = metadataListener;
            return this;
        }

        public IcyHttpDataSourceFactory build() {
            return new IcyHttpDataSourceFactory(this);
        }
    }
}
