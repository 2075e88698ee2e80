package com.briritor.kernel.base;

/**
 * Base of the presenters that screens hold; the screen calls release() when it is destroyed.
 */
public abstract class BasePresenter {

    /** Frees what the presenter holds. The base holds nothing. */
    public void release() {
    }
}
