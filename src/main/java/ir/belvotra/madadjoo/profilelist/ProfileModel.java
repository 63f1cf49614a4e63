/*
 * Holds one profile received from the server as strings and normalises each value so that every
 * stored field is a non-null string. Setters turn null, blank text and, for most fields, the
 * literal text "null" into the empty string. Readers such as the list adapter can therefore test
 * for "" instead of null. The class is Serializable, so a whole instance can travel as an Intent
 * extra.
 */
package ir.belvotra.madadjoo.profilelist;

import java.io.Serializable;

public class ProfileModel implements Serializable {
    /**
     * Every field starts as "", so a getter returns a non-null string even when its setter was
     * never called.
     */
    private String userId = "";
    private String bimarSeq = "";
    private String nesbat = "";
    private String codeMelli = "";
    private String name = "";
    private String family = "";
    private String gender = "";
    private String bloodType = "";
    private String birthDate = "";
    private String profilePic = "";
    private String cityName = "";
    private String homeTel = "";
    private String homeAddress = "";

    public String getNesbat(){
        return nesbat;
    }

    // The value is checked but not stored
    public void setAboutBimar(String aboutBimar){
        if (aboutBimar == null || aboutBimar.trim().equals("") || aboutBimar.trim().equals("null"))
            return;
    }

    public String getBimarSeq() {
        return bimarSeq;
    }

    public void setNesbat(String nesbat){
        // Trimming is used only in the test, and a kept value is stored untrimmed: " Ali " stays "
        // Ali ", while "  null " becomes "".
        if (nesbat == null || nesbat.trim().equals("") || nesbat.trim().equals("null"))
            this.nesbat = "";
        else
            this.nesbat = nesbat;
    }

    public String getCityName() {
        return cityName;
    }

    public void setBimarSeq(String bimarSeq) {
        // Unlike most setters here, this one keeps the literal text "null", so a bimarSeq of
        // "null" stays "null"; only null and blank input become "".
        if (bimarSeq == null || bimarSeq.trim().equals(""))
            this.bimarSeq = "";
        else
            this.bimarSeq = bimarSeq;
    }

    public String getCodeMelli() {
        return codeMelli;
    }

    public void setCityName(String cityName) {
        if (cityName == null || cityName.trim().equals("") || cityName.trim().equals("null"))
            this.cityName = "";
        else
            this.cityName = cityName;
    }

    public String getFamily() {
        return family;
    }

    public void setCodeMelli(String codeMelli) {
        if (codeMelli == null || codeMelli.trim().equals("") || codeMelli.trim().equals("null"))
            this.codeMelli = "";
        else
            this.codeMelli = codeMelli;
    }

    public String getGender() {
        return gender;
    }

    public void setFamily(String family) {
        if (family == null || family.trim().equals("") || family.trim().equals("null"))
            this.family = "";
        else
            this.family = family;
    }

    public String getBloodType() {
        return bloodType;
    }

    public void setGender(String gender) {
        if (gender == null || gender.trim().equals("") || gender.trim().equals("null"))
            this.gender = "";
        else
            this.gender = gender;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setBloodType(String bloodType) {
        if (bloodType == null || bloodType.trim().equals("") || bloodType.trim().equals("null"))
            this.bloodType = "";
        else
            this.bloodType = bloodType;
    }

    public String getHomeTel() {
        return homeTel;
    }

    public void setHomeAddress(String homeAddress) {
        if (homeAddress == null || homeAddress.trim().equals("") || homeAddress.trim().equals("null"))
            this.homeAddress = "";
        else
            this.homeAddress = homeAddress;
    }

    public String getName() {
        return name;
    }

    public void setHomeTel(String homeTel) {
        if (homeTel == null || homeTel.trim().equals("") || homeTel.trim().equals("null"))
            this.homeTel = "";
        else
            this.homeTel = homeTel;
    }

    public String getProfilePic() {
        return profilePic;
    }

    // The value is checked but not stored
    public void setMobile(String mobile) {
        if (mobile == null || mobile.trim().equals("") || mobile.trim().equals("null"))
            return;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setName(String name) {
        if (name == null || name.trim().equals("") || name.trim().equals("null"))
            this.name = "";
        else
            this.name = name;

    }

    public String getUserId() {
        return userId;
    }

    /**
     * The loader always passes the base URL joined with a path, so on that path the value is never
     * blank and is stored as given.
     */
    public void setProfilePic(String profilePic) {
        if (profilePic == null || profilePic.trim().equals("") || profilePic.trim().equals("null"))
            this.profilePic = "";
        else
            this.profilePic = profilePic;
    }

    public void setBirthDate(String birthDate) {
        if (birthDate == null || birthDate.trim().equals("") || birthDate.trim().equals("null"))
            this.birthDate = "";
        else
            this.birthDate = birthDate;
    }

    public void setUserId(String userId) {
        // As with bimarSeq, the text "null" is kept here; only null and blank input are turned
        // into "".
        if (userId == null || userId.trim().equals(""))
            this.userId = "";
        else
            this.userId = userId;
    }
}
