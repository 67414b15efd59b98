// Stand-in for the device's storage: under Robolectric on SDK 35, StorageManager gives no UUID for
// the cache folder and no allocatable bytes. This shadow gives the default volume's UUID, the
// folder's usable space, and allocates nothing. Name it in @Config(shadows = ...) to download.
package standin;

import android.os.storage.StorageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.UUID;

@Implements(StorageManager.class)
public class ShadowDeviceStorage {
    private File folder;

    @Implementation
    protected UUID getUuidForPath(File path) {
        folder = path.getParentFile();
        return StorageManager.UUID_DEFAULT;
    }

    @Implementation
    protected long getAllocatableBytes(UUID storageUuid) {
        return folder.getUsableSpace();
    }

    /**
     * Does nothing; Android frees cache or throws IOException.
     */
    @Implementation
    protected void allocateBytes(UUID storageUuid, long bytes) {
    }
}
