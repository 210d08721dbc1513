/*
 * Loads a playlist through a download request and steps the video activity through its entries.
 * onDataReady rebuilds the list from the response: text is parsed line by line into links
 * (PendingAction, numbered in order) and popups (ConfirmDialog2), while a WBXML response goes
 * straight to the activity's renderStream. currentIndex marks the entry on show; advance steps
 * forward one entry and ends playback past the end, while the link methods skip popups.
 */
package unnamed;

import android.util.Log;

import com.altarel.android.app.video.VideoActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public final class PopupPlaylist implements DownloadCallback {
  final VideoActivity activity;

  private final ArrayList entries = new ArrayList();
  private int currentIndex = -1;
  private int count = 0;
  String title;

  public PopupPlaylist(VideoActivity activity) {
    this.activity = activity;
    this.title = null;
  }

  private int findNextLink(int direction) {
    // Finds the nearest PendingAction before (direction -1) or after (+1) the current entry,
    // skipping popups, or -1 if there is none.
    for (int i = currentIndex + direction; i >= 0 && i < entries.size(); i += direction) {
      if (entries.get(i) instanceof PendingAction) {
        return i;
      }
    }

    return -1;
  }

  public String getPositionLabel() {
    // Labels links only, by parse order, so the third of five reads "3 of 5"; null with one link
    // or while a popup shows.
    if (count > 1) {
      Resettable r = (Resettable) entries.get(currentIndex);
      if (r instanceof PendingAction) {
        return (((PendingAction) r).getIndex() + 1) + " of " + count;
      }
    }

    return null;
  }

  public void showEntry(int i) {
    activity.showError();
    currentIndex = i;

    Resettable r = (Resettable) entries.get(i);
    // When the entry shown reports isReset, the next entry is reset.
    if (r.isReset() && i + 1 < entries.size()) {
      r = (Resettable) entries.get(i + 1);
      r.reset();
    }
  }

  public void load(String url, String title) {
    this.title = title;
    DownloadRequest r = new DownloadRequest(url, this, true, 4);
    r.setBufferIfUnknown(false);
    // The request is attached to the job cached under key 1, and the response comes back through
    // onDataReady or onError.
    RequestJob job = (RequestJob) MemoryCache.getCached(1);
    job.setDependency(r);
  }

  @Override
  public void onDataReady(DownloadRequest request, InputStream in) {
    // A reload replaces the old list and position.
    entries.clear();
    currentIndex = -1;
    count = 0;

    try {
      if (!"application/vnd.wap.wbxml".equals(request.getMimeType())) {
        BufferedInput reader = new BufferedInput(in, 4096);

        String encoding = request.getCharset();
        if (encoding == null) {
          encoding = "UTF-8";
        }

        InputStreamReader r;
        try {
          r = new InputStreamReader(reader, encoding);
        } catch (UnsupportedEncodingException ex) {
          // Unknown charset: fall back on UTF-8.
          Log.w("VideoActivity", "Unsupported encoding " + encoding);
          r = new InputStreamReader(reader, "UTF-8");
        }

        BufferedReader br = new BufferedReader(r);

        String confirmationUrl = null;
        String title = null;
        for (String line; (line = br.readLine()) != null;) {
          // Directives are matched after trimming; a popup-title applies to the next popup only.
          if (line.trim().startsWith("#EXTREALNETWORKS:")) {
            line = line.trim().substring("#EXTREALNETWORKS:".length()).trim();

            if (line.startsWith("popup ")) {
              line = line.substring("popup ".length()).trim();

              entries.add(new ConfirmDialog2(this, line, title));
              title = null;

            } else if (line.startsWith("popup-title ")) {
              title = line.substring("popup-title ".length()).trim();

            } else if (line.startsWith("confirmation-url ")) {
              // A confirmation URL applies to the next link line only.
              confirmationUrl = line.substring("confirmation-url ".length()).trim();
            }

          } else {
            line = line.trim();
            // Blank lines and other '#' lines are skipped.
            if (MiscUtil.isNotEmpty(line) && line.charAt(0) != '#') {
              // When load set a non-empty title, links get no confirmation URL.
              if (MiscUtil.isNotEmpty(this.title)) {
                confirmationUrl = null;
              }
              entries.add(new PendingAction(this, line, count++, confirmationUrl));
              confirmationUrl = null;
            }
          }
        }

        // Shows the first entry, or ends playback at once if nothing was parsed.
        advance();

      } else {
        String sourceUrl = request.getUrl();
        if (!activity.renderStream(in, sourceUrl, request.getCharset())) {
          onError(request, new HttpStatusException(100002));
        }
      }
    } catch (IOException ex) {
      onError(request, ex);
    }
  }

  @Override
  public void onError(DownloadRequest request, Exception ex) {
    activity.handleError(ex);
  }

  public int getCount() {
    return count;
  }

  public void setSingleEntry(String url, String title) {
    entries.clear();
    entries.add(new PendingAction(this, url, 0, title));
    currentIndex = -1;
    count = 1;
    advance();
  }

  /**
   * Past the last entry the position resets to -1 and finishPlayback is called.
   */
  public void advance() {
    int nextIndex = currentIndex + 1;
    if (nextIndex < entries.size()) {
      showEntry(nextIndex);
    } else {
      currentIndex = -1;
      activity.finishPlayback();
    }
  }

  public boolean showPreviousLink() {
    boolean show = false;
    int i = findNextLink(-1);
    if (i >= 0) {
      showEntry(i);
      show = true;
    }

    return show;
  }

  public boolean showNextLink() {
    boolean show = false;
    int i = findNextLink(1);
    if (i >= 0) {
      showEntry(i);
      show = true;
    }

    return show;
  }

  public boolean hasNextLink() {
    return findNextLink(1) >= 0;
  }

  public boolean hasPrevious() {
    return findNextLink(-1) >= 0;
  }
}
