/*
 * A read-only member profile assembled through the nested Builder. The builder collects a required
 * member number plus optional contact, demographic, extra-data and agreed-field values. build runs
 * the number through Validate, then the private constructor copies every builder field.
 * Collections are stored by reference rather than copied, so later changes to the map or set show
 * through getExtraData and isNeedsAgreement. The public key constants name each field and label
 * toString.
 */
package com.pridalio.android.paycoid.model.user;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.paycoid.util.Validate;

import java.util.Map;
import java.util.Set;

public class PaycoMemberProfile {

    /**
     * Field-name keys; the same strings label each line of toString.
     */
    public static final String ID_NO = "idNo";
    public static final String EMAIL = "email";
    public static final String MASKED_EMAIL = "maskedEmail";
    public static final String MOBILE = "mobile";
    public static final String MASKED_MOBILE = "maskedMobile";
    public static final String NAME = "name";
    public static final String GENDER_CODE = "genderCode";
    public static final String BIRTHDAY = "birthdayMMdd";
    public static final String AGE_GROUP = "ageGroup";

    @NonNull
    private String mIdNo;          // 필수, 회원 고유 번호
    @Nullable
    private String mEmail;         // 이메일
    @Nullable
    private String mMaskedEmail;   // 마스킹 처리된 이메일
    @Nullable
    private String mMobile; // 휴대폰 번호
    @Nullable
    private String mMaskedMobile; // 마스킹 처리된 휴대폰 번호
    @Nullable
    private String mName; // 이름
    @Nullable
    private String mGenderCode; // 성별 코드
    @Nullable
    private String mBirthday; // 생일, MMdd 형식
    @Nullable
    private String mAgeGroup; // 연령대

    /**
     * Arbitrary extra values, and the names of fields counted as agreed. Both may be null, and a
     * null agreed set makes every field report as needing agreement.
     */
    @Nullable
    private Map<String, Object> mExtraData;
    @Nullable
    private Set<String> mAgreedFields;

    /**
     * Copies each builder field one by one. The map and set references are shared with the
     * builder, so building twice from one builder gives profiles that share those collections.
     */
    private PaycoMemberProfile(@NonNull Builder builder) {
        mIdNo = builder.mIdNo;
        mEmail = builder.mEmail;
        mMaskedEmail = builder.mMaskedEmail;
        mMobile = builder.mMobile;
        mMaskedMobile = builder.mMaskedMobile;
        mName = builder.mName;
        mGenderCode = builder.mGenderCode;
        mBirthday = builder.mBirthday;
        mAgeGroup = builder.mAgeGroup;

        mExtraData = builder.mExtraData;
        mAgreedFields = builder.mAgreedFields;
    }

    /**
     * 회원 고유 번호를 반환한다.
     * @return 회원 고유 번호
     */
    @NonNull
    public String getIdNo() {
        return mIdNo;
    }

    /**
     * 이메일을 반환한다.
     * @return 이메일
     */
    @Nullable
    public String getEmail() {
        return mEmail;
    }

    /**
     * 마스킹 처리된 이메일을 반환한다.
     * @return 마스킹 처리된 이메일
     */
    @Nullable
    public String getMaskedEmail() {
        return mMaskedEmail;
    }

    /**
     * 휴대폰 번호를 반환한다.
     * @return 휴대폰 번호
     */
    @Nullable
    public String getMobile() {
        return mMobile;
    }

    /**
     * 마스킹 처리된 휴대폰 번호를 반환한다.
     * @return 마스킹 처리된 휴대폰 번호
     */
    @Nullable
    public String getMaskedMobile() {
        return mMaskedMobile;
    }

    /**
     * 이름을 반환한다.
     * @return 이름
     */
    @Nullable
    public String getName() {
        return mName;
    }

    /**
     * 성별 코드를 반환한다.
     * @return 성별 코드
     */
    @Nullable
    public String getGenderCode() {
        return mGenderCode;
    }

    /**
     * 생일을 반환한다. MMdd 형식
     * @return 생일
     */
    @Nullable
    public String getBirthday() {
        return mBirthday;
    }

    /**
     * 회원 나이대 그룹을 반환한다.
     * @return 나이대 그룹
     */
    @Nullable
    public String getAgeGroup() {
        return mAgeGroup;
    }

    /**
     * 서비스에서 추가적인 동의가 필요한지 여부를 반환한다.
     * @param fieldName PaycoMemberProfile 의 필드명
     * @return 동의가 필요할 경우 true
     */
    public boolean isNeedsAgreement(@NonNull String fieldName) {
        // Example: with agreed fields {"email", "name"}, asking for "email" returns false and
        // "mobile" returns true; with no set at all, every field returns true. Matching is exact
        // string equality through Set.contains.
        if (mAgreedFields != null) {
            return !mAgreedFields.contains(fieldName);
        }
        return true;
    }

    /**
     * Returns the builder-supplied map itself, or null if setExtraData was never called.
     */
    @Nullable
    public Map<String, Object> getExtraData() {
        return mExtraData;
    }

    @Override
    public String toString() {
        // Produces one "key: value" line per field in declaration order, printing null for unset
        // values, then the extra data map and the agreed set after dashed separators.
        return new StringBuilder().append(ID_NO).append(": ").append(mIdNo)
                .append('\n').append(EMAIL).append(": ").append(mEmail)
                .append('\n').append(MASKED_EMAIL).append(": ").append(mMaskedEmail)
                .append('\n').append(MOBILE).append(": ").append(mMobile)
                .append('\n').append(MASKED_MOBILE).append(": ").append(mMaskedMobile)
                .append('\n').append(NAME).append(": ").append(mName)
                .append('\n').append(GENDER_CODE).append(": ").append(mGenderCode)
                .append('\n').append(BIRTHDAY).append(": ").append(mBirthday)
                .append('\n').append(AGE_GROUP).append(": ").append(mAgeGroup)
                .append("\n----------------------------\nextra Data: ").append(mExtraData)
                .append("\n----------------------------\nagreed Fields: ").append(mAgreedFields)
                .toString();
    }


    /**
     * Mutable, chainable collector. Each setter stores its argument as given, including null, and
     * returns the same builder; build may be called more than once.
     */
    public static class Builder {
        @NonNull
        private String mIdNo;
        @Nullable
        private String mEmail;
        @Nullable
        private String mMaskedEmail;
        @Nullable
        private String mMobile;
        @Nullable
        private String mMaskedMobile;
        @Nullable
        private String mName;
        @Nullable
        private String mGenderCode;
        @Nullable
        private String mBirthday;
        @Nullable
        private String mAgeGroup;
        @Nullable
        private Map<String, Object> mExtraData;
        @Nullable
        private Set<String> mAgreedFields;

        /**
         * The member number is the only constructor argument; every other field stays null until
         * its setter is called.
         */
        public Builder(@NonNull String idNo) {
            mIdNo = idNo;
        }

        /**
         * Validate.notNullOrEmpty receives mIdNo and a message before the profile is constructed,
         * so every build call goes through the member-number check.
         */
        public PaycoMemberProfile build() {
            Validate.notNullOrEmpty(mIdNo, "IdNo can not be null or empty.");
            return new PaycoMemberProfile(this);
        }

        @NonNull
        public Builder setEmail(@Nullable String email) {
            this.mEmail = email;
            return this;
        }

        @NonNull
        public Builder setMaskedEmail(@Nullable String maskedEmail) {
            this.mMaskedEmail = maskedEmail;
            return this;
        }

        @NonNull
        public Builder setMobile(@Nullable String mobile) {
            this.mMobile = mobile;
            return this;
        }

        @NonNull
        public Builder setMaskedMobile(@Nullable String maskedMobile) {
            this.mMaskedMobile = maskedMobile;
            return this;
        }

        @NonNull
        public Builder setName(@Nullable String name) {
            this.mName = name;
            return this;
        }

        @NonNull
        public Builder setGenderCode(@Nullable String genderCode) {
            this.mGenderCode = genderCode;
            return this;
        }

        @NonNull
        public Builder setBirthday(@Nullable String birthday) {
            this.mBirthday = birthday;
            return this;
        }

        @NonNull
        public Builder setAgeGroup(@Nullable String ageGroup) {
            this.mAgeGroup = ageGroup;
            return this;
        }

        @NonNull
        public Builder setExtraData(@Nullable Map<String, Object> extraParam) {
            // Keeps the caller's map reference rather than a copy.
            this.mExtraData = extraParam;
            return this;
        }

        /**
         * Stores the set reference as given. If this setter is never called, isNeedsAgreement
         * returns true for every field.
         */
        @NonNull
        public Builder setAgreedFields(@NonNull Set<String> agreedFields) {
            this.mAgreedFields = agreedFields;
            return this;
        }
    }

}
