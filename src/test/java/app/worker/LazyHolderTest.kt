/*
 * Checks two lazily built values. The logger and a supplied value are each created once and
 * reused, while a null from the supplier throws and is retried on the next get. The disk cache is
 * a file cache in the cache folder, but falls back to an adapter when a plain file occupies that
 * path.
 */
package app.worker

import app.cache.ContextHolder
import app.diskcache.FileDiskCache
import app.misc.DiskCacheAdapter
import app.util.ValueSupplier
import io.flutter.plugins.imagepicker.ServiceHolder
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LazyHolderTest {
    @Test
    fun loggerAndValueAreMadeOnceAndNullRetried() {
        val holder = LazyHolder()
        assertEquals(BaseFuture::class.java.name, holder.logger.name)
        assertSame(holder.logger, holder.logger)
        val values = arrayListOf(null, "v", "w")
        val supplied = LazyHolder(ValueSupplier { values.removeAt(0) })
        assertThrows(NullPointerException::class.java) { supplied.get() }
        // The failed null attempt uses up one supplier value. After that "v" is cached, so both
        // gets return it and "w" is never taken from the list.
        assertEquals(listOf("v", "v", "w"), listOf(supplied.get(), supplied.get()) + values)
    }

    @Test
    fun diskCacheLivesInCacheFolderOrFallsBack() {
        val context = RuntimeEnvironment.getApplication()
        val folder = File(context.cacheDir, "image_manager_disk_cache")
        fun diskCache() = LazyHolder(ServiceHolder(ContextHolder(context))).diskCache
        folder.writeText("file")
        assertEquals(7, (diskCache() as DiskCacheAdapter).kind)
        folder.delete()
        assertEquals(folder, (diskCache() as FileDiskCache).directory)
    }
}
