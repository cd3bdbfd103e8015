/*
 * Mutable user record that converts both ways with ChatProto.User: one constructor copies every
 * field out of a proto message, and flush writes every field back into a builder. The
 * field-by-field constructor always marks the user as not a supporter. The numeric fields are
 * boxed, so a User can hold nulls, and that matters when flushing.
 */
package com.brinefen.sdk.imp.middle.data;

import com.logic.proto.ChatProto;

public class User {
	
	private Long id;
	private String nickName;
	private Integer isSupporter;

    private String deviceModel;
    private String systemVersion;
    private String gameVersion;
    private String phone;
    private Integer gameId;
    private String pushAppKey;
    private String pushRegistrationId;
    
    
    /**
     * Leaves every field null until setters fill them.
     */
    public User() {}

    public User(Long id, String nickName, String deviceModel, String systemVersion, String gameVersion, String phone, int gameId, String pushAppKey, String pushRegistrationId) {
		this.id = id;
		this.nickName = nickName;
		this.isSupporter = 0;
		this.deviceModel = deviceModel;
		this.systemVersion = systemVersion;
		this.gameVersion = gameVersion;
		this.phone = phone;
		// The int gameId is boxed into the Integer field, so this constructor never leaves it
		// null; the same holds for isSupporter set above.
		this.gameId = gameId;
		this.pushAppKey = pushAppKey;
		this.pushRegistrationId = pushRegistrationId;
	}
	
	/**
	 * Copies each of the ten proto fields in turn; the proto's numeric getters fill id,
	 * isSupporter and gameId through autoboxing.
	 */
	public User(ChatProto.User user) {
		this.id = user.getId();
		this.nickName = user.getNickName();
		this.isSupporter = user.getIsSupporter();
		this.deviceModel = user.getDeviceModel();
		this.systemVersion = user.getSystemVersion();
		this.gameVersion = user.getGameVersion();
		this.phone = user.getPhone();
		this.gameId = user.getGameId();
		this.pushAppKey = user.getPushAppKey();
		this.pushRegistrationId = user.getPushRegistrationId();
	}
	
	/**
	 * Writes all ten fields into the given builder and returns nothing, leaving building to the
	 * caller. id, isSupporter and gameId are unboxed here, so a null in any of them throws
	 * NullPointerException.
	 */
	public void flush(ChatProto.User.Builder buf) {
		buf.setId(this.id);
		buf.setNickName(this.nickName);
		buf.setIsSupporter(this.isSupporter);
		buf.setDeviceModel(this.deviceModel);
		buf.setSystemVersion(this.systemVersion);
		buf.setGameVersion(this.gameVersion);
		buf.setPhone(this.phone);
		buf.setGameId(this.gameId);
		buf.setPushAppKey(this.pushAppKey);
		buf.setPushRegistrationId(this.pushRegistrationId);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Integer getIsSupporter() {
		return isSupporter;
	}

	public void setIsSupporter(Integer isSupporter) {
		this.isSupporter = isSupporter;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Integer getGameId() {
		return gameId;
	}

	public void setGameId(Integer gameId) {
		this.gameId = gameId;
	}

	public String getPushAppKey() {
		return pushAppKey;
	}

	public void setPushAppKey(String pushAppKey) {
		this.pushAppKey = pushAppKey;
	}

	public String getPushRegistrationId() {
		return pushRegistrationId;
	}

	public void setPushRegistrationId(String pushRegistrationId) {
		this.pushRegistrationId = pushRegistrationId;
	}

}
