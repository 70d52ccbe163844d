package fenleren.midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import unnamed.DebugLog;

/**
 * Static settings, persisted in record store "ppconfig" as one record of three UTF strings: device
 * id, server address, store id.
 */
public final class ConfigStore {



    public static long frequency=0;
    public static String servicePath="MobileService.asmx";
    public static String deviceId = "5550100000";
    public static String serverIp = "203.0.113.10";
    public static String storeId = "3082";

    public static boolean configLoaded = false;


    static public void saveConfig() {
            // step holds the last stage reached, so the error log shows where saving stopped.
            String step = "0";
            RecordStore rs = null;
            DataOutputStream dos = null;
            try {
                rs = RecordStore.openRecordStore("ppconfig", true);
                if (rs != null) {

                    ByteArrayOutputStream byteArrayOutputStream = new
                            ByteArrayOutputStream();
                    dos = new DataOutputStream(byteArrayOutputStream);

                    // writeUTF throws NullPointerException on a null string, so a null deviceId
                    // ends the save at step 0.
                    dos.writeUTF(ConfigStore.deviceId);

                    step = "5";
                    // A null server address is replaced by the default, and the default is also
                    // kept in memory.
                    if (ConfigStore.serverIp != null) {
                        dos.writeUTF(ConfigStore.serverIp);
                    } else {
                        ConfigStore.serverIp = "203.0.113.10";
                        dos.writeUTF(ConfigStore.serverIp);
                    }

                    step = "6";
                    // A null or empty store id is replaced before writing, and the replacement is
                    // kept in memory.
                    if (ConfigStore.storeId == null || ConfigStore.storeId.equals("")) {
                        ConfigStore.storeId="3082";
                    }
                    dos.writeUTF(ConfigStore.storeId);

                    step = "7";
                    dos.close();
                    step = "8";
                    byte[] rec = byteArrayOutputStream.toByteArray();
                    step = "9";
                    // The store holds at most one record. The first save adds record id 1, and
                    // later saves overwrite it.
                    int num = rs.getNumRecords();
                    step = "10";
                    if (num == 0) {
                        step = "11";
                        rs.addRecord(rec, 0, rec.length);
                        step = "12";
                    } else {
                        step = "13";
                        rs.setRecord(1, rec, 0, rec.length);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                DebugLog.getInstance().setError("RMS save failed2:" + step,ex);
            } finally {
                try {
                    if (rs != null)
                        rs.closeRecordStore();
                } catch (Exception ex) {}
            }
        }


        /**
         * Reads only when exactly one record exists. Otherwise, or on any error, configLoaded
         * stays false and startApp treats this as a first run.
         */
        static public void loadConfig() {
            RecordStore rs = null;
            DataInputStream dis = null;
            try {
                rs = RecordStore.openRecordStore("ppconfig", true);
                if (rs != null) {
                    int num = rs.getNumRecords();
                    if (num == 1)
                    {
                        byte[] data = rs.getRecord(1);

                        ByteArrayInputStream byteArrayInputStream = new
                                ByteArrayInputStream(data);

                        dis = new DataInputStream(byteArrayInputStream);

                       // The read order must match saveConfig: device id, server address, store id.
                       ConfigStore.deviceId = dis.readUTF();
                       ConfigStore.serverIp = dis.readUTF();
                       ConfigStore.storeId = dis.readUTF();
                      // Set only after all three reads succeed. A read that fails partway leaves
                      // this false, though deviceId may already hold the stored value.
                      configLoaded = true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
               DebugLog.getInstance().setError("RMS load failed3",ex);
            } finally {
                try {
                    if (rs != null)
                        rs.closeRecordStore();
                } catch (Exception ex) {}
            }
        }
}
