/*
 * Plain data holder for one request row, filled through its setters and read field by field by
 * LastKhadamatAdapter when it binds a list row.
 */
package ir.belvotra.madadjoo.lastkhadamat2;

public class KhadamatRequest {

    /**
     * Every field is a String and starts as null until its setter is called. The adapter calls
     * equals on the two madadkar name fields and on status, so those must be set before binding.
     * It also parses requestDate with the pattern "yyyy-MM-dd HH:mm:ss". statusCode picks the
     * status text and the target screen, while status only controls whether the madadkar name is
     * appended to the title.
     */
    private String reqDetailSeq;
    private String reqSeq;
    private String statusCode;
    private String status;
    private String requestDate;
    private String khadamatName;
    private String madadkarFirstName;
    private String madadkarLastName;

    public String getKhadamatName() {
        return khadamatName;
    }

    public void setKhadamatName(String khadamatName) {
        this.khadamatName = khadamatName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMadadkarLastName() {
        return madadkarLastName;
    }

    public void setMadadkarLastName(String madadkarLastName) {
        this.madadkarLastName = madadkarLastName;
    }

    public String getMadadkarFirstName() {
        return madadkarFirstName;
    }

    public void setMadadkarFirstName(String madadkarFirstName) {
        this.madadkarFirstName = madadkarFirstName;
    }

    public String getReqDetailSeq() {
        return reqDetailSeq;
    }

    public void setReqDetailSeq(String reqDetailSeq) {
        this.reqDetailSeq = reqDetailSeq;
    }

    public String getReqSeq() {
        return reqSeq;
    }

    public void setReqSeq(String reqSeq) {
        this.reqSeq = reqSeq;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

}
