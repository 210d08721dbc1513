/*
 * Supplies search suggestions to a TextEditor3 and opens the URL of a chosen suggestion.
 * getSuggestions returns results the SuggestionFetcher already holds, or starts a search and
 * returns null. The fetcher then calls onResult, which posts a FilterCheckTask to the main thread
 * so the editor refreshes only if its text has not changed. handleKey looks up the chosen name
 * among the last results returned.
 */
package unnamed;

import java.util.Enumeration;

public final class FilterRuleHandler implements SuggestListener, ElementResolver
{
    /**
     * Editor from the latest getSuggestions call; FilterCheckTask reads it, so onResult relies on
     * getSuggestions having set it.
     */
    TextEditor3 owner;

    private ObjectList entries;
    private int minLength;
    private SuggestionFetcher ruleStore;
    private BrowserController window;

    public FilterRuleHandler(String source, BrowserController window)
    {
        this.minLength = 3;
        this.ruleStore = new SuggestionFetcher(source, this);
        this.window = window;
    }

    @Override
    public ObjectList2 getSuggestions(TextEditor3 editor, String text)
    {
        // Text shorter than minLength, which is 3 by default, gets no suggestions and starts no
        // search.
        if (text != null && text.length() >= this.minLength)
        {
            this.owner = editor;
            ObjectList results = this.ruleStore.getResults(text);
            if (results != null)
            {
                // Kept so that handleKey can find the entry the user picks.
                this.entries = results;
                return results;
            }
            else
            {
                this.ruleStore.search(text);
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    public void setMinLength(int minLength)
    {
        this.minLength = minLength;
    }

    @Override
    public void onResult(String text, boolean complete, ObjectList results)
    {
        Runnable task = new FilterCheckTask(this, text);
        BaseApp.getInstance().runOnMain(task);
    }

    @Override
    public boolean handleKey(TextEditor3 editor, int index, String name)
    {
        if (this.entries != null)
        {
            SuggestionItem entry = this.findEntryByName(name);
            if (entry != null && MiscUtil.isNotEmpty(entry.getUrl()))
            {
                this.window.openUrl(entry.getUrl());
                return true;
            }
        }

        return false;
    }

    private SuggestionItem findEntryByName(String name)
    {
        // A linear scan that returns the first entry with a matching name, or null when none
        // matches.
        Enumeration items = this.entries.elements();

        SuggestionItem entry;
        do
        {
            if (!items.hasMoreElements())
            {
                return null;
            }

            entry = (SuggestionItem)items.nextElement();
        }
        while (!name.equals(entry.getName()));

        return entry;
    }
}
