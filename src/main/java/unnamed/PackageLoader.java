/*
 * Opens theme images from one of two sources chosen once in the constructor: an '.ipa' archive
 * read through IndexedResourceReader, or a 'res:' resource folder whose prefix is joined with each
 * path.
 */
package unnamed;

import java.io.IOException;

/**
 * Loads images from a theme's package file or resource folder.
 */
public final class PackageLoader
{
    private String[] aliases;
    private IndexedResourceReader archive;
    private String resourcePrefix;

    public PackageLoader(String url)
    {
        if("ipa".equals(Url.getExtension(url)))
        {
            archive = IndexedResourceReader.open(url);
        }
        else
        {
            // Any URL without the '.ipa' extension is taken to start with "res:", and its first
            // four characters are dropped; e.g. "res:/themes/a" gives "/themes/a".
            resourcePrefix = url.substring("res:".length());
        }
    }

    /**
     * Opens the image with the given path. The package archive is closed
     * after each read.
     */
    public final IconSource open(String path)
        throws IOException
    {
        byte[] data;

        if(resourcePrefix != null)
        {
            // When aliases are set, a path that matches one ignoring case is replaced by the
            // alias's own spelling before joining.
            if(aliases != null)
            {
                for(int i = 0, len = aliases.length ; i < len ; ++i)
                {
                    if(path.equalsIgnoreCase(aliases[i]))
                    {
                        path = aliases[i];
                        break;
                    }
                }
            }

            path = Url.joinPath(resourcePrefix, path);
            return IconSource.create(path);
        }

        data = archive.readEntryByName(path);
        archive.close();
        return IconSource.create(data, 0, data.length);
    }

    public void close()
    {
        // In resource-folder mode there is nothing to close.
        if(archive != null)
        {
            archive.close();
        }
    }
}
