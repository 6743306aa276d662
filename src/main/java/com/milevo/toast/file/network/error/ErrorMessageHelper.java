/*
 * Turns failure signals into user-facing strings. The inputs are archive exceptions, numeric error
 * codes, an HTTP status with a server message code, or a remote job failure. Most text is read
 * from resources through the static AppApplication.appContext; only the two methods that take a
 * Context use that Context instead. getErrorMessageByCode is the central lookup: it tries
 * getSpecialErrorMessage, then its own table, then getShareErrorMessage, then a generic
 * no-response text with the code appended. The device, response and remote-job variants handle a
 * few codes themselves and delegate the rest to it. getErrorCategory maps the same codes to small
 * integer buckets, separately from any text.
 */
package com.milevo.toast.file.network.error;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.exceptions.StorageLackException;
import com.milevo.toast.file.compress.exceptions.MountedArchiveNotSupportedException;
import com.milevo.toast.file.compress.exceptions.NotSupportedVersionException;
import com.milevo.toast.file.compress.exceptions.PasswordNotSupportedException;
import com.milevo.toast.file.model.Message;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.RemoteConfig;

/**
 * Holds only static methods and two enums, and keeps no instance state between calls.
 */
public class ErrorMessageHelper {
    /**
     * Picks a string resource by exception type. Any other type, including a null throwable
     * (instanceof is false for null), keeps failed_read_archive.
     */
    @StringRes
    public static int getErrorMessageRes(final Throwable throwable) {
        int messageResId = R.string.failed_read_archive;
        if (throwable instanceof PasswordNotSupportedException) {
            messageResId = R.string.not_supported_password_archive;
        } else if (throwable instanceof MountedArchiveNotSupportedException) {
            messageResId = R.string.not_supported_archive_in_mounted_storage;
        } else if (throwable instanceof NotSupportedVersionException) {
            messageResId = R.string.error_min_version_message;
        }

        return messageResId;
    }

    /**
     * Code-based counterpart of getErrorMessageRes: 3002, 3003 and 3004 map to the same three
     * resources as the password, mounted-storage and version exceptions, and any other code gives
     * failed_read_archive. errorMessage is used only for 917.
     */
    public static String getErrorMessageFromCode(final Context context, final int errorCode, final String errorMessage) {
        int messageResId = R.string.failed_read_archive;

        // 917 returns at once because its string is formatted with errorMessage as an argument,
        // unlike the plain lookup at the end.
        if (errorCode == 917) {
            return context.getString(R.string.error_917_external_storage_lack, errorMessage);
        } else if (errorCode == 3002) {
            messageResId = R.string.not_supported_password_archive;
        } else if (errorCode == 3003) {
            messageResId = R.string.not_supported_archive_in_mounted_storage;
        } else if (errorCode == 3004) {
            messageResId = R.string.error_min_version_message;
        }

        return context.getString(messageResId);
    }

    /**
     * A StorageLackException gets the same storage-lack resource as code 917, formatted with
     * errorMessage. Every other throwable goes through getErrorMessageRes and ignores
     * errorMessage.
     */
    public static String getExceptionMessage(final Context context, final Throwable throwable, final String errorMessage) {
        String message;
        if (throwable instanceof StorageLackException) {
            message = context.getString(R.string.error_917_external_storage_lack, errorMessage);
        } else {
            message = context.getString(getErrorMessageRes(throwable));
        }

        return message;
    }

    public static String getTimeoutErrorMessage(final String deviceName) {
        // With a null name the text is first formatted with an empty string, and then any "[]" in
        // the result is replaced by the alternative device string.
        if (deviceName == null) {
            return AppApplication.appContext.getString(R.string.remote_you_timeout_error_message,
                    "")
                    .replace("[]", AppApplication.appContext.getString(R.string.alternative_string_device));
        }
        return AppApplication.appContext.getString(R.string.remote_you_timeout_error_message,
                deviceName);
    }

    /**
     * Buckets an error code into a category number. The sign is dropped first, so -928 and 928
     * both return 30, and any code not listed returns 49. Math.abs(Integer.MIN_VALUE) stays
     * negative, so that input also reaches the default branch.
     */
    public static int getErrorCategory(final int errorCode, final boolean isRemoteTransferJob) {
        switch (Math.abs(errorCode)) {
            case 927:
            case 928:
                return 30;

            case 933:
                return 22;

            case 963:
                return 37;

            case 970:
                return 39;

            case 1007:
                return 3;

            case 1009:
                return 0;

            case 1000:
                return 14;

            case 1001:
                return 13;

            case 900:
                return 11;

            case 901:
                return 12;

            case 902:
                return 7;

            case 903:
                return 17;

            case 904:
                return 1;

            case 905:
                return 15;

            case 906:
            case 917:
                return 0;

            case 907:
            case 908:
                return 5;

            case 909:
                return 21;

            case 910:
            case 913:
            case 918:
            case 919:
                return 48;

            case 911:
                // The only case where isRemoteTransferJob changes the answer: 9 for a remote
                // transfer job, 10 otherwise.
                return (isRemoteTransferJob) ? 9 : 10;

            case 912:
                return 22;

            case 914:
                return 8;

            case 915:
                return 2;

            case 916:
                return 4;

            case 920:
                return 18;

            case 922:
            case 923:
            case 924:
            case 925:
                return 48;

            case 936:
            case 959:
            case 960:
                return 37;

            case 937:
                return 6;

            case 938:
                return 23;

            case 939:
                return 24;

            case 940:
                return 25;

            case 941:
            case 950:
            case 952:
                return 29;

            case 942:
                return 26;

            case 943:
                return 27;

            case 944:
            case 945:
                return 48;

            case 946:
                return 28;

            case 947:
                return 31;

            case 948:
                return 19;

            case 949:
                return 38;

            case 951:
                return 16;

            case 953:
                return 20;

            case 954:
                return 32;

            case 955:
                return 33;

            case 956:
                return 34;

            case 957:
                return 35;

            case 958:
                return 36;

            case 2001:
            case 2013:
                return 40;

            case 2002:
                return 41;

            case 2003:
            case 2004:
            case 2011:
                return 48;

            case 2005:
            case 2015:
                return 42;

            case 2006:
                return 43;

            case 2007:
                return 44;

            case 2008:
            case 2012:
                return 46;

            case 2009:
                return 45;

            case 2010:
            case 2014:
                return 47;

            default:
                return 49;
        }
    }

    /**
     * Unlike getErrorMessageByCode, this compares the raw value, so a negative code matches no
     * branch and yields no_response_error. 1003 goes through getTimeoutErrorMessage, which also
     * copes with a null device name.
     */
    public static String getRemoteErrorMessage(final int errorCode, final String remoteDeviceName) {
        String errorMessage = null;
        if (errorCode == 1003) {
            errorMessage = getTimeoutErrorMessage(remoteDeviceName);
        } else if (errorCode == 914) {
            errorMessage = AppApplication.appContext.getString(R.string.remote_you_unregister_updownload_error_message);
        } else if (errorCode == 900) {
            errorMessage = AppApplication.appContext.getString(R.string.network_error);
        } else if (errorCode == 913) {
            errorMessage = AppApplication.appContext.getString(R.string.error_913_request_fail_server);
        } else if (errorCode == 926 || errorCode == 1004) {
            errorMessage = AppApplication.appContext.getString(R.string.updownload_remote_not_available_error);
        } else {
            errorMessage = AppApplication.appContext.getString(R.string.no_response_error);
        }

        return errorMessage;
    }

    /**
     * Returns text only for 906, 917, 902, 1001, 1009, 957 and 958, and null for every other code.
     * getErrorMessageByCode relies on that null to go on to its own table. 917 uses the local
     * device name from DriveDeviceState; 902, 1001, 1009, 957 and 958 fill the device slot with
     * the default device name.
     */
    public static String getSpecialErrorMessage(final int errorCode) {
        String errorMessage = null;
        switch (errorCode) {
            case 906:
                errorMessage = AppApplication.appContext.getString(R.string.error_906_insufficient_storage);
                break;
            case 917:
                errorMessage = AppApplication.appContext.getString(R.string.error_917_external_storage_lack,
                        DriveDeviceState.getInstance().getMyDeviceName());
                break;
            case 902:
                errorMessage = AppApplication.appContext.getString(R.string.error_902_timeout_response,
                        AppApplication.appContext.getString(R.string.remote_default_device_name));
                break;
            case 1001:
                errorMessage = AppApplication.appContext.getString(R.string.remote_network_error_message,
                        AppApplication.appContext.getString(R.string.remote_default_device_name));
                break;
            case 1009:
                errorMessage = AppApplication.appContext.getString(R.string.error_1009_external_storage_lack,
                        AppApplication.appContext.getString(R.string.remote_default_device_name));
                break;
            case 957:
                // The same SD card name fills two format slots of the unmount text.
                String sdcardName = AppApplication.appContext.getString(R.string.sdcard_name);
                errorMessage = AppApplication.appContext.getString(R.string.error_mounted_storage_unmount,
                        AppApplication.appContext.getString(R.string.remote_default_device_name), sdcardName, sdcardName);
                break;
            case 958:
                errorMessage = AppApplication.appContext.getString(R.string.error_windows_external_memory_unmount,
                        AppApplication.appContext.getString(R.string.remote_default_device_name),
                        AppApplication.appContext.getString(R.string.window_storage_default_name));
                break;
        }

        return errorMessage;
    }

    /**
     * Resolves any int code to text and never returns null, because the default branch ends in a
     * generic message. The sign only changes how the code is shown in brackets, not which text is
     * chosen.
     */
    public static String getErrorMessageByCode(final int errorCode) {
        String errorMessage = null;

        boolean hasR = false;
        int targetErrorCode = errorCode;
        // A negative code is looked up by its absolute value but displayed with an "r" prefix. For
        // example, -933 gives the JSON-parse text followed by " (r933)".
        if (errorCode < 0) {
            hasR = true;
            targetErrorCode = Math.abs(errorCode);
        }

        // Special codes win over the table below, so 902, 917 and the others never reach it. Their
        // texts carry no code suffix, so the "r" marker of a negative special code is not shown.
        errorMessage = getSpecialErrorMessage(targetErrorCode);
        if (errorMessage != null) {
            return errorMessage;
        }

        final String codeForMessage;
        if (hasR) {
            codeForMessage = "r" + targetErrorCode;
        } else {
            codeForMessage = String.valueOf(targetErrorCode);
        }

        switch (targetErrorCode) {
            case 907:
                errorMessage = AppApplication.appContext.getString(R.string.error_907_not_found_destination_folder);
                break;
            case 908:
                errorMessage = AppApplication.appContext.getString(R.string.error_908_trashed_destination_folder);
                break;
            case 915:
                errorMessage = AppApplication.appContext.getString(R.string.external_storage_permission_error_message);
                break;
            case 900:
                errorMessage = AppApplication.appContext.getString(R.string.network_error_message);
                break;
            case 912:
                errorMessage = AppApplication.appContext.getString(R.string.error_not_found_data);
                break;
            case 938:
                errorMessage = AppApplication.appContext.getString(R.string.error_not_available_file);
                break;
            case 929:
                errorMessage = AppApplication.appContext.getString(R.string.error_not_exist_next_page_file);
                break;
            case 940:
                errorMessage = AppApplication.appContext.getString(R.string.error_invalid_login_token);
                break;
            case 942:
                errorMessage = AppApplication.appContext.getString(R.string.error_already_terminated_user);
                break;
            case 943:
                errorMessage = AppApplication.appContext.getString(R.string.error_unsupported_media_type);
                break;
            case 927:
            case 925:
            case 928:
                // Only some cases append the bracketed code (file info, JSON parse, drive info, no
                // response, general server); the specific texts are shown without it.
                errorMessage = AppApplication.appContext.getString(R.string.error_fail_file_info) + " (" + codeForMessage + ")";
                break;
            case 946:
                errorMessage = AppApplication.appContext.getString(R.string.error_drive_init_syncing);
                break;
            case 947:
                errorMessage = AppApplication.appContext.getString(R.string.error_not_found_object);
                break;
            case 948:
                errorMessage = AppApplication.appContext.getString(R.string.error_google_api_limit_over);
                break;
            case 936:
            case 934:
            case 935:
                errorMessage = AppApplication.appContext.getString(R.string.error_can_delete);
                break;
            case 933:
                errorMessage = AppApplication.appContext.getString(R.string.error_json_parse) + " (" + codeForMessage + ")";
                break;
            case 905:
                errorMessage = AppApplication.appContext.getString(R.string.error_905_exceed_file_name_length);
                break;
            case 904:
                errorMessage = AppApplication.appContext.getString(R.string.error_904_overlay_object_name);
                break;
            case 911:
                errorMessage = AppApplication.appContext.getString(R.string.error_911_exceed_file_size);
                break;
            case 916:
                errorMessage = AppApplication.appContext.getString(R.string.error_916_not_exist_file);
                break;
            case 921:
                errorMessage = AppApplication.appContext.getString(R.string.error_921_no_response) + " (" + codeForMessage + ")";
                break;
            case 926:
                errorMessage = AppApplication.appContext.getString(R.string.updownload_remote_not_available_error);
                break;
            case 924:
                errorMessage = AppApplication.appContext.getString(R.string.error_924_fail_make_folder);
                break;
            case 1000:
                errorMessage = AppApplication.appContext.getString(R.string.remote_network_changed_error_message);
                break;
            case 941:
            case 950:
            case 952:
                errorMessage = AppApplication.appContext.getString(R.string.error_no_auth_file);
                break;
            case 1007:
                errorMessage = AppApplication.appContext.getString(R.string.remote_you_external_storage_permission_error_message);
                break;
            case 914:
                errorMessage = AppApplication.appContext.getString(R.string.error_914_remote_device_unregister);
                break;
            case 913:
                errorMessage = AppApplication.appContext.getString(R.string.error_913_request_fail_server);
                break;
            case 920:
            case 939:
                errorMessage = AppApplication.appContext.getString(R.string.error_not_found_drive_info) + " (" + codeForMessage + ")";
                break;
            case 951:
                errorMessage = AppApplication.appContext.getString(R.string.suspicion_malware);
                break;

            case 919:
            case 918:
            case 922:
            case 923:
            case 944:
            case 945:
            case 909:
            case 910:
                errorMessage = AppApplication.appContext.getString(R.string.error_general_server) + " (" + codeForMessage + ")";
                break;
            case 903:
                errorMessage = AppApplication.appContext.getString(R.string.error_903_timeout_response);
                break;
            case 901:
                errorMessage = AppApplication.appContext.getString(R.string.network_changed_error_message);
                break;
            case 970:
                errorMessage = AppApplication.appContext.getString(R.string.error_restriction_share_download);
                break;
            case 953:
                errorMessage = AppApplication.appContext.getString(R.string.maintenance_message);
                break;
            case 954:
                errorMessage = AppApplication.appContext.getString(R.string.error_share_user_not_found);
                break;
            case 955:
                errorMessage = AppApplication.appContext.getString(R.string.error_restriction_share);
                break;
            case 956:
                errorMessage = AppApplication.appContext.getString(R.string.error_blcoked_by_policy);
                break;

            default:
                // Codes missing from this table are tried as share errors. If that also returns
                // null, as for 999, the result is the no-response text followed by " (999)".
                errorMessage = getShareErrorMessage(targetErrorCode);
                if (errorMessage == null) {
                    errorMessage = AppApplication.appContext.getString(R.string.error_921_no_response) + " (" + codeForMessage + ")";
                }
                break;
        }
        return errorMessage;
    }

    /**
     * Like getErrorMessageByCode, but for codes whose text names a device. myDevice is wrapped in
     * square brackets, e.g. "[Office]", while null uses the default device name without brackets.
     * The cases here take precedence over the special table for the same codes, and every other
     * code, negative ones included, is delegated.
     */
    public static String getErrorMessageWithDevice(final int errorCode, final String myDevice, final String myStorage) {
        String deviceName = myDevice != null ? "[" + myDevice + "]" : AppApplication.appContext.getString(R.string.remote_default_device_name);
        String errorMessage = null;
        switch (errorCode) {
            case 902:
                errorMessage = AppApplication.appContext.getString(R.string.error_902_timeout_response, deviceName);
                break;
            case 958:
                errorMessage = AppApplication.appContext.getString(R.string.error_windows_external_memory_unmount,
                        deviceName, (myStorage == null ? AppApplication.appContext.getString(R.string.window_storage_default_name) : myStorage));
                break;
            case 957:
                String sdcardName = TextUtils.isEmpty(myStorage) ? AppApplication.appContext.getString(R.string.sdcard_name) : myStorage;
                errorMessage = AppApplication.appContext.getString(R.string.error_mounted_storage_unmount,
                        deviceName, sdcardName, sdcardName);
                break;
            case 917:
                errorMessage = AppApplication.appContext.getString(R.string.error_917_external_storage_lack, deviceName);
                break;
            case 1001:
                errorMessage = AppApplication.appContext.getString(R.string.remote_network_error_message, deviceName);
                break;
            case 1009:
                errorMessage = AppApplication.appContext.getString(R.string.error_1009_external_storage_lack, deviceName);
                break;

            default:
                errorMessage = getErrorMessageByCode(errorCode);
                break;
        }
        return errorMessage;
    }

    /**
     * httpErrorCode must not be null, because switching on a null String throws
     * NullPointerException. A null message is allowed; it leaves errorCode null and only skips the
     * tag checks.
     */
    public static String getErrorMessageFromResponse(final String httpErrorCode, final Message message) {
        String errorMessage = null;
        String errorCode = (message != null) ? message.getCode() : null;
        switch (httpErrorCode) {
            case "400":
                if (errorCode != null) {
                    // Only TAG-0001 and TAG-0002 end inside this case; the break in each branch
                    // leaves the whole switch, not just the if.
                    if (errorCode.equals("TAG-0001")) {
                        errorMessage = AppApplication.appContext.getString(R.string.error_not_allow_hash_tag);
                        break;
                    } else if (errorCode.equals("TAG-0002")) {
                        errorMessage = AppApplication.appContext.getString(R.string.error_exceed_count_hash_tag);
                        break;
                    }
                }
                // other 400 errors are reported as "not found"
            case "404":
                errorMessage = AppApplication.appContext.getString(R.string.error_not_found_object);
                break;
            case "413":
                errorMessage = AppApplication.appContext.getString(R.string.error_exceed_file_size);
                break;
            default:
                // Status codes other than 400, 404 and 413 are turned into a number by
                // ErrorCodeMapper and then resolved through the numeric table.
                errorMessage = getErrorMessageByCode(ErrorCodeMapper.getCodeFromMessage(httpErrorCode, message));
                break;
        }

        return errorMessage;
    }

    /**
     * Builds job-specific texts for mounted-storage, permission, timeout and storage-lack codes,
     * naming the failed job and the device. Any code not handled here, and any exception thrown on
     * the way, falls back to getErrorMessageByCode.
     */
    public static String getRemoteJobErrorMessage(final RemoteConfig.TYPE type, final int errorCode, final String remoteDeviceName) {
        try {
            Context context = AppApplication.appContext;
            // type must share a constant name with REMOTE_JOB; otherwise valueOf throws
            // IllegalArgumentException. A null type throws in name(). Both are caught below.
            REMOTE_JOB remoteJob = REMOTE_JOB.valueOf(type.name());
            // The enum ordinal indexes the remote_job_fail_type array, so the array must list job
            // names in REMOTE_JOB declaration order. An index past the array's end throws and is
            // caught.
            String jobName = AppApplication.appContext.getResources().getStringArray(R.array.remote_job_fail_type)[remoteJob.ordinal()];
            String deviceName = remoteDeviceName != null ? "[" + remoteDeviceName + "]" : AppApplication.appContext.getString(R.string.remote_default_device_name);
            String errorMessage = null;
            // 968 and 959 share one text. 969 and 967 use the USB label, while 960 and 957 use the
            // SD card name, which the unmount texts repeat in two slots.
            if (errorCode == 968 || errorCode == 959) {
                errorMessage = context.getString(R.string.error_not_support_write_permission_mounted_storage, deviceName);
            } else if (errorCode == 969) {
                errorMessage = context.getString(R.string.error_not_write_permission_mounted_storage, deviceName, jobName,
                        context.getString(R.string.type_usb));
            } else if (errorCode == 967) {
                errorMessage = context.getString(R.string.error_mounted_storage_unmount, deviceName, context.getString(R.string.type_usb),
                        context.getString(R.string.type_usb));
            } else if (errorCode == 960) {
                errorMessage = context.getString(R.string.error_not_write_permission_mounted_storage, deviceName, jobName,
                        context.getString(R.string.sdcard_name));
            } else if (errorCode == 957) {
                errorMessage = context.getString(R.string.error_mounted_storage_unmount, deviceName, context.getString(R.string.sdcard_name),
                        context.getString(R.string.sdcard_name));
            } else if (errorCode == 934 || errorCode == 935 || errorCode == 936) {
                // The three file-permission codes append the raw code, e.g. " (935)", and have no
                // "r" prefix because no sign handling happens here.
                errorMessage = context.getString(R.string.error_file_permission, jobName) + " (" + errorCode + ")";
            } else if (errorCode == 963) {
                errorMessage = context.getString(R.string.error_window_permission, jobName);
            } else if (errorCode == 902) {
                errorMessage = context.getString(R.string.error_902_timeout_response, deviceName);
            } else if (errorCode == 1009) {
                errorMessage = context.getString(R.string.error_1009_external_storage_lack, deviceName);
            }
            return errorMessage == null ? getErrorMessageByCode(errorCode) : errorMessage;
        } catch (Exception e) {
            return getErrorMessageByCode(errorCode);
        }
    }

    /**
     * Declaration order is significant: getRemoteJobErrorMessage uses ordinal() as an index into
     * remote_job_fail_type, so reordering or inserting constants shifts which job name is shown.
     */
    public enum REMOTE_JOB {
        /**
         * 폴더를 만들 때 요청
         */
        MAKE_DIR_RESPONSE,
        /**
         * 이름을 바꿀 때 요청
         */
        RENAME_RESPONSE,
        /**
         * 복사 요청
         */
        COPY_FILE_COMPLETE_RESPONSE,
        /**
         * 이동 요청
         */
        MOVE_FILE_COMPLETE_RESPONSE,
        /**
         * 삭제 요청
         */
        DELETE_FILE_RESPONSE,
        /**
         * 압축 요청
         */
        COMPRESS_FILE_RESPONSE,
        /**
         * 압축해제 요청
         */
        EXTRACT_FILE_RESPONSE,
    }

    /**
     * 복수개를 대상으로 처리하는 요청
     */
    public enum REMOTE_MULTIPLE_JOB {
        /**
         * 복사 요청
         */
        COPY,
        /**
         * 이동 요청
         */
        MOVE,
        /**
         * 삭제 요청
         */
        DELETE,
    }

    /**
     * True only for 959, 960, 968 and 969, the codes that getRemoteJobErrorMessage reports with
     * the write-permission texts. The missing break is harmless because the case group is last.
     */
    public static boolean isStorageWriteDenied(final int errorCode) {
        boolean isStorageWriteDenied = false;
        switch (errorCode) {
            case 959:
            case 960:
            case 968:
            case 969:
                isStorageWriteDenied = true;
        }
        return isStorageWriteDenied;
    }

    /**
     * Fallback table for 2001 to 2015, reached only from the default branch of
     * getErrorMessageByCode. It returns null for anything not listed so the caller can supply its
     * generic text.
     */
    private static String getShareErrorMessage(int errorCode) {
        String errorMessage = null;

        switch (errorCode) {
            case 2001:
            case 2013:
                errorMessage = AppApplication.appContext.getString(R.string.error_not_permitted_for_share_file);
                break;
            case 2002:
                errorMessage = AppApplication.appContext.getString(R.string.error_share_401_security_0002);
                break;
            case 2005:
                errorMessage = AppApplication.appContext.getString(R.string.error_share_401_security_0005);
                break;
            case 2015:
                errorMessage = AppApplication.appContext.getString(R.string.error_access_count_limit_exceeded);
                break;
            case 2003:
            case 2004:
                errorMessage = AppApplication.appContext.getString(R.string.error_general_server);
                break;
            case 2006:
                errorMessage = AppApplication.appContext.getString(R.string.error_share_401_security_0006);
                break;
            case 2007:
                errorMessage = AppApplication.appContext.getString(R.string.error_share_401_security_0007);
                break;
            case 2008:
            case 2012:
                errorMessage = AppApplication.appContext.getString(R.string.error_share_user_not_found);
                break;
            case 2009:
                errorMessage = AppApplication.appContext.getString(R.string.error_share_401_security_000A);
                break;
            case 2010:
            case 2014:
                errorMessage = AppApplication.appContext.getString(R.string.error_backend);
                break;
            case 2011:
                // Same generic text and bracket format as the caller's default. The caller passes
                // the absolute value, so -2011 shows " (2011)" rather than " (r2011)".
                errorMessage = AppApplication.appContext.getString(R.string.error_921_no_response) + " (" + errorCode + ")";
                break;
            default:
                break;
        }
        return errorMessage;
    }
}
