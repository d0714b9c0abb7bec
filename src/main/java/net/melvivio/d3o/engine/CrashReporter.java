package net.melvivio.d3o.engine;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.bengine.BEngineLibraryHelper;
import net.melvivio.droidx3.provide.Const;

public class CrashReporter implements Thread.UncaughtExceptionHandler
{
	public final BEngineLibraryHelper helper;

	public CrashReporter( final BEngineLibraryHelper engineLibraryHelper ) {
		helper = engineLibraryHelper;
	}

	/**
	 * 예상하지 못한 예외 관련 에러 처리를 위한 함수
	 *
	 * @param t 쓰레드 인스턴스 값
	 * @param e 예외 인스턴스 값
	 */
	@Override
	public void uncaughtException( Thread t, Throwable e )
	{
		StackTraceElement[] stacks = e.getStackTrace();
		boolean checked = false;
		for (StackTraceElement stack : stacks) {
			DXLog.LOGD(RootingResult.decryptString(""), Const.decodeString("" ) + stack.getMethodName());

			if (stack.getMethodName().equals(RootingResult.decryptString(""))) {
				checked = true;
			}
		}

		// 지정된 메서드가 스택에 없으면 오류 상태의 세션을 전달한다
		if (!checked) {
			ScanSession ss = new ScanSession( helper );
			ss.setCount( -1 );
			ss.setProgress( 11 );

			BEngineLibraryHelper.dispatchTask( helper, ss );
		}
	}
}
