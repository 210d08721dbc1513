/*
 * Handles the reply to the lookup download: for priority 1 it ends the busy state, reads the body
 * as ASCII, and takes the text between url tags if present. A valid HTTP URL is opened through the
 * browser's openHtmlPage link; anything else, including a failure, opens the fallback URL.
 */
package unnamed;

import java.io.InputStream;

final class 
        UrlResponseHandler
        implements DownloadCallback
{
    final BrowserHomeFrame owner;
    private final LinkTarget request;
    private String fallbackUrl;

    UrlResponseHandler(BrowserHomeFrame owner, LinkTarget request, String fallbackUrl)
    {
        this.owner = owner;
        this.request = request;
        this.fallbackUrl = fallbackUrl;
    }

    @Override
    public void onDataReady(DownloadRequest req, InputStream in)
    {
        if (this.request.getPriority() == 1)
        {
            MiscUtil.pause();
            this.owner.endBusy();
        }
        try
        {
            DataBuffer buff = new DataBuffer();
            buff.readFrom(in);
            String xmlstr = buff.toAsciiString();
            int urlStart = xmlstr.indexOf("<url>");
            if (urlStart >= 0)
            {
                int urlEnd = xmlstr.indexOf("</url>");
                xmlstr = xmlstr.substring(urlStart += "<url>".length(), urlEnd);
            }
            if (Url.isHttpUrl(xmlstr))
            {
                StringBuffer urlBuffer = new StringBuffer("rn1://browser/openHtmlPage");
                Url.appendParam(urlBuffer, "url", xmlstr);
                this.owner.loadUrlWithFlag(urlBuffer.toString(), true);
            }
            else
                this.owner.openUrl(this.fallbackUrl);
        }
        catch (Exception e)
        {
            this.owner.openUrl(this.fallbackUrl);
        }
    }

    @Override
    public void onError(DownloadRequest req, Exception err)
    {
        if (this.request.getPriority() == 1)
        {
            // A cancelled request returns without ending busy or opening the fallback.
            if (req != null && req.isCancelled())
                return;
            this.owner.endBusy();
        }
        this.owner.openUrl(this.fallbackUrl);
    }
}
