package app.worker

import app.cache.ContextHolder
import app.diskcache.FileDiskCache
import app.misc.DiskCacheAdapter
import app.util.ValueSupplier
import io.flutter.plugins.imagepicker.h_2
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LazyHolderTest {
    @Test
    fun loggerIsMadeOncePerName() {
        val holder = LazyHolder()
        assertEquals(BaseFuture::class.java.name, holder.logger.name)
        assertSame(holder.logger, holder.logger)
    }

    @Test
    fun diskCacheLivesInCacheFolderOrFallsBack() {
        val context = RuntimeEnvironment.getApplication()
        val folder = File(context.cacheDir, "image_manager_disk_cache")
        folder.writeText("not a folder")
        assertEquals(7, (LazyHolder(h_2(ContextHolder(context))).diskCache as DiskCacheAdapter).kind)
        folder.delete()
        assertEquals(folder, (LazyHolder(h_2(ContextHolder(context))).diskCache as FileDiskCache).directory)
        assertTrue(folder.isDirectory)
    }

    @Test
    fun valueIsSuppliedOnceAndNullRetried() {
        val values = arrayListOf(null, "v", "w")
        val holder = LazyHolder(ValueSupplier { values.removeAt(0) })
        assertThrows(NullPointerException::class.java) { holder.get() }
        assertEquals("v", holder.get())
        assertEquals("v", holder.get())
        assertEquals(listOf("w"), values)
    }
}
