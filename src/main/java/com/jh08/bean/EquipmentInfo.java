/*
 * Describes one selectable piece of equipment by a name, a text resource ID and an image resource
 * ID, plus a position index that callers set separately.
 */
package com.jh08.bean;

public class EquipmentInfo {
	private String equipmentName;// 设备名
	private int equipmentDecRid;// 设备文字描述
	private int contentIvRid;// 设备资源id
	/**
	 * Neither constructor sets this, so it stays 0 until setIndex is called.
	 */
	private int index;

	public EquipmentInfo() {
	}

	/**
	 * The arguments come in the order name, image ID, text ID, which differs from the field order;
	 * swapping the two ints would not be caught by the compiler.
	 */
	public EquipmentInfo(String equipmentName, int contentIvRid,
			int equipmentDecRid) {
		super();
		this.equipmentName = equipmentName;
		this.contentIvRid = contentIvRid;
		this.equipmentDecRid = equipmentDecRid;
	}

	public String getEquipmentName() {
		return equipmentName;
	}

	public void setEquipmentName(String equipmentName) {
		this.equipmentName = equipmentName;
	}

	public int getEquipmentDec() {
		return equipmentDecRid;
	}

	public void setEquipmentDec(int equipmentDecRid) {
		this.equipmentDecRid = equipmentDecRid;
	}

	public int getContentIv() {
		return contentIvRid;
	}

	public void setContentIv(int contentIvRid) {
		this.contentIvRid = contentIvRid;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
