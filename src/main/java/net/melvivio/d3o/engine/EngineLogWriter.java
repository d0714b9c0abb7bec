package net.melvivio.d3o.engine;

import net.melvivio.droidx3.engine.bengine.BEngineHelper;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;

public class EngineLogWriter implements LogWriter
{
    public final BEngineHelper helper;

    public EngineLogWriter(final BEngineHelper engineHelper) {
        helper = engineHelper;
    }

    /**
     * message, 구분 문자열, id_bytes 문자열을 이어 붙인 로그를
     * timestamp 키로 BEngineHelper 저장소에 넣는다.
     *
     * @param message 로그 앞부분에 해당하는 문자열
     * @param id_bytes 문자열로 변환되어 로그 뒷부분에 붙는 byte 배열
     * @param timestamp 로그를 저장할 때 사용하는 키 값
     */
    @Override
    public void write(final String message, byte[] id_bytes, final long timestamp) {
        String uid = ServiceCallbackController.decodeString("" ) + new String(id_bytes);
        uid = message + uid;

        BEngineHelper.getCachedValues( helper ).put(timestamp, uid);
    }
}
