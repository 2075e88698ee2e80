/*
 * Keeps device version info by type and turns the server's firmware details into an ordered list
 * of upgrade items. addFirmware stores each device's info and persists a local record.
 * loadFirmwareList then walks the server entries and keeps those whose downloaded file matches the
 * expected MD5 and whose type has stored info. It adds an item when the version comparison calls
 * for an upgrade. The resulting list is sorted, written to preferences and held in a shared public
 * field, which UpgradeTask copies before a run.
 */
package com.briritor.gh2.firmware;

import com.briritor.gh2.util.RotationIndexConverter;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.upgrade.api.DeviceVersionInfo;
import com.briritor.kernel.upgrade.api.UpdateItem;
import com.briritor.kernel.upgrade.impl.UpdateItemImpl;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.network.entity.UpfirewareDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirmwareManager {

    private static FirmwareManager instance = new FirmwareManager();
    /**
     * Keyed by device type; a second addFirmware for the same type replaces the first entry.
     */
    private Map<Integer, DeviceVersionInfo> firmwareMap = new HashMap<>();
    /**
     * Rebuilt in place by loadFirmwareList, so a held reference sees each reload's contents.
     */
    public List<UpdateItem> firmwareList = new ArrayList<>();

    public static synchronized FirmwareManager getInstance() {
        if (instance == null) {
            instance = new FirmwareManager();
        }
        return instance;
    }

    public void addFirmware(DeviceVersionInfo deviceVersionInfo) {
        if (deviceVersionInfo == null) {
            return;
        }
        // The local record is saved on every non-null call, before the map entry is replaced.
        HostConstants.saveLocalFirmware(new LocalFwEntity(deviceVersionInfo.getType(), deviceVersionInfo.getModel(), deviceVersionInfo.getLogicVersion(), deviceVersionInfo.getVersion()));
        firmwareMap.put((int) deviceVersionInfo.getType(), deviceVersionInfo);
    }

    public void clearFirmwareMap() {
        Map map = firmwareMap;
        if (map == null) {
            return;
        }
        map.clear();
    }

    public Map<Integer, DeviceVersionInfo> getFirmwareMap() {
        return firmwareMap;
    }

    public List<UpdateItem> getFirmwareList() {
        return firmwareList;
    }

    public List<UpdateItem> loadFirmwareList() {
        firmwareList.clear();
        List<UpfirewareDto> list1 = HostConstants.getFirmwareDetail();
        if (list1 != null && list1.size() > 0) {
            for (UpfirewareDto service : list1) {
                // String concatenation and then Integer.valueOf parse the logic version; a
                // non-numeric value throws NumberFormatException and ends the whole load.
                int newVersion = Integer.valueOf("" + service.getLogicVersion());
                int type = service.getType();
                int model = service.getModel();
                String md5 = service.getFileEncode();
                File file = new File(PathUtils.getFirmwarePath(service.getSysName()));
                // model 5 of types 3 and 8 is upgraded as type 8 with a remapped model
                int upgradeType = 8;
                // For example, type 3 model 5 becomes upgrade type 8 model 1, type 8 model 5
                // becomes type 8 model 2, and type 3 model 2 stays as it is.
                if (type == 3 && model == 5) {
                    model = 1;
                } else if (type == 8 && model == 5) {
                    model = 2;
                } else {
                    upgradeType = type;
                }
                // An entry whose local file does not hash to the server's MD5 produces no item.
                if (md5.equals(PathUtils.getFileMd5(file))) {
                    // Looked up by the original type, not upgradeType; a type with no stored
                    // version info is skipped.
                    DeviceVersionInfo mInfo = firmwareMap.get(type);
                    if (mInfo == null) {
                        continue;
                    } else {
                        boolean isNewer;
                        boolean needupgrade;
                        boolean forceUpgrade;
                        int oldversion = mInfo.getLogicVersion();
                        // Three triggers: a newer version; force sign "1" with any difference, so
                        // a downgrade qualifies; or force sign "2" with a newer version, which
                        // also marks the item as forced. For example, old 5, new 3 and sign "1"
                        // yield an item that is not forced.
                        if (newVersion > oldversion) {
                            isNewer = true;
                        } else {
                            isNewer = false;
                        }
                        if ("1".equals(service.getForceSign()) && newVersion != oldversion) {
                            needupgrade = true;
                        } else {
                            needupgrade = false;
                        }
                        if ("2".equals(service.getForceSign()) && newVersion > oldversion) {
                            forceUpgrade = true;
                        } else {
                            forceUpgrade = false;
                        }
                        if (isNewer || needupgrade || forceUpgrade) {
                            int rotationIndex = RotationIndexConverter.toRotationIndex(type);
                            UpdateItem item = new UpdateItemImpl();
                            item.setUpgradeType((byte) upgradeType);
                            item.setModel((byte) model);
                            item.setRotationIndex(rotationIndex);
                            item.setDeviceVersionInfo(mInfo);
                            item.setFilePath(file.getAbsolutePath());
                            item.setUpdateContent(service.getUpdateContent());
                            item.setLogicVersion(service.getLogicVersion());
                            item.setFileSize(Long.valueOf(service.getFileSize()));
                            item.setSysName(service.getSysName());
                            item.setForceUpgrade(forceUpgrade);
                            // Logic version 1 on the device flags a restart, and
                            // UpgradeStateMachine then starts that item with a restart command
                            // instead of the version query.
                            if (oldversion == 1) {
                                item.setRestartRequired(true);
                            }
                            firmwareList.add(item);
                        }
                    }
                }
            }
        }
        // Sorted by upgrade type in ascending order, which is the order UpgradeStateMachine
        // processes the items in.
        Collections.sort(firmwareList, new VersionComparator());
        // Stored on every load, including when the list is empty.
        AppPreferences.getInstance().putObject("online_upgrade_fimware_version", firmwareList);
        return firmwareList;
    }

    public boolean hasFirmwareList() {
        List<UpdateItem> list = firmwareList;
        return list != null && list.size() > 0;
    }

    public boolean hasUpgradeAvailable() {
        // Rebuilds the list and rewrites the preference as a side effect, unlike hasFirmwareList,
        // which only reads the list.
        List<UpdateItem> updateItemList = loadFirmwareList();
        if (updateItemList.size() > 0) {
            for (UpdateItem updateItem : updateItemList) {
                if (updateItem.needsUpgrade()) {
                    return true;
                }
            }
        }
        return false;
    }

    public class VersionComparator implements Comparator {

        @Override
        public int compare(Object obj, Object obj2) {
            UpdateItem v = (UpdateItem) obj;
            UpdateItem v2 = (UpdateItem) obj2;
            return v.getUpgradeType() > v2.getUpgradeType() ? 1 : -1;
        }
    }

}
