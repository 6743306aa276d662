package com.milevo.toast.file.drive.asyncjob.event;

/**
 * 삭제 대상 객체들을 전부 DB에서 삭제했을 때 발행하는 이벤트.
 */
public class CompleteDeleteMetaObjectEvent {
}
