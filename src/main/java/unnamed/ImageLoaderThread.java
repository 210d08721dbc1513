/*
 * Runs queued ImageRequest2 loads on a single background worker, one job at a time, with a 40 ms
 * pause between jobs. enqueue starts the worker on first use and adds the job to the shared static
 * JobQueue. The willTerminate event makes the current worker queue a null stop job and join
 * itself. Lifecycle decisions lock on the queue, and a job queued while stopping sets restart so
 * that a fresh worker takes over the same queue.
 */
package unnamed;

public final class ImageLoaderThread extends Thread implements MessageListener
{
    private static ImageLoaderThread instance;
    private static JobQueue queue;
    private boolean stopping;
    private boolean restart;
    
    private ImageLoaderThread() {
        ListenerRegistry.getInstance().register(this, "mobile.ui.willTerminate");
    }
    
    public static void enqueue(final ImageRequest2 imageRequest2) {
        synchronized (ImageLoaderThread.queue) {
            if (ImageLoaderThread.instance == null) {
                (ImageLoaderThread.instance = new ImageLoaderThread()).start();
            }
            else if (ImageLoaderThread.instance.stopping) {
                ImageLoaderThread.instance.restart = true;
            }
            ImageLoaderThread.queue.add(imageRequest2);
        }
    }
    
    public static void cancel(final ImageRequest2 imageRequest2) {
        // A job the worker has already taken is no longer in the queue, so removing it has no
        // effect.
        ImageLoaderThread.queue.remove(imageRequest2);
    }
    
    public void shutdown() {
        synchronized (ImageLoaderThread.queue) {
            this.stopping = true;
            ImageLoaderThread.queue.clear();
            // A null job tells the worker loop to stop.
            ImageLoaderThread.queue.add(null);
        }
        this.interrupt();
        try {
            this.join();
        }
        catch (InterruptedException ex) {
            MiscUtil.noop();
        }
        // A later enqueue will start a fresh worker; jobs queued during shutdown get one now.
        synchronized (ImageLoaderThread.queue) {
            if (ImageLoaderThread.instance == this) {
                ImageLoaderThread.instance = null;
                if (this.restart) {
                    (ImageLoaderThread.instance = new ImageLoaderThread()).start();
                }
            }
        }
    }
    
    @Override
    public void onEvent(final String event, final Object sender, final Object data) {
        // Only the current instance shuts down, so a replaced worker's registration cannot stop
        // its successor.
        if (event == "mobile.ui.willTerminate" && ImageLoaderThread.instance == this) {
            this.shutdown();
        }
    }
    
    @Override
    public void run() {
        final JobQueue jobQueue = ImageLoaderThread.queue;
        while (true) {
            ImageRequest2 imageRequest2;
            try {
                imageRequest2 = (ImageRequest2)jobQueue.take();
            }
            catch (InterruptedException ex) {
                continue;
            }
            if (imageRequest2 == null) {
                return;
            }
            try {
                imageRequest2.load();
            }
            catch (Exception ex) {
                MiscUtil.noop();
            }
            MiscUtil.sleep(40L);
        }
    }
    
    static {
        ImageLoaderThread.queue = new JobQueue();
    }
}
