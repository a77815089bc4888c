// Stand-in for the SimpleCropView save callback.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {
    void onSuccess(Uri uri);
    void onError(Throwable e);
}
