/*
 * Shows images from file paths in ImageViews by means of a single background decoding thread.
 * display puts up the placeholder and queues a task. The queue is a stack, so the most recent
 * request is served first, and each view holds at most one pending task. The thread decodes the
 * file, adds a shadow, and posts an ImageSetter to the UI thread. Both the thread and the
 * UI-thread step check that the view's String tag still equals the path, so callers must set the
 * tag before calling display. The context must be an Activity.
 */
package app.imageloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.Stack;

import app.localization.Localization;
import app.player.BitmapShadower;
import app.player.PlayerConfig;
import app.player.PlayerResources;
import app.player.PlayerUtils;

public class ImageLoader {
    private Bitmap placeholder;
    private TaskStack taskStack = new TaskStack();
    private LoaderThread loaderThread = new LoaderThread();
    /**
     * Holds the first context it was given; the contexts passed to later getInstance calls are
     * ignored.
     */
    private static ImageLoader instance;
    private Context context;

    private ImageLoader(Context context) {
        this.context = context;
        this.placeholder = PlayerResources.getInstance(context).noThumbBitmap;
        // Sets the priority to 3, just above the minimum, so decoding gives way to most other
        // work.
        loaderThread.setPriority(Thread.MIN_PRIORITY + 2);
    }

    private Bitmap decodeBitmap(String filePath) {
        Bitmap bitmap;
        try {
            // Only an OutOfMemoryError is caught. It shows a dialog that cannot be cancelled,
            // whose OK button finishes the activity, and the method returns null.
            byte[] bytes = PlayerUtils.loadFileBytes(filePath, PlayerConfig.lastSource, PlayerConfig.debugMode);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Supplies a 16 KB scratch buffer for the decoder.
            opt.inTempStorage = new byte[16 * 1024];
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
        } catch (OutOfMemoryError outOfMemoryError) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(Localization.getInstance().getString("dialog_error_title"));
                    builder.setMessage(Localization.getInstance().getString("error_messages_outofmemory"));
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ((Activity) context).finish();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            bitmap = null;
        }
        return bitmap;
    }

    class TaskStack {
        private Stack<LoadTask> tasks = new Stack<LoadTask>();

        // Drops every pending task that targets the given view
        public void removeTasksFor(ImageView view){
            // The index advances only when nothing is removed, so adjacent matches are not
            // skipped. For view A with tasks [A,A,B]: i=0 removes one A, leaving [A,B]; i=0
            // removes the other, leaving [B]; B does not match, so i becomes 1 and the loop ends.
            // Callers must hold the tasks lock.
            int i = 0;
            while (i < tasks.size()) {
                if(tasks.get(i).view.equals(view)) {
                    tasks.remove(i);
                } else {
                    i++;
                }
            }
         }
    }

    private class LoadTask {

        public String url;
        public ImageView view;

        public LoadTask(String url, ImageView view) {
            this.url = url;
            this.view = view;
        }
    }

    class LoaderThread extends Thread {
        public void run() {
            try {
                while (true) {
                    synchronized (taskStack.tasks) {
                        if (taskStack.tasks.size() == 0) {
                            // wait releases the lock until enqueue calls notifyAll.
                            taskStack.tasks.wait();
                        }
                    }
                    if (taskStack.tasks.size() != 0) {
                        LoadTask task;
                        synchronized (taskStack.tasks) {
                            task = taskStack.tasks.pop();
                        }
                        Bitmap bmp = decodeBitmap(task.url);
                        // The view may have been rebound to another path while the file was
                        // decoding, and a stale bitmap is recycled instead of shown. A tag that is
                        // not a String throws here and ends the thread.
                        if (((String) task.view.getTag()).equals(task.url)) {
                            Bitmap bitmapWithShadow = null;
                            if(bmp != null){
                                // Adds a half-transparent black shadow (alpha 128). The plain
                                // decoded bitmap is then recycled, and only the shadowed one goes
                                // on.
                                bitmapWithShadow = BitmapShadower.addShadow(bmp, 8, Color.argb(128, 0, 0, 0));
                                bmp.recycle();
                            }
                            // Carries the path so the UI thread can check the tag again, because
                            // the view may change before the runnable runs.
                            ImageSetter bd = new ImageSetter(bitmapWithShadow, task.view, task.url);
                            ((Activity)context).runOnUiThread(bd);
                        } else if (bmp != null) {
                            bmp.recycle();
                        }
                    }
                    // Checking here clears the interrupt flag and ends the loop. An interrupt
                    // during wait ends the thread through the catch below.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
            }
        }
    }

    public static ImageLoader getInstance(Context context) {
        if(instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    private void enqueue(String url, ImageView view) {
        LoadTask task = new LoadTask(url, view);
        synchronized (taskStack.tasks) {
            taskStack.removeTasksFor(view);
            taskStack.tasks.push(task);
            taskStack.tasks.notifyAll();
        }
        // The thread starts on the first enqueue only. Once it has ended, its state is no longer
        // NEW, so it is not started again.
        if (loaderThread.getState() == Thread.State.NEW)
            loaderThread.start();
    }


    public void display(String url, ImageView view) {
        // The placeholder appears at once and stays there if decoding fails.
        view.setImageBitmap(placeholder);
        enqueue(url, view);
    }


    class ImageSetter implements Runnable {
        private Bitmap bitmap;
        private ImageView view;
        private String tag;

        public ImageSetter(Bitmap img, ImageView view, String tag) {
            this.bitmap = img;
            this.view = view;
            this.tag = tag;
        }

        public void run() {
            // This second check runs on the UI thread. A null bitmap, meaning the decode failed,
            // becomes the no-thumbnail image.
            if (((String) view.getTag()).equals(tag)) {
                if(bitmap != null){
                    view.setImageBitmap(bitmap);
                }else{
                    view.setImageBitmap(PlayerResources.getInstance(context).noThumbBitmap);
                }
            } else if (bitmap != null) {
                bitmap.recycle();
            }
            // Drops the references so that a runnable still queued does not keep the bitmap or the
            // view alive.
            bitmap = null;
            view = null;
        }
    }

    public void recycleImage(ImageView imagePageThumb) {
        // Assumes the drawable is a BitmapDrawable. The shared placeholder is never recycled,
        // because other views may still show it.
        if(imagePageThumb.getDrawable() != null && ((BitmapDrawable) imagePageThumb
                .getDrawable()).getBitmap() != null && !((BitmapDrawable) imagePageThumb
                .getDrawable()).getBitmap().equals(placeholder)) {
            ((BitmapDrawable) imagePageThumb.getDrawable()).getBitmap().recycle();
            imagePageThumb.setImageBitmap(null);
        }
    }

}
