/*
 * Drives one multi-part download described by a DownloadDescriptor through an integer state
 * machine, then runs a follow-up action once the download succeeds. execute() calls startDownload,
 * which totals the bytes already on disk, fetches each missing part in order through runTransfer,
 * and sends a per-part report URL whose sending is tracked as a bit in doneMask. runTransfer hands
 * each request to the shared RequestJob and blocks on a semaphore until a ChunkedDownload or
 * DownloadRequest callback releases it, passing any failure back through the volatile error field.
 * execute() then maps the outcome to a final state, runs that state's side effects and returns
 * whether another attempt is allowed. abort() and stop() set volatile flags and cancel the active
 * transfer to end a run early, while reset() and clearPending() re-arm the task between runs.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class DownloadTask
  implements ChunkedDownloadListener, DownloadCallback {
  private DownloadDescriptor request;
  private String[] urls;
  private ContentStore cacheManager;
  private DownloadListener listener;
  /**
   * Transfer currently awaited; read without locking by the cancel paths and getBytesDone, and
   * cleared by releaseSignal and readStream.
   */
  private volatile BaseRequest activeTransfer;
  /**
   * Failure handed from a transfer callback to the thread blocked in runTransfer, which clears it
   * before starting and rethrows it after waking.
   */
  private volatile Exception error;
  /**
   * Bytes of finished parts in this run, plus an existing output file; the part in flight is added
   * only after it ends.
   */
  private long downloadedBytes;
  /**
   * Bytes of the part currently transferring, as last reported by onProgress or written by
   * readStream.
   */
  private long transferredBytes;
  /**
   * One bit per part index, set once that part's report URL has been sent; e.g. parts 0 and 2
   * reported gives binary 101.
   */
  private int doneMask;
  /**
   * Last mask written to the descriptor, so saveMask persists only when doneMask has changed.
   */
  private int savedMask;
  private String url;
  /**
   * Set when WBXML content interrupts a part, so downloadFile sends no error report for it.
   */
  private boolean interrupted;
  private int maxAttempts;
  /**
   * Counts runs against maxAttempts; setState reports the difference as remaining attempts.
   */
  private int attempts;
  /**
   * Set by reset(); execute passes it to startDownload as the resume flag and clears it.
   */
  private boolean pendingStart;
  /**
   * Cleared after an HTTP 416 so later part downloads start from scratch instead of resuming.
   */
  private boolean resumable;
  private int state;
  private volatile boolean aborted;
  private volatile boolean paused;
  /**
   * When true, DownloadRequest callbacks do not write the body to the output file and pass errors
   * through unchanged.
   */
  private boolean localOnly;
  /**
   * Released by each terminal transfer callback and acquired by runTransfer when it waits.
   */
  private CountingSemaphore signal;
  
  public DownloadTask(DownloadDescriptor descriptor) {
    this.downloadedBytes = 0L;
    this.transferredBytes = 0L;
    this.maxAttempts = 3;
    this.attempts = 0;
    this.pendingStart = false;
    this.resumable = true;
    this.state = 0;
    this.aborted = false;
    this.paused = false;
    this.localOnly = false;
    this.signal = new CountingSemaphore();
    this.request = descriptor;
    this.urls = descriptor.getLocalUrls();
    this.doneMask = descriptor.getFlags();
    // Starting equal to doneMask means saveMask writes nothing until a part is reported.
    this.savedMask = this.doneMask;
  }
  
  /**
   * Clears the active transfer before waking the waiter, so getBytesDone and the cancel paths no
   * longer see the finished request.
   */
  private void releaseSignal() {
    this.activeTransfer = null;
    this.signal.release();
  }
  
  private void cancelActive() {
    BaseRequest transfer = this.activeTransfer;
    if (transfer != null) {
      transfer.cancel();
    }
  }
  
  /**
   * Unlike cancelActive, tells a chunked download to keep its partial data before cancelling it.
   */
  private void forceCancelActive() {
    BaseRequest transfer = this.activeTransfer;
    if (transfer != null) {
      if ((transfer instanceof ChunkedDownload)) {
        ((ChunkedDownload)transfer).setKeepPartial(true);
      }
      transfer.cancel();
    }
  }
  
  /**
   * Waits only when the action is 0 with OMA DRM; WMA DRM requests pass the first check but skip
   * the wait. The delay comes from download.ro.delay (default 8000 ms), with state 3 set first,
   * and is slept in 500 ms steps so an abort ends it within about half a second.
   */
  private void delayBeforeRetry() {
    int action = this.request.getState();
    if (((action != 0) || (!this.request.isOmaDrm())) && (!this.request.isWmaDrm())) {
      return;
    }
    if ((!this.request.isWmaDrm())) {
      int delay = AppConfig.getInstance().getInt("download.ro.delay", 8000);
      setState(3);
      if (!isAborted()) {
        long now = System.currentTimeMillis();
        long end = now + delay;
        while ((now < end) && (!isAborted())) {
          MiscUtil.sleep(500L);
          now = System.currentTimeMillis();
        }
      }
    }
  }
  
  /**
   * Maps a failure to a report code: 954 for non-HTTP errors, 953 for HttpStatusException code
   * 100002, otherwise the HTTP status plus 1000 with negatives clamped to 0, so status 404 gives
   * 1404 and status -1 gives 1000.
   */
  private int toErrorCode(Exception exception) {
    int code = 954;
    if ((exception instanceof HttpStatusException)) {
      HttpStatusException httpError = (HttpStatusException)exception;
      int errorCode = httpError.getCode();
      code = Math.max(httpError.getStatusCode(), 0);
      if (errorCode != 100002) {
        code += 1000;
      } else {
        code = 953;
      }
    }
    return code;
  }
  
  /**
   * Fire-and-forget status report for a part: the code is appended to reportUrl as decimal text,
   * the request is not awaited, and any exception is swallowed. An empty reportUrl sends nothing
   * and leaves the part's bit unset.
   */
  private void downloadPart(int index, String reportUrl, int code) {
    if (MiscUtil.isNotEmpty(reportUrl)) {
      try
      {
        String fullUrl = reportUrl + Integer.toString(code);
        DownloadRequest report = new DownloadRequest(fullUrl, null, false, 9);
        report.setCacheable(true);
        report.setBufferIfUnknown(false);
        // Switches DownloadRequest callbacks to pass-through mode until downloadUrl clears it
        // again.
        this.localOnly = true;
        runTransfer(report, false);
        // The bit is set as soon as runTransfer returns, since it does not wait for the report.
        this.doneMask |= 1 << index;
      }
      catch (Exception e) {}
    }
  }
  
  /**
   * Downloads one missing part into path, then reports the outcome: 900 on success, toErrorCode on
   * failure unless WBXML content interrupted the part. Nothing is reported after an abort.
   */
  private void downloadFile(int index, String sourceUrl, String path, String reportUrl, boolean resume) {
    Exception failure = null;
    // Resumes only when the caller asks and no 416 has disabled resuming.
    ChunkedDownload download = new ChunkedDownload(sourceUrl, this, path, (resume) && (this.resumable));
    boolean deleteDrm = AppConfig.getInstance().getBoolean("drm.delete", true);
    // With drm.delete turned off, OMA DRM parts always request a resume.
    if ((this.request.isOmaDrm()) && (!deleteDrm)) {
      download.setResumeRequested(true);
    }
    download.setWaitForData(this.request.isSkipped());
    try
    {
      // Reset per part so onProgress reports downloadedBytes plus this part only.
      this.transferredBytes = 0L;
      this.url = sourceUrl;
      this.interrupted = false;
      runTransfer(download, true);
    }
    catch (Exception e)
    {
      failure = e;
    }
    // Bytes are folded in even when the transfer failed, so the total keeps whatever the part
    // delivered.
    this.downloadedBytes += this.transferredBytes;
    this.transferredBytes = 0L;
    if (!isAborted()) {
      if (failure != null)
      {
        if (!this.interrupted) {
          downloadPart(index, reportUrl, toErrorCode(failure));
        }
        // rethrow passes the original exception, checked or not, up to execute.
        throw rethrow(failure);
      }
      downloadPart(index, reportUrl, 900);
    }
  }
  
  private void notifyProgress(long done, long total) {
    if (this.listener != null) {
      this.listener.onProgress(this, done, total);
    }
  }
  
  /**
   * Fetches sourceUrl with this task as callback; onDataReady writes the body to the request's
   * output name because localOnly is cleared first.
   */
  private void downloadUrl(String sourceUrl, String outputName) {
    DownloadRequest download = new DownloadRequest(sourceUrl, this, true, 8);
    download.setPriority(1);
    download.setCacheable(true);
    download.setBufferIfUnknown(false);
    this.localOnly = false;
    this.transferredBytes = 0L;
    runTransfer(download, true);
    this.downloadedBytes += this.transferredBytes;
    this.transferredBytes = 0L;
  }
  
  private void handleDrmRights(MediaItem2 mediaItem) {
    String drmType = this.request.getDrmType();
    this.request.isLive();
    this.request.isProtectedContent();
    if ((!"mradea".equals(drmType)) && (!"omadrm1".equals(drmType)) && (!"omadrm2".equals(drmType)) && (!"omadrm21".equals(drmType)))
    {
      this.request.isWmaDrm();
    }
  }
  
  /**
   * Order: count the attempt, total bytes already on disk, report parts found on disk with 899,
   * optionally fetch the extra file, check space for the remainder, download missing parts in
   * order, then wait when needed. The isAborted checks let abort or stop end the run between
   * steps.
   */
  private void startDownload(boolean resume) throws IOException, UnsupportedProtocolException {
    String[] sourceUrls = this.request.getUrls();
    boolean[] present = new boolean[sourceUrls.length];
    String[] reportUrls = this.request.getNextUrls();
    int action = this.request.getState();
    // A resumed run does not use up a new attempt unless none was counted yet.
    if ((!resume) || (this.attempts == 0)) {
      this.attempts += 1;
    }
    setState(1);
    if (!isAborted())
    {
      this.downloadedBytes = 0L;
      boolean fetchExtra = false;
      // Action 0 also counts an existing output file when display and output names are both set; a
      // negative length means absent, and the file is then fetched after the parts are reported.
      if (action == 0)
      {
        String displayName = this.request.getSafeDisplayName();
        String outputName = this.request.getOutputName();
        if ((MiscUtil.isNotEmpty(displayName)) && (MiscUtil.isNotEmpty(outputName)))
        {
          long length = FileUtils.getLength(outputName);
          if (length >= 0L)
          {
            this.downloadedBytes += length;
          }
          else
          {
            fetchExtra = true;
          }
        }
      }
      boolean missing = false;
      // A negative length means the part is absent. Assumes urls has at least as many entries as
      // sourceUrls.
      for (int i = 0; i < present.length; i++)
      {
        long length = FileUtils.getLength(this.urls[i]);
        boolean exists;
        if (length >= 0L) {
          exists = true;
        } else {
          exists = false;
        }
        present[i] = exists;
        if (exists)
        {
          this.downloadedBytes += length;
        }
        else
        {
          missing = true;
        }
      }
      // Report parts that are already on disk but not yet reported.
      for (int i = 0; i < present.length; i++)
      {
        // Tests bit i of doneMask; e.g. index 2 tests mask & 4.
        boolean reported = (this.doneMask & 1 << i) != 0;
        if ((present[i]) && (!reported)) {
          downloadPart(i, reportUrls[i], 899);
        }
      }
      // Errors fetching the extra file are ignored so the parts can still be downloaded.
      if (fetchExtra) {
        try
        {
          downloadUrl(this.request.getSafeDisplayName(), this.request.getOutputName());
        }
        catch (Exception e) {}
      }
      if (!isAborted())
      {
        if (missing)
        {
          // Only the bytes still missing are checked, e.g. total 10 MB with 4 MB on disk asks for
          // 6 MB.
          if (!canFreeSpace(this.request.getTotalSize() - this.downloadedBytes))
          {
            // Non-live requests fail with 79999; live ones stop the store's tasks unless it is
            // paused, report 79999 to the listener and return without error.
            if (!this.request.isLive()) {
              throw new HttpStatusException(79999, "insufficient memory");
            }
            if (!this.cacheManager.isPaused()) {
              this.cacheManager.stopTasks(false);
            }
            if (this.listener != null) {
              this.listener.onFailure(this, null, 79999, -1);
            }
            return;
          }
          // Parts are fetched in index order; a failure in downloadFile propagates and leaves
          // later parts for the next attempt.
          for (int i = 0; i < sourceUrls.length; i++) {
            if (!present[i])
            {
              downloadFile(i, sourceUrls[i], this.urls[i], reportUrls[i], resume);
              if (isAborted()) {
                return;
              }
            }
          }
          // Reports done equal to total once every missing part has arrived.
          notifyProgress(this.downloadedBytes, this.downloadedBytes);
        }
        if ((missing) || (this.request.isWmaDrm())) {
          delayBeforeRetry();
        }
      }
    }
  }
  
  /**
   * Subtracts required from the value of MiscUtil.elapsedMillis(); a positive remainder passes, as
   * does a negative required. Otherwise reclaiming is tried only with cleanup enabled, ayce
   * support on and store mode off, and passes if DecayScorer frees at least the shortfall, e.g.
   * 1000 against 1500 required needs 500 reclaimed.
   */
  private boolean canFreeSpace(long required) {
    boolean enough = true;
    long spare = MiscUtil.elapsedMillis() - required;
    if (spare <= 0L)
    {
      boolean cleanupEnabled = AppConfig.getInstance().getBoolean("enable.cleanup.manager", false);
      boolean ayceSupport = AppConfig.getInstance().getBoolean("ayce.support", false);
      boolean storeMode = AppConfig.getInstance().getBoolean("mode.store", true);
      if ((!cleanupEnabled) || (!ayceSupport) || (storeMode)) {
        return false;
      }
      DecayScorer decayScorer = DecayScorer.getInstance();
      long needed = Math.abs(spare);
      enough = decayScorer.reclaimForCount(needed) >= needed;
    }
    return enough;
  }
  
  /**
   * Returns true only when the task is already aborted and the transfer was never started. With
   * wait false it returns right after scheduling; with wait true it blocks until a callback
   * releases the signal and rethrows any error that callback left.
   */
  private boolean runTransfer(BaseRequest transfer, boolean wait) {
    setState(2);
    boolean skipped = false;
    if (!isAborted())
    {
      // Cleared before scheduling so an error left by an earlier transfer is not rethrown for this
      // one.
      this.error = null;
      // Set before handing the request to the job so the cancel paths can reach it as soon as it
      // is scheduled.
      this.activeTransfer = transfer;
      ((RequestJob)MemoryCache.getCached(1)).setDependency(transfer);
      if (!wait) {
        return skipped;
      }
      this.signal.acquire();
      if (this.error != null)
      {
        Exception failure = this.error;
        this.error = null;
        throw rethrow(failure);
      }
    }
    else
    {
      skipped = true;
    }
    return skipped;
  }
  
  /**
   * Side effects of the final state chosen by execute: 5 runs the request's action if usable, the
   * DRM follow-up and entry removal; 7 cleans up as a failed download; 4 and 6 save the part mask.
   * The first failure is returned rather than thrown so execute can still set a state.
   */
  private Exception dispatchState(int nextState) {
    Exception failure = null;
    switch (nextState)
    {
    default: 
      break;
    case 5: 
      // A finished download is never retried, even if its action fails.
      this.attempts = this.maxAttempts;
      if (this.request.isUsable()) {
        try
        {
          runAction();
        }
        catch (Exception e)
        {
          failure = e;
        }
      }
      // The DRM follow-up and entry removal run only when the action succeeded.
      if (failure == null)
      {
        handleDrmAction();
        try
        {
          removeEntry();
        }
        catch (Exception e)
        {
          failure = e;
        }
      }
      break;
    case 7: 
      failure = finishWithError();
      break;
    case 6: 
    case 4: 
      persistMaskQuietly();
      break;
    }
    return failure;
  }
  
  /**
   * Writes the response body to the request's output name and records the byte count for
   * downloadUrl; an IOException is parked in error so the thread waiting in runTransfer rethrows
   * it after onDataReady releases the signal.
   */
  private void readStream(DownloadRequest download, InputStream stream) {
    long loaded = download.getBytesLoaded();
    this.activeTransfer = null;
    try
    {
      this.transferredBytes = FileUtils.writeStream(this.request.getOutputName(), stream, loaded, false);
    }
    catch (IOException e)
    {
      this.error = e;
    }
  }
  
  /**
   * Every part is reported even if one fails; only the first exception is rethrown afterwards.
   */
  private void applyStateToParts(int code) {
    String[] reportUrls = this.request.getNextUrls();
    Exception firstError = null;
    for (int i = 0; i < reportUrls.length; i++) {
      try
      {
        downloadPart(i, reportUrls[i], code);
      }
      catch (Exception e)
      {
        if (firstError == null) {
          firstError = e;
        }
      }
    }
    if (firstError != null) {
      throw rethrow(firstError);
    }
  }
  
  /**
   * Mask persistence failures are ignored so a stopped or failed state is still reached.
   */
  private void persistMaskQuietly() {
    try
    {
      saveMask();
    }
    catch (Exception e)
    {
      MiscUtil.noop();
    }
  }
  
  /**
   * Gives up on the download: no retries remain, and unless the store reports ready, part files
   * are deleted, the stored entry removed and code 902 reported for every part. Only an
   * entry-removal error is returned.
   */
  private Exception finishWithError() {
    Exception failure = null;
    this.attempts = this.maxAttempts;
    if (!this.cacheManager.isReady())
    {
      deleteBadParts();
      try
      {
        removeEntry();
      }
      catch (Exception e)
      {
        failure = e;
      }
      try
      {
        applyStateToParts(902);
      }
      catch (Exception e)
      {
        MiscUtil.noop();
      }
    }
    return failure;
  }
  
  /**
   * For each part the finished file is deleted if present, otherwise its partial file; errors are
   * ignored so one part cannot block the others.
   */
  private void deleteBadParts() {
    for (int i = 0; i < this.urls.length; i++) {
      try
      {
        String str = this.urls[i];
        String strPart = ChunkedDownload.toPartPath(str);
        if (FileUtils.exists(str)) {
          FileUtils.deleteFile(str);
        } else if (FileUtils.exists(strPart)) {
          FileUtils.deleteFile(strPart);
        }
      }
      catch (Exception e) {}
    }
  }
  
  /**
   * Removes the stored descriptor only when addDescriptor returns a non-null one for this request.
   */
  private void removeEntry() {
    DownloadDescriptor encodedUrls = this.cacheManager.addDescriptor(this.request);
    if (encodedUrls != null)
    {
      this.cacheManager.removeDescriptor(this.request);
    }
  }
  
  /**
   * Action codes: 0 adds or updates the media item and scans the layout when a protocol is set, 2
   * adds a playlist entry, 3 installs a theme from the first local file, 4 opens the first local
   * URL; any other value does nothing.
   */
  private void runAction() throws IOException, ErrorCodeException2 {
    switch (this.request.getState()) {
    case 0:
      handleFirstDownload();
      int protocolInt = this.request.getProtocol();
      if (protocolInt != -1) {
        notifyOtherRecords();
      }
      break;
    case 2:
      sendRecord();
      break;
    case 3:
      handleMediaAction();
      break;
    case 4:
      openUrl();
    }
  }
  
  private static MediaItem2 createRecord() {
    return new MediaItem2();
  }
  
  /**
   * Reuses the stored item's id when one exists at the request's index; otherwise adds a new item
   * carrying the downloaded byte count and calls onSortChanged with true, then false.
   */
  private void handleFirstDownload() {
    NativeMenuSource nativeMenuSource = (NativeMenuSource)MemoryCache.getCached(2);
    System.currentTimeMillis();
    int index = this.request.getIndex();
    MediaItem2 existing = nativeMenuSource.getMediaItemAt(index);
    String contentUrl = this.request.getUrl();
    String serverUrl = this.request.getServerUrl();
    String licenseServerUrl = this.request.getLicenseUrl();
    this.request.getEncryptionType();
    this.request.getCryptoMode();
    if (existing == null)
    {
      handleDrmRights(nativeMenuSource.addItem(MediaItem2.create(contentUrl, serverUrl, licenseServerUrl, this.request.getExtraInfo(), this.request.getLocalUrl(), this.request.getOutputName(), index, this.request.getRangeStart(), this.request.getRangeEnd(), this.request.getMediaType(), this.downloadedBytes)));
      nativeMenuSource.onSortChanged(true);
      nativeMenuSource.onSortChanged(false);
    }
    else
    {
      int id = existing.getId();
      MediaItem2 mediaItem2 = createRecord();
      mediaItem2.setId(id);
      mediaItem2.setContentUrl(contentUrl);
      mediaItem2.setExtraInfo(this.request.getExtraInfo());
      mediaItem2.setLocalUrl(this.request.getLocalUrl());
      mediaItem2.setOutputName(this.request.getOutputName());
      mediaItem2.setIndex(index);
      mediaItem2.setRangeStart(this.request.getRangeStart());
      mediaItem2.setRangeEnd(this.request.getRangeEnd());
      mediaItem2.setMediaType(this.request.getMediaType());
      handleDrmRights(nativeMenuSource.replaceItem(mediaItem2));
      this.request.getRangeStart();
    }
  }
  
  /**
   * Scans the layout for the request's protocol and size, stopping at the first entry type, then
   * the first offset, equal to the request index.
   */
  private void notifyOtherRecords() {
    NativeMenuSource nativeMenuSource = (NativeMenuSource)MemoryCache.getCached(2);
    BaseLayout d = nativeMenuSource.getLayout(this.request.getProtocol(), this.request.getSize());
    
    if (d != null)
    {
      int egId = this.request.getIndex();
      IntObjectMap nativeEgdLayer = new IntObjectMap(d.size());
      for (int i = 0; i < d.size(); i++)
      {
        MediaItem2 mediaItem2 = d.getEntry(i);
        int n = mediaItem2.getType();
        nativeEgdLayer.put(n, mediaItem2);
        if (n == egId) {
          return;
        }
      }
      int[] e2 = this.request.getOffsets();
      if (e2 != null) {
        for (int i = 0; i < e2.length; i++)
        {
          int n = e2[i];
          if (n == egId) {
            return;
          }
          nativeEgdLayer.containsKey(n);
        }
      }
    }
  }
  
  private void handleMediaAction() throws IOException, ErrorCodeException2 {
    ThemeManager themeManager = ThemeManager.getInstance();
    Theme theme = Theme.load(this.request.getLocalUrls()[0]);
    themeManager.installTheme(theme);
  }
  
  /**
   * Label comes from the first local URL and duration from the total size; assumes getLocalUrls is
   * non-empty.
   */
  private void sendRecord() {
    EntryList playlist = (EntryList) MemoryCache.getCached(14);
    String[] strArray = this.request.getLocalUrls();
    PlaylistEntry playlistEntry = new PlaylistEntry();
    playlistEntry.setDescription(this.request.getServerUrl());
    playlistEntry.setUrl(this.request.getUrl());
    playlistEntry.setIndex(this.request.getCurrentIndex());
    playlistEntry.setLabel(strArray[0]);
    playlistEntry.setDuration(this.request.getTotalSize());
    playlist.addEntry(playlistEntry);
  }
  
  private void openUrl() throws IOException {
    MemoryCache.getCached(20);
    String[] strArray = this.request.getLocalUrls();
    BaseApp.getInstance().openUrl(strArray[0]);
  }
  
  /**
   * savedMask is updated even when no descriptor is found, so the same mask is not written again.
   */
  private void saveMask() {
    if (this.doneMask != this.savedMask) {
      DownloadDescriptor descriptor = this.cacheManager.addDescriptor(this.request);
      if (descriptor != null)
      {
        descriptor.setFlags(this.doneMask);
        this.cacheManager.updateDescriptor(descriptor, true);
      }
      this.savedMask = this.doneMask;
    }
  }
  
  /**
   * The listener gets remaining attempts, e.g. maxAttempts 3 and attempts 1 reports 2; repeating
   * the current state announces nothing.
   */
  public void setState(int i) {
    if (this.state != i) {
      this.state = i;
      if (this.listener != null) {
        this.listener.onStateChange(this, this.state, this.maxAttempts - this.attempts);
      }
    }
  }
  
  /**
   * Stores the error code as the descriptor's sequence; persistence errors are ignored so the
   * listener is still told, with the URL of the last part attempted.
   */
  protected void notifyFailure(int errorCode, int statusCode) {
    try {
      DownloadDescriptor descriptor = this.cacheManager.addDescriptor(this.request);
      if (descriptor != null) {
        descriptor.setSequence(errorCode);
        this.cacheManager.updateDescriptor(descriptor, true);
      }
    } catch (Exception e) { /* ignore */
    }
    if (this.listener != null) {
      this.listener.onFailure(this, this.url, errorCode, statusCode);
    }
  }
  
  public void setListener(DownloadListener listener) {
    this.listener = listener;
  }
  
  /**
   * Chunked states 4 and 5 wake the waiter without error; 6 and 8 set error 100001, retryable in
   * execute, unless the task is aborted, so a cancelled run does not count as a failure. Other
   * states leave runTransfer blocked.
   */
  @Override
  public void onStateChanged(ChunkedDownload download, int i) {
    switch (i) {
    case 4:
    case 5:
      releaseSignal();
      break;
    case 6:
    case 8:
      if (!this.aborted) {
        this.error = new HttpStatusException(100001);
      }
      releaseSignal();
    }
  }
  
  /**
   * bytes counts only the current part, so the total adds downloadedBytes from finished parts.
   */
  @Override
  public void onProgress(ChunkedDownload download, long bytes, long total) {
    transferredBytes = bytes;
    notifyProgress(downloadedBytes + transferredBytes, request.getTotalSize());
  }
  
  /**
   * Only records the error; the waiter is woken by a later onStateChanged. A 416 with code 100001
   * refunds the attempt and disables resuming so the retry starts the part from zero.
   */
  @Override
  public void onError(ChunkedDownload download, Exception exception) {
    this.error = exception;
    if ((exception instanceof HttpStatusException)) {
      HttpStatusException httpError = (HttpStatusException)exception;
      if ((httpError.getCode() == 100001) && (httpError.getStatusCode() == 416)) {
        attempts -= 1;
        resumable = false;
      }
    }
  }
  
  public void setCacheManager(ContentStore store) {
    cacheManager = store;
  }
  
  /**
   * Writing happens before the release so transferredBytes and any error are set when runTransfer
   * wakes.
   */
  @Override
  public void onDataReady(DownloadRequest download, InputStream stream) {
    if (!localOnly) {
      readStream(download, stream);
    }
    releaseSignal();
  }
  
  /**
   * Outside aborted or pass-through mode, any error becomes 100001 so execute treats it as
   * retryable.
   */
  @Override
  public void onError(DownloadRequest download, Exception exception) {
    if ((aborted) || (localOnly)) {
      error = exception;
    } else {
      error = new HttpStatusException(100001);
    }
    releaseSignal();
  }
  
  /**
   * Runs one attempt and returns true while attempts remain, so a caller can loop on it. With
   * maxAttempts 3, an IOException gives code 100001, state 6, no failure report and true while
   * attempts is below 3; on the third failure the code becomes 70001, the listener gets
   * onFailure(70001, -1) and false is returned.
   */
  public boolean execute() {
    boolean wasPending = this.pendingStart;
    // i is the error code, -1 meaning success, and j the HTTP status.
    int i = 19999;
    int j = -1;
    try
    {
      int current = getState();
      switch (current)
      {
      case 0:
      case 6:
        // An unavailable request skips the download and falls through to the success path.
        if (!this.request.isAvailable()) {
          break;
        }
        this.pendingStart = false;
        startDownload(wasPending);
        break;
      case 4:
      case 5: 
      default: 
        // States other than 0 and 6 are rejected and end up reported as 70001.
        throw new ErrorCodeException(70001, "Wrong download start state");
      }
      i = -1;
      j = -1;
    }
    catch (HttpStatusException httpError)
    {
      // Code 100002, unsupported content, becomes 70001 and so is not retried.
      int k = httpError.getCode();
      i = 70001;
      if (k != 100002) {
        i = k;
      }
      j = httpError.getStatusCode();
    }
    catch (UnsupportedProtocolException unsupported) {}
    catch (IOException ioError)
    {
      // I/O errors map to 100001, the code that can be retried.
      i = 100001;
      j = -1;
    }
    catch (Exception e)
    {
      i = 70001;
    }
    try
    {
      int nextState;
      // An aborted run ends in 7 after abort(), which sets paused, or 4 after stop(), whatever the
      // error.
      if (this.aborted) {
        if (this.paused) {
          nextState = 7;
        } else {
          nextState = 4;
        }
      }
      else
      {
        // Retryable errors become final once attempts are used up; any other code uses them up at
        // once.
        if ((i == 100001) && (this.attempts >= this.maxAttempts)) {
          i = 70001;
        }
        if (i != 100001) {
          this.attempts = this.maxAttempts;
        }
        if (i < 0) {
          nextState = 5;
        } else {
          nextState = 6;
        }
      }
      Exception failure = dispatchState(nextState);
      // The state is set before a dispatch failure is thrown, so listeners see 6 even then.
      setState(failure == null ? nextState : 6);
      if (failure != null)
      {
        if ((failure instanceof ErrorCodeException)) {
          throw ((ErrorCodeException)failure);
        }
        throw new ErrorCodeException(70001);
      }
    }
    catch (Exception e)
    {
      // Any failure here ends retrying and is reported as 70001.
      this.attempts = this.maxAttempts;
      j = -1;
      i = 70001;
    }
    // Success and retryable errors are not reported; an aborted run that still holds an error code
    // is.
    if ((i != -1) && (i != 100001))
    {
      notifyFailure(i, j);
    }
    return this.attempts < this.maxAttempts;
  }
  
  /**
   * Rejects empty or unlisted content types with 100002. WBXML goes to the listener, which must
   * exist and not return Flag.OFF; if the shared RequestJob is in state 3 the attempt is refunded
   * and the part marked interrupted. Returns false only for WBXML.
   */
  @Override
  public boolean onContentReceived(ChunkedDownload download, String contentType, InputStream content) {
    boolean accept = true;
    RequestJob requestJob = (RequestJob)MemoryCache.getCached(1);
    if ((!MiscUtil.isNotEmpty(contentType)) || (!contentType.startsWith("application/vnd.wap.wbxml")) && (!contentType.startsWith("application/vnd.oma")) && (!contentType.startsWith("application/x-binary")) && (!contentType.startsWith("audio")) && (!contentType.startsWith("video")) && (!contentType.startsWith("image")) && (!contentType.startsWith("text/plain"))) {
      throw new HttpStatusException(100002);
    }
    if (contentType.startsWith("application/vnd.wap.wbxml"))
    {
      if (this.listener == null) {
        throw new HttpStatusException(100002);
      }
      if (this.listener.onContent(this, content, this.url, download.getContentType()) == Flag.OFF) {
        throw new HttpStatusException(100002);
      }
      if (requestJob.getState() == 3)
      {
        this.attempts -= 1;
        this.interrupted = true;
      }
      accept = false;
    }
    return accept;
  }
  
  /**
   * Runs only for priority 1: action 2 looks up the playlist entry, action 3 applies the theme
   * stored for the source URL; exceptions are swallowed.
   */
  public void handleDrmAction() {
    switch (this.request.getPriority()) {
    case 1:
      try {
        switch (getAction()) {
        case 2:
          EntryList playlist = (EntryList)MemoryCache.getCached(14);
          playlist.getEntry(this.request.getCurrentIndex()).getType2();
          break;
        case 3:
          ThemeManager themeManager = ThemeManager.getInstance();
          themeManager.applyTheme(themeManager.getTheme(this.request.getSourceUrl()));
          break;
        }
      } catch (Exception e) {}
    }
  }
  
  /**
   * Idle or stopped tasks are cleaned up at once and set to 7; finished or failed ones are left
   * alone; a running task is flagged paused and aborted and its transfer cancelled, which makes
   * execute pick state 7.
   */
  public void abort() {
    switch (getState()) {
    case 0:
    case 4:
      finishWithError();
      setState(7);
      break;
    case 5:
    case 6:
    case 7:
      break;
    default:
      this.paused = true;
      this.aborted = true;
      cancelActive();
    }
  }
  
  /**
   * From 0 the task moves straight to 4 and saves its mask; a running task is flagged aborted but
   * not paused and cancelled with partial data kept, so execute picks state 4.
   */
  public void stop() {
    switch (getState()) {
    case 0:
      setState(4);
      persistMaskQuietly();
      break;
    case 4:
    case 5:
    case 6:
    case 7:
      break;
    default:
      this.paused = false;
      this.aborted = true;
      forceCancelActive();
    }
  }
  
  /**
   * Acts only from 0 or 4: the next execute runs as a resume with abort flags cleared. state is
   * written directly, so no listener is notified.
   */
  public void reset() {
    switch (getState()) {
    case 0:
    case 4:
      this.pendingStart = true;
      this.paused = false;
      this.aborted = false;
      this.state = 0;
    case 6:
    case 7:
    case 1:
    case 2:
    case 3:
    case 5:
    }
  }
  
  public boolean isIdle() {
    boolean idle = false;
    if (getState() == 4) {
      idle = true;
    }
    return idle;
  }
  
  protected boolean isAborted() {
    return this.aborted;
  }
  
  public int getState() {
    return this.state;
  }
  
  public DownloadDescriptor getRequest() {
    return this.request;
  }
  
  public long getId() {
    return this.request.getTimestamp();
  }
  
  /**
   * The descriptor's state is the action code used by runAction and startDownload.
   */
  public int getAction() {
    return this.request.getState();
  }
  
  public int getAttempts() {
    return this.attempts;
  }
  
  /**
   * Adds the in-flight bytes of an active chunked download to the finished parts.
   */
  public long getBytesDone() {
    long total = this.downloadedBytes;
    BaseRequest transfer = this.activeTransfer;
    if ((transfer instanceof ChunkedDownload)) {
      ChunkedDownload download = (ChunkedDownload)transfer;
      total += download.getDownloadedBytes();
    }
    return total;
  }

  /**
   * Only a failed task (6) returns to 0, without notifying the listener; unlike reset, the next
   * start is not a resume.
   */
  public void clearPending() {
    if (this.state == 6) {
      this.state = 0;
      this.pendingStart = false;
      this.paused = false;
      this.aborted = false;
      this.state = 0;
    }
  }

  // Throws a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original exception propagates unchanged; the
    // RuntimeException return type only lets callers write throw rethrow(x).
    throw (T) thrown;
  }
}
