/*
 * Holds submitLink's arguments across a login. On success it submits them again; on error it
 * forwards the error code through reportCount as progress code 2.
 */
package unnamed;

final class PendingLinkSubmission implements LoginCallback {
    final FacebookLinkService owner;
    final String link;
    final String message;
    final String picture;
    final String name;
    final String caption;
    final ResultCallback callback;

    PendingLinkSubmission(FacebookLinkService owner, String link, String message, String picture, String name, String caption, ResultCallback callback) {
        this.owner = owner;
        this.link = link;
        this.message = message;
        this.picture = picture;
        this.name = name;
        this.caption = caption;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        // If the session is still not valid, this call starts another login.
        owner.submitLink(link, message, picture, name, caption, callback);
    }

    @Override
    public void onError(int i) {
        // SessionListener passes 1 for the exception callbacks and 2 for a reset.
        owner.reportCount(callback, i);
    }
}
