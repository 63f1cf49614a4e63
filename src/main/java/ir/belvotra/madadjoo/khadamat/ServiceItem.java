/*
 * Holds one service row as parsed by ServiceFetcher, with every field kept as the raw string from
 * the reply. Nothing is checked here. ServiceListAdapter treats the literal text "null" and blank
 * strings as missing, and compares hasChild with "1" to choose between a further list and the
 * detail screen.
 */
package ir.belvotra.madadjoo.khadamat;

public class ServiceItem {

    //attributes
    private String khedmatName;
    private String packSeq;
    private String packName;
    private String khedmatTozihat;
    private String khedmatShoar;
    /**
     * Text flag: "1" means the service has sub-services. ServiceListAdapter also tests it for the
     * text "null".
     */
    private String hasChild;
    private String khedmatSeq;
    /**
     * Sequence of the parent service, passed on when drilling into sub-services.
     */
    private String khedmatSeqParent;


    //Setter and Getter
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

    public void setKhedmatPic(String khedmatPic) {
        // the picture URL is not stored
    }

    public String getKhedmatSeqParent() {
        return khedmatSeqParent;
    }

    public void setKhedmatSeq(String khedmatSeq) {
        this.khedmatSeq = khedmatSeq;
    }

    public String getKhedmatShoar() {
        return khedmatShoar;
    }

    public void setKhedmatSeqParent(String khedmatSeqParent) {
        this.khedmatSeqParent = khedmatSeqParent;
    }

    public String getKhedmatTozihat() {
        return khedmatTozihat;
    }

    public void setKhedmatShoar(String khedmatShoar) {
        this.khedmatShoar = khedmatShoar;
    }

    public String getPackName() {
        return packName;
    }

    public void setKhedmatTozihat(String khedmatTozihat) {
        this.khedmatTozihat = khedmatTozihat;
    }

    public String getPackSeq() {
        return packSeq;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setPackSeq(String packSeq) {
        this.packSeq = packSeq;
    }
}
