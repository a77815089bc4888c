// Stand-in for Firebase Storage: a reference to one object path in the in-memory bucket of
// FirebaseStorage. Each call does its work at once and answers with a finished Task, whose listeners
// play-services-tasks still runs later on the main thread.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path; // no leading or trailing '/'; "" is the bucket root

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String p = pathString;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return new StorageReference(storage, path.isEmpty() ? p : p.isEmpty() ? path : path + "/" + p);
    }

    /** Stores a copy of the bytes under this path, replacing what was there. */
    public UploadTask putBytes(byte[] bytes) {
        storage.objects.put(path, bytes.clone());
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
    }

    /** Fails if no object is here or it is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] data = storage.objects.get(path);
        if (data == null) return Tasks.forException(new Exception("Object does not exist at location."));
        if (data.length > maxDownloadSizeBytes) {
            return Tasks.forException(new Exception("the maximum allowed buffer size was exceeded."));
        }
        return Tasks.forResult(data.clone());
    }

    /** Fails if no object is here. */
    public Task<Void> delete() {
        if (storage.objects.remove(path) == null) {
            return Tasks.forException(new Exception("Object does not exist at location."));
        }
        return Tasks.forResult(null);
    }
}
