/*
 * Base for asynchronous image loads. A subclass fetches the image and calls deliver or fail.
 * deliver resizes the image to the requested width, height and scale mode before passing it to the
 * LoadListener with flags. Width and height start at -1 and both modes at 0, settings that deliver
 * leaves unscaled.
 */
package unnamed;

public abstract class ImageRequest2
{
    private LoadListener listener;
    private int width;
    private int height;
    private byte scaleMode;
    private byte filterMode;
    
    private IconSource scale(IconSource source, int reqW, int reqH, int mode, int quality)
    {
        IconSource result;
        int srcW = source.getWidth();
        int srcH = source.getHeight();
        
        // Scaling is skipped when mode is 0 or both sizes are negative. A size of 0 or less is
        // replaced by the source's own, so a 100x50 image asked for width 40 and height -1 becomes
        // 40x50. A target equal in size to the source returns the same object.
        if (mode != 0 && (reqW >= 0 || reqH >= 0)) {
            if (reqW <= 0) {
                reqW = srcW;
            }
            if (reqH <= 0) {
                reqH = srcH;
            }
            boolean sameSize = reqW == srcW && reqH == srcH;
            if (sameSize) {
                result = source;
            } else {
                result = IconSource.scale(source, reqW, reqH, mode, quality);
            }
        } else {
            result = source;
        }
        
        return result;
    }
    
    public static ImageRequest2 forUrl(String url)
    {
        return new UrlImageRequest(url);
    }
    
    public abstract void load();
    
    public final void setWidth(int width)
    {
        this.width = width;
    }
    
    protected final void fail(Throwable t, boolean b)
    {
        if (listener != null) {
            listener.onError(this, t, b);
        }
    }
    
    protected final void deliver(IconSource image)
    {
        if (listener != null) {
            IconSource result;
            boolean wasScaled;
            int flags;
            try {
                // A returned object other than the input marks a scaled image. Flag 1 means
                // unscaled; flag 2 means unscaled or scale mode 1. Running out of memory while
                // scaling reports fail with false and no result.
                result = scale(image, width, height, scaleMode, filterMode);
                wasScaled = result != image;
                flags = !wasScaled ? 1 : 0;
            } catch (OutOfMemoryError e) {
                fail(e, false);
                return;
            }
            if (!wasScaled || scaleMode == 1) {
                flags |= 2;
            }
            listener.onLoaded(this, result, flags);
        }
    }
    
    public final void setListener(LoadListener l)
    {
        this.listener = l;
    }
    
    public void cancel()
    {
    }
    
    public final void setHeight(int height)
    {
        this.height = height;
    }
    
    public final int getWidth()
    {
        return width;
    }
    
    public final void setScaleMode(int mode)
    {
        switch (mode) {
        case 0:
        case 1:
        case 2:
            scaleMode = (byte)mode;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }
    
    public final int getHeight()
    {
        return height;
    }
    
    public final void setFilterMode(int mode)
    {
        switch (mode) {
        case 0:
        case 1:
            filterMode = (byte)mode;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }
    
    public final int getScaleMode()
    {
        return scaleMode;
    }
    
    public ImageRequest2()
    {
        width = -1;
        height = -1;
        scaleMode = 0;
        filterMode = 0;
    }
    
    public abstract String getUrl();
}
