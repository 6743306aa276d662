package com.milevo.toast.file.network.event;

/**
 * 네트워크의 데이터 가져오기 Event
 */
public class FetchDataEvent {
}
