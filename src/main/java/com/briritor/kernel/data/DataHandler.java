package com.briritor.kernel.data;

/**
 * The data helper a BasePresenter2 holds for the presenters built on it; none of them calls it
 * yet.
 */
public class DataHandler {
}
