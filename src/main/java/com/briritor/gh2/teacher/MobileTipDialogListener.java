/*
 * Handles the two buttons of the mobile-data warning dialog that MobileTipTask builds for
 * TeacherPlayActivity. The left button dismisses the dialog and closes the player screen. The
 * right button records the user's consent and then opens or resumes the video.
 */
package com.briritor.gh2.teacher;

import android.content.DialogInterface;
import android.view.View;

import com.briritor.widget.DialogManager;

class MobileTipDialogListener implements DialogManager.OnDialogListener{
   final MobileTipTask task;

   MobileTipDialogListener(MobileTipTask tipTask){
      task=tipTask;
   }

   @Override
   public void dialogBtnLeftListener(View v, DialogInterface dialog, int i) {
      dialog.dismiss();
      task.playActivity.setFullScreen();
      task.playActivity.finish();
   }

   @Override
   public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int i) {
      // While this flag is false, later mobile connections pause playback and ask again; setting
      // it true lets them resume without asking.
      if(!task.playActivity.isFinishedPlay){
         task.playActivity.isFinishedPlay = true;
      }
      // An error or idle player reopens the URL with the task's autoPlay. A paused player resumes,
      // and a playing player is left alone.
      if(task.playActivity.videoPlayer.getPlayStatus()==VideoPlayerListener.PlayStatus.error||task.playActivity.videoPlayer.getPlayStatus()==VideoPlayerListener.PlayStatus.idle){
         task.playActivity.videoPlayer.openVideo(task.playActivity.videoUrl,task.autoPlay);
      }else if(task.playActivity.videoPlayer.getPlayStatus()==VideoPlayerListener.PlayStatus.pause){
         task.playActivity.videoPlayer.startPlayback();
      }
      task.playActivity.setFullScreen();
   }
}
