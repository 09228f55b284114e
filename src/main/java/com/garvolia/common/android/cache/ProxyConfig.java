/*
 * Supplies the cache and HTTP client used by the range fetcher. For anything not set, the Builder
 * fills in a disk cache in the app's external cache directory and a plain OkHttpClient.
 */
package com.garvolia.common.android.cache;

import android.content.Context;

import java.io.File;

import okhttp3.OkHttpClient;

public interface ProxyConfig {
    Cache getCache();
    OkHttpClient getClient();

    class Builder {
        private static final int DEFAULT_POOL_SIZE = 8;
        private static final File DEFAULT_CACHE_DIR = new File(".proxy_cache");
        private final Context context;
        private int poolSize;
        private Cache cache;
        private OkHttpClient client;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCache(Cache cache) {
            this.cache = cache;
            return this;
        }

        public Builder setClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public ProxyConfig build() {
            if (cache == null) {
                // Uses DiskCache's default key generator and its 2 GiB limit.
                cache = new DiskCache(context.getExternalCacheDir());
            }
            if (poolSize == 0) {
                poolSize = DEFAULT_POOL_SIZE;
            }
            if (client == null) {
                client = new OkHttpClient();
            }

            // The anonymous config reads the builder's fields on each call, so calling setCache or
            // setClient after build also changes what this config returns.
            return new ProxyConfig() {
                @Override
                public Cache getCache() {
                    return cache;
                }

                @Override
                public OkHttpClient getClient() {
                    return client;
                }
            };
        }
    }
}
