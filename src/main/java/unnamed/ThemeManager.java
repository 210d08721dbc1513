/*
 * Keeps one process-wide manager that tracks the applied theme, a built-in default theme and an
 * index from theme display names to record ids in a theme store. Until load runs, the index is
 * empty, so no stored theme can be found; load reads the index, then the saved state, and applies
 * the saved theme. getTheme, setTheme and installTheme look names up through the index and
 * loadTheme, while applyTheme swaps theme loaders, saves the state and notifies listeners. A
 * failure during load wipes all stored themes through reset and falls back to the default theme.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The theme manager
 */
public final class ThemeManager {
    /**
     * Holds one encoded theme per record; the record ids are kept in the index.
     */
    private static final String THEME_STORE = "theme.store";
    /**
     * loadThemeState reads record 1 of this store as two UTF strings: the current display name,
     * then themeName.
     */
    private static final String SETTINGS_STORE = "theme.state";
    /**
     * loadThemeIndex reads record 1 of this store as a count followed by that many name and record
     * id pairs.
     */
    private static final String INDEX_STORE = "theme.index";
    
    /**
     * setTheme and loadThemeState map this name to the in-memory default theme instead of looking
     * it up in the store.
     */
    private static final String DEFAULT_THEME_NAME = ".fallback.theme";
    
    /**
     * Created eagerly, so the default theme exists before any other call.
     */
    private static ThemeManager instance = new ThemeManager();
    
    /**
     * Never null: it starts as the default theme and is only ever replaced with non-null themes.
     */
    private Theme currentTheme;
    /**
     * Maps display names to record ids in THEME_STORE; loadThemeIndex fills it and saveThemeIndex
     * persists it.
     */
    private Hashtable themeIndex;
    /**
     * Stored after the display name in the state record; only setThemeName and loadThemeState
     * change it, not applyTheme.
     */
    private String themeName;
    private Theme defaultTheme;
    /**
     * True only while loadThemeState applies the saved theme, so applyTheme does not write back
     * the state being read.
     */
    private boolean restoring;
    private ThemeListener listener;
    
    /**
     * Builds the default theme from one in-memory block, so it needs no store access and cannot
     * fail to load.
     */
    private ThemeManager() {
        this.themeIndex = new Hashtable();

        // Construct a default theme in memory.
        PropertyBlock defBlock = new PropertyBlock();
        // Property 28 is "identifier", 16 is "name" and 27 is "version".
        defBlock.putString(28, 1, DEFAULT_THEME_NAME);
        defBlock.putString(16, 1, DEFAULT_THEME_NAME);
        defBlock.putInt(27, 11, Integer.MAX_VALUE);
        Stylesheet defaultCss = new Stylesheet();
        // 46 is the class id of "theme".
        defaultCss.putBlock(46, defBlock);
        
        this.defaultTheme = new Theme("", defaultCss);
        this.currentTheme = this.defaultTheme;
    }
    
    public static ThemeManager getInstance() {
        return ThemeManager.instance;
    }
    
    /**
     * A negative record id removes the name instead of storing it.
     */
    private void putThemeIndex(String name, int recordId) {
        if (recordId >= 0) {
            this.themeIndex.put(name, new Integer(recordId));
        } else {
            this.themeIndex.remove(name);
        }
    }
    
    /**
     * Returns -1 for a name that is not indexed; loadTheme and deleteTheme treat that as not
     * installed.
     */
    private int getThemeIndex(String name) {
        int result = -1;
        final Integer ix = (Integer)this.themeIndex.get(name);
        if (ix != null) {
            result = ix.intValue();
        }
        return result;
    }
    
    /**
     * Returns null without opening the store when the name has no index entry. Otherwise it reads
     * the record, turns store errors into a bare IOException, and decodes only after the store is
     * closed.
     */
    private Theme loadTheme(String name) throws IOException {
        Theme result = null;
        final int recordId = this.getThemeIndex(name);
        if (recordId != -1) {
            RecordStore recordStore = null;
            byte[] encodedTheme = null;
            try {
                recordStore = RecordStore.openStore(THEME_STORE, false);
                encodedTheme = recordStore.getRecord(recordId);
            } catch (RecordStoreException rse) {
                throw new IOException();
            } finally {
                FileUtils.closeQuietly(recordStore);
            }
            result = Theme.read(new DataBuffer(encodedTheme));
        }
        return result;
    }
    
    /**
     * Replaces the whole in-memory index with the one in record 1, and leaves it empty when the
     * store has no records. The index is cleared only after the read succeeds, so a store failure
     * keeps the previous index. Example: count 2, then ("a", 3) and ("b", 5), gives the index
     * {a=3, b=5}.
     */
    private void loadThemeIndex() throws IOException {
        byte[] encodedIndex = null;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openStore(INDEX_STORE, false);
            if (recordStore.getNumRecords() > 0) {
                encodedIndex = recordStore.getRecord(1);
            }
        } catch (Exception e) {
            throw new IOException();
        } finally {
            FileUtils.closeQuietly(recordStore);
        }
        this.themeIndex.clear();
        if (encodedIndex != null) {
            final DataBuffer data = new DataBuffer(encodedIndex);
            final int count = data.readInt();
            for (int i = 0; i < count; ++i) {
                final String name = data.readUtf();
                final int recordId = data.readInt();
                this.themeIndex.put(name, new Integer(recordId));
            }
        }
    }
    
    /**
     * Returns false only for a name that is not indexed; store failures are swallowed and still
     * return true. The index entry is left in place; reset clears the whole index afterwards.
     */
    private boolean deleteTheme(String name) throws IOException {
        RecordStore recordStore = null;
        final int recordId = this.getThemeIndex(name);
        if (recordId == -1) {
            return false;
        }
        try {
            recordStore = RecordStore.openStore(THEME_STORE, false);
            if (recordStore != null) {
                recordStore.deleteRecord(recordId);
            }
        } catch (Exception e) {
            // Deletion failures are ignored.
            MiscUtil.noop();
        } finally {
            FileUtils.closeQuietly(recordStore);
        }
        return true;
    }
    
    /**
     * Encodes the theme first, then overwrites the given record when recordId is non-negative, or
     * adds a new record and returns its id.
     */
    private int saveTheme(Theme theme, int recordId) throws IOException {
        DataBuffer data = new DataBuffer();
        theme.write(data);
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openStore(THEME_STORE, true);
            if (recordId >= 0) {
                final byte[] encodedTheme = data.takeBytes();
                recordStore.setRecord(recordId, encodedTheme, 0,
                                      encodedTheme.length);
            } else {
                recordId = data.sendTo(recordStore);
            }
        } catch (RecordStoreException rse) {
            throw new IOException();
        } finally {
            FileUtils.closeQuietly(recordStore);            
        }
        return recordId;
    }
    
    /**
     * Writes the same layout that loadThemeIndex reads: the count, then the name and record id
     * pairs.
     */
    private void saveThemeIndex() throws IOException {
        DataBuffer data = new DataBuffer();
        data.writeInt(this.themeIndex.size());
        final Enumeration keys = this.themeIndex.keys();
        while (keys.hasMoreElements()) {
            final String name = (String)keys.nextElement();
            final int recordId = ((Integer)this.themeIndex.get(name)).intValue();
            data.writeUtf(name);
            data.writeInt(recordId);
        }
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openStore(INDEX_STORE, true);
            data.sendWithFlag(recordStore);
        } catch (RecordStoreException rse) {
            throw new IOException();
        } finally {
            FileUtils.closeQuietly(recordStore);
        }
    }
    
    /**
     * An empty store selects the default theme. For a stored name, the saved theme is applied with
     * restoring set; if the name is no longer indexed, loadTheme returns null and applyTheme
     * ignores it, leaving the current theme unchanged.
     */
    private void loadThemeState() throws IOException {
        byte[] encodedSettings = null;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openStore(SETTINGS_STORE, false);
            if (recordStore.getNumRecords() > 0) {
                encodedSettings = recordStore.getRecord(1);
            } else {
                this.currentTheme = this.defaultTheme;
                return;
            }
        } catch (RecordStoreException rse) {
            throw new IOException();
        } finally {
            FileUtils.closeQuietly(recordStore);
        }
        final DataBuffer data = new DataBuffer(encodedSettings);
        final String themeName = data.readUtf();
        if (themeName == null || themeName.length() == 0 || 
            themeName.equals(DEFAULT_THEME_NAME)) {
            // Default theme
            this.currentTheme = this.defaultTheme;
            // themeName is read here too, so it is kept when the saved theme is the default.
            this.themeName = data.readUtf();
        } else {
            try {
                this.themeName = data.readUtf();
                this.restoring = true;
                this.applyTheme(this.loadTheme(themeName));
            } catch (Exception ioe) {
                // Fall back to the default theme.
                this.currentTheme = this.defaultTheme;
                throw new IOException();
            } finally {
                // Cleared in finally so that a failure cannot make later applyTheme calls skip the
                // state save.
                this.restoring = false;
            }
        }
    }
    
    /**
     * Writes the two strings in the order loadThemeState reads them back.
     */
    private void saveThemeState() throws IOException {
        final DataBuffer data = new DataBuffer();
        RecordStore recordStore = null;
        data.writeUtf(this.currentTheme.getDisplayName());
        data.writeUtf(this.themeName);
        try {
            recordStore = RecordStore.openStore(SETTINGS_STORE, true);
            data.sendWithFlag(recordStore);
        } catch (RecordStoreException rse) {
            throw new IOException();
        } finally {
            FileUtils.closeQuietly(recordStore);
        }
    }
    
    /**
     * Gets a theme by name.
     *
     * @param name the name of the theme
     * 
     * @return the theme or null if not found
     * 
     * @throws IOException if a low-level I/O error occurs
     */
    public Theme getTheme(final String name) throws IOException {
        // Matches the current theme by display name without store access; any other name is read
        // from the store, giving null if it is not indexed.
        Theme result;
        if (name.equals(this.currentTheme.getDisplayName())) {
            result = this.currentTheme;
        } else {
            result = this.loadTheme(name);            
        }
        return result;
    }
    
    /**
     * Installs a theme. If another theme of the same display name is already 
     * installed and the new one has a greater version index, it is overwritten.
     *
     * @param theme the theme to install
     * 
     * @return true if theme was installed successfully
     * 
     * @throws IOException if a low-level I/O error occurs
     */
    public boolean installTheme(final Theme theme) throws IOException {
        // An equal or lower version is rejected, and a stored theme that cannot be read is ignored
        // so it gets overwritten. Example: with stored version 3, a new version 3 returns false
        // and a new version 4 replaces the same record.
        final String themeName = theme.getDisplayName();
        try {
            final Theme oldTheme = this.loadTheme(themeName);
            if (oldTheme != null) {
                final int newVersion = theme.getVersion();
                if (oldTheme.getVersion() >= newVersion) {
                    return false;
                }
            }
        } catch (Exception e) {
            // The stored theme could not be read; save the new one anyway.
            MiscUtil.noop();
        }
        final int oldRecordId = this.getThemeIndex(themeName);
        // Passing the old id overwrites the record in place; passing -1 for a new name adds a
        // record.
        final int newRecordId = this.saveTheme(theme, oldRecordId);
        if (newRecordId != oldRecordId) {
            // The record id changed, so the index must be updated.
            this.putThemeIndex(themeName, newRecordId);
            this.saveThemeIndex();
        }
        if (this.currentTheme.getDisplayName().equals(themeName)) {
            // The current theme was updated, so apply the new version.
            this.applyTheme(theme);
        }
        return true;        
    }
    
    /**
     * Fires up the theme subsystem, loads the last theme applied before the app
     * was shut down. If that theme was corrupted, this method will perform a 
     * reset to the default theme.
     *
     * @throws IOException on low-level I/O errors
     */
    public void load() throws IOException {
        // The index must load before the state, because the saved theme name is resolved through
        // it. Either failure wipes all themes through reset and then throws, even when reset
        // succeeds.
        try {
            this.loadThemeIndex();
        } catch (Exception e) {
            this.reset();
            throw new IOException();
        }
        try {
            this.loadThemeState();
        } catch (Exception e) {
            this.reset();
            throw new IOException();
        }
    }
    
    /**
     * Change to another theme.
     */
    public void setTheme(final String name) throws IOException {
        if (!this.currentTheme.getDisplayName().equals(name)) {
            Theme theme;
            // The default name never reaches the store, so the default theme can be chosen even
            // with an empty index.
            if (!name.equals(DEFAULT_THEME_NAME)) {
                theme = this.loadTheme(name);
                if (theme == null) {
                    // The theme is not installed.
                    return;
                }
            } else {
                theme = this.defaultTheme;
            }
            this.applyTheme(theme);
        }
    }
    
    /**
     * Applies a theme.
     *
     * @param theme the theme to apply
     */
    public void applyTheme(Theme theme) throws IOException {
        // Ignores null and a theme equal to the current one, so nothing is reloaded or saved for
        // them.
        if (theme == null || this.currentTheme.equals(theme)) {
            return;
        }
        ImageRequest.clearCache();
        // Only the current theme keeps its loader open: the old one is closed first and reopened
        // if the new one fails to open.
        this.currentTheme.closeLoader();
        try {
            theme.openLoader();
        } catch (IOException ioe) {
            this.currentTheme.openLoader();
            throw ioe;
        }
        Theme oldTheme = this.currentTheme;
        // Switched before the state is saved, because saveThemeState writes the current theme's
        // display name.
        this.currentTheme = theme;
        if (!this.restoring) {
            try {
                this.saveThemeState();
            } catch (IOException ioe) {
                // If saving fails, the swap is undone so the old theme is current again with its
                // loader open.
                theme.closeLoader();
                this.currentTheme = oldTheme;
                oldTheme.openLoader();
                throw ioe;
            }
        }
        // Listeners are told only after the switch and the state save have both succeeded.
        ListenerRegistry.getInstance().dispatch("com.altarel.mobile.ui.themeChanged",
                                                this.currentTheme,
                                                this);
    }
    
    /**
     * Deletes all installed themes and loads the default theme.
     */
    public void reset() throws IOException {
        // Tries to delete every indexed theme and keeps only the last error. It then always clears
        // and saves the empty index before rethrowing, so the default theme is applied only when
        // every step succeeded.
        IOException error = null;
        final Enumeration keys = this.themeIndex.keys();
        while (keys.hasMoreElements()) {
            final String name = (String)keys.nextElement();
            try {
                this.deleteTheme(name);
            } catch (IOException ioe) {
                error = ioe;
            }
        }
        this.themeIndex.clear();
        this.saveThemeIndex();
        if (error != null) {
            throw error;
        }
        this.applyTheme(this.defaultTheme);
    }
    
    /**
     * Only sets the field; the next saveThemeState, which runs on a theme change outside
     * restoring, persists it.
     */
    public void setThemeName(String name) {
        this.themeName = name;
    }
    
    public Theme getCurrentTheme() {
        return this.currentTheme;
    }
    
    public String getThemeName() {
        return this.themeName;
    }
}
