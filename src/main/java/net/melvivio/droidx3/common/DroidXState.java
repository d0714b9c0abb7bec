package net.melvivio.droidx3.common;

/** The engine's current job, shared by the engine helper, its threads and its handlers. */
public class DroidXState {
    public enum EngineState {
        ENGINE_STATE_IDLE,
        ENGINE_STATE_INIT,
        ENGINE_STATE_SCAN,
        ENGINE_STATE_UPDATE,
        ENGINE_STATE_ROOT_CHECK,
        ENGINE_STATE_ROOT_SCAN,
        ENGINE_STATE_NEED_INIT
    }

    private static volatile EngineState engineState = EngineState.ENGINE_STATE_NEED_INIT;

    public static void SetEngineState(EngineState state) {
        engineState = state;
    }

    public static EngineState getEngineState() {
        return engineState;
    }

    /** True while a job (init, scan, update, rooting check) holds the engine. */
    public static boolean IsRunning() {
        return engineState != EngineState.ENGINE_STATE_IDLE && engineState != EngineState.ENGINE_STATE_NEED_INIT;
    }
}
