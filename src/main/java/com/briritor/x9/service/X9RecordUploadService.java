/*
 * Uploads locally stored flight statistics to the server in the background whenever the service is
 * started. onStartCommand queues one task on ThreadUtils that runs uploadFlyTime and then
 * uploadUseTime. Each method reads its pending rows from DataStasicInfoHelper, turns them into
 * DataStatistics objects and submits them through the DataStatisticsManager built in onCreate.
 * Rows are deleted only after the server answers with errCode "90000". Rows from a failed or
 * differently answered upload stay in the database and are sent again on a later start.
 */
package com.briritor.x9.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.briritor.kernel.net.http.callback.RequestCallbackWrapper;
import com.briritor.kernel.net.http.callback.ResultCallback;
import com.briritor.kernel.store.sqlite.entity.DataStaticInfo;
import com.briritor.kernel.store.sqlite.helper.DataStasicInfoHelper;
import com.briritor.kernel.utils.ThreadUtils;
import com.briritor.network.DataStatisticsManager;
import com.briritor.network.entity.DataStatistics;
import com.briritor.network.entity.NetModel;

import java.util.ArrayList;
import java.util.List;

public class X9RecordUploadService extends Service {

    /**
     * Set in onCreate. Android runs onCreate before any onStartCommand, so the upload task can use
     * this without a null check.
     */
    private DataStatisticsManager statisticsManager;

    /**
     * Sends every stored fly-time row in one request. A null or empty query result sends nothing.
     */
    private void uploadFlyTime() {
        final List<DataStaticInfo> infos = DataStasicInfoHelper.getInstance().queryX9FlyTime();
        if (infos != null && infos.size() != 0) {
            List<DataStatistics> list = new ArrayList<>();
            for (int i = 0; i < infos.size(); i++) {
                DataStatistics data = new DataStatistics();
                data.setProductModel("1");
                data.setFlyTime(infos.get(i).getFlyTime());
                data.setCreateTime(infos.get(i).getStartTime());
                data.setMcuVersion(infos.get(i).getMcuVersion());
                data.setSysVersion(infos.get(i).getSysVersion());
                // A missing user id is sent as "0" rather than null.
                data.setUserId(infos.get(i).getUserId() == null ? "0" : infos.get(i).getUserId());
                list.add(data);
            }
            // The callback captures infos, so the rows deleted on success are exactly the ones
            // that were sent, not rows stored later.
            statisticsManager.submitX9flyTime(list, new RequestCallbackWrapper(new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    NetModel netModel = JSON.parseObject(result.toString(), NetModel.class);
                    // Any other errCode, and every onFailure, leaves the rows in place for the
                    // next start.
                    if (netModel.getErrCode().equals("90000")) {
                        DataStasicInfoHelper.getInstance().deleteList(infos);
                    }
                }

                @Override
                public void onFailure(Object error) {
                }
            }));
        }
    }

    /**
     * Same flow as uploadFlyTime, except that it reads the use-time query, copies useTime instead
     * of flyTime and submits through submitX9UseRecord.
     */
    private void uploadUseTime() {
        final List<DataStaticInfo> infos = DataStasicInfoHelper.getInstance().queryX9UseTime();
        if (infos != null && infos.size() != 0) {
            List<DataStatistics> list = new ArrayList<>();
            for (int i = 0; i < infos.size(); i++) {
                DataStatistics data = new DataStatistics();
                data.setProductModel("1");
                data.setUseTime(infos.get(i).getUseTime());
                data.setCreateTime(infos.get(i).getStartTime());
                data.setMcuVersion(infos.get(i).getMcuVersion());
                data.setSysVersion(infos.get(i).getSysVersion());
                data.setUserId(infos.get(i).getUserId() == null ? "0" : infos.get(i).getUserId());
                list.add(data);
            }
            statisticsManager.submitX9UseRecord(list, new RequestCallbackWrapper(new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    NetModel netModel = JSON.parseObject(result.toString(), NetModel.class);
                    if (netModel.getErrCode().equals("90000")) {
                        DataStasicInfoHelper.getInstance().deleteList(infos);
                    }
                }

                @Override
                public void onFailure(Object error) {
                }
            }));
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        statisticsManager = new DataStatisticsManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs both uploads off the calling thread, one after the other. A new task is queued on
        // every start command.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                uploadFlyTime();
                uploadUseTime();
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }
}
