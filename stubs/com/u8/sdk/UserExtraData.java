// Stand-in for the U8 SDK framework's UserExtraData (the host program that loads this plug-in into
// a game): what the game reports about its player (dataType 2 = role created), set by the host.
package com.u8.sdk;

public class UserExtraData {
	private int dataType;
	private String roleName;
	private String roleLevel;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}
}
