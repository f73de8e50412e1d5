/*
 * Loads an interstitial's images on a background thread and wires the result into the view on the
 * UI thread. doInBackground fetches the button image, which is cached in one file, then the
 * nine-patch frame and the advertisement bitmap, falling back to bundled drawables when the button
 * or frame cannot be fetched. Only the advertisement bitmap is returned; the button and frame are
 * kept in fields. onPostExecute then records sizes on InterstitialView, sets the image, frame and
 * touch listeners, and reports onLoaded or onError to the ResultListener. The static
 * clickInProgress flag is shared with ImageTouchListener and RootTouchListener to gate click
 * handling.
 */
package net.talveren.android.tracker.interstitial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.talveren.android.tracker.GreeServiceTracker;
import net.talveren.android.tracker.common.ErrorCode;
import net.talveren.android.tracker.util.ImageCache;
import net.talveren.android.tracker.util.NinePatchLoader;

public final class ImageLoadTask extends AsyncTask {
    /**
     * Shared by all instances and both touch listeners; it is set while a click is handled and
     * reset to false each time a load completes.
     */
    static boolean clickInProgress = false;
    private Bitmap bitmap;
    ImageHolder imageProvider;
    ButtonData buttonData;
    NinePatchDrawable frameDrawable;
    private Bitmap buttonBitmap;
    private ResultListener callback;
    /**
     * 0 before loading or after cancellation, 1 from the start of loading and still 1 if
     * onPostExecute reports an error, 2 once the view has been wired up.
     */
    private int state;

    public ImageLoadTask(ImageHolder holder, ResultListener listener) {
        this.imageProvider = holder;
        this.callback = listener;
        this.buttonBitmap = null;
        this.frameDrawable = null;
        this.state = 0;
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Needs buttonData, which is set only once loadButtonImage has run; calling this earlier
     * throws NullPointerException.
     */
    public final void logImpression() {
        GreeServiceTracker.getInstance().logImpression(this.buttonData.getCampaignId(),
                                                       buttonData.getAdId(),
                                                       buttonData.getInstiId());
    }

    /**
     * Runs on the worker thread and returns the advertisement bitmap, or null on any failure. An
     * IOException from the advertisement download reaches the outer handler and is only logged.
     */
    private Bitmap loadButtonImage(ButtonData... data) {
        this.state = 1;

        try {
            ButtonData buttonData = data[0];
            this.buttonData = buttonData;
            int campaignId = buttonData.getCampaignId();
            // A campaign id of -1 means there is nothing to show, so onPostExecute reports an error.
            if (campaignId == -1) {
                return null;
            }

            Context context = GreeServiceTracker.getInstance().getActivity();
            try {
                String imageURL = buttonData.getButtonUrl(campaignId);

                if (imageURL == null) {
                    Log.e("TrackerLog", "URL is null.");
                    this.buttonBitmap = null;
                } else {
                    // The button image lives in one fixed file, btn_cache.png, which each download
                    // overwrites, so a URL that needs no download is decoded straight from that
                    // file.
                    if (ImageCache.needsDownload(imageURL, context)) {
                        URL url = new URL(imageURL);

                        HttpURLConnection conn =
                                (HttpURLConnection) url.openConnection();
                        // The button fetch allows 5 seconds each to connect and to read.
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.setInstanceFollowRedirects(true);
                        InputStream is = conn.getInputStream();
                        FileOutputStream fos =
                                new FileOutputStream(context.getFilesDir() +
                                                     "/btn_cache.png", false);
                        try {
                            byte[] buf = new byte[4096];
                            int len = is.read(buf);
                            // If a read or write fails, the cache is not marked as downloaded;
                            // the streams and the connection are released either way.
                            while (len != -1) {
                                fos.write(buf, 0, len);
                                len = is.read(buf);
                            }
                        } finally {
                            fos.close();
                            is.close();
                            conn.disconnect();
                        }
                        ImageCache.markDownloaded(imageURL);
                    }
                    Bitmap button =
                            BitmapFactory.decodeFile(context.getFilesDir() +
                                                     "/btn_cache.png");
                    this.buttonBitmap = button;
                }
                // Reached only when the button step threw no IOException; on the fallback path the
                // frame offset is left unchanged.
                InterstitialView.setFrameOffset(buttonData.getFrameOffset(campaignId));
            } catch (IOException e) {
                // Any network or file failure for the button falls back to the bundled drawable,
                // looked up by name at run time.
                int id = context.getResources().getIdentifier(
                        "net_talveren_android_tracker_btn", "drawable",
                        context.getPackageName());

                buttonBitmap = BitmapFactory.decodeResource(
                        context.getResources(), id);
            }

            try {
                this.frameDrawable =
                        NinePatchLoader.load(buttonData.getFrameUrl(campaignId), context);
            } catch (IOException e) {
                // A frame failure falls back to the bundled frame drawable, whose nine-patch chunk
                // must be valid or the whole load returns null and onPostExecute reports an error.
                int id = context.getResources()
                        .getIdentifier("net_talveren_android_tracker_frame",
                                "drawable", context.getPackageName());

                Bitmap frame = BitmapFactory.decodeResource
                        (context.getResources(), id);

                byte chunk[] = frame.getNinePatchChunk();
                if (!NinePatch.isNinePatchChunk(chunk)) {
                    return null;
                }

                // The chunk is parsed only for its padding rectangle, which NinePatchDrawable
                // takes together with the raw chunk.
                NinePatchChunk ninePatchChunk =
                        NinePatchChunk.parse(chunk);
                this.frameDrawable = new NinePatchDrawable(
                        context.getResources(), frame, chunk,
                        ninePatchChunk.padding, null);
            }

            String urlstr = buttonData.getSrc(campaignId);
            Bitmap advertisement;
            if (urlstr == null) {
                Log.e("TrackerLog", "URL is null.");
                advertisement = null;
            } else {
                URL url = new URL(urlstr);
                HttpURLConnection conn =
                        (HttpURLConnection) url.openConnection();
                // The advertisement gets 10-second connect and read timeouts, twice the button's.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setInstanceFollowRedirects(true);
                InputStream in = conn.getInputStream();
                // decodeStream gives null for data it cannot decode, which also ends as an error
                // in onPostExecute.
                Bitmap bitmap =
                        BitmapFactory.decodeStream(in);
                in.close();
                conn.disconnect();
                advertisement = bitmap;
            }

            return advertisement;
        } catch (IOException e) {
            Log.e("TrackerLog", "IOException : " + e.getMessage());
        }
        return null;
    }


    /**
     * Only the first parameter is used, and it must be a ButtonData.
     */
    protected final Object doInBackground(final Object[] params) {
        return loadButtonImage((ButtonData) params[0]);
    }

    /**
     * Runs on the UI thread. A null bitmap or a missing ImageView reports ErrorCode.UNKNOWN and
     * returns early, so state stays at 1 and no touch listeners are installed.
     */
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        this.bitmap = bitmap;

        if (this.bitmap == null) {
            if (this.callback != null) {
                this.callback.onError(ErrorCode.UNKNOWN);
            }
            return;
        }

        InterstitialView v =
                GreeServiceTracker.getInstance().getInterstitial();

        // The sizes are recorded before the ImageView check, so they are updated even when the
        // load fails at that check.
        InterstitialView.setAdHeight(this.bitmap.getHeight());
        InterstitialView.setAdWidth(this.bitmap.getWidth());

        ImageView imageView = this.imageProvider.getImageView();
        if (imageView == null) {
            if (this.callback != null) {
                this.callback.onError(ErrorCode.UNKNOWN);
            }
            return;
        }

        imageView.setImageBitmap(this.bitmap);

        // The button and the frame are optional, and each is applied only if its load produced a
        // value.
        if (this.buttonBitmap != null) {
            v.setImage(this.buttonBitmap);
            InterstitialView.setButtonHeight(this.buttonBitmap.getHeight());
            InterstitialView.setButtonWidth(this.buttonBitmap.getWidth());
        }

        if (this.frameDrawable != null) {
            InterstitialView
                    .setFrameWidth(this.frameDrawable.getIntrinsicWidth());
            InterstitialView
                    .setFrameHeight(this.frameDrawable.getIntrinsicHeight());
            // setBackground exists from API 16; older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setBackground(this.frameDrawable);
            } else {
                imageView.setBackgroundDrawable
                        (this.frameDrawable);
            }
        }

        // Touches consumed by the image go to ImageTouchListener, while touches reaching the root
        // view go to RootTouchListener, which closes the interstitial when they fall outside the
        // image.
        imageView.setOnTouchListener(new ImageTouchListener(this));
        View rootView = imageView.getRootView();
        rootView.setOnTouchListener(new RootTouchListener(this));
        // The flag is cleared so that a click still marked from an earlier interstitial does not
        // block this one.
        clickInProgress = false;
        this.state = 2;

        if (this.callback != null) {
            this.callback.onLoaded(this.imageProvider);
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancellation, so the listener hears
     * CANCELLED and state returns to 0.
     */
    protected final void onCancelled() {
        this.state = 0;
        if (this.callback != null) {
            this.callback.onError
                    (ErrorCode.CANCELLED);
        }
    }
}
