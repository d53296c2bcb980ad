/*
 * Holds a description and a long LASTUPDATE value; toString joins them with one space, so "Stops"
 * and 42 give "Stops 42".
 */
package fenteza.transport.app.model;

public class UVersions {
    private long LASTUPDATE;
    private String Descr;

    public long getLASTUPDATE() {
        return LASTUPDATE;
    }

    public void setLASTUPDATE(long LASTUPDATE) {
        this.LASTUPDATE = LASTUPDATE;
    }

    public String getDescr() {
        return Descr;
    }

    public void setDescr(String descr) {
        Descr = descr;
    }
     @Override
        public String toString() {
            return Descr + " " + LASTUPDATE;
        }


}
