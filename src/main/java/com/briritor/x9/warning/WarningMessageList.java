/*
 * Collects warning entries for a caller to read and clear. addWarning turns a component code from
 * 0 to 4 into an ErrorEntity with its message and, depending on the code, voice, fly, normal and
 * message-id settings, then appends it.
 */
package com.briritor.x9.warning;

import android.content.Context;

import com.briritor.x9.R;
import com.briritor.x9.errors.ErrorEntity;

import java.util.ArrayList;
import java.util.List;

public class WarningMessageList {


    private List<ErrorEntity> warnings= new ArrayList<ErrorEntity>();

    public void addWarning(Context context,int component){
        ErrorEntity entity = new ErrorEntity();
        switch (component){
          case 0:
              entity.setErrorMsg(context.getString(R.string.flymodlSwitch2Atti));
              entity.setNeedVoice(true);
              entity.setMsgId(-2);
              break;
            case 1:
                //温度过高
                entity.setErrorMsg(context.getString(R.string.planeTemp_hight_I_inSky));
                entity.setNeedVoice(true);
                entity.setNormal(false);
                break;
            case 2 :
                //IMU温度过高
                entity.setErrorMsg(context.getString(R.string.imu_temp_hight));
                break;
            case 3: //电池容量过低
                entity.setErrorMsg(context.getString(R.string.battery_weak_error));
                entity.setAllowFly(false);
                entity.setNormal(false);
                entity.setNeedVoice(true);
                entity.setMsgId(10);
                break;
            case 4 ://电量低
                entity.setErrorMsg("电量低");
                entity.setAllowFly(false);

                break;
        }
        // An unknown code still appends an entity with none of these fields set.
        warnings.add(entity);
    }

    public List<ErrorEntity> getWarnings(){
        // Returns the stored list itself, so clearWarnings also empties a list a caller holds.
        return warnings;
    }

    public void clearWarnings(){
        warnings.clear();
    }
}
