/*
 * Plain string holder for one promoted app, filled only through setters; no constructor sets a
 * field, so a new entry starts with every field null.
 */
package unnamed;

/**
 * One promoted app of the feed; subtitle holds its app_link and linkUrl its account_link.
 */
public class AdItem {
    /**
     * Gson writes these fields under their own names and skips null ones by default, so renaming a
     * field changes the saved JSON and drops that value from older saved lists on reading.
     */
    private String title;
    private String subtitle;
    private String linkUrl;
    private String iconUrl;
    private String overImageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setOverImageUrl(String overImageUrl) {
        this.overImageUrl = overImageUrl;
    }
}
