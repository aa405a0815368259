/*
 * Holds the fields read from a residence permit OCR response, with Gson filling each field from
 * the JSON key in its @SerializedName annotation. Each field starts as "", so a key missing from
 * the response reads back as an empty string rather than null. The getters and setters only read
 * and write these strings, and toString includes the inherited requestId for logging.
 */
package com.tencent.ocr.sdk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 居住证OCR识别结果
 */

public class PermitOcrResult extends OcrResult {
    /**
     * 姓名
     */
    @SerializedName("Name")
    private String name = "";
    /**
     * 英文姓名
     */
    @SerializedName("EnglishName")
    private String englishName = "";
    /**
     * 居留证号
     */
    @SerializedName("Number")
    private String number = "";
    /**
     * 性别
     */
    @SerializedName("Sex")
    private String sex = "";
    /**
     * 有效期限
     */
    @SerializedName("ValidDate")
    private String validDate = "";
    /**
     * 签发机关
     */
    @SerializedName("IssueAuthority")
    private String issueAuthority = "";
    /**
     * 住址
     */
    @SerializedName("IssueAddress")
    private String issueAddress = "";
    /**
     * 出生日期
     */
    @SerializedName("Birthday")
    private String birthday = "";

    /**
     * Like every getter in this class, this returns "" when the response had no matching key and
     * no setter was called.
     */
    public String getBirthday() {
        return birthday;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getIssueAddress() {
        return issueAddress;
    }

    public String getIssueAuthority() {
        return issueAuthority;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getSex() {
        return sex;
    }

    public String getValidDate() {
        return validDate;
    }

    /**
     * Like every setter here, this stores its argument unchecked; passing null replaces the ""
     * default, so callers that expect non-null getters should not pass null.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setIssueAddress(String issueAddress) {
        this.issueAddress = issueAddress;
    }

    public void setIssueAuthority(String issueAuthority) {
        this.issueAuthority = issueAuthority;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    @Override
    public String toString() {
        // Prints every field in full, since none of them holds image data, and appends the
        // requestId inherited from OcrResult.
        return "PermitOcrResult{" +
                "name='" + name + '\'' +
                ", englishName='" + englishName + '\'' +
                ", number='" + number + '\'' +
                ", sex='" + sex + '\'' +
                ", validDate='" + validDate + '\'' +
                ", issueAuthority='" + issueAuthority + '\'' +
                ", issueAddress='" + issueAddress + '\'' +
                ", birthday='" + birthday + '\'' +
                ", requestId='" + requestId + '\'' +
                '}';
    }
}
