/*
 * Holds a relay server and two NAT servers, each an IP string with an int port, plus a service ID,
 * serial, name, and start and end times kept as strings.
 */
package com.norbetro.online.videobase.info;

public class TransferServiceInfo {

          public int RelayServerPort;
          public String RelayServerIP;

          public String TransferServiceID;
          public String NATServerIP1;
          public int NATServerPort1;
          public String NATServerIP2;
          public int NATServerPort2;

          public String ServerSN;
          public String ServiceName;
          public String ServiceTimeStart;
          public String ServiceTimeEnd;
}
