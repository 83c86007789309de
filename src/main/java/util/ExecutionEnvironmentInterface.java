/*
 * Declares the host services a program relies on: version and ID, debug and network state, work
 * directory, assets, config reload, wake locks and socket protection.
 */
package util;

import java.io.IOException;
import java.io.InputStream;

public interface ExecutionEnvironmentInterface {
    String getEnvironmentVersion();
    int getEnvironmentID();
    boolean debug();
    boolean hasNetwork();
    String getWorkDir();
    void migrateConfig() throws IOException;
    void onReload() throws IOException;
    InputStream getAsset(String name) throws IOException;
    void wakeLock();
    void releaseWakeLock();
    void releaseAllWakeLocks();
    boolean protectSocket(Object sock, int timeoutMs);
}
