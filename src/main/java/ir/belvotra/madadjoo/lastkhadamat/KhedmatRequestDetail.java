/*
 * Plain holder for the 27 text values that parse copies from one request_details entry, each
 * through its own setter, with getters for most of them. Every field is named after its JSON key
 * with a lower-case first letter. No value is checked, converted or combined here, so numbers such
 * as prices and tariffs stay text that readers must parse themselves. Object's equals is kept, so
 * two entries with equal values are still distinct objects.
 */
package ir.belvotra.madadjoo.lastkhadamat;

/**
 * One detail row of a service request as the server's request_details sends it; all values are
 * Strings (a JSON null arrives as the text "null").
 */
public class KhedmatRequestDetail {
    /**
     * Holds the entry's ReqSeq; with reqDetailSeq it carries the same two keys that
     * KhedmatDetailsLoader sends in its request body.
     */
    private String reqSeq;
    private String reqDetailSeq;
    /**
     * Example of the naming rule: the key KhedmatType lands here, and KhedmatTarefeh, PackTarefeh,
     * FemaleTarefeh and TaxiTarefeh each land in the field of the same name below.
     */
    private String khedmatType;
    private String officeTel;
    private String parastarMobile;
    /**
     * Kept as the server's text with no boolean derived from it, so callers compare the string
     * themselves; the same holds for byPack.
     */
    private String byFemale;
    private String byPack;
    private String emtiazByBimar;
    private String khedmatName;
    private String khedmatTarefeh;
    private String packName;
    private String packLavazem;
    private String packTarefeh;
    private String parastarId;
    private String saatReq;
    /**
     * A status sent as a JSON number still arrives as its text, for example 16 becomes "16",
     * because parse reads it with getString.
     */
    private String status;
    private String tarikhReq;
    private String femaleTarefeh;
    private String taxiTarefeh;
    private String parastarName;
    private String parastarFamily;
    private String bimarNesbat;
    private String bimarName;
    private String bimarFamily;
    /**
     * Price type and price are stored apart from the tariff fields; nothing here computes a total
     * from them.
     */
    private String priceType;
    private String price;
    private String bimarAddress;

    /**
     * Returns null on an object that parse has not filled. After parse every field holds a
     * non-null string, since getString never yields null.
     */
    public String getReqSeq() {
        return reqSeq;
    }

    /**
     * Setters store the reference as given, without trimming or null checks, so a caller other
     * than parse can leave a field null.
     */
    public void setReqSeq(String reqSeq) {
        this.reqSeq = reqSeq;
    }

    public String getReqDetailSeq() {
        return reqDetailSeq;
    }

    public void setReqDetailSeq(String reqDetailSeq) {
        this.reqDetailSeq = reqDetailSeq;
    }

    public String getKhedmatType() {
        return khedmatType;
    }

    public void setKhedmatType(String khedmatType) {
        this.khedmatType = khedmatType;
    }

    public void setOfficeTel(String officeTel) {
        this.officeTel = officeTel;
    }

    public String getParastarMobile() {
        return parastarMobile;
    }

    public void setParastarMobile(String parastarMobile) {
        this.parastarMobile = parastarMobile;
    }

    public String getByFemale() {
        return byFemale;
    }

    public void setByFemale(String byFemale) {
        this.byFemale = byFemale;
    }

    public String getByPack() {
        return byPack;
    }

    public void setByPack(String byPack) {
        this.byPack = byPack;
    }

    public void setEmtiazByBimar(String emtiazByBimar) {
        this.emtiazByBimar = emtiazByBimar;
    }

    public String getKhedmatName() {
        return khedmatName;
    }

    public void setKhedmatName(String khedmatName) {
        this.khedmatName = khedmatName;
    }

    public String getKhedmatTarefeh() {
        return khedmatTarefeh;
    }

    public void setKhedmatTarefeh(String khedmatTarefeh) {
        this.khedmatTarefeh = khedmatTarefeh;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getPackLavazem() {
        return packLavazem;
    }

    public void setPackLavazem(String packLavazem) {
        this.packLavazem = packLavazem;
    }

    public String getPackTarefeh() {
        return packTarefeh;
    }

    public void setPackTarefeh(String packTarefeh) {
        this.packTarefeh = packTarefeh;
    }

    public String getParastarId() {
        return parastarId;
    }

    public void setParastarId(String parastarId) {
        this.parastarId = parastarId;
    }

    public void setSaatReq(String saatReq) {
        this.saatReq = saatReq;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTarikhReq() {
        return tarikhReq;
    }

    public void setTarikhReq(String tarikhReq) {
        this.tarikhReq = tarikhReq;
    }

    public String getFemaleTarefeh() {
        return femaleTarefeh;
    }

    public void setFemaleTarefeh(String femaleTarefeh) {
        this.femaleTarefeh = femaleTarefeh;
    }

    public String getTaxiTarefeh() {
        return taxiTarefeh;
    }

    public void setTaxiTarefeh(String taxiTarefeh) {
        this.taxiTarefeh = taxiTarefeh;
    }

    public String getParastarName() {
        return parastarName;
    }

    public void setParastarName(String parastarName) {
        this.parastarName = parastarName;
    }

    public String getParastarFamily() {
        return parastarFamily;
    }

    public void setParastarFamily(String parastarFamily) {
        this.parastarFamily = parastarFamily;
    }

    public String getBimarNesbat() {
        return bimarNesbat;
    }

    public void setBimarNesbat(String bimarNesbat) {
        this.bimarNesbat = bimarNesbat;
    }

    public String getBimarName() {
        return bimarName;
    }

    public void setBimarName(String bimarName) {
        this.bimarName = bimarName;
    }

    public String getBimarFamily() {
        return bimarFamily;
    }

    public void setBimarFamily(String bimarFamily) {
        this.bimarFamily = bimarFamily;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBimarAddress() {
        return bimarAddress;
    }

    public void setBimarAddress(String bimarAddress) {
        this.bimarAddress = bimarAddress;
    }
}
