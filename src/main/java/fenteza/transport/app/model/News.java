package fenteza.transport.app.model;

/**
 * A news item of the news list; n_date_added is in seconds since the epoch.
 */
public class News {

    private int n_code;
    private String n_title;
    private long n_date_added;

    public int getN_code() {
        return n_code;
    }

    public String getN_title() {
        return n_title;
    }

    public long getN_date_added() {
        return n_date_added;
    }
}
