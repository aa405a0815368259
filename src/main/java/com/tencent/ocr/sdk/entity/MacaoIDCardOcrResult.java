/*
 * Holds the fields read from a Macao ID card OCR response, with Gson filling each private field
 * from the JSON key named in its @SerializedName annotation. Every value, including dates, height
 * and angle, is kept as the raw string the service returned, with no parsing or checks. Callers
 * read the fields through plain getters, and setters let code build or change a result by hand.
 * Only retImage has a default (""); the other fields stay null when their key is missing. The
 * toString override logs the text fields but reduces the image to its length.
 */
package com.tencent.ocr.sdk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 澳门居住证OCR识别结果
 */
public class MacaoIDCardOcrResult extends OcrResult {
    /**
     * 中文姓
     */
    @SerializedName("CnLastName")
    private String cnLastName;
    /**
     * 英文姓
     */
    @SerializedName("EnLastName")
    private String enLastName;
    /**
     * 姓电码码
     */
    @SerializedName("LastNameCode")
    private String lastNameCode;
    /**
     * 中文名
     */
    @SerializedName("CnFirstName")
    private String cnFirstName;
    /**
     * 英文名
     */
    @SerializedName("EnFirstName")
    private String enFirstName;
    /**
     * 名电码码
     */
    @SerializedName("FirstNameCode")
    private String firstNameCode;
    /**
     * 居民证号码
     */
    @SerializedName("ID")
    private String idNumber;
    /**
     * 出生日期
     */
    @SerializedName("Birthday")
    private String birthday;
    /**
     * 性别
     */
    @SerializedName("Sex")
    private String sex;
    /**
     * 首次登记日期
     */
    @SerializedName("FirstIssueDate")
    private String firstIssueDate;
    /**
     * 当前登记日期
     */
    @SerializedName("CurrentIssueDate")
    private String currentIssueDate;
    /**
     * 有效期限
     */
    @SerializedName("ValidityPeriod")
    private String validityPeriod;
    /**
     * 符号
     */
    @SerializedName("Symbol")
    private String symbol;
    /**
     * 身高
     */
    @SerializedName("Height")
    private String height;
    /**
     * 角度
     */
    @SerializedName("Angle")
    private String angle;
    /**
     * 剪裁后的照片
     */
    @SerializedName("RetImage")
    private String retImage = "";

    /**
     * Returns the angle text exactly as received; it is a String, so callers must parse it before
     * doing any arithmetic.
     */
    public String getAngle() {
        return angle;
    }

    /**
     * Like the other date getters here, this returns the service's text with no date parsing, so
     * its format is whatever the response used.
     */
    public String getBirthday() {
        return birthday;
    }

    public String getCnFirstName() {
        return cnFirstName;
    }

    public String getCnLastName() {
        return cnLastName;
    }

    public String getCurrentIssueDate() {
        return currentIssueDate;
    }

    public String getEnFirstName() {
        return enFirstName;
    }

    public String getEnLastName() {
        return enLastName;
    }

    public String getFirstIssueDate() {
        return firstIssueDate;
    }

    public String getFirstNameCode() {
        return firstNameCode;
    }

    /**
     * Height is also kept as text, so any units or suffix in the response stay in the value.
     */
    public String getHeight() {
        return height;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getLastNameCode() {
        return lastNameCode;
    }

    /**
     * Returns "" rather than null when no RetImage key was parsed and the setter was never called,
     * because the field starts out as "".
     */
    public String getRetImage() {
        return retImage;
    }

    public String getSex() {
        return sex;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getValidityPeriod() {
        return validityPeriod;
    }

    /**
     * Every setter here stores its argument as given, without validation, so null or empty values
     * are accepted and later returned by the matching getter.
     */
    public void setAngle(String angle) {
        this.angle = angle;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCnFirstName(String cnFirstName) {
        this.cnFirstName = cnFirstName;
    }

    public void setCnLastName(String cnLastName) {
        this.cnLastName = cnLastName;
    }

    public void setCurrentIssueDate(String currentIssueDate) {
        this.currentIssueDate = currentIssueDate;
    }

    public void setEnFirstName(String enFirstName) {
        this.enFirstName = enFirstName;
    }

    public void setEnLastName(String enLastName) {
        this.enLastName = enLastName;
    }

    public void setFirstIssueDate(String firstIssueDate) {
        this.firstIssueDate = firstIssueDate;
    }

    public void setFirstNameCode(String firstNameCode) {
        this.firstNameCode = firstNameCode;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setLastNameCode(String lastNameCode) {
        this.lastNameCode = lastNameCode;
    }

    /**
     * Passing null clears the "" default, so getRetImage can then return null; toString still
     * copes, since it prints "" for a null image.
     */
    public void setRetImage(String retImage) {
        this.retImage = retImage;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setValidityPeriod(String validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    @Override
    public String toString() {
        // The output includes the inherited requestId. For retImage it prints only the string
        // length, so a long cropped-image string does not flood logs; for example, a
        // 20000-character value appears as retImage='20000'.
        return "MacaoIDCardOcrResult{" +
                "cnLastName='" + cnLastName + '\'' +
                ", enLastName='" + enLastName + '\'' +
                ", lastNameCode='" + lastNameCode + '\'' +
                ", cnFirstName='" + cnFirstName + '\'' +
                ", enFirstName='" + enFirstName + '\'' +
                ", firstNameCode='" + firstNameCode + '\'' +
                ", idNumber='" + idNumber + '\'' +
                ", birthday='" + birthday + '\'' +
                ", sex='" + sex + '\'' +
                ", firstIssueDate='" + firstIssueDate + '\'' +
                ", currentIssueDate='" + currentIssueDate + '\'' +
                ", validityPeriod='" + validityPeriod + '\'' +
                ", symbol='" + symbol + '\'' +
                ", height='" + height + '\'' +
                ", angle='" + angle + '\'' +
                ", requestId='" + requestId + '\'' +
                ", retImage='" + (retImage == null ? "" : retImage.length()) + '\'' +
                '}';
    }
}
