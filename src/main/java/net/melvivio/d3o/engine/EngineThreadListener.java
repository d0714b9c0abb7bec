package net.melvivio.d3o.engine;

import net.melvivio.droidx3.engine.bengine.BEngineHelper;

public class EngineThreadListener implements ThreadCallback<LookupThread>
{
    public final BEngineHelper helper;

    public EngineThreadListener( final BEngineHelper engineHelper ) {
        helper = engineHelper;
    }

    /**
     * 대기 상태를 해제하고 쓰레드 결과를 BEngineHelper에 전달한다.
     *
     * @param t 쓰레드 동작 인스턴스
     */
    @Override
    public void notifyOfThreadComplete(final LookupThread t) {
        BEngineHelper.setServerQueryPending(false);

        BEngineHelper.setServerVersionResponse(t.getResult());
    }
}
