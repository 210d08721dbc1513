/*
 * Holds a stylesheet together with the URL it came from and the author, display name and version
 * read from its block 46. load builds a theme from a '.thm' stylesheet, trying first a raw app
 * resource named after the file, or from a '.thb' binary decoded by read. write produces the
 * format that read expects. Images come through a PackageLoader that openLoader creates from the
 * stylesheet and closeLoader closes; until openLoader finds a package name, openResource returns
 * null.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A theme: a stylesheet together with its source, names and version.
 */
public final class Theme
{
    /** Loader for the theme's package; null until opened. */
    private PackageLoader loader;

    /**
     * Identifies the resource from which this theme loaded its
     * entries.
     */
    private final String sourceName;

    /** Friendly name of the stylesheet. */
    private final String displayName;

    /**
     * Must be non-empty, or the constructor throws.
     */
    private final String authorName;

    /** Version number, used in comparisons. */
    private final int version;

    /** The theme's stylesheet. */
    private final Stylesheet resources;

    /**
     * Reads author (46,16), display name (46,28) and version (46,27, default 0) from the
     * stylesheet, and throws IllegalArgumentException when the author or display name is empty.
     */
    public Theme(String sourceName,
                         Stylesheet resources)
    {
        String authorName;
        String displayName;
        int version;

		authorName = resources
            .getStringOr(46, 16, null);
		displayName = resources
            .getStringOr(46, 28, null);
		version = resources
            .getIntOr(46, 27, 0);

        if(!MiscUtil.isNotEmpty(authorName))
        {
            throw new IllegalArgumentException();
        }

        if(!MiscUtil.isNotEmpty(displayName))
        {
            throw new IllegalArgumentException();
        }

        this.sourceName = sourceName;
        this.displayName = displayName;
        this.authorName = authorName;
        this.version = version;
        this.resources = resources;
    }

    /**
     * Loads a theme from a ".thm" or ".thb" location.
     */
    public static Theme load
        (String url)
        throws IOException,
               ErrorCodeException2
    {
        if(url == null)
        {
            throw new NullPointerException();
        }

        String extension = Url.getExtension(url);

        // For '.thm', the lower-case file name without extension and without size or input
        // suffixes names a raw resource that takes precedence over the URL.
        if("thm".equals(extension))
        {
            String fileName = Url.getFileName(url).toLowerCase();
            fileName = fileName.substring
                (0, fileName.length()-extension.length()-1);

            // Suffixes are removed in this order, each at most once: "Menu_Vga_Large.thm" becomes
            // "menu", but "menu_large_touch.thm" loses only "_touch" and stays "menu_large".
            if(fileName.endsWith("_large"))
            {
                int underscoreLength = "_large".length();
                fileName = fileName.substring
                    (0, fileName.length()-underscoreLength);
            }

            if(fileName.endsWith("_vga"))
            {
                int underscoreLength = "_vga".length();
                fileName = fileName.substring
                    (0, fileName.length()-underscoreLength);
            }

            if(fileName.endsWith("_touch"))
            {
                int suffixLength = "_touch".length();
                fileName = fileName.substring
                    (0, fileName.length()-suffixLength);
            }

            MidletActivity context = MidletActivity.getCurrent();

            // getIdentifier returns 0 when the app's package has no raw resource with that name.
            final int resourceId = context
                .getResources()
                .getIdentifier
                (fileName,
                 "raw",
                 context.getPackageName());

            final Stylesheet sheet;

            if(resourceId > 0)
            {
                sheet = Stylesheet.parse(context
                                         .getResources()
                                         .openRawResource(resourceId),
                                         true);
            }
            else
            {
                sheet = null;
            }

            final Stylesheet loadedSheet;

            // With no bundled resource, the stylesheet is loaded from the URL itself.
            if(sheet == null)
            {
                loadedSheet = Stylesheet.load(url, true);
            }
            else
            {
                loadedSheet = sheet;
            }

            return new Theme(url, loadedSheet);
        }
        else if("thb".equals(extension))
        {
            // A '.thb' may come from a 'res:' resource or a file URL; any other location, like any
            // other extension, ends in IllegalArgumentException.
            if(url.startsWith("res:"))
            {
                String loc = Url.toResourcePath(url);
                InputStream in = null;

                try
                {
                    in = MiscUtil.openResource(loc);

                    if(in == null)
                    {
                        // A missing resource is reported as an IOException instead of a null
                        // stream.
                        throw new IOException();
                    }

                    DataBuffer r = new DataBuffer();
                    r.readFrom(in);
                    return Theme.read(r);
                }
                finally
                {
                    // Closes the stream whether reading succeeded or failed.
                    FileUtils.closeQuietly(in);
                }
            }

            if(Url.isFileUrl(url))
            {
                byte[] b = FileUtils.readAllBytes(url);
                return Theme.read
                    (new DataBuffer(b));
            }
        }

        throw new IllegalArgumentException();
    }

    public static Theme read
        (DataBuffer r)
        throws EOFException
    {
        if(r.readInt() != 1)
        {
            throw new IllegalArgumentException();
        }

        String sourceName = r.readUtf();

        if(sourceName.indexOf(':') == -1)
        {
            sourceName = "res://" + sourceName;
        }

        Stylesheet resources = Stylesheet.readFrom(r);
        return new Theme(sourceName, resources);
    }

    /**
     * Gets the human-readable name.
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Writes the source name and the stylesheet to the specified data
     * buffer.
     */
    public void write
        (DataBuffer r)
    {
        // Must mirror read: format version, then source name, then stylesheet.
        r.writeInt(1);
        r.writeUtf(sourceName);
        resources.writeTo(r);
    }

    /**
     * Gets the version number.
     */
    public int getVersion()
    {
        return version;
    }

    /**
     * Opens an image from the theme's package, or returns null when no
     * loader is open.
     */
    public IconSource openResource
        (String resource)
        throws IOException
    {
        return loader == null ? null : loader.open(resource);
    }

    /**
     * Gets the theme's stylesheet.
     */
    public Stylesheet getResources()
    {
        return resources;
    }

    /**
     * Opens the loader for the package named by the stylesheet, if it
     * names one.
     */
    public void openLoader() throws IOException
    {
        // Package name (46,17) and package type (46,36, default 0) come from the stylesheet; with
        // no name, no loader is created and openResource keeps returning null.
        final String name = resources
            .getStringOr
            (46,
             17,
             null);

        final int type = resources
            .getIntOr
            (46,
             36,
             0);

        if(MiscUtil.isNotEmpty(name))
        {
            // The package is looked up beside the theme: parent is sourceName up to its last '/',
            // or empty when there is none.
            final int offset = sourceName.lastIndexOf('/');
            final String parent;

            if(offset != -1)
            {
                parent = sourceName.substring(0, offset);
            }
            else
            {
                parent = "";
            }

            final String url = Url
                .joinPath(parent, name);

            final String theUrl;

            // Type 0 means an '.ipa' archive with that name in that directory; any other type
            // passes the directory itself, which PackageLoader handles as a resource folder by
            // dropping its first four characters.
            if(type == 0)
            {
                theUrl = url + ".ipa";
            }
            else
            {
                theUrl = parent;
            }

            loader = new PackageLoader(theUrl);
        }
    }

    /**
     * Closes the loader's archive but keeps the loader referenced.
     */
    public void closeLoader()
    {
        if(loader != null)
        {
            loader.close();
        }
    }

    /**
     * Themes are equal when their display names and versions match.
     *
     * @see #displayName
     * @see #version
     */
    @Override
    public boolean equals(Object o)
    {
        boolean ret;

        if(o == this)
        {
            ret = true;
        }
        else if(!(o instanceof Theme))
        {
            ret = false;
        }
        else
        {
            Theme bundle = (Theme)o;

            // Source name, author and stylesheet are not compared, so the same theme loaded from
            // two URLs is equal.
            ret =
                displayName.equals(bundle.displayName) &&
                version == bundle.version;
        }

        return ret;
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, so equal themes share a hash; e.g. version 2 adds 2 <<
        // 13 = 16384 to the name's hash.
        return
            displayName.hashCode() +
            0 +
            (version << 13);
    }
}
