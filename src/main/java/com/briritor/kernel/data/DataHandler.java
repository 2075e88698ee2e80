package com.briritor.kernel.data;

/**
 * The data helper a BaseUpgradePresenter holds for the presenters built on it; none of them calls
 * it yet.
 */
public class DataHandler {
}
