// Stand-in for Firebase Storage: a small working in-memory object store (one bucket), kept for the
// life of the process. The bucket named in a gs:// URL is ignored, so every reference, whether made
// by getReference() or getReferenceFromUrl(), sees the same objects.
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

    /** "gs://bucket/path/to/object": the bucket is dropped, the path is kept. */
    public StorageReference getReferenceFromUrl(String url) {
        String rest = url.substring("gs://".length());
        int slash = rest.indexOf('/');
        return getReference().child(slash < 0 ? "" : rest.substring(slash + 1));
    }

    // Nothing here waits on a network, so there is nothing to retry; the limits are accepted and unused.
    public void setMaxDownloadRetryTimeMillis(long maxTransferRetryMillis) { }

    public void setMaxOperationRetryTimeMillis(long maxTransferRetryMillis) { }
}
