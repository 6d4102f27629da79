/*
 * Data holder for a user's profile, as parsed from the profile service and cached in preferences
 * through Gson. The SerializedName keys tie each field to a service key defined in
 * YDProfileManager. gender and education have no annotation, and their getters ignore those
 * fields; instead they look up display labels from the stored codes.
 */
package com.youdao.ydaccount.profile;

import com.google.gson.annotations.SerializedName;

public class BaseProfile {
    /**
     * Gender and education are held as codes; the label fields beside them are never set by any
     * setter here.
     */
    @SerializedName(YDProfileManager.GENDER)
    public String genderCode;
    /**
     * Not assigned in this class; getGender computes its result from genderCode rather than
     * reading this field.
     */
    public String gender;
    @SerializedName(YDProfileManager.BIRTHYEAR)
    public String birthYear;
    @SerializedName(YDProfileManager.BIRTHMONTH)
    public String birthMonth;
    @SerializedName(YDProfileManager.BIRTHDAY)
    public String birthDay;
    @SerializedName(YDProfileManager.EDUCATION)
    public String educationCode;
    public String education;
    @SerializedName(YDProfileManager.SCHOOL)
    public String school;
    @SerializedName(YDProfileManager.OCCUPATION)
    public String occupation;
    @SerializedName(YDProfileManager.INTRODUCTION)
    public String introduction;
    @SerializedName(YDProfileManager.AVATAR_URL)
    public String avatar;
    @SerializedName(YDProfileManager.PROVINCE)
    public String province;
    @SerializedName(YDProfileManager.LV1_CITY)
    public String lv1city;
    @SerializedName(YDProfileManager.FOCUS)
    public String focus;
    /**
     * Not among the batch keys YDProfileManager requests; a separate nickname request fills it
     * through setNickname.
     */
    @SerializedName(YDProfileManager.NICKNAME)
    public String nickname;

    public void setGenderCode(String gender) {
        this.genderCode = gender;
    }

    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    public void setBirthMonth(String birthMonth) {
        this.birthMonth = birthMonth;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public void setEducationCode(String educationCode) {
        this.educationCode = educationCode;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setLv1city(String lv1city) {
        this.lv1city = lv1city;
    }

    public void setFocus(String focus) {
        this.focus = focus;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGenderCode() {
        return genderCode;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public String getBirthMonth() {
        return birthMonth;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public String getEducationCode() {
        return educationCode;
    }

    public String getSchool() {
        return school;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getProvince() {
        return province;
    }

    public String getLv1city() {
        return lv1city;
    }

    public String getFocus() {
        return focus;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Looks the code up in EDUCATION_MAP; codes outside "1" to "8", or a null code, give null.
     */
    public String getEducation() {
        return YDProfileManager.EDUCATION_MAP.get(educationCode);
    }

    /**
     * Only codes "1" and "2" have labels; any other code, including null, gives null.
     */
    public String getGender() {
        return YDProfileManager.GENDER_MAP.get(genderCode);
    }
}
