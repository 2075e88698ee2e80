/*
 * Shows error entries in five marquee views taken from the layout, used as a ring of slots.
 * addItem takes the slot chosen by nextFreeIndex, loads the entity, restarts any stopped views,
 * starts the new one, then advances currentIndex. usedFlags marks slots as taken until
 * releaseIndex frees them. currentIndex also tells getLastErrorMsg which view was filled last.
 */
package com.briritor.x9.presenter;

import android.view.View;

import com.briritor.x9.R;
import com.briritor.x9.state.MarqueeState;
import com.briritor.x9.errors.ErrorEntity;
import com.briritor.x9.listener.MarqueeListener;
import com.briritor.x9.view.X9MarqueeView;

import java.util.ArrayList;

public class MarqueeViewGroup {
    public X9MarqueeView[] views;
    private X9MarqueeView view1;
    private X9MarqueeView view2;
    private X9MarqueeView view3;
    private X9MarqueeView view4;
    private X9MarqueeView view5;
    private int currentIndex;
    private int usedFlags[];

    protected MarqueeViewGroup(View v, MarqueeListener scrollComplete){
        new ArrayList<>();
        views = new X9MarqueeView[5];
        usedFlags = new int[views.length];
        view1 = (X9MarqueeView) v.findViewById(R.id.marquee_view);
        view2 = (X9MarqueeView) v.findViewById(R.id.marquee_view1);
        view3 = (X9MarqueeView) v.findViewById(R.id.marquee_view2);
        view4 = (X9MarqueeView) v.findViewById(R.id.marquee_view3);
        view5 = (X9MarqueeView) v.findViewById(R.id.marquee_view4);
        views[0] = view1;
        views[1] = view2;
        views[2] = view3;
        views[3] = view4;
        views[4] = view5;
        // Every view shares one scroll-complete listener and receives its slot position through
        // index.
        for(int i=0;i< views.length;i++){
            views[i].setScrollComplete(scrollComplete);
            views[i].index = i;
        }
    }



    public void resetAll() {
        for(int i=0;i< views.length;i++){
            views[i].reset();
        }
    }
    public void restartStopped(){
        for(int i=0;i< views.length;i++){
            if(views[i].marqueeState == MarqueeState.STOP){
                views[i].start();
            }
        }
    }


    public String getLastErrorMsg(){
        // currentIndex points past the last filled slot, so one is subtracted; when currentIndex
        // is 0, the result wraps to 4, the last view.
        int index = currentIndex == 0 ? usedFlags.length : currentIndex;
        index-=1;
        return views[index].getErrorMsg();
    }

     public int nextFreeIndex() {
        // Wraps to slot 0 when currentIndex is on the last slot; the slot returned is marked used.
        if (currentIndex == usedFlags.length - 1) currentIndex = 0;
        for(int i= currentIndex;i< usedFlags.length;i++){
            if(usedFlags[currentIndex] == 0){
                currentIndex = i;
                break;
            }
        }
        usedFlags[currentIndex] = 1;
        return currentIndex;
    }
    public void releaseIndex(int index) {
        clearUsed(index);
    }
    private void clearUsed(int index) {
        usedFlags[index] = 0;
    }
    private void addToView(int index,ErrorEntity errorEntity){
        views[index].updateStatus(errorEntity);
        // Stopped views are restarted before the new one starts, so adding an item also resumes a
        // paused group.
        restartStopped();
        views[index].start();
        // currentIndex moves past the slot just filled, and getLastErrorMsg depends on this.
        currentIndex++;
    }

    public void addItem(ErrorEntity entity){
        addToView(nextFreeIndex(),entity);
    }

    //暂停
    public void pauseRunning() {
        // Only views in START are stopped, and restartStopped later resumes only views in STOP.
        for(int i=0;i< views.length;i++){
            if(views[i].marqueeState == MarqueeState.START){
                views[i].stop();
            }
        }
    }
}
