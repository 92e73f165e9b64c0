/*
 * Holds one device's identity, addresses, status flags and session values as public fields with no
 * methods, so callers read and write each field directly. It implements Serializable and links to
 * a TransferServiceInfo through mTransferServiceInfo.
 */
package com.norbetro.online.videobase.info;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    public int ID;
    public String GuId;

    public String Name;
    public String Channel;
    /**
     * Starts at 0 while the String Channel field above starts as null; nothing here keeps the two
     * in step.
     */
    public int channelid=0;
    public String SN;
    public String URI;

    public String EthernetURI;
    public String Model;
    public String LastUpdate;

    public boolean ptzControl;

    public boolean Online;
    public int EnvMonitorOnline;
    public int MediaType;

    public String Description;
    public String Hardware;
    public String Software;


    public int Upgrade;
    public String PowerValue;
    public int Share;
    public String Screenshot;
    //是否在语音监听
    public boolean isListening = false;
    public int OpenPrivacy;

    public String[] Tags;

    public String playUrl;
    public String sortLetters;
    public boolean isRecording =false;
    public TransferServiceInfo mTransferServiceInfo;

    public String LoginKey;
    /**
     * Defaults to -1, unlike the boolean isListening and isRecording flags, which start false.
     */
    public int isTalking =-1;

}
