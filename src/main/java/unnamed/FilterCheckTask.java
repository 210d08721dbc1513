/*
 * Runnable posted to the main thread that refreshes the handler editor's suggestions only while
 * its text still equals the text the results were for.
 */
package unnamed;

final class FilterCheckTask implements Runnable
{
    final FilterRuleHandler owner;
    final String expectedId;

    FilterCheckTask(FilterRuleHandler owner, String expectedId)
    {
        this.owner = owner;
        this.expectedId = expectedId;
    }

    @Override
    public void run()
    {
        if (this.owner.owner.getText().equals(this.expectedId))
        {
            this.owner.owner.refreshSuggestions();
        }
    }
}
