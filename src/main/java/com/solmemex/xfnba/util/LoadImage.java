/*
 * Loads thumbnails for video paths into ImageViews off the main thread. It uses a strong LRU map,
 * a soft-reference map and PNG files on disk as caches. loadImageTask queues a runnable on a pool
 * of 10 threads. The runnable tries each cache in turn, then getVideoThumbnail, and posts the
 * result through handler. The handler sets the bitmap or a placeholder on the Looper thread that
 * created the singleton. cleanPics recycles and empties both memory caches.
 */
package com.solmemex.xfnba.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.solmemex.xfnba.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoadImage {
    private static LoadImage instance;
    /**
     * Strong cache keyed by url, kept in access order.
     */
    private Map<String, Bitmap> linkedHashMap;
    /**
     * Holds bitmaps evicted from linkedHashMap, which the garbage collector may clear.
     */
    private Map<String, SoftReference<Bitmap>> softBitMap;
    private ExecutorService executorService;
    private static final int IMAGEVIEW_CHANGE = 1;

    protected LoadImage() {
        // With access order set to true, each get moves an entry to the end, so the eldest entry
        // is the least recently used.
        linkedHashMap = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(30,
                0.75F, true) {
            private static final long serialVersionUID = -5392784233029289656L;

            @Override
            protected boolean removeEldestEntry(
                    Map.Entry<String, Bitmap> eldest) {
                // Runs after each put. Once the size reaches 30, the eldest entry moves to
                // softBitMap and is removed, so after any put the map holds at most 29 entries.
                // softBitMap is assigned after this map is built, which works because this runs
                // only on puts made after construction.
                if (size() >= 30) {
                    SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(
                            eldest.getValue());
                    softBitMap.put(eldest.getKey(), softReference);
                    return true;
                }
                return false;
            }
        });
        softBitMap = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
        executorService = Executors
                .newFixedThreadPool(10);
    }

    /**
     * Creates the instance on the first call. Its handler is built during construction, so it
     * binds to the calling thread's Looper.
     */
    public static LoadImage getInstance() {
        if (instance == null) {
            instance = new LoadImage();
        }
        return instance;
    }

    public void loadImageTask(String imageUrl, ImageView imageView) {
        executorService.execute(new ImageLoadRunnable(imageUrl, imageView));
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. It returns false only when an exception's
     * message contains "No space", and true after any other error. Neither stream is closed here.
     */
    public boolean copyStream(InputStream is, OutputStream os) {
        boolean hasSpace = true;
        try {
            byte[] bytes = new byte[1024];
            int count = 0;
            while (true) {
                count = is.read(bytes, 0, 1024);
                if (count == -1) {
                    break;
                }
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (String.valueOf(ex.getMessage()).contains("No space")) {
                hasSpace = false;
            }
        }
        return hasSpace;
    }

    /**
     * The file name is the decimal hashCode of the url, which may be negative, appended directly
     * to Util.getPicPath(). The directory is created if needed. Urls with equal hashes share one
     * file.
     */
    private static String getImagePath(String imageUrl) {
        String imageName = String.valueOf(imageUrl.hashCode());
        String imageDir = Util.getPicPath();
        File file = new File(imageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String imagePath = imageDir + imageName;
        return imagePath;
    }

    class ImageLoadRunnable implements Runnable {
        String imageUrl;
        ImageView imageView;

        ImageLoadRunnable(String imageUrl, ImageView imageView) {
            this.imageUrl = imageUrl;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            // Taken from handler, so sendToTarget delivers to handler.
            Message msg = handler.obtainMessage();
            msg.what = IMAGEVIEW_CHANGE;
            ImageViewWithBitmap imageViewWithBitmap = new ImageViewWithBitmap();
            Bitmap bitmap = linkedHashMap.get(imageUrl);
            if (bitmap == null) {
                if (softBitMap.get(imageUrl) != null) {
                    bitmap = softBitMap.get(imageUrl).get();
                }
                if (bitmap == null) {
                    bitmap = getVideoThumbnail(imageUrl);
                }
            }

            if (bitmap != null) {
                // Remove then put moves the url to the newest position, and promotes bitmaps found
                // in the soft map or on disk back into the strong cache.
                if (linkedHashMap != null) {
                    linkedHashMap.remove(imageUrl);
                    if (linkedHashMap != null && imageUrl != null
                            && bitmap != null) {
                        linkedHashMap.put(imageUrl, bitmap);
                    }
                }
                // The view may have been given another url while this ran. On a mismatch the
                // bitmap stays cached but is not shown. getTag must not be null here.
                if (imageView.getTag().equals(imageUrl)) {
                    imageViewWithBitmap.setBitmap(bitmap);
                    imageViewWithBitmap.setImageView(imageView);
                    msg.obj = imageViewWithBitmap;
                    msg.sendToTarget();
                }
            } else {
                // A failed load sends the placeholder without the tag check.
                imageViewWithBitmap.setBitmap(null);
                imageViewWithBitmap.setImageView(imageView);
                msg.obj = imageViewWithBitmap;
                msg.sendToTarget();
            }
        }
    }

    class ImageViewWithBitmap {
        ImageView imageView;
        Bitmap bitmap;

        public ImageViewWithBitmap() {
            super();
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * Decodes the cached PNG first. If there is none, it grabs a frame with MediaMetadataRetriever
     * and writes it as a PNG, which ignores the quality value. Errors are printed, and it returns
     * the bitmap or null. A null frame makes compress throw, which the RuntimeException clause
     * catches.
     */
    public static Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(getImagePath(filePath));
        if (bitmap == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            FileOutputStream out = null;
            try {
                retriever.setDataSource(filePath);
                bitmap = retriever.getFrameAtTime();
                File imageFile = new File(getImagePath(filePath));
                out = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, so the retriever is always released; closing out a second
                // time does nothing further.
                try {
                    if (out != null) {
                        out.close();
                    }
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Runs on the Looper it was bound to, so setting the view is done on that thread; a null
     * bitmap shows R.drawable.empty_photo.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case IMAGEVIEW_CHANGE:
                    ImageViewWithBitmap imageViewWithBitmap = (ImageViewWithBitmap) msg.obj;
                    Bitmap bitmap = imageViewWithBitmap.getBitmap();
                    ImageView imageView = imageViewWithBitmap.getImageView();
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setImageResource(R.drawable.empty_photo);
                    }
                    break;
            }
        }
    };

    /**
     * 按比例缩小图片，每次减半直到不超过 maxSize
     * */
    public static Bitmap zoomBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float sx = 1.0f;
        Matrix matrix = new Matrix();
        // Halves the shorter side until it is at most maxSize. For example, 800x600 with maxSize
        // 200: height goes 600, 300, 150, so sx is 0.25 and the result is 200x150.
        if (width > height)
        {
            while (maxSize < height) {
                sx /= 2.0f;
                height /= 2;
            }
        } else {
            while (maxSize < width) {
                sx /= 2.0f;
                width /= 2;
            }
        }
        matrix.postScale(sx, sx);// 长和宽放大缩小的比例
        // Scales the whole source through the matrix into a new bitmap, with filtering on.
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        return newbmp;
    }

    /**
     * Recycles every bitmap in both caches before clearing them, so callers must not draw those
     * bitmaps afterwards.
     */
    public void cleanPics() {
        Iterator iter = softBitMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, SoftReference<Bitmap>> entry = (Map.Entry<String, SoftReference<Bitmap>>) iter
                    .next();
            if (entry.getValue().get() != null) {
                entry.getValue().get().recycle();
            }
            entry.setValue(null);
        }
        for (Map.Entry<String, Bitmap> entry : linkedHashMap.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().recycle();
            }
            entry.setValue(null);
        }
        softBitMap.clear();
        linkedHashMap.clear();
        System.gc();
    }
}
