/*
 * Decodes blood-pressure readings that arrive as BLE indications. bleHandle subscribes on the
 * given service and characteristic. Each indicated frame is parsed into a new instance, tagged
 * with the scan result's address and name, and handed to the engine callback. parse reads
 * little-endian 16-bit fields at fixed byte offsets into the inherited pressure and pulse fields
 * and the extra fields declared here.
 */
package com.dalberix.bluetooth.bpm;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.search.SearchResult;
import com.dalberix.bluetooth.BluetoothEngine;

import java.util.UUID;

/**
 * 鱼跃 - 血压计
 */
public class YuWellBPMInfo extends BPMInfo {

    private int flag;
    /**
     * 平均动脉压
     */
    private int avgArterialPressure;
    private int measureStatus;

    public YuWellBPMInfo() {
        this.type = BPMType.YU_WELL;
    }

    @Override
    public void bleHandle(BluetoothClient mClient, SearchResult result, final UUID serviceUUID, final UUID characterUUID) {
        // Each indicated frame builds a separate object rather than updating this one, so readings
        // already passed on are not overwritten by later frames.
        mClient.indicate(result.getAddress(), serviceUUID, characterUUID, new BleNotifyResponse() {
            @Override
            public void onResponse(int i) {

            }

            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                // A frame too short for parse throws here and that notification is dropped
                // without reaching the callback.
                try {
                    YuWellBPMInfo bpmInfo = new YuWellBPMInfo();
                    bpmInfo.parse(value);
                    bpmInfo.setMac(result.getAddress());
                    bpmInfo.setName(result.getName());
                    // When no callback is registered, the parsed reading is discarded.
                    if (BluetoothEngine._callBack != null) {
                        BluetoothEngine._callBack.BPMData(bpmInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void parse(byte[] value) {
        //示例：01B4003C006C00000000002E0000000003E0
        flag = value[0];
        int h = value[2] & 0XFF;
        int l = value[1] & 0XFF;
        // The low byte comes first. In the sample frame, bytes 1 and 2 are 0xB4 and 0x00, so (0x00
        // << 8) | 0xB4 = 180.
        systolicPressure = (h << 8) | l;
        h = value[4] & 0XFF;
        l = value[3] & 0XFF;
        diastolicPressure = (h << 8) | l;
        h = value[6] & 0XFF;
        l = value[5] & 0XFF;
        avgArterialPressure = (h << 8) | l;
        int h2 = value[15] & 0XFF;
        int l2 = value[14] & 0XFF;
        pulse = (h2 << 8) | l2;

        // The status needs byte 18, so only frames of 19 bytes or more set it; the 18-byte sample
        // leaves it unchanged.
        if (value.length > 18) {
            h = value[18] & 0XFF;
            l = value[17] & 0XFF;
            measureStatus = (h << 8) | l;
        }
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getAvgArterialPressure() {
        return avgArterialPressure;
    }

    public void setAvgArterialPressure(int avgArterialPressure) {
        this.avgArterialPressure = avgArterialPressure;
    }

    public int getMeasureStatus() {
        return measureStatus;
    }

    public void setMeasureStatus(int measureStatus) {
        this.measureStatus = measureStatus;
    }
}
