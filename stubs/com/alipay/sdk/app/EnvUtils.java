// Stand-in for Alipay's EnvUtils (the billing app, com.alipay.sdk.app): which Alipay environment
// to bill in; the stand-in only keeps it.
package com.alipay.sdk.app;

public class EnvUtils {
	public enum EnvEnum {
		ONLINE, SANDBOX
	}

	private static EnvEnum env = EnvEnum.ONLINE;

	public static void setEnv(EnvEnum value) {
		// Only stored, and nothing here reads it; Alipay's setEnv switches payments between its
		// sandbox and online gateways.
		env = value;
	}
}
