package com.pridalio.android.paycoid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.paycoid.util.StringUtils;

import java.util.List;

/**
 * Payco ID SDK configuration management
 * <pre>
 * PaycoIdManagerConfiguration config = new PaycoIdManagerConfiguration.Builder()
 *                 .setServiceProviderCode("AABB")//JWTI-CODE
 *                 .setClientId("CCDD")//Client ID issued by the administrator
 *                 .setClientSecret("YOUR_CLIENT_SECRET")//Client Secret key issued by the administrator
 *                 .setServiceTerms(false)
 *                 .setAppName("PAYCO/PAYCO demo")
 *                 .setEnvType(EnvType.ALPHA)
 *                 .setLangType(LangType.KOREAN)
 *                 .build();
 * </pre>
 */
public class PaycoIdManagerConfiguration {
    /**
     * %1$s receives the bracketed field name, e.g. "[clientId]".
     */
    private static final String ERROR_WRONG_ARGUMENTS =
            "Wrong arguments were passed to PaycoIdManagerConfiguration:Check %1$s field";

    /**
     * These defaults mirror the Builder's. The private constructor overwrites every field from the
     * Builder anyway.
     */
    private String appName = "PAYCO";
    private String uiColor = "#ffffff";
    private String serviceProviderCode = "";
    private String clientId = "";
    private String clientSecret = "";
    private boolean serviceTerms = true;
    private boolean debug = false;
    private EnvType envType = EnvType.ALPHA;
    private boolean checkAppState = false;
    private LangType langType = LangType.KOREAN;
    /**
     * Null unless the Builder was given a list.
     */
    private List<String> limitMultiLoginClientIdList;
    /**
     * Null unless the Builder was given extra info. PaycoIdManager.clearExtraInfo checks for that
     * before clearing.
     */
    private PaycoIdExtraInfo extraInfo;

    /**
     * Only build() calls this, after the blank-field checks have passed.
     */
    private PaycoIdManagerConfiguration(@NonNull final Builder builder) {
        this.serviceProviderCode = builder.serviceProviderCode;
        this.clientId = builder.clientId;
        this.clientSecret = builder.clientSecret;
        this.serviceTerms = builder.serviceTerms;
        this.appName = builder.appName;
        this.uiColor = builder.uiColor;
        this.debug = builder.debug;
        this.envType = builder.envType;
        this.checkAppState = builder.checkAppState;
        this.limitMultiLoginClientIdList = builder.limitMultiLoginClientIdList;
        this.langType = builder.langType;
        this.extraInfo = builder.extraInfo;
    }

    /**
     * Returns the name of the current service/application.
     *
     * @return Application name
     */
    @NonNull
    public String getAppName() {
        return appName;
    }

    /**
     * Returns the ID key information issued by the administrator.
     *
     * @return The key issued by the administrator
     */
    @NonNull
    public String getClientId() {
        return clientId;
    }

    /**
     * Returns the secret key information issued by the administrator.
     *
     * @return The secret key issued by the administrator
     */
    @NonNull
    public String getClientSecret() {
        return clientSecret;
    }

    /**
     * Returns the information on the Payco ID server that the application will access.
     *
     * @return Payco ID server information
     */
    @NonNull
    public EnvType getEnvType() {
        return envType;
    }

    /**
     * Returns the key pair value added to the client.
     *
     * @return Key pair value
     */
    @Nullable
    public PaycoIdExtraInfo getExtraInfo() {
        // May be null. Callers must handle null before reading entries.
        return extraInfo;
    }

    /**
     * Returns the language code information. Payco ID login, join screen Text and error information expression.
     * If it is not available, English text is used.
     *
     * @return Country code
     */
    @NonNull
    public LangType getLangType() {
        return langType;
    }

    /**
     * List of the clientIds that are allowed to multiple logins. It is used to log out the other applications
     * when logging in to an application. If you use null, the other applications with log out of all applications
     * except the current client ID. <br/>
     * For example, if you want to allow multiple logins when logged into A and C with A and B currently logged in,
     * you can put the Client ID as follows.
     * <ul>
     * <li>A -> "CLIENT_ID_A" (Current app id)</li>
     * <li>B -> "CLIENT_ID_B"</li>
     * <li>C -> "CLIENT_ID_C"</li>
     * </ul>
     * <code>setLimitMultiLoginClientIdList(Arrays.asList("CLIENT_ID_C"))</code>
     *
     * @return List of Client ID. If null, all applications are logout except the current Client ID.
     */
    @Nullable
    public List<String> getLimitMultiLoginClientIdList() {
        // Returned as stored, not copied.
        return limitMultiLoginClientIdList;
    }

    /**
     * Returns the Payco ID SDK Service Provider Code (SPC) information issued by the administrator.
     *
     * @return Issued Service Provider Code
     */
    @NonNull
    public String getServiceProviderCode() {
        return serviceProviderCode;
    }

    /**
     * Returns the UI color information to be applied to the login Activity to display.
     *
     * @return UI Color information
     */
    @NonNull
    public String getUiColor() {
        return uiColor;
    }

    /**
     * Returns whether the app service state should be checked.
     *
     * @return Whether or not to test whether the service is OK or not
     */
    public boolean isCheckAppState() {
        return checkAppState;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Confirms the service policy and determines whether to display the popup of information agreement.
     *
     * @return Service agreement policy
     */
    public boolean isServiceTerms() {
        return serviceTerms;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder
                .append("[")
                .append("serviceProviderCode=").append(serviceProviderCode).append("|")
                .append("clientId=").append(clientId).append("|")
                .append("clientSecret=").append(clientSecret).append("|")
                .append("serviceTerms=").append(serviceTerms).append("|")
                .append("appName=").append(appName).append("|")
                .append("uiColor=").append(uiColor).append("|")
                .append("envType=").append(envType.name()).append("|")
                .append("debug=").append(debug).append("|")
                .append("langType=").append(langType.name()).append("|")
                .append("checkAppState=").append(checkAppState);

        // The list part is appended only when the list is non-null and non-empty.
        if (limitMultiLoginClientIdList != null && limitMultiLoginClientIdList.size() > 0) {
            messageBuilder
                    .append("|")
                    .append("limitMultiLoginClientIdList=")
                    .append(limitMultiLoginClientIdList.toArray().toString());
        }

        messageBuilder.append("]");

        return messageBuilder.toString();
    }

    public static class Builder {
        private String serviceProviderCode = "";
        private String clientId = "";
        private String clientSecret = "";
        private boolean serviceTerms = true;
        private String appName = "PAYCO";
        private String uiColor = "#ffffff";
        private boolean debug = false;
        private EnvType envType = EnvType.ALPHA;
        private boolean checkAppState = false;
        private LangType langType = LangType.KOREAN;
        private List<String> limitMultiLoginClientIdList;
        private PaycoIdExtraInfo extraInfo;

        public Builder() {
        }

        /**
         * Fields are checked in this order. Only the first blank one is named in the exception.
         */
        private void checkEmptyFields() {
            if (StringUtils.isBlank(serviceProviderCode)) {
                throw new IllegalArgumentException(
                        String.format(ERROR_WRONG_ARGUMENTS, "[serviceProviderCode]"));
            }

            if (StringUtils.isBlank(clientId)) {
                throw new IllegalArgumentException(
                        String.format(ERROR_WRONG_ARGUMENTS, "[clientId]"));
            }

            if (StringUtils.isBlank(clientSecret)) {
                throw new IllegalArgumentException(
                        String.format(ERROR_WRONG_ARGUMENTS, "[clientSecret]"));
            }
        }

        @NonNull
        public PaycoIdManagerConfiguration build() {
            // Throws IllegalArgumentException before constructing, so every built configuration
            // has passed all three checks.
            this.checkEmptyFields();
            return new PaycoIdManagerConfiguration(this);
        }

        /**
         * @see PaycoIdManagerConfiguration#getAppName()
         * @param appName APP name
         * @return {@link Builder}
         */
        @NonNull
        public Builder setAppName(@NonNull String appName) {
            // Default "PAYCO". Only annotated @NonNull; the value is not checked here.
            this.appName = appName;
            return this;
        }

        /**
         * @see PaycoIdManagerConfiguration#isCheckAppState()
         * @param checkAppState whether to check
         * @return {@link Builder}
         */
        public Builder setCheckAppState(boolean checkAppState) {
            // Default false.
            this.checkAppState = checkAppState;
            return this;
        }

        /**
         * @see PaycoIdManagerConfiguration#getClientId()
         * @param clientId client ID
         * @return {@link Builder}
         */
        @NonNull
        public Builder setClientId(@NonNull String clientId) {
            // Required. build() rejects it when blank.
            this.clientId = clientId;
            return this;
        }

        /**
         * @see PaycoIdManagerConfiguration#getClientSecret()
         * @param clientSecret client secret
         * @return {@link Builder}
         */
        @NonNull
        public Builder setClientSecret(@NonNull String clientSecret) {
            // Required. build() rejects it when blank.
            this.clientSecret = clientSecret;
            return this;
        }

        /**
         *
         * @param debug Logging
         * @return {@link Builder}
         */
        @NonNull
        public Builder setDebug(boolean debug) {
            // Default false.
            this.debug = debug;
            return this;
        }

        /**
         * @see PaycoIdManagerConfiguration#getEnvType()
         * @param envType environment information
         * @return {@link Builder}
         */
        @NonNull
        public Builder setEnvType(@NonNull EnvType envType) {
            // Default ALPHA.
            this.envType = envType;
            return this;
        }

        /**
         * @see PaycoIdManagerConfiguration#getExtraInfo()
         * @param extraInfo key pair value
         * @return {@link Builder}
         */
        @NonNull
        public Builder setExtraInfo(@Nullable PaycoIdExtraInfo extraInfo) {
            // Null is allowed, and the built configuration then has no extra info.
            this.extraInfo = extraInfo;
            return this;
        }

        /**
         * @see PaycoIdManagerConfiguration#getLangType()
         * @param langType country code
         * @return {@link Builder}
         */
        @NonNull
        public Builder setLangType(@NonNull LangType langType) {
            // Default KOREAN.
            this.langType = langType;
            return this;
        }

        /**
         * @see PaycoIdManagerConfiguration#getLimitMultiLoginClientIdList()
         * @param clientIds client IDs allowed to stay logged in
         * @return {@link Builder}
         */
        @NonNull
        public Builder setLimitMultiLoginClientIdList(@Nullable List<String> clientIds) {
            // Stored by reference, so later changes to the caller's list show through. Null is
            // allowed.
            this.limitMultiLoginClientIdList = clientIds;
            return this;
        }

        /**
         * @see PaycoIdManagerConfiguration#getServiceProviderCode()
         * @param serviceProviderCode Service Provider Code (SPC)
         * @return {@link Builder}
         */
        @NonNull
        public Builder setServiceProviderCode(@NonNull String serviceProviderCode) {
            // Required. build() rejects it when blank.
            this.serviceProviderCode = serviceProviderCode;
            return this;
        }

        /**
         * @see PaycoIdManagerConfiguration#isServiceTerms()
         * @param serviceTerms Whether or not to use the service agreement pop-up of PAYCO
         * @return {@link Builder}
         */
        @NonNull
        public Builder setServiceTerms(boolean serviceTerms) {
            // Default true.
            this.serviceTerms = serviceTerms;
            return this;
        }
    }
}
