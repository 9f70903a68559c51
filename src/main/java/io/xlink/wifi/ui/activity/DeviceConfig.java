/*
 * Sends Wi-Fi credentials to a device by encoding them in the destination addresses of multicast
 * packets. The payload itself never changes. startConfig runs on the caller's thread and repeats
 * rounds of sync, password and SSID packets until the static isSendPacket flag is cleared.
 * setConfig must set that flag first. Another thread clears it through stopConfig and sets
 * isSuccess. When the loop ends with isSuccess true, message 241 goes to the supplied Handler.
 */
package io.xlink.wifi.ui.activity;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

public class DeviceConfig {
	
	private static final String TAG = "DeviceConfig";
	
	/**
	 * This is only the packet's initial destination, because every send overwrites the address
	 * with a 224.x.y.z group.
	 */
	private static String MulticastHost = "239.245.245.245"; 
	/**
	 * A new socket is created on each startConfig call, and the send loop and the error path both
	 * close it.
	 */
	private static MulticastSocket ms = null;
	// 控制发送线程启停标志
	private static volatile boolean isSendPacket = false;
	/**
	 * The receiving side sets this after it gets a device reply, and startConfig reads it once
	 * after its loop ends.
	 */
	public static volatile boolean isSuccess = false;
	
	/**
	 * 对SSID(type=1)或密码(type=0)的字节求和校验，
	 * 和的低7位与第7~13位分别放进两个字节里
	 */
	private static int CRC_CCITT(int type,String strIn)
	{
		int sum = 0;
        int cksum = 0;
		if(type == 0)
		{
			byte[] bytPass = strIn.getBytes();
		    for(int i=0; i<bytPass.length; i++)  {  	
	           sum += bytPass[i] & 0xff;  	    
		    }
		}
		else 
		{
			// SSID bytes are widened to unsigned values, so a byte of -61 becomes 195. Unused
			// slots stay 0, so the sum over all 33 slots equals the sum over the SSID bytes.
			short[] ssidSend = new short[33];
			byte[] bytssid = new byte[1];
			try {
				bytssid = strIn.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            
			for(int i=0; i<bytssid.length; i++)  
			{		
				if(bytssid[i] <0)
				{
					ssidSend[i] = (short) (bytssid[i] + 256);
				}
		        else ssidSend[i] = bytssid[i];
		    }
			
			for(short shortssid : ssidSend){	  	
	            sum += shortssid;  	    
	        }
		}
		
		// For a sum of 300 (0x12C), the low part is 0x2C and (0x100 << 1) gives 0x200, so cksum is
		// 0x22C (556).
		cksum = sum & 0x7F ;  
        cksum = cksum | ((sum & 0x3f80)<<1) ;  
        
        Log.e(TAG, "cksum "+type+" is "+cksum);
        Log.e(TAG, "cksum "+type+" is 0x "+Integer.toHexString(cksum));
        
        return cksum;
	}
	// 发送数据：四个参数拼成组播目标地址
	public static void sendOnePacket(int octet1,int octet2,int octet3,int octet4,MulticastSocket ms,DatagramPacket dp,InetAddress address)
            throws IOException,InterruptedException
        {
    		
    	    // Only the address carries data, so this mutates the shared packet's destination
    	    // before each send.
    	    dp.setAddress(InetAddress.getByName(octet1+"."+octet2+"."+octet3+"."+octet4));
    	    ms.send(dp);
        }
		
	/**
	 * Blocks the calling thread until isSendPacket is false at the end of a round, or until an
	 * exception occurs.
	 */
	public static void startConfig(String currentSsidTxt,String currentPasswordTxt,Handler myHandler){
		
		Log.e(TAG, "##@@ startConfig ###");
		int firstOctet,i;
		isSuccess =false;
		int count =0;
		firstOctet = 224;
		byte[] bytssid = new byte[1];
		
		try {
			bytssid = currentSsidTxt.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		
		byte[] bytPass = currentPasswordTxt.getBytes();
		
		int ssidCrc = 0;
		int pwdCrc = 0;
		
		ssidCrc = CRC_CCITT(1,currentSsidTxt);
		pwdCrc = CRC_CCITT(0,currentPasswordTxt);
		

		  // Unsigned SSID bytes are followed by a 0 terminator, so the SSID must be at most 32
		  // bytes in UTF-8.
		  short[] ssidSend = new short[33];
		  for(i=0; i<bytssid.length; i++) 
		  {		
			  if(bytssid[i] <0)
			  {
				  ssidSend[i] = (short) (bytssid[i] + 256);
			  }
		      else ssidSend[i] = bytssid[i];
		  }
		  ssidSend[bytssid.length] = 0;
		  
		  // The buffer holds the password bytes plus a 0 terminator, so the password must be at
		  // most 64 bytes.
		  byte[] pwdSend = new byte[65];
	      for(i=0; i<bytPass.length; i++) {  	
             pwdSend[i] = bytPass[i]; 
	      }
	      pwdSend[bytPass.length] = 0;
	      
	      // This is the number of two-byte chunks. A 3-byte value gives ceil(1.5) = 2, and the
	      // second chunk carries the terminator.
	      double ssidLenSend = bytssid.length;
	      ssidLenSend = Math.ceil(ssidLenSend/2);
	      double pwdLenSend = bytPass.length;
	      pwdLenSend = Math.ceil(pwdLenSend/2); 
	      
	      try {
			ms = new MulticastSocket();
		 } catch (Exception e1) {
			e1.printStackTrace();
		 }
		 
		  try {
			 // A TTL of 4 limits how many router hops the packets can cross.
			 ms.setTimeToLive(4);
			 // 设置了 deviceconfig.interface 时只从该网卡发送
			 String nif = System.getProperty("deviceconfig.interface");
			 if (nif != null)
				 ms.setNetworkInterface(NetworkInterface.getByName(nif));
			 
			 byte[] data = new byte[10];
		     for(i=0;i<10;i++)
		     {
		    	 data[i] = '1';
		     }
			 
			 InetAddress address = InetAddress.getByName(MulticastHost);
			 DatagramPacket dp = new DatagramPacket(data, data.length,address,7555);
		     dp.setPort(7555);
			 // Each round sends two sync pairs, the password length, chunks and checksum, then
			 // after 300 ms the same layout for the SSID. The stop flag is checked only after a
			 // full round.
			 while(true)
		
		     {
		         Log.e(TAG, "### send count = "+ count++);
			     Thread.sleep(300);
			     sendOnePacket(firstOctet,8,67,69,ms,dp,address); //同步码1
			     
			     sendOnePacket(firstOctet,9,65,67,ms,dp,address);//同步码2
			     
			     sendOnePacket(firstOctet,8,67,69,ms,dp,address); //同步码1
			     
			     sendOnePacket(firstOctet,9,65,67,ms,dp,address);  //同步码2
			              
			     sendOnePacket(firstOctet,0,bytPass.length,bytPass.length,ms,dp,address);  //密码长度
			         
			         for(i=0;i<pwdLenSend;i++)
			         {
			             sendOnePacket(firstOctet,i+32,pwdSend[i*2+1] & 0xff,pwdSend[i*2] & 0xff,ms,dp,address);
			         }
			         
			         // A checksum of 0x22C is sent as 224.96.2.44.
			         sendOnePacket(firstOctet,96,((0xff00 & pwdCrc)>>8),(0xff & pwdCrc),ms,dp,address);// 校验码
	
			         
			     Thread.sleep(300);
			     sendOnePacket(firstOctet,8,67,69,ms,dp,address);
			     sendOnePacket(firstOctet,9,65,67,ms,dp,address);
			     sendOnePacket(firstOctet,8,67,69,ms,dp,address); //同步码1
			     sendOnePacket(firstOctet,9,65,67,ms,dp,address);  //同步码2
			    
			     // The SSID uses the same layout with group octets 16 for length, 64+i for chunks
			     // and 112 for the checksum.
			     sendOnePacket(firstOctet,16,bytssid.length,bytssid.length,ms,dp,address);//ssid长度
			         
			         for(i=0;i<ssidLenSend;i++)
			         {
			             // These values are already unsigned shorts, so no masking is needed.
			             sendOnePacket(firstOctet,i+64,ssidSend[i*2+1],ssidSend[i*2],ms,dp,address);
			         }
			         
			         sendOnePacket(firstOctet,112,((0xff00 & ssidCrc)>>8),(0xff & ssidCrc),ms,dp,address);
			         // If setConfig was not called before startConfig, exactly one round is sent.
			         if(isSendPacket == false)
			         {
			    	     break;
			         }
		     }
		
		     ms.close();
		     // The flag is reset so that isConfig reports false once sending has ended.
		     isSendPacket = false;
		     if(isSuccess)
		     {
		         // 配置成功，通知界面去查找设备
		         myHandler.sendEmptyMessage(241);
		     }
		     Log.e(TAG, "##@@ Config END ###");
		
	    } catch (Exception e) {
	    	// On any failure the socket is closed and the flag is cleared, and no success message
	    	// is sent.
	    	ms.close();
	    	isSendPacket = false;
			e.printStackTrace();
			Log.e(TAG, "### sendPacketData ERROR ###");
		 }
		
	}
	
	public static void stopConfig(){
		Log.e(TAG, "##@@ stopConfig ###");
		// The sender notices this only after its current round, and the receiver notices it within
		// its one-second receive timeout.
		isSendPacket = false;
	}

	public static void setConfig() {
		Log.e(TAG, "##@@ setConfig ###");
		// Must be called before startConfig and before the ack listener starts, or both loops exit
		// at once.
		isSendPacket = true;
	}
	
	public static boolean isConfig(){
		Log.e(TAG, "##@@ isConfig : "+isSendPacket);
		return isSendPacket;
	}
}
