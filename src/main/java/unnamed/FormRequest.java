/*
 * A layout that turns its labelled fields and extra params into a request body and sends it
 * through the browser. A submit click calls submitForm, which closes an enclosing Event screen and
 * calls post. post picks the content type from the encoding and builds the body with buildBody. It
 * then sends the body as UTF-8 bytes or, when the encoding is OFF, appends it to the URL as a
 * query.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class FormRequest extends LinearLayout2 {

    /**
     * Encoding values checked in post, where any other value throws. A new form starts with XML.
     */
    public final static int URL_ENCODED = 2;
    public final static int XML = 1;
    public final static int OFF = 0;

    /**
     * Holds flat name and value pairs. addParam always adds two entries, which buildBody relies on
     * when reading pairs.
     */
    private final ObjectList params;

    private int encoding;

    private final String rootTag;

    private final String url;

    public FormRequest(String root, String uri) {
        this.params = new ObjectList();
        this.encoding = XML;
        this.rootTag = root;

        this.url = uri;
    }

    /**
     * Fields with an empty or null name are skipped. In XML the value is escaped but the name is
     * written as given.
     */
    private static void appendField(StringBuffer buffer, boolean xml, String name, String value) {
        if (MiscUtil.isNotEmpty(name)) {
            if (xml) {
                buffer.append('<').append(name).append('>');
                buffer.append(MiscUtil.escapeXml(value));
                buffer.append("</").append(name).append(">\n");
            } else {
                Url.appendParam(buffer, name, value);
            }
        }
    }

    private static void appendNode(StringBuffer buffer, boolean xml, GroupItem parent) {
        int count = parent.getItemCount();
        for (int i = 0; i < count; i++) {
            Panel child = parent.getItemAt(i);
            // The view's label is sent as the value and its text as the field name. Nested
            // GroupItems are walked depth-first in item order.
            if (child instanceof LabelledView) {
                LabelledView field = (LabelledView) child;
                String value = field.getLabel();
                String name = field.getText();
                appendField(buffer, xml, name, value);
            } else if (child instanceof GroupItem) {
                appendNode(buffer, xml, (GroupItem) child);
            }
        }
    }

    public String getUrl() {
        return this.url;
    }

    public void addParam(String name, String value) {
        this.params.add(name);
        this.params.add(value);
    }

    void submitForm(ListItem button) {
        // The button's data, if non-empty, replaces the form's own URL in post.
        String query = (String) button.getData();

        AppFrame parent;
        if (button instanceof MenuItemModel) {
            BaseApp app = BaseApp.getInstance();
            parent = app.getSecondaryOverlay();
        } else {
            parent = ((Panel) button).getRoot();
        }

        if (parent instanceof Event) {
            ((Event) parent).closeScreen();
        }

        post(query);
    }

    @Override
    public boolean onItemClick(String eventId, ListItem button) {
        boolean handled = false;

        // The event id is compared by reference with the same submit literal that
        // PageFetcher.createParser sets.
        if ("com.altarel.browser.submit" == eventId) {
            submitForm(button);
            handled = true;
        } else {
            handled = super.onItemClick(eventId, button);
        }

        return handled;
    }

    public void post(String queryString) {
        // An empty or null query falls back to the form's URL. If that is empty too, nothing is
        // sent.
        String requestUrl = (!MiscUtil.isNotEmpty(queryString) ? getUrl() : queryString);
        if (MiscUtil.isNotEmpty(requestUrl)) {
            String contentType = null;
            switch (this.encoding) {
                case OFF:
                    break;
                case XML:
                    contentType = "text/xml; charset=UTF-8";
                    break;
                case URL_ENCODED:
                    contentType = "application/x-www-form-urlencoded";
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            String content = buildBody();
            byte[] buffer = null;
            if (contentType == null) {
                // Example: URL "p?a=1" with body "x=2" becomes "p?a=1&x=2", and buffer stays null
                // so no body is posted.
                int delimiter = (requestUrl.indexOf('?') >= 0 ? '&' : '?');
                requestUrl += (char) delimiter + content;
            } else {
                try {
                    // Java always supports UTF-8, and the fallback uses the platform default
                    // encoding.
                    buffer = content.getBytes("UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    buffer = content.getBytes();
                }
            }

            LinkTarget request = new LinkTarget(requestUrl, null, 0, 1, null);

            BrowserController style = getRenderStyle();
            style.startRequest(request, buffer, contentType);
        }
    }

    String buildBody() {
        // Any encoding other than XML, including OFF, yields URL-encoded pairs with no root
        // element.
        boolean xml = this.encoding == XML;

        StringBuffer buffer = new StringBuffer();
        if (xml) {
            buffer.append('<').append(this.rootTag).append(">\n");
        }

        appendNode(buffer, xml, this);

        // The loop advances two places per pair: first the key, then its value.
        for (int i = 0; i < this.params.size();) {
            String key = (String) this.params.get(i);
            i++;
            String value = (String) this.params.get(i);
            i++;

            appendField(buffer, xml, key, value);
        }

        if (xml) {
            buffer.append("</").append(this.rootTag).append(">\n");
        }

        return buffer.toString();
    }

    public void setEncoding(int type) {
        this.encoding = type;
    }

    @Override
    public boolean onItemLongClick(String eventId, ListItem line) {
        boolean handled = false;

        if ("com.altarel.browser.submit" == eventId) {
            line.setSelected(true);
            handled = true;
        } else {
            handled = super.onItemLongClick(eventId, line);
        }

        return handled;
    }

}
