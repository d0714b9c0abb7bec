package net.melvivio.droidx3.common;

import java.util.Map;

public interface IDroidXCallbackListenerV2 {

    /**
     * 악성코드 검사 결과값을 콜백하는 인터페이스 함수
     *
     * @param nStatus 콜백 값
     */
    void callbackMalware(int nStatus);

    /**
     * 업데이트 완료 후 결과 콜백
     *
     * @param nStatus 결과 값
     */
    void callbackUpdate(int nStatus);

    /**
     * 서비스 시작 시 결과값을 전달해주는 콜백
     *
     * @param nStatus 결과 값
     */
    void callbackInit(int nStatus);

    /**
     * 스캔 결과 콜백 리스너
     *
     * @param nRet   결과 값
     * @param count  스캔 요청한 파일의 개수
     * @param result 스캔 결과
     */
    void callbackMalwareResult(int nRet, int count, Map result);

    /**
     * 실시간 검사 전용
     */
    void callbackRealTimeMalware(int nStatus);

    /**
     * @description OS의 루팅 상태만을 전달
     **/
    void callbackRoot(int status);

    /**
     * @description 엔진 업데이트 관련 메시지를 전달
     **/
    void measureUpdateEngine(String msg);

    /**
     * @description 진행률과 파일/엔진 명칭을 전달
     *
     * @param msg 파일, 엔진명
     */
    void updateProgress(int max, String msg);

    /**
     * @description 추가적으로 필요한 내용을 전달 받아야 할 때, 사용
     */
    @Deprecated
    default void callbackDetailMalware(int nStatus) {
    }
}
