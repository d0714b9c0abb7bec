package net.melvivio.d3o.engine;

/** Marker type of ScanThread2's public constructor (callers pass null); it carries nothing. */
public final class ScanThreadAccess {
    private ScanThreadAccess() { }
}
