package net.melvivio.d3o.engine;

/**
 *  로그 항목을 기록하기 위한 인터페이스.
 *  구현 클래스는 기록 기능을 수행하거나, 아무것도 하지 않을 수 있다.
 *
 * */
public interface LogWriter {

    /**
     * @param message 로그 앞부분에 해당하는 문자열
     * @param id_bytes 문자열로 변환되어 로그 뒷부분에 붙는 byte 배열
     * @param timestamp 로그를 저장할 때 사용하는 키 값
     */
    void write(String message, byte[] id_bytes, long timestamp);
}
