package com.jh08.utils;

/**
 * APP程序版本
 * 
 * 
 */
public class AppType {

	/**
	 * JimiLive App
	 */
	public static final int JIMILIVE = 0;

	/**
	 * JimiLivePro App
	 */
	public static final int JIMILIVEPRO = 2;

	/**
	 * COR-VITAL App
	 */
	public static final int CORVATIL = 2;

	/**
	 * icamLive App
	 */
	public static final int ICAMLIVE = 3;

	/**
	 * Easylive
	 */
	public static final int EASYLIVE = 4;

	/**
	 * BATAPP
	 */
	public static final int BATAPP = 5;

	/**
	 * WATTIOAPP
	 */
	public static final int WATTIOAPP = 6;

	/**
	 * JhtCamera
	 */
	public static final int JHTCAMERA = 7;
	
	/**
	 * JHTCAMERA_CID
	 */
	public static final int JHTCAMERA_CID = 8;
	
	/**
	 * IH009_3G
	 */
	public static final int IH009_3G = 10;

}
