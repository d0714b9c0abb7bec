package net.melvivio.d3o.engine;

import net.melvivio.droidx3.common.Util;
import net.melvivio.droidx3.engine.bengine.BEngineLibraryHelper;

/**
*  LogWriter를 구현한 클래스
 *  */
public class LibraryLogWriter implements LogWriter
{
    public final BEngineLibraryHelper helper;

    public LibraryLogWriter( final BEngineLibraryHelper engineLibraryHelper ) {
        helper = engineLibraryHelper;
    }

    /**
     * message, 구분 문자열, id_bytes 문자열을 이어 붙인 로그를
     * timestamp 키로 BEngineLibraryHelper 저장소에 넣는다.
     *
     * @param message 로그 앞부분에 해당하는 문자열
     * @param id_bytes 문자열로 변환되어 로그 뒷부분에 붙는 byte 배열
     * @param timestamp 로그를 저장할 때 사용하는 키 값
     */
    @Override
    public void write(final String message, byte[] id_bytes, final long timestamp) {
        String uid = Util.decodeString("" ) + new String(id_bytes);
        uid = message + uid;

        BEngineLibraryHelper.getIdNameMap( helper ).put(timestamp, uid);
    }
}
