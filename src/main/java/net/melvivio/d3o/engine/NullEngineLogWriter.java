package net.melvivio.d3o.engine;

import net.melvivio.droidx3.engine.bengine.BEngineHelper;

/**
*  아무것도 기록하지 않는 LogWriter 구현 클래스
 *  */
public class NullEngineLogWriter implements LogWriter
{

    public final BEngineHelper helper;

    public NullEngineLogWriter(final BEngineHelper engineHelper) {
        helper = engineHelper;
    }

    /**
     * 로그를 기록하지 않는다.
     *
     * @param message 로그 앞부분에 해당하는 문자열
     * @param id_bytes  문자열로 변환되어 로그 뒷부분에 붙는 byte 배열
     * @param timestamp 로그를 저장할 때 사용하는 키 값
     */
    @Override
    public void write(final String message, byte[] id_bytes, final long timestamp) {

    }
}
