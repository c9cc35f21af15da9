/*
 * Lazily creates a single value on first use and returns the same value afterwards, using
 * double-checked locking on the volatile cachedValue. A lock-free read comes first, then a
 * re-check inside synchronized(this), so only one thread builds the value. Each getter reads
 * source differently: as a logger name, as a service holding a context, or as a nested supplier.
 * All getters share cachedValue, so calling a second getter on the same instance fails its cast
 * with ClassCastException.
 */
package app.worker;

import app.cache.ContextHolder;
import app.diskcache.FileDiskCache;
import app.misc.DiskCacheAdapter;
import app.storage.DiskCache;
import app.util.Checks;
import app.util.ValueSupplier;

import java.io.File;
import java.util.logging.Logger;

/**
 * Lazily creates and caches a value with double-checked locking.
 */
public final class LazyHolder implements ValueSupplier {

    /**
     * Written only while holding the lock; volatile so the unlocked first read sees a fully built
     * value.
     */
    public volatile Object cachedValue;
    public final Object source;

    public LazyHolder(Object source) {
        this.source = source;
    }

    /**
     * Returns a Logger named by source, which must be a String here; the no-argument constructor
     * supplies such a name.
     */
    public Logger getLogger() {
        Logger logger = (Logger) this.cachedValue;

        if (logger != null) {
            return logger;
        }

        Logger current;

        synchronized (this) {
            current = (Logger) this.cachedValue;

            if (current == null) {
                Logger created = Logger.getLogger((String) this.source);
                this.cachedValue = created;
                return created;
            }
        }

        return current;
    }

    public DiskCache getDiskCache() {
        if (this.cachedValue == null) {
            synchronized (this) {
                if (this.cachedValue == null) {
                    File cacheDir = ((ContextHolder) ((io.flutter.plugins.imagepicker.ServiceHolder) this.source).service).context.getCacheDir();
                    File cacheFile;

                    if (cacheDir == null) {
                        cacheFile = null;
                    } else {
                        cacheFile = new File(cacheDir, "image_manager_disk_cache");
                    }

                    // Chooses a file cache only when the directory already exists or mkdirs
                    // succeeds; a null cache dir or a failed mkdirs leaves null, which the
                    // fallback below replaces.
                    this.cachedValue = cacheFile != null && (cacheFile.isDirectory() || cacheFile.mkdirs()) ? new FileDiskCache(cacheFile) : null;
                }

                // Fall back when no usable cache directory exists.
                if (this.cachedValue == null) {
                    this.cachedValue = new DiskCacheAdapter(7);
                }
            }
        }

        return (DiskCache) this.cachedValue;
    }

    @Override
    public Object get() {
        if (this.cachedValue == null) {
            synchronized (this) {
                if (this.cachedValue == null) {
                    Object computed = ((ValueSupplier) this.source).get();
                    // A null result leaves cachedValue null whether or not the check throws, so
                    // the next call asks the source again.
                    Checks.checkNotNull(computed, "Argument must not be null");
                    this.cachedValue = computed;
                }
            }
        }

        return this.cachedValue;
    }

    /**
     * Names the logger after BaseFuture, for use with getLogger.
     */
    public LazyHolder() {
        this.source = BaseFuture.class.getName();
    }
}
