/*
 * Loads images into views from drawable resources, a local cache folder or the network, keeps
 * decoded bitmaps in the shared LRU memory cache, and manages the on-disk image cache. List rows
 * go through a queue that runs one LazyAsync at a time, newest first. When a scrollable list is
 * set, the next task waits while the list flings. The running flag, the queue-mode flag and the
 * last scroll state are shared by the queue methods and every LazyAsync. Other tasks empty the
 * cache folder, list images still to download, download a whole array of images, show an ad image
 * and open a map marker's info window once its image loads or a one-second timer fires.
 */
package gr.pelviren.apps.android.cydatix.handlers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import gr.pelviren.apps.android.cydatix.GGApplication;
import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.cluster.CustomInfoWindowAdapter;
import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.entities.Image;
import gr.pelviren.apps.android.cydatix.services.RMServices;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class ImagesHandler {

    /**
     * Must be an Activity whenever the Wi-Fi warning can trigger, because internetModeProtection
     * casts it to one.
     */
    Context mContext;
    /**
     * Set true in LazyAsync.onPreExecute once queue mode is on, and cleared by executeNextJob.
     * addToQueue starts a task only while it is false.
     */
    public boolean asyncInProgress;
    /**
     * Becomes true on the first addToQueue and is never reset. From then on every LazyAsync,
     * including those started through LazyLoading, marks the queue busy and pulls the next job
     * when it ends.
     */
    private boolean usingQueueManager;
    Animation appearAnim;
    /**
     * Last state reported by the scroll listener. It defaults to 0, which is SCROLL_STATE_IDLE, so
     * before any scroll the list counts as idle.
     */
    private int ScrollStateMode;
    private ListView list;

    public static long DrawablesProgressSize = 0;

    // ##############
    // ### QUEUE ###
    // #############

    private final int QUEUESIZE = 20;
    /**
     * Pending tasks. The tail is the newest and runs first through pollLast, and the head is the
     * oldest and is dropped once the size reaches 20.
     */
    LinkedList<LazyAsync> queueList = new LinkedList<LazyAsync>();
    /**
     * Maps an adapter position to the ImageView bound for it. Because list rows are recycled,
     * findViewWithTag scans these views to learn which one shows a position when its task ends.
     * Entries are overwritten per position and never removed.
     */
    SparseArray<ImageView> imagesList = new SparseArray<ImageView>();

    /**
     * init gets the number of files found, onUpdate gets a 1-based index and the total, and
     * finished reports whether the folder had any entries.
     */
    public interface OnEvictionProgress {
        void init(int size);

        void onUpdate(int current, int total);

        void finished(boolean success);
    }

    /**
     * onSuccess receives the view found when the task ends, which for list rows can differ from
     * the one passed in. When a closure is given, the handler sets no bitmap itself.
     */
    public interface OnLazyLoadingComplete {
        public void init();

        public void onSuccess(Bitmap bm, int ImageID, ImageView image);

        public void onFail();
    }

    public interface OnImageLoading {
        public void onResult(boolean success);
    }

    public interface OnRetrieveRemainingImages {
        public void onResult(HashMap<String, String> remainingImages);
    }

    public interface OnLazyArrayLoadingComplete {
        public void init();

        public void onFinished();
    }

    public ImagesHandler(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * Only records the scroll state. Once a list is set, finished queue tasks go through
     * checkExecutionStatus instead of calling executeNextJob directly. This replaces any scroll
     * listener already set on the list.
     */
    public void setScrollableList(ListView mList) {
        list = mList;
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ScrollStateMode = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
    }

    /**
     * Shows the mobile-data warning at most once. It requires the async engine on, cache-all off,
     * no earlier warning, a connection that is not Wi-Fi, and a live activity. The flag is
     * committed before the dialog is shown, so a later task never shows it again.
     */
    private void internetModeProtection() {
        if ((GlobalConstants.sharedPreferences.getBoolean("images_async_engine_status", false) && !GlobalConstants.sharedPreferences.getBoolean("cache_all_images", false))
                && !(GlobalConstants.sharedPreferences.getBoolean("images_wifi_warning_init", false))
                && GlobalConstants.hasConnection(mContext)
                && !GlobalConstants.isUsingWIFI(mContext)
                && mContext != null
                && !((Activity) mContext).isFinishing()) {
            // isDestroyed exists only from API 17, so older devices check only isFinishing above.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!((Activity) mContext).isDestroyed()) {
                    GlobalConstants.editor.putBoolean("images_wifi_warning_init", true);
                    GlobalConstants.editor.commit();
                    initWarningWIFIDialog();
                }
            } else {
                GlobalConstants.editor.putBoolean("images_wifi_warning_init", true);
                GlobalConstants.editor.commit();
                initWarningWIFIDialog();
            }

        }
    }

    @SuppressLint("InlinedApi")
    private void initWarningWIFIDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        builder.setCancelable(false);
        builder.setMessage(mContext.getApplicationContext().getString(R.string.images_async_net_warning_dialog));
        builder.setPositiveButton(mContext.getApplicationContext().getString(R.string.generic_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                GlobalConstants.editor.putBoolean("images_download_only_from_wifi", false);
                GlobalConstants.editor.commit();
                Toast.makeText(mContext, mContext.getString(R.string.images_async_net_warning_dialog_alert_yes), Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.generic_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                GlobalConstants.editor.putBoolean("images_download_only_from_wifi", true);
                GlobalConstants.editor.commit();
                Toast.makeText(mContext, mContext.getString(R.string.images_async_net_warning_dialog_alert_no), Toast.LENGTH_SHORT).show();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void setupAnimation() {
        // A 300 ms fade from transparent to opaque that slows toward the end.
        appearAnim = new AlphaAnimation(0.0f, 1.0f);
        appearAnim.setInterpolator(new DecelerateInterpolator());
        appearAnim.setDuration(300);
    }

    /**
     * Skips a request whose image name equals, ignoring case, the one at the tail for the same
     * row. Repeated binds of the same row therefore do not queue twice. Starts the newest task
     * right away when none is running.
     */
    public synchronized void addToQueue(LazyAsync objectToAdd) {
        // Queue mode stays on for the rest of the handler's life.
        usingQueueManager = true;
        if (queueList.isEmpty()) {
            if (queueList.size() >= QUEUESIZE) {
                queueList.pollFirst();
            }
            // Registers the view under its position before queueing, so findViewWithTag can
            // resolve it when the task ends.
            imagesList.put(objectToAdd.adapterPosition, objectToAdd.image);
            queueList.add(objectToAdd);
        } else if (!queueList.getLast().imgName.equalsIgnoreCase(objectToAdd.imgName)
                || queueList.getLast().adapterPosition != objectToAdd.adapterPosition) {
            if (queueList.size() >= QUEUESIZE) {
                queueList.pollFirst();
            }
            imagesList.put(objectToAdd.adapterPosition, objectToAdd.image);
            queueList.add(objectToAdd);
        }

        // Runs the newest entry. If objectToAdd was skipped as a duplicate, the entry that runs is
        // the matching one already at the tail.
        if (!asyncInProgress)
            queueList.pollLast().execute();
    }

    /**
     * AsyncTask.execute runs onPreExecute at once on the calling thread, which sets
     * asyncInProgress again, so the flag stays false only while the queue is empty.
     */
    public synchronized void executeNextJob() {
        asyncInProgress = false;
        if (!queueList.isEmpty()) {
            // LIFO order. With rows 5, 6 and 7 queued behind a running task, 7 runs next, leaving
            // 5 and 6, so rows the user just scrolled to load first.
            queueList.pollLast().execute();
            if (GlobalConstants.LOGENABLE)
                Log.d("ImageHandler", "executing next job. Remaining in list: " + queueList.size());
        }
    }

    /**
     * True only in the idle state. Touch scroll, fling and any other value give false.
     */
    public boolean ListisNotScrolling() {
        boolean success = false;
        switch (ScrollStateMode) {
            // We have no fling and no touch
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                success = true;
                break;

            // User scrolling
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                success = false;
                break;

            // Fling scroll
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                success = false;
                break;
        }
        return success;
    }

    /**
     * Idle and touch scroll run the next job. A fling, or any other state, polls again every 100
     * ms. The Handler binds to the calling thread's looper, so this must be called from a looper
     * thread, as onPostExecute is. While it waits asyncInProgress stays true, so addToQueue only
     * enqueues.
     */
    public void checkExecutionStatus() {
        switch (ScrollStateMode) {
            // We have no fling and no touch
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                executeNextJob();
                break;

            // User scrolling
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                executeNextJob();
                break;

            // Fling scroll
            default:
                // repeat function every ...ms to see if the new status is 0 or 1 of ScrollStateMode
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        checkExecutionStatus();
                    }
                }, 100);
                break;
        }
    }

    /**
     * Returns null without touching the network when cache-all or Wi-Fi-only is set and the device
     * is not on Wi-Fi. The URL gains the extension only if the name lacks it. For a name "abc",
     * the URL is UPDATE_IMAGES_URL + "abc" + extension. Network I/O runs here, so it must be
     * called off the UI thread.
     */
    public Bitmap getBitMapFromDownloader(String imageName, String path) {
        Bitmap bitmap = null;

        if (GlobalConstants.sharedPreferences.getBoolean("cache_all_images", false)
                && !GlobalConstants.isUsingWIFI(GGApplication.getInstance())) {
            // downloads are restricted to WiFi
        } else if (GlobalConstants.sharedPreferences.getBoolean("images_download_only_from_wifi", false)
                && !GlobalConstants.isUsingWIFI(GGApplication.getInstance())) {
            // downloads are restricted to WiFi
        } else {
            File fileToLoad = null;
            String url;
            if (imageName.contains(GlobalConstants.getImagesExtensionType()))
                url = GlobalConstants.UPDATE_IMAGES_URL + imageName;
            else
                url = GlobalConstants.UPDATE_IMAGES_URL + imageName + GlobalConstants.getImagesExtensionType();

            if (RMServices.downloadImage(url, 0, mContext)) {
                fileToLoad = new File(path);
            }

            // After a download reported as successful, a file at path is marked downloaded and
            // decoded into the memory cache under its absolute path. Later returnFromCache(path,
            // 0, 1) calls then hit it.
            if (fileToLoad != null && fileToLoad.exists() && fileToLoad.getAbsolutePath() != null) {
                updateDatabaseStatus(imageName);
                GlobalConstants.lruCache.addBitmapToMemoryCache(fileToLoad.getAbsolutePath(), getBitmap(fileToLoad.getAbsolutePath()));
                bitmap = GlobalConstants.lruCache.getBitmapFromMemCache(fileToLoad.getAbsolutePath());
            } else {
                // Fallback fetch without a stored file. The bitmap is cached under the bare image
                // name, not a path, so the path lookups in LazyAsync do not find it later.
                bitmap = RMServices.fetchImage(url, mContext);
                GlobalConstants.lruCache.addBitmapToMemoryCache(imageName, bitmap);
            }

        }
        return bitmap;
    }

    /**
     * True when the file is on disk or its path is in the memory cache. A null file gives false.
     */
    public boolean checkBitmapAvailability(Context c, File file) {
        boolean success = false;
        if (file != null && (file.exists() || GlobalConstants.lruCache.getBitmapFromMemCache(file.getAbsolutePath()) != null))
            success = true;
        return success;
    }

    /**
     * Removes the extension to form the photos key and pairs it with its photos value, which is
     * null if absent. It then writes the one-entry map to both tables. For example "abc" plus the
     * extension becomes key "abc". Nothing happens while photos is null or empty.
     */
    public void updateDatabaseStatus(String path) {
        if (GlobalConstants.photos != null && GlobalConstants.photos.size() > 0) {
            HashMap<String, String> DownloadedImages = new HashMap<String, String>();
            String key = path.replace(GlobalConstants.getImagesExtensionType(), "");
            String value = GlobalConstants.photos.get(key);
            DownloadedImages.put(key, value);
            CacheConstants.updateStatusInTable(DownloadedImages);
            CacheConstants.insertDownloadedPhotosIntoEntityPhotoTable(DownloadedImages);
        }
    }

    /**
     * Mode 1 decodes the file at path through getBitmap. Any other mode decodes the drawable
     * resource id, and exceptions there are swallowed. The second lookup returns null if decoding
     * failed or the cache did not keep the bitmap. Callers pass mode 2 with the id's string as the
     * key.
     */
    public Bitmap returnFromCache(String path, int resource, int mode) {
        Bitmap rsImage = GlobalConstants.lruCache.getBitmapFromMemCache(path);
        if (rsImage == null) {
            if (mode == 1)
                GlobalConstants.lruCache.addBitmapToMemoryCache(path, getBitmap(path));
            else {
                try {
                    GlobalConstants.lruCache.addBitmapToMemoryCache(path, BitmapFactory.decodeResource(GGApplication.getInstance().getResources(), resource));
                } catch (Exception e) {
                    if (GlobalConstants.LOGENABLE)
                        e.printStackTrace();
                }
            }
            // we fetch again
            rsImage = GlobalConstants.lruCache.getBitmapFromMemCache(path);
        }
        return rsImage;
    }

    /**
     * Compares each registered view's tag with pos. Suppose a view was registered for position 3
     * and then rebound and tagged 9. A search for 3 finds no view and returns null, so the late
     * result for 3 is not drawn into the row now showing 9.
     */
    public ImageView findViewWithTag(int pos) {
        ImageView view = null;
        for (int i = 0; i < imagesList.size(); i++) {

            // get the object by the key.
            int key = imagesList.keyAt(i);
            view = imagesList.get(key);
            if (((int) view.getTag()) == pos) {
                return view;
            }
        }
        return null;
    }

    // ######################
    /*
     * AsyncTask loading an image from known drawables, the local folder or the network
	 */
    // #######################
    private class LazyAsync extends AsyncTask<Void, Void, Void> {
        public OnLazyLoadingComplete closure;
        public Bitmap rsImage;
        public File imgFile;
        public int imgID;
        public ImageView image;
        public String pathToLoad;
        public String imgName;
        public boolean fitScreen;
        /**
         * 1 selects the small placeholder and 2 the large one. 3 clears the view at start and
         * shows the small placeholder at the end. Other values set no image.
         */
        public int useHolder;
        public boolean placeHolderOnStartUp;
        public boolean placeHolderOnEnd;
        public Object adapter;
        /**
         * -1 marks a standalone view that is used directly and never looked up by tag.
         */
        public int adapterPosition;
        /**
         * Set only when the image has to come from the network.
         */
        public boolean netImage;
        public boolean useAnim;

        /**
         * Tags the view with its position on the calling thread. A later bind of the same view
         * overwrites the tag and detaches this task's result from it. The start placeholder is
         * also set here, so the task must be built on the UI thread.
         */
        public LazyAsync(OnLazyLoadingComplete closure, ImageView img, File file, int ID, String imageName, boolean ftXY, int usePlaceHolder, boolean placeHolderOnStartUp,
                         boolean placeHolderOnEnd, Object adapter, int adapterPosition, boolean useAnimation) {
            this.useAnim = useAnimation;
            this.closure = closure;
            this.image = img;
            this.imgID = ID;
            this.imgFile = file;
            this.imgName = imageName;
            this.fitScreen = ftXY;
            this.useHolder = usePlaceHolder;
            this.placeHolderOnStartUp = placeHolderOnStartUp;
            this.placeHolderOnEnd = placeHolderOnEnd;
            this.adapter = adapter;
            this.adapterPosition = adapterPosition;
            this.netImage = false;
            if (image != null && adapterPosition != -1)
                image.setTag(adapterPosition);

            if (placeHolderOnStartUp)
                setHolder(true);
        }

        @Override
        protected void onPreExecute() {
            // Marks the queue busy so addToQueue does not start a second task. A task run outside
            // the queue before any was queued leaves it free, since nothing would clear it.
            if (usingQueueManager)
                asyncInProgress = true;
            // Called for every task start, but the dialog appears at most once because of its
            // stored flag.
            internetModeProtection();
            if (closure != null)
                closure.init();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Resolution order: a positive imgID is a drawable cached under the id's string.
            // Otherwise the given file, then the cache-folder file, then the network if connected.
            // A name "abc" maps to cache folder 2 + "/abc" + extension.
            if (imgID > 0) {
                rsImage = returnFromCache(imgID + "", imgID, 2);
            } else {
                if (imgName.contains(GlobalConstants.getImagesExtensionType())) {
                    pathToLoad = GlobalConstants.getDirInstance(2, mContext) + "/" + imgName;
                } else {
                    pathToLoad = GlobalConstants.getDirInstance(2, mContext) + "/" + imgName + GlobalConstants.getImagesExtensionType();
                }

                File file = new File(pathToLoad);
                if (imgFile != null && imgFile.exists() && imgFile.getAbsolutePath() != null) {
                    rsImage = returnFromCache(imgFile.getAbsolutePath(), 0, 1);
                } else if (file != null && file.exists() && file.getAbsolutePath() != null) {
                    rsImage = returnFromCache(file.getAbsolutePath(), 0, 1);
                } else if (imgName != null && GlobalConstants.hasConnection(GGApplication.getInstance())) {
                    // Marks that the image had to be downloaded.
                    netImage = true;
                    rsImage = getBitMapFromDownloader(imgName, pathToLoad);
                }
            }
            return null;
        }

        /**
         * At the end it looks up the view now showing the position, so the placeholder lands on
         * the row still bound to it.
         */
        public void setHolder(boolean start) {
            ImageView finalView;
            // At the start the view is the one just given, and it is not registered yet.
            if (adapterPosition != -1 && !start)
                finalView = findViewWithTag(adapterPosition);
            else
                finalView = image;

            if (finalView != null) {
                switch (useHolder) {
                    // Small placeHolder
                    case 1:
                        finalView.setImageResource(R.drawable.placeholder_small);
                        break;

                    // Large Placeholder
                    case 2:
                        finalView.setImageResource(R.drawable.placeholder_large);
                        break;

                    case 3:
                        if (start)
                            finalView.setImageDrawable(null);
                        else
                            finalView.setImageResource(R.drawable.placeholder_small);
                        break;
                }

                // The fit mode is applied to placeholders too, so they fill the view like the
                // final image.
                if (fitScreen)
                    finalView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

        @Override
        protected void onPostExecute(Void nothing) {
            ImageView finalView;
            // on listview find given rendered view
            if (adapterPosition != -1)
                finalView = findViewWithTag(adapterPosition);
            else
                finalView = image;

            if (rsImage != null && finalView != null) {
                if (closure != null)
                    closure.onSuccess(rsImage, imgID, finalView);
                else {
                    finalView.setImageBitmap(rsImage);
                    if (fitScreen)
                        finalView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            } else if (closure != null)
                closure.onFail();
            else if (placeHolderOnEnd)
                setHolder(false);

            // Advances the queue only in queue mode. With a list it waits out a fling, and without
            // one it starts the next job at once.
            if (usingQueueManager) {
                if (list != null)
                    checkExecutionStatus();
                else
                    executeNextJob();
            }
        }
    }

    /**
     * Goes through the queue, and the position drives the tag-based view lookup.
     */
    public void AdapterLazyLoading(OnLazyLoadingComplete closure, ImageView img, File file, int ID, String imageName, boolean ftXY, int usePlaceHolder, boolean placeHolderOnStartUp,
                                   boolean placeHolderOnEnd, Object adapter, int adapterPosition) {
        // run asynctask
        addToQueue(new LazyAsync(closure, img, file, ID, imageName, ftXY, usePlaceHolder, placeHolderOnStartUp, placeHolderOnEnd, adapter, adapterPosition, true));
    }

    /**
     * Starts at once with position -1, outside the queue. Once queue mode is on, it still marks
     * the queue busy and advances it when it ends.
     */
    public void LazyLoading(OnLazyLoadingComplete closure, ImageView img, File file, int ID, String imageName, boolean ftXY, int usePlaceHolder, boolean placeHolderOnStartUp,
                            boolean placeHolderOnEnd, Object adapter) {
        // run asynctask
        new LazyAsync(closure, img, file, ID, imageName, ftXY, usePlaceHolder, placeHolderOnStartUp, placeHolderOnEnd, adapter, -1, false).execute();
    }

    public Bitmap getBitmap(String path) {
        if (path != null) {
            String uri = "file://" + path;
            Bitmap bm = GlobalConstants.loaderStatic.loadImageSync(uri);
            if (bm != null) {
                return bm;
            } else {
                // image couldnt be opened so its broken
                File file = new File(path);
                if (file != null && file.exists()) {
                    // remove the broken image from file...
                    if (file.delete()) {
                        // and from DB
                        if (GlobalConstants.photos != null && GlobalConstants.photos.size() > 0) {
                            // remove the corrupted file from photos
                            ArrayList<String> tobeRemoved = new ArrayList<String>();
                            // For ".../dir/abc" plus the extension, the substring from the last
                            // slash is "/abc" plus the extension. Removing the extension and the
                            // slash leaves "abc", the photos key.
                            String key = path.substring(path.lastIndexOf("/"), path.length());
                            key = key.replace(GlobalConstants.getImagesExtensionType(), "").replace("/", "");
                            String keyToBeRemoved = GlobalConstants.photos.get(key);
                            if (keyToBeRemoved != null) {
                                tobeRemoved.add(keyToBeRemoved);
                                CacheConstants.removeFromPhotoEntity(tobeRemoved);
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Runs on its own thread. It measures cache folder 2 in KB and, when that exceeds
     * IMAGES_CACHE_SIZE, deletes stored photos in map order until the freed amount covers the
     * excess. It then removes their keys from the photo entity. The memory caches are evicted
     * whenever the folder exists, even when no file is deleted.
     */
    public void evictCacheOnSessionStop() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (GlobalConstants.getDirInstance(2, mContext) != null && GlobalConstants.getDirInstance(2, mContext).exists()) {
                    long dirSize = dirSize(GlobalConstants.getDirInstance(2, mContext), 1);
                    if (GlobalConstants.LOGENABLE)
                        Log.d("ImageCaching", "images caching folder size: " + dirSize + " KB");
                    if (dirSize > GlobalConstants.IMAGES_CACHE_SIZE) {
                        // Example: a 120000 KB folder with a 100000 KB limit needs 20000 KB freed.
                        // The check runs before each file, so the last file deleted can overshoot.
                        long sizeNeeded = (dirSize - GlobalConstants.IMAGES_CACHE_SIZE);
                        ArrayList<String> tobeRemoved = new ArrayList<String>();
                        HashMap<String, File> list = CacheConstants.getStoredPhotos(mContext);
                        long size = 0;
                        for (String key : list.keySet()) {
                            File file = list.get(key);
                            if (bytesToKB(size) >= sizeNeeded) {
                                break;
                            }

                            if (GlobalConstants.DELETE_THUMB_IMAGES || !GlobalConstants.DELETE_THUMB_IMAGES) {
                                // Thumbnail files, whose names contain 220_220, are kept unless
                                // DELETE_THUMB_IMAGES is set.
                                if (!GlobalConstants.DELETE_THUMB_IMAGES && file.getName().contains("220_220"))
                                    continue;

                                // The length is added before the delete, so a file that fails to
                                // delete still counts toward the target.
                                size = size + file.length();
                                if (file.delete()) {
                                    tobeRemoved.add(key);
                                    if (GlobalConstants.LOGENABLE)
                                        Log.d("ImageCaching", file.getAbsolutePath() + " has been deleted");
                                }
                            }
                        }

                        if (tobeRemoved != null && tobeRemoved.size() > 0)
                            CacheConstants.removeFromPhotoEntity(tobeRemoved);
                    }

                    GlobalConstants.evictCaches();
                }
            }
        };
        new Thread(r).start();

    }

    /**
     * Sums only the direct children of dir. Mode 1 returns KB and any other mode MB, both
     * truncated. For example, 1572864 bytes gives 1536 KB or 1 MB. A missing or empty folder gives
     * 0.
     */
    public static long dirSize(File dir, int mode) {

        long result = 0;
        if (dir != null && dir.exists()) {
            File[] fileList = dir.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (int i = 0; i < fileList.length; i++) {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
        }
        return (mode == 1) ? bytesToKB(result) : bytesToMB(result); // return the file size
    }

    /**
     * Integer division truncates, so 1023 bytes gives 0.
     */
    public static long bytesToKB(long bytes) {
        return bytes / 1024;
    }

    public static long bytesToMB(long bytes) {
        return bytes / 1024 / 1024;
    }

    /**
     * Treats the input as KB, since one division by 1024 is labelled MB. 2048 gives "2.0 MB" and
     * 1572864 gives "1.5 GB". The tests use strictly greater than 1, so exactly 1048576 gives
     * "1024.0 MB". The decimal separator follows the default locale.
     */
    public static String formatFileSize(long size) {

        double m = size / 1024.0;
        double g = size / 1024.0 / 1024.0;
        double t = size / 1024.0 / 1024.0 / 1024.0;

        DecimalFormat dec = new DecimalFormat("0.0");
        String hrSize = null;

        if (t > 1) {
            hrSize = dec.format(t).concat(" TB");
        } else if (g > 1) {
            hrSize = dec.format(g).concat(" GB");
        } else {
            hrSize = dec.format(m).concat(" MB");
        }
        return hrSize;
    }

    /**
     * Marks every bundled drawable as downloaded, sums the byte sizes in the map and stores the
     * total in MB. It then clears the map, so a later run does nothing until the map is refilled.
     */
    private void checkIfDrawablesExist() {

        if (GlobalConstants.DRAWALBLE_DATA != null && GlobalConstants.DRAWALBLE_DATA.size() != 0 && GlobalConstants.DRAWALBLE_DATA != null && GlobalConstants.DRAWALBLE_DATA.size() != 0) {
            if (GlobalConstants.LOGENABLE)
                Log.d("ImagesHandler", "Drawables Calculation initialization");
            long startTime = System.currentTimeMillis();
            long DrawablesProgressSize = 0;
            for (String key : GlobalConstants.DRAWALBLE_DATA.keySet()) {
                updateDatabaseStatus(key);
                DrawablesProgressSize = DrawablesProgressSize + GlobalConstants.DRAWALBLE_DATA.get(key);
            }
            GlobalConstants.editor.putLong("drawables_images_size", bytesToMB(DrawablesProgressSize));
            GlobalConstants.editor.commit();

            long endTime = System.currentTimeMillis();

            GlobalConstants.DRAWALBLE_DATA.clear();

            if (GlobalConstants.LOGENABLE)
                Log.d("ImagesHandler", "Drawables Calculation took: " + (endTime - startTime) + " ms");
        }
    }

    /**
     * Reads the whole raw resource in 16 KB chunks and returns its byte count. The stream and
     * descriptor are closed in finally even when a read fails. openRawResourceFd works only on
     * resources stored uncompressed.
     */
    private long fetchDrawableSize(int res) throws IOException {
        AssetFileDescriptor raw = GGApplication.getInstance().getResources().openRawResourceFd(res);
        FileInputStream is = raw.createInputStream();

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[16384];

        try {
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
        } finally {
            is.close();
            raw.close();
        }

        buffer.flush();
        return buffer.size();
    }

    /**
     * The drawables state is written true for the duration of the work and false after it. An
     * exception in the work skips the false write.
     */
    public void GetAvailableDrawables() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                GlobalConstants.writeDrawablesState(true);
                checkIfDrawablesExist();
                GlobalConstants.writeDrawablesState(false);
            }
        };
        new Thread(r).start();
    }

    /**
     * Deletes every file in cache folder 2, reporting progress per deleted file.
     */
    public class evictCacheOnSessionRunning extends AsyncTask<Void, Integer, Void> {
        OnEvictionProgress closure;
        boolean success = false;
        String children[];

        public evictCacheOnSessionRunning(OnEvictionProgress closure) {
            this.closure = closure;
        }

        @Override
        protected void onPreExecute() {
            // Lists the folder on the UI thread. A null listing reports init(0), skips the
            // background work and leaves success false.
            children = GlobalConstants.getDirInstance(2, mContext).list();
            closure.init(children != null ? children.length : 0);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Shows i + 1 of the total, so indexes of files that failed to delete are skipped in
            // the progress.
            closure.onUpdate(values[0] + 1, children.length);

        }

        @Override
        protected Void doInBackground(Void... params) {
            if (children != null && children.length != 0) {
                ArrayList<String> toBeRemoved = new ArrayList<String>();
                for (int i = 0; i < children.length; i++) {
                    File file = new File(GlobalConstants.getDirInstance(2, mContext), children[i]);
                    String name = file.getName();
                    if (file.delete()) {
                        // The photos map must be non-null here. The file name is turned into its
                        // photos key by replaceImgTags, and a name not in the map adds null.
                        toBeRemoved.add(GlobalConstants.photos.get(GlobalConstants.replaceImgTags(name)));
                        publishProgress(i);
                        if (GlobalConstants.LOGENABLE)
                            Log.d("ImageCaching", file.getAbsolutePath() + " has been deleted");
                    }
                }

                // The download table is cleared whenever the folder had entries. The memory caches
                // are evicted only if some photo was removed.
                CacheConstants.deleteAllImagesToBeDownloaded();

                // remove deleted information from photos entity file
                if (toBeRemoved.size() > 0) {
                    CacheConstants.removeFromPhotoEntity(toBeRemoved);
                    GlobalConstants.evictCaches();
                }
                success = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            closure.finished(success);
        }
    }

    /**
     * Both database steps run in the background, and the resulting map is handed to the closure on
     * the UI thread. A null closure skips the callback.
     */
    public class RetrieveRemainingImages extends AsyncTask<Void, Integer, Void> {
        OnRetrieveRemainingImages closure;
        boolean success = false;
        String children[];
        HashMap<String, String> imagesToBeDownloaded;

        public RetrieveRemainingImages(OnRetrieveRemainingImages closure) {
            this.closure = closure;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // insert into entity table available photos on the device
            CacheConstants.insertIntoTempEntity(GGApplication.getInstance());

            // find out which images dont exist from all photos
            imagesToBeDownloaded = GlobalConstants.getNotAvailablePhotos(GGApplication.getInstance());

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (closure != null)
                closure.onResult(imagesToBeDownloaded);
        }
    }

    /**
     * Downloads the images of an array that are neither a file nor a drawable resource into
     * folder 2, and puts each stored file into fileImagesArray, which the caller shares.
     */
    public class getAllAvailableImagesFromArray extends AsyncTask<Void, Void, Void> {
        String[] imagesNames;
        File[] fileImagesArray;
        int[] imagesArray;
        OnLazyArrayLoadingComplete closure;

        /**
         * All three arrays must be at least as long as imagesNames, with matching indexes. The
         * closure must be non-null because init and onFinished are called unconditionally.
         */
        public getAllAvailableImagesFromArray(String[] imagesNames, File[] fileImagesArray, int[] imagesArray, OnLazyArrayLoadingComplete closure) {
            this.imagesNames = imagesNames;
            this.fileImagesArray = fileImagesArray;
            this.imagesArray = imagesArray;
            this.closure = closure;
        }

        @Override
        protected void onPreExecute() {
            internetModeProtection();
            closure.init();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < imagesNames.length; i++) {
                // Only entries with neither an existing file nor a positive drawable id are
                // fetched.
                if ((fileImagesArray[i] == null || !fileImagesArray[i].exists()) && imagesArray[i] <= 0) {
                    String path;
                    if (imagesNames[i].contains(GlobalConstants.getImagesExtensionType()))
                        path = GlobalConstants.getDirInstance(2, mContext) + "/" + imagesNames[i];
                    else
                        path = GlobalConstants.getDirInstance(2, mContext) + "/" + imagesNames[i] + GlobalConstants.getImagesExtensionType();
                    File file = new File(path);
                    // The returned bitmap is discarded, and only the file written to path matters.
                    // The caller should read fileImagesArray after onFinished.
                    if (!file.exists())
                        getBitMapFromDownloader(imagesNames[i], path);
                    if (file.exists())
                        fileImagesArray[i] = file;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            closure.onFinished();
        }
    }

    /**
     * Looks for the ad image in this order: a DPI-prefixed file in folder 1, a drawable named from
     * the image name, a file from the promo assets, and finally a synchronous load of the remote
     * path.
     */
    public class LoadWebAdAsync extends AsyncTask<Void, Integer, Void> {
        public String remotePath;
        ImageView view;
        OnImageLoading closure;
        Bitmap imageBitmap;
        Image imageObject;
        boolean success = true;
        WindowManager manager;

        public LoadWebAdAsync(OnImageLoading closure, String path, String name, ImageView view, WindowManager manager) {
            this.closure = closure;
            this.remotePath = path;
            this.view = view;
            this.imageObject = new Image();
            imageObject.remotePath = path;
            imageObject.name = name;
            this.manager = manager;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // For a name "x" the local file is folder 1 + "/" + DEVICE_DPI_NAME + "_x".
            imageObject.file = new File(GlobalConstants.getDirInstance(1, mContext) + "/" + GlobalConstants.DEVICE_DPI_NAME + "_" + imageObject.name);
            if (imageObject.file == null || !imageObject.file.exists()) {
                imageObject.fileResourceId = GlobalConstants.getDrawable(GGApplication.getInstance(), GlobalConstants.replaceImgTags(imageObject.name));
                if (imageObject.fileResourceId <= 0) {
                    imageObject.file = GlobalConstants.getFileFromAssets(imageObject.name, "promo", mContext);
                    if (imageObject.file == null || !imageObject.file.exists()) {
                        imageBitmap = GlobalConstants.getImageLoaderInstance(GGApplication.getInstance()).loadImageSync(remotePath);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Display priority: the downloaded bitmap, then the resource id, then the file through
            // the image loader. success turns false only when there is no view or no source.
            if (view != null) {
                if (imageBitmap != null) {
                    // Both axes scale by scaledDensity, so a 100x50 bitmap at 2.0 becomes 200x100,
                    // with filtering on. scaledDensity also includes the user's font scale.
                    if (manager != null) {
                        // calc exact destination size
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        manager.getDefaultDisplay().getMetrics(outMetrics);
                        int width = imageBitmap.getWidth();
                        int height = imageBitmap.getHeight();
                        float scaleWidth = outMetrics.scaledDensity;
                        float scaleHeight = outMetrics.scaledDensity;

                        // create a matrix for the manipulation
                        Matrix matrix = new Matrix();
                        // resize the bit map
                        matrix.postScale(scaleWidth, scaleHeight);

                        // recreate the new Bitmap
                        Bitmap resizedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, width, height, matrix, true);

                        view.setImageBitmap(resizedBitmap);
                    } else
                        view.setImageBitmap(imageBitmap);
                } else if (imageObject.fileResourceId > 0)
                    view.setImageResource(imageObject.fileResourceId);
                else {
                    if (imageObject.file != null) {
                        String path = "file://" + imageObject.file.getAbsolutePath();
                        GlobalConstants.getImageLoaderInstance(GGApplication.getInstance()).displayImage(path, view);
                    } else
                        success = false;
                }
            } else
                success = false;

            if (closure != null)
                closure.onResult(success);
        }
    }

    /**
     * Same name as the task class, and starts that task immediately.
     */
    public void LoadWebAdAsync(ImageView view, String path, String name, OnImageLoading closure, WindowManager manager) {
        new LoadWebAdAsync(closure, path, name, view, manager).execute();
    }

    /**
     * Races the marker image load against a one-second timer, so the info window opens even if the
     * image is slow or missing.
     */
    public class performMarkerClickAction extends AsyncTask<Void, Void, Void> {
        public Bitmap rsImage;
        public File imgFile;
        public int imgID;
        public GoogleMap gmap;
        String ImageName;
        Marker marker;
        Object adapter;
        Handler markerTimer;
        Runnable markerRunnable;
        /**
         * Set by the timer. Once true, a late image is ignored.
         */
        boolean timeoutInited = false;
        /**
         * Set when the image arrives in time. A timer that fires after it does nothing.
         */
        boolean finished = false;

        public performMarkerClickAction(Object adapter, GoogleMap gmap, Marker marker, File file, int ID, String imageName) {
            this.imgID = ID;
            this.imgFile = file;
            this.marker = marker;
            this.adapter = adapter;
            this.gmap = gmap;
            this.ImageName = imageName;
        }

        @Override
        protected void onPreExecute() {
            internetModeProtection();
			/*
             * setup timeout. If loading takes more than one second, proceed with
			 * opening the balloon without an image
			 */
            final Handler handler = new Handler();
            // Both the timer and onPostExecute run on the UI thread, so only one of them opens the
            // window.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!finished) {
                        timeoutInited = true;
                        // open the balloon without an image
                        if (adapter instanceof CustomInfoWindowAdapter)
                            ((CustomInfoWindowAdapter) adapter).setDRImage(null);
                        markerTimer = null;
                        markerRunnable = null;
                        openBalloon();
                    }
                }
            }, 1000);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Uses the same resolution order as LazyAsync: drawable id, given file, cache-folder
            // file, then the network.
            if (imgID > 0) {
                rsImage = returnFromCache(imgID + "", imgID, 2);
            } else {
                String path;
                if (ImageName.contains(GlobalConstants.getImagesExtensionType())) {
                    path = GlobalConstants.getDirInstance(2, mContext) + "/" + ImageName;
                } else {
                    path = GlobalConstants.getDirInstance(2, mContext) + "/" + ImageName + GlobalConstants.getImagesExtensionType();
                }

                File file = new File(path);
                if (imgFile != null && imgFile.exists() && imgFile.getAbsolutePath() != null) {
                    rsImage = returnFromCache(imgFile.getAbsolutePath(), 0, 1);
                } else if (file != null && file.exists() && file.getAbsolutePath() != null) {
                    rsImage = returnFromCache(file.getAbsolutePath(), 0, 1);
                } else if (ImageName != null && GlobalConstants.hasConnection(GGApplication.getInstance())) {
                    rsImage = getBitMapFromDownloader(ImageName, path);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null image before the timeout does nothing here, and the timer later opens the
            // window without an image.
            if (timeoutInited || rsImage == null) {
            } else {
                finished = true;
                // The drawable is handed to the adapter before openBalloon, so it is in place when
                // the info window is shown.
                if (adapter instanceof CustomInfoWindowAdapter && rsImage != null) {
                    ((CustomInfoWindowAdapter) adapter).setDRImage(new BitmapDrawable(GGApplication.getInstance().getResources(), rsImage));
                }

                openBalloon();
            }
        }

        /**
         * Shows the marker's info window and animates the camera to centre on the marker.
         */
        public void openBalloon() {
            marker.showInfoWindow();
            CameraUpdate cent = CameraUpdateFactory.newLatLng(marker.getPosition());
            gmap.animateCamera(cent);
        }
    }
}
