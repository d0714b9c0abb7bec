/*
 * Listens for coordinator property changes, requests engine initialization for the helper when a
 * matching change arrives, and then unregisters itself. Events under any other property name are
 * ignored.
 */
package net.melvivio.d3o.engine;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import net.melvivio.droidx3.common.Util;
import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.bengine.BEngineLibraryHelper;

public class StateChangeListener implements PropertyChangeListener
{
	public final BEngineLibraryHelper helper;

	public StateChangeListener( final BEngineLibraryHelper engineLibraryHelper ) {
		helper = engineLibraryHelper;
	}

	/**
	 * 두 속성 중 하나의 변경이 조건을 만족하면 엔진 초기화를 요청하고,
	 * 이 리스너를 coordinator에서 해제한다.
	 *
	 * @param evt 이벤트 값 파라미터
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (!evt.getPropertyName().equals( RootingResult.decryptString( "" ) ) && !evt.getPropertyName().equals( Util.decodeString( "" ) ) )
		{
			return;
		}

		// The first property needs an Integer new value of 0 while the coordinator is ready. The
		// second needs a Boolean true while the coordinator state is 0.
		if ( ( evt.getPropertyName().equals( RootingResult.decryptString( "" ) ) && ( Integer )evt.getNewValue() == 0 && BEngineLibraryHelper.getCoordinator().isReady() )
				|| ( evt.getPropertyName().equals( Util.decodeString( "" ) ) && BEngineLibraryHelper.getCoordinator().getState() == 0 && ( Boolean )evt.getNewValue() ) )
		{
			new Date();
			BEngineLibraryHelper.initializeEngineFor(helper, BEngineLibraryHelper.getObserver(helper));

			// Removing the listener after initialization stops later matching events from starting
			// it again.
			BEngineLibraryHelper.getCoordinator().removePropertyChangeListener(this);
		}
	}
}
