/*
 * Uploads locally stored GH2 use-time records and then deletes them from the local store. The rows
 * are deleted only when the server answers with the success code. Each start command queues the
 * upload on ThreadUtils, which keeps the database query and the network call off the caller's
 * thread. onCreate must run before any start command, because it creates the uploader that the
 * upload uses. An exception thrown while building or submitting the batch is printed and ignored,
 * and the rows remain stored.
 */
package com.briritor.gh2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.briritor.kernel.net.http.callback.RequestCallbackWrapper;
import com.briritor.kernel.net.http.callback.ResultCallback;
import com.briritor.kernel.store.sqlite.entity.GH2DataStaticInfo;
import com.briritor.kernel.store.sqlite.helper.GH2DataStasicInfoHelper;
import com.briritor.kernel.utils.ThreadUtils;
import com.briritor.network.DataStatisticsManager;
import com.briritor.network.entity.DataStatistics;
import com.briritor.network.entity.NetModel;

import java.util.ArrayList;
import java.util.List;

public class GH2RecordUploadService extends Service {

    /**
     * Created in onCreate and reused by every upload that the service starts.
     */
    private DataStatisticsManager uploader;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uploader=new DataStatisticsManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                uploadUseRecords();
            }
        });
        // The return value is left to the base Service implementation.
        return super.onStartCommand(intent, flags, startId);
    }

    private void uploadUseRecords(){
        try {
            // Kept final so the success callback can delete exactly the list that was sent.
            final List<GH2DataStaticInfo> gh2DataStaticInfo = GH2DataStasicInfoHelper.getInstance().queryGH2UseTime();
            // A null or empty query result sends nothing.
            if(gh2DataStaticInfo==null||gh2DataStaticInfo.size()==0)return;
            List<DataStatistics> dataStatistics=new ArrayList<>();
            for (int i=0;i<gh2DataStaticInfo.size();i++){
                DataStatistics statistics=new DataStatistics();
                // Every entry carries the same product model string.
                statistics.setProductModel("1");
                // String concatenation turns each value into text, and a null reference becomes
                // the text "null".
                statistics.setUseTime(""+gh2DataStaticInfo.get(i).getUseTime());
                statistics.setCreateTime(gh2DataStaticInfo.get(i).getCreateTime());
                statistics.setGimbalVersion(""+gh2DataStaticInfo.get(i).getGimbalVersion());
                statistics.setHandleVersion(""+gh2DataStaticInfo.get(i).getHandleVersion());
                dataStatistics.add(statistics);
            }
            uploader.submitGh2UseRecord(dataStatistics,
                    new RequestCallbackWrapper(new ResultCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            NetModel model= JSON.parseObject(obj.toString(),NetModel.class);
                            // Only the code "90000" deletes the sent rows. Any other reply leaves
                            // them in place for a later start.
                            if(model.getErrCode().equals("90000")){
                                GH2DataStasicInfoHelper.getInstance().deleteList(gh2DataStaticInfo);
                            }
                        }
                        @Override
                        public void onFailure(Object obj) {

                        }
                    }));
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
