// Stand-in for the JUnique library, which no package registry here serves: only the member that
// cactus.Main calls, written from that caller.
package it.sauronsoftware.junique;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;

public class JUnique {

    private static final Map<String, FileLock> locks = new HashMap<>();

    /**
     * Takes an exclusive lock on a file named after the id in the temp directory. The lock is held
     * until the process ends.
     */
    public static synchronized void acquireLock(String id) throws AlreadyLockedException {
        if (locks.containsKey(id)) {
            throw new AlreadyLockedException(id);
        }
        try {
            File file = new File(System.getProperty("java.io.tmpdir"), "junique-" + id + ".lock");
            FileChannel channel = new RandomAccessFile(file, "rw").getChannel();
            FileLock lock = null;
            try {
                lock = channel.tryLock();
            } catch (OverlappingFileLockException e) {
            }
            if (lock == null) {
                channel.close();
                throw new AlreadyLockedException(id);
            }
            locks.put(id, lock);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
