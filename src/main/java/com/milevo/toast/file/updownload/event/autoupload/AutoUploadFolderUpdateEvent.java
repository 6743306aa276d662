package com.milevo.toast.file.updownload.event.autoupload;

/**
 * 폴더지정 변경 시 폴더가 변경되었다는 내용 전파
 */
public class AutoUploadFolderUpdateEvent {
    /**
     * Carries no data. Its arrival alone signals the change.
     */
    public AutoUploadFolderUpdateEvent() {

    }

}
