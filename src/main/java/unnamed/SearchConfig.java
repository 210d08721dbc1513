/*
 * Holds search endpoint settings. DEFAULT has level 3 and no address, host or label, and create
 * builds other instances. getSearchAddress fills a null search address from the AppConfig key
 * server.search.address under the object's lock, and keeps the value once it is non-null.
 * isSearchable is true when that address or the host is non-empty, so for DEFAULT it depends on
 * the configuration.
 */
package unnamed;

public final class SearchConfig {

    public static final SearchConfig DEFAULT = new SearchConfig();

    private int level;

    private String searchAddress;

    private String address;
    private String host;
    private String label;

    private SearchConfig() {
        this.level = 3;
        this.searchAddress = null;
        this.address = null;
    }

    private SearchConfig(String searchAddress, String host, String address, String name, int level) {
        this.searchAddress = searchAddress;
        this.address = address;
        this.level = level;
        this.host = host;
        this.label = name;
    }

    public static SearchConfig create(String searchAddress, String host, String address, String name, int level) {
        SearchConfig searchConfig = new SearchConfig(

                searchAddress,
                host,
                address,
                name,
                level
        );
        return searchConfig;
    }


    public boolean hasHost() { return MiscUtil.isNotEmpty(this.host); }

    public int getLevel() { return this.level; }

    public synchronized String getSearchAddress() {
        // If the configuration also returns null, the lookup is repeated on the next call.
        if(searchAddress == null) {
            AppConfig settings = AppConfig.getInstance();
            searchAddress = settings.getString("server.search.address");
        }

        return searchAddress;
    }

    public String getAddress() { return address; }

    public String getHost() { return this.host; }

    public String getLabel() { return this.label; }

    public boolean isSearchable() {
        return MiscUtil.isNotEmpty(getSearchAddress()) || MiscUtil.isNotEmpty(host);
    }

}
