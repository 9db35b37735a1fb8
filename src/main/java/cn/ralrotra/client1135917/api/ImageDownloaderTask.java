/*
 * Each download call starts a new thread, which fetches and decodes the image through
 * WebIF.ImageShow. It then hands the Bitmap to a Handler bound to the main looper, so the
 * ImageView is only touched on the UI thread.
 */
package cn.ralrotra.client1135917.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

/**
 * Fetches an image on a thread of its own and sets it on the ImageView on the main thread; the
 * default drawable when the fetch fails.
 */
public class ImageDownloaderTask {
    private final Handler handler;

    /**
     * The Handler takes the context's main looper, so posted work runs on the UI thread whichever
     * thread calls download.
     */
    public ImageDownloaderTask(Context cntx) {
        handler = new Handler(cntx.getMainLooper());
    }

    public void download(final Context cntx, final String url, final ImageView imageView, final int defaultImage,
                         int width, int height, View progress, int type) {
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // A network or decode exception is logged, and an undecodable body returns
                    // null; both leave bitmap null, so the default image is shown.
                    bitmap = WebIF.ImageShow(cntx, url);
                } catch (Exception e) {
                    LogPrint.d("ImageDownloaderTask", url + ":" + e.getMessage());
                }
                // A final copy is needed because the inner Runnable can only capture final locals.
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    public void run() {
                        if (result != null)
                            imageView.setImageBitmap(result);
                        else
                            imageView.setImageResource(defaultImage);
                    }
                });
            }
        }.start();
    }
}
