/*
 * Exposed to the guide page's JavaScript as "fm" by TeacherActivity; play starts
 * TeacherPlayActivity with the two extras that its initData reads.
 */
package com.briritor.gh2.teacher;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

public class VideoJsBridge {

    private Context context;

    public VideoJsBridge(Context context){
        this.context=context;
    }

    /**
     * Without this annotation, the method is not callable from page scripts on API 17 and above.
     */
    @JavascriptInterface
    public void play(String title,String url){
        Intent intent=new Intent(context, TeacherPlayActivity.class);
        intent.putExtra("video_url",url);
        intent.putExtra("video_title",title);
        context.startActivity(intent);
    }

}
