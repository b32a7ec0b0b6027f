/*
 * Server address constants for update checks, APK downloads, privacy and FAQ pages, and camera
 * upgrade files. versionUrl and apkUrl share one base, so callers tell the version file and the
 * APK apart by the resource-named file names they append. The two IPCAM constants differ only in
 * the device directory under the beta upgrade path.
 */
package com.jh08.utils;

public class Urls {
	private static String SERVER_IP = "http://camserver.example:8899/cameraServer2/update";
	private static String SERVER_IP_PORT = "http://camserver.example:8899";
	public static final String PREIVACY_POLICY = SERVER_IP_PORT+"/cameraServer2/v2/privacy/";
    public static final String QA = SERVER_IP_PORT+"/cameraServer2/v2/faq/faq.html";
    public static final String FAQ_ZH = "http://camserver.example:8899/cameraServer2/v2/faq/faq_zh.html";
    public static final String FAQ_EN = "http://camserver.example:8899/cameraServer2/v2/faq/faq_en.html";

	public static final String versionUrl=SERVER_IP+"/upgrade/app/";
	public static final String apkUrl=SERVER_IP+"/upgrade/app/";
	public static final String  IPCAMUPDATAUrl = SERVER_IP+"/beta/upgrade/ipc/ih008/version.txt";
	public static final String  IPCAMUPDATAUrl_IH009 = SERVER_IP+"/beta/upgrade/ipc/ih009/version.txt";

	public static final String  IP_SERVER = SERVER_IP + "/beta/";		
	
}
