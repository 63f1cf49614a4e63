/*
 * Holds the text fields of one service as the server sends them: ServiceFetcher fills it from a
 * JSON entry, and ServiceAdapter reads it to fill a card and decide where a tap on it leads.
 */
package ir.belvotra.madadjoo.service;

public class ServiceItem{

    /**
     * May be the literal text "null", which the adapter hides.
     */
    private String khedmatName;
    private String khedmatSeq;
    private String parentSeq;
    /**
     * The adapter treats "1" as meaning the service has sub-services and opens the subset list for
     * it.
     */
    private String hasChild;
    private String shoar;
    private String description;
    private String packName;

    public String getHasChild() {
        return hasChild;
    }

    public void setHasChild(String hasChild) {
        this.hasChild = hasChild;
    }

    public String getKhedmatName() {
        return khedmatName;
    }

    public void setKhedmatName(String khedmatName) {
        this.khedmatName = khedmatName;
    }

    public String getKhedmatSeq() {
        return khedmatSeq;
    }

    public void setPicUrl(String picUrl) {
    }

    public String getParentSeq() {
        return parentSeq;
    }

    public void setKhedmatSeq(String khedmatSeq) {
        this.khedmatSeq = khedmatSeq;
    }

    public String getShoar() {
        return shoar;
    }

    public void setShoar(String shoar) {
        this.shoar = shoar;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }
}
