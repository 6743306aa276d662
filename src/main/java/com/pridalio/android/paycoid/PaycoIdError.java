package com.pridalio.android.paycoid;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Error code and description for notifying PAYCO API call error
 */
public class PaycoIdError implements Serializable {
    /**
     * Fixed serial ID. Changing it makes previously serialized errors fail to deserialize.
     */
    private static final long serialVersionUID = 8656688733725199185L;
    /**
     * endpoint에서 내려온 에러 코드
     */
    private int errorCode = Errors.ERROR.getErrorCode();

    /**
     * endpoint에서 내려온 에러 메시지
     */
    private String errorMessage = Errors.ERROR.getErrorMessage();

    /**
     * 사용자에게 표시할 수 있도록 포맷된 에러 메시지.
     */
    private String displayMessage = "";

    /**
     * 정의된 에러를 표현한다. 이 class에 있는 메소드들을 통해 생성한다.
     *
     */
    public PaycoIdError() {
    }

    /**
     * Copies code and message from the enum value. displayMessage stays empty.
     */
    public PaycoIdError(Errors error) {
        errorCode = error.getErrorCode();
        errorMessage = error.getErrorMessage();
    }

    /**
     * Sets only the display text. errorCode and errorMessage keep the Errors.ERROR defaults until
     * a setter changes them.
     */
    public PaycoIdError(String message) {
        displayMessage = message;
    }

    /**
     * Get the error message formatted to be displayed to the user
     * @return error message
     */
    public String getDisplayMessage() {
        return displayMessage;
    }

    /**
     * Get error code
     * @return error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Get error description
     *
     * @return error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Set the error message formatted to be displayed to the user
     * @param displayMessage error message to display
     */
    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    /**
     * Set error code
     * @param errorCode error code
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Set error message
     * @param errorMessage error message
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Error object when logging to Payco ID
     * @param errorMessage error message
     * @param message display description
     * @return error object
     */
    @NonNull
    public static PaycoIdError makePaycoLoginError(@NonNull String errorMessage,
                                                   @NonNull String message) {
        // This overload keeps the default error code. The int overload below overwrites it after
        // building on this one.
        PaycoIdError error = new PaycoIdError(message);
        error.setErrorMessage(errorMessage);

        return error;
    }

    /**
     * Error object when logging into Payco ID
     * @param paycoErrorCode error code
     * @param errorMessage error message
     * @param message display description
     * @return error object
     */
    @NonNull
    public static PaycoIdError makePaycoLoginError(int paycoErrorCode, @NonNull String errorMessage,
                                                   @NonNull String message) {
        // Builds through the two-argument overload first, then replaces the code, so all three
        // values end up set.
        PaycoIdError error = makePaycoLoginError(errorMessage, message);
        error.setErrorCode(paycoErrorCode);

        return error;
    }

    /**
     * Error object when calling Payco ID Open API
     * @param paycoErrorCode error code
     * @param errorMessage error message
     * @return error object
     */
    @NonNull
    public static PaycoIdError makePaycoApiResponseFail(int paycoErrorCode, @NonNull String errorMessage) {
        // The display message is always this fixed text. The server's code and message go into
        // errorCode and errorMessage.
        return makePaycoLoginError(paycoErrorCode, errorMessage,
                "This error occurred while communicating with the payco api server.");
    }
}
