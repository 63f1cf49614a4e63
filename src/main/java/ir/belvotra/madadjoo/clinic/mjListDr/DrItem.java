/*
 * Holds one doctor's fields as DrListFetcher fills them and DrListAdapter reads them; it has only
 * getters and setters, with no checks.
 */
package ir.belvotra.madadjoo.clinic.mjListDr;

/**
 * Plain holder for one doctor of the doctor list, all strings as the server sends them.
 */
public class DrItem {

    /**
     * Filled from the required drId key and passed to drManageClinic when the row is tapped.
     */
    private String drId;
    private String drPrefix;
    /**
     * Name, family and the other optional fields default to "" when the server omits them.
     */
    private String name;
    private String family;
    private String takhasos;
    /**
     * Filled from the required ClinicSeq key; it also names the row's icon drawable, "clinic" +
     * clinicSeq + "model".
     */
    private String clinicSeq;
    private String clinicName;

    public String getDrId() {
        return drId;
    }

    public void setDrId(String drId) {
        this.drId = drId;
    }

    public String getDrPrefix() {
        return drPrefix;
    }

    public void setDrPrefix(String drPrefix) {
        this.drPrefix = drPrefix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getTakhasos() {
        return takhasos;
    }

    public void setTakhasos(String takhasos) {
        this.takhasos = takhasos;
    }

    public String getClinicSeq() {
        return clinicSeq;
    }

    public void setClinicSeq(String clinicSeq) {
        this.clinicSeq = clinicSeq;
    }

    public String getClinicName() {
        return clinicName;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }
}
