// Stand-in for Firebase Storage: a small working in-memory object store for the app's one (default) bucket,
// kept for the life of the process.
package com.google.firebase.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    /** Object path (no leading or trailing '/') -> its bytes. */
    final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private FirebaseStorage() { }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The bucket root. */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    // Nothing here waits on a network, so there is nothing to retry; the limits are accepted and unused.
    public void setMaxDownloadRetryTimeMillis(long maxTransferRetryMillis) { }

    public void setMaxOperationRetryTimeMillis(long maxTransferRetryMillis) { }
}
