/*
 * Plain holder for one locally stored profile, filled column by column by ProfilesDbHelper and
 * read by ProfilesAdapter for display and for the edit form. Unlike ProfileModel it does no
 * normalising. Fields start as null and keep whatever a setter gives, including null from a
 * database column.
 */
package ir.belvotra.madadjoo.profilestore;

public class ProfileRecord  {
    private String name;
    private String codeMelli;
    private String gender;
    private String birthday;
    private String city;
    private String bloodType;
    private String nesbat;
    private String phone;
    private String address;
    /**
     * bimarSeq is the key that the edit and delete buttons hand back to the profiles screen.
     */
    private String bimarSeq;
    private String family;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBimarSeq() {
        return bimarSeq;
    }

    public void setBimarSeq(String bimarSeq) {
        this.bimarSeq = bimarSeq;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBloodType() {
        return bloodType;
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    public String getCodeMelli() {
        return codeMelli;
    }

    public void setCodeMelli(String codeMelli) {
        this.codeMelli = codeMelli;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNesbat() {
        return nesbat;
    }

    public void setNesbat(String nesbat) {
        this.nesbat = nesbat;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
