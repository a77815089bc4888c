// Stand-in for the SimpleCropView crop view: a small working version with no crop-frame UI. It loads an
// image from a Uri, rotates it by quarter turns, crops the largest centred square (outside the circle
// made transparent in CIRCLE mode) and saves a bitmap to a Uri. The work runs on the main looper and
// each request ends in its callback there.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the last loaded or rotated bitmap in one field that the crop request reads, so a crop only
 * succeeds after a load; unlike the library, the enums hold just the values shown and no crop
 * frame is drawn or dragged.
 */
public class CropImageView extends ImageView {
    public enum CropMode { CIRCLE }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int degrees;

        RotateDegrees(int degrees) { this.degrees = degrees; }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private CropMode cropMode;
    private Bitmap bitmap;

    public CropImageView(Context context) { super(context); }

    public CropImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setCropMode(CropMode mode) { cropMode = mode; }

    private void show(Bitmap b) {
        bitmap = b;
        setImageBitmap(b);
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) return;
        Matrix m = new Matrix();
        m.postRotate(degrees.degrees);
        show(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
    }

    public LoadRequest load(Uri source) { return new LoadRequest(source); }

    /** The source is the shown image itself, which is already the full decode of that Uri. */
    public CropRequest crop(Uri source) { return new CropRequest(); }

    public SaveRequest save(Bitmap image) { return new SaveRequest(image); }

    public class LoadRequest {
        private final Uri source;

        LoadRequest(Uri source) { this.source = source; }

        public void execute(final LoadCallback callback) {
            main.post(() -> {
                Bitmap b;
                try (InputStream in = getContext().getContentResolver().openInputStream(source)) {
                    b = BitmapFactory.decodeStream(in);
                    if (b == null) throw new IOException("Cannot decode image: " + source);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                show(b);
                callback.onSuccess();
            });
        }
    }

    public class CropRequest {
        CropRequest() {}

        public void execute(final CropCallback callback) {
            main.post(() -> {
                if (bitmap == null) {
                    callback.onError(new IllegalStateException("No image loaded"));
                    return;
                }
                int w = bitmap.getWidth(), h = bitmap.getHeight(), s = Math.min(w, h);
                Bitmap square = Bitmap.createBitmap(bitmap, (w - s) / 2, (h - s) / 2, s, s);
                if (cropMode == CropMode.CIRCLE) {
                    Bitmap round = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(round);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    canvas.drawCircle(s / 2f, s / 2f, s / 2f, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(square, 0, 0, paint);
                    square = round;
                }
                callback.onSuccess(square);
            });
        }
    }

    public class SaveRequest {
        private final Bitmap image;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        SaveRequest(Bitmap image) { this.image = image; }

        public SaveRequest compressFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public void execute(final Uri saveUri, final SaveCallback callback) {
            main.post(() -> {
                try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                    // Quality is fixed at 100 here, while the library lets callers choose it
                    // through compressQuality.
                    if (out == null || !image.compress(format, 100, out)) throw new IOException("Cannot write image: " + saveUri);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(saveUri);
            });
        }
    }
}
