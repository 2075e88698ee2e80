/*
 * Abstract presenter base that gives subclasses a DataHandler and an int position, which reads -1
 * until setPosition stores another value.
 */
package com.briritor.x9.presenter;

import com.briritor.kernel.data.DataHandler;

public abstract class BaseUpgradePresenter extends BasePresenter {

    DataHandler dataHandler = new DataHandler();



    private int position = -1;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
