/*
 * Turns repeated presses of one key into a cycle through that key's characters. Each press shows
 * the next character as pending text in the sink, and the cycle is committed when the timer runs
 * out or a control key arrives. onEvent drives the cycle and shares cycleIndex, lastKeyCode,
 * lastKey, pendingChars and the timer with fire and commitPending, and commitPending resets all of
 * them. Character tables are built from AppConfig at construction and rebuilt on the main thread
 * whenever the config reports a change. reset must run before lookups to choose exact or
 * case-insensitive matching from the preference value.
 */
package unnamed;

import java.util.Enumeration;

public final class MultiTapHandler extends InputHandler
                                   implements TimerListener,
                                              EventListener
{
    /**
     * Shared instance, created lazily by getInstance; each constructed instance registers itself
     * with AppConfig as a listener.
     */
    private static InputHandler instance;

    /**
     * Character tables indexed by level. Each maps a key code to the
     * characters cycled through on that key.
     */
    private IntObjectMap[] keyMaps = new IntObjectMap[4];

    /** Timer that ends the running cycle. */
    private ScheduledEvent timer;

    /** Index of the next character in the running cycle. */
    private int cycleIndex;

    /**
     * Key code of the last mapped character press, compared with the next press to decide between
     * advancing the cycle and starting a new one; commitPending clears it to 0.
     */
    private int lastKeyCode;

    /** Key of the running cycle; 0 when there is none. */
    private int lastKey;

    /** Characters of the running cycle, or null when there is none. */
    private String[] pendingChars;

    /**
     * Set only by reset: true for preference 6, which makes getMappings match by first character
     * ignoring case instead of by key code.
     */
    private boolean caseFolding;

    /**
     * Cycle timeout in milliseconds, given to every ScheduledEvent that startTimer creates.
     */
    private long timeoutMillis;

    private StyleMap keyTable;

    /**
     * Needs ThemeManager to have a current theme, because the key table is read from its resources
     * before the character maps are built.
     */
    public MultiTapHandler()
    {
        setLevel(1);
        timeoutMillis = 750;
        keyTable = new StyleMap();
        keyTable.setSheetRules(loadKeyEntry(53));
        initCharMaps();
        AppConfig.getInstance().addListener(this);
    }

    /**
     * Concatenates the entries and turns null into the empty string, so mapSpaceKey can prepend a
     * space to a missing mapping.
     */
    private String joinStrings(String[] a)
    {
        if(a == null)
        {
            return "";
        }

        StringBuffer sb = new StringBuffer();

        for(int i = 0 ; i < a.length ; ++i)
        {
            sb.append(a[i]);
        }

        return sb.toString();
    }

    /**
     * Fills three tables for one key: table 0 with the key's own character, and tables 1 and 2
     * with the config strings for lower and upper case; e.g. code 50 reads "char.map.lower.2" and
     * "char.map.upper.2".
     */
    private void mapCharacter(AppConfig cfg, int code)
    {
        char c = (char)code;

        addMapping(0, code, String.valueOf(c));
        addMapping(1, code, cfg.getString("char.map.lower." + c));
        addMapping(2, code, cfg.getString("char.map.upper." + c));
    }

    /**
     * True when any entry contains c; every entry must be non-null.
     */
    private boolean containsChar(String[] s, char c)
    {
        for(int i = 0 ; i < s.length ; ++i)
        {
            if(s[i].indexOf(c) != -1)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first entry that starts with a digit, or null when chars is null or has none;
     * fire uses it to replace the pending character on timeout.
     */
    private String firstNumeric(String[] chars)
    {
        if(chars != null)
        {
            for(int i = 0 ; i < chars.length ; ++i)
            {
                String ch = chars[i];

                if(ch.length() > 0 &&
                   Character.isDigit(ch.charAt(0)))
                {
                    return ch;
                }
            }
        }

        return null;
    }

    private PropertyBlock loadKeyEntry(int entry)
    {
        return ThemeManager.getInstance().getCurrentTheme().getResources().getBlock(entry);
    }

    public static InputHandler getInstance()
    {
        if(instance == null)
        {
            instance = new MultiTapHandler();
        }

        return instance;
    }

    /**
     * Because addMapping replaces entries per key and skips empty strings, running this again on
     * refresh overwrites keys whose setting changed but keeps the earlier entry for a key whose
     * new setting is empty.
     */
    private void initCharMaps()
    {
        AppConfig cfg = AppConfig.getInstance();

        // Entries for numerals
        for(int i = '0'; i <= '9'; ++i)
        {
            mapCharacter(cfg, i);
        }

        // hash
        mapCharacter(cfg, 0x0023);

        // star
        mapCharacter(cfg, 0x002a);

        // Runs after the numerals, so the space is prepended to whatever tables 1 and 2 already
        // hold for that key.
        mapSpaceKey();
    }

    /** Maps the special space key. */
    private void mapSpaceKey()
    {
        AppConfig cfg = AppConfig.getInstance();
        // A value of 0 means no space key is configured, and nothing is changed.
        int code = cfg.getInt("qwerty.space.code", 0);

        if(code != 0)
        {
            String[] chars = getMappings(1, code);

            // Example: table 1 holding {"0"} becomes " 0", that is {" ","0"}; a missing entry
            // becomes " ", a single entry that onEvent inserts directly.
            if(chars == null || !containsChar(chars, ' '))
            {
                addMapping(1,
                           code,
                           " " + joinStrings(chars));
            }

            chars = getMappings(2, code);

            if(chars == null || !containsChar(chars, ' '))
            {
                addMapping(2,
                           code,
                           " " + joinStrings(chars));
            }
        }
    }

    /**
     * Commits pending text from a key cycle.
     *
     * @return true, if there was pending text, false otherwise.
     */
    private boolean commitPending()
    {
        boolean ret;

        // cycleIndex is reset even when nothing is pending, so the next press always starts at the
        // first character.
        cycleIndex = 0;

        if(pendingChars != null)
        {
            if(level == 3)
            {
                // Leave level 3 once the pending cycle is committed.
                sink.setMode2(1);
            }

            sink.clear();
            pendingChars = null;
            ret = true;
        }
        else
        {
            ret = false;
        }

        // Stopping the timer here keeps a later fire from committing a cycle that has already
        // ended.
        stopTimer();
        lastKeyCode = 0;
        lastKey = 0;
        return ret;
    }

    /** Starts a cycle timer. */
    private void startTimer()
    {
        // Any earlier timer is cancelled first so only one cycle timer is live; fire ignores every
        // other timer by identity.
        stopTimer();
        timer = new ScheduledEvent(timeoutMillis, this);
        BaseApp.getInstance().addTimer(timer);
    }

    /** Cancels the cycle timer. */
    private void stopTimer()
    {
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Splits chars into one-character strings and stores them under keyCode, replacing any earlier
     * array; e.g. "abc2" becomes {"a","b","c","2"}. Null or empty strings are ignored, and the
     * table map is created on first use.
     */
    public void addMapping(int table, int keyCode, String chars)
    {
        if(MiscUtil.isNotEmpty(chars))
        {
            if(keyMaps[table] == null)
            {
                keyMaps[table] = new IntObjectMap();
            }

            // Split the string into one-character entries.
            int len = chars.length();
            String[] array = new String[len];

            for(int i = 0; i < len; ++i)
            {
                array[i] = chars.substring(i, i + 1);
            }

            keyMaps[table].put(keyCode, array);
        }
    }

    @Override
    public void onEvent(int eventId, Flag evt, Object before, Object after)
    {
        // The rebuild is posted to the main thread through RefreshRunnable instead of running on
        // the notifying thread.
        BaseApp.getInstance().runOnMain(new RefreshRunnable(this));
    }

    @Override
    public void fire(ScheduledEvent timer, long time)
    {
        // A cancelled or replaced timer may still fire; only the current one ends the cycle.
        if(timer != this.timer)
        {
            return;
        }

        // lastKey is set when a multi-character cycle starts and cleared by onKey, so the digit
        // substitution happens only when no onKey call followed the last press.
        if(lastKey != 0)
        {
            String ch = firstNumeric(pendingChars);

            if(ch != null)
            {
                // With {"a","b","c","2"} the pending text becomes "2" before the commit.
                sink.setText(ch);
            }
        }

        commitPending();
    }

    /**
     * Handles multi-tap input. Characters are looked up in the key table of
     * the current level, indexed by the key code, and cycled while the same
     * key is pressed again before the timer runs out.
     */
    @Override
    public void onEvent(InputEvent evt)
    {
        int keyCode = evt.getCount();
        switch(keyCode)
        {
            // Cases that end in break go on to the mapping lookup below after dispatching; cases
            // that end in return skip it.
            case -10004:
                commitPending();
                sendStart(evt);
                break;

            case -10003:
            case -7:
            case -6:
            case 27:
                commitPending();
                forward(evt);
                break;

            case -10000:
                commitPending();
                sendCommit(evt);
                return;

            case -5:
            case 10:
            case 13:
                commitPending();
                sendUp(evt);
                return;

            // A press while a cycle is pending only commits it; the down action is sent only when
            // nothing was pending.
            case -4:
                if(!commitPending())
                {
                    sendDown(evt);
                }

                return;

            case -3:
                commitPending();
                sendCancel(evt);
                return;

            case -2:
                commitPending();
                sendBack(evt);
                return;

            case -1:
                commitPending();
                sendSelect(evt);
                return;

            case 8:
                commitPending();
                sendMessage(evt);
                return;
        }

        // Repeat events never advance the cycle.
        if(!evt.isRepeat())
        {
            int tableLevel;

            // Level 3 reads the level 2 table.
            if(level == 3)
            {
                tableLevel = 2;
            }
            else
            {
                tableLevel = level;
            }

            String[] chars = getMappings(tableLevel, keyCode);

            // A key with no mapping is ignored and leaves any running cycle untouched.
            if(chars == null)
            {
                return;
            }

            // A different key commits the running cycle first, which resets cycleIndex to 0 so the
            // new key starts at its first character.
            if(keyCode != lastKeyCode)
            {
                if(lastKeyCode != 0)
                {
                    commitPending();

                    if(level != 3 && tableLevel != level)
                    {
                        chars = getMappings(level, keyCode);
                    }
                }

                lastKeyCode = keyCode;
            }

            pendingChars = null;

            String entry = chars[cycleIndex];

            if(entry == null || chars.length == 0)
            {
                return;
            }

            // Single-entry keys never start a cycle: pendingChars stays null, cycleIndex stays put
            // and no timer runs.
            if(chars.length == 1)
            {
                // A single mapping is inserted directly.
                sink.insertText(entry);
                return;
            }

            // Example with {"a","b","c","2"}: presses show a, b, c, 2 while cycleIndex goes 1, 2,
            // 3 and then 4 wraps to 0, so the fifth press shows a again.
            ++cycleIndex;
            if(cycleIndex == chars.length)
            {
                // Wrap around to the beginning of the string
                cycleIndex = 0;
            }

            lastKey = keyCode;
            pendingChars = chars;
            // Shows the character as pending text and restarts the timeout; fire or a control key
            // commits it.
            sink.setText(entry);
            startTimer();
        }
    }

    /**
     * Returns the array stored for keyCode in the given level's table, or null when the table or
     * entry is missing. With caseFolding it scans every entry instead and returns the first whose
     * first character equals the key code ignoring case; e.g. key 'A' matches an entry that starts
     * with "a".
     */
    public String[] getMappings(int level, int keyCode)
    {
        IntObjectMap map = keyMaps[level];

        if(map == null)
        {
            return null;
        }

        String[] ret;

        if(caseFolding)
        {
            Enumeration e = map.elements();

            while(e.hasMoreElements())
            {
                ret = (String[])e.nextElement();
                if(Character.toLowerCase((char)keyCode) ==
                   Character.toLowerCase(ret[0].charAt(0)))
                {
                    return ret;
                }
            }

            return null;
        }

        ret = (String[])map.get(keyCode);
        return ret == null ? null : ret;
    }

    @Override
    public void onKey(InputEvent evt)
    {
        int keyCode = evt.getCount();

        // Every key press clears lastKey, so a timer that fires afterwards substitutes no digit.
        lastKey = 0;

        switch(keyCode)
        {
            case -10004:
            {
                // When key 8 is not bound, this key is passed on only from an empty field on a
                // first press; otherwise the method returns without reporting it.
                if(!InputEvent.isKeyBound(8))
                {
                    int textLen = sink.getText().length();
                    boolean repeat = evt.isRepeat();

                    // Only an empty field on a first press passes the event on.
                    if(textLen == 0 && !repeat)
                    {
                        break;
                    }

                    return;
                }

                break;
            }
        }

        // Non-character keys go to the sink as an event property.
        if((~0xffff & keyCode) != 0 ||
           keyCode < 32)
        {
            sink.setProperty(7, evt);
        }
    }

    @Override
    public void stop()
    {
        commitPending();
    }

    @Override
    public boolean isEnabled()
    {
        return false;
    }

    @Override
    public void reset()
    {
        // Preference 1 or 5 selects exact key-code lookup and 6 selects case-insensitive lookup;
        // any other value throws, and these are the same values isActive accepts.
        cycleIndex = 0;

        switch(getPrefsValue())
        {
            case 1:
            case 5:
            {
                caseFolding = false;
                break;
            }

            case 6:
            {
                caseFolding = true;
                break;
            }

            default:
            {
                throw new ErrorCodeException(101001);
            }
        }
    }

    @Override
    public boolean isActive()
    {
        switch(getPrefsValue())
        {
            case 1:
            case 5:
            case 6:
            {
                return true;
            }
        }

        return false;
    }

    /** Rebuilds the character maps. */
    public void refresh()
    {
        initCharMaps();
    }
}
