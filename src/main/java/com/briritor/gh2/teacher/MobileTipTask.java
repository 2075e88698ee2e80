/*
 * Runs on the UI thread when posted by TeacherPlayActivity.showMobileTip. It builds the
 * mobile-data dialog once and caches it on the activity, then shows it unless the activity is
 * finishing. The listener keeps the task that first built the dialog, so the right button always
 * uses that first task's autoPlay, even when the dialog is shown again later.
 */
package com.briritor.gh2.teacher;

import com.briritor.gh2.R;
import com.briritor.widget.DialogManager;

class MobileTipTask implements Runnable {

    final TeacherPlayActivity playActivity;
    final boolean autoPlay;

    MobileTipTask(TeacherPlayActivity teacherPlayActivity,boolean auto){
        playActivity=teacherPlayActivity;
        autoPlay=auto;
    }

    @Override
    public void run() {
        if(playActivity.dialogManager==null){
            playActivity.dialogManager= new DialogManager(playActivity, playActivity.getString(R.string.mobile_tip),playActivity.getString(R.string.mobile_msg), playActivity.getString(R.string.keep_done), playActivity.getString(R.string.cancel));
            playActivity.dialogManager.setVerticalScreen(false);
            playActivity.dialogManager.setOnDiaLogListener(new MobileTipDialogListener(this));
        }
        // Showing a dialog for a finishing activity is skipped.
        if(!playActivity.isFinishing()){
            if(playActivity.dialogManager!=null){
                // Any exception from showing the dialog is printed and ignored.
                try {
                    playActivity.dialogManager.showDialog();
                    playActivity.dialogManager.getDialog().setCanceledOnTouchOutside(false);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

}
