/*
 * Splits a payment app's result string into its resultStatus, result and memo values. The
 * constructor splits the string on ";" and hands each piece to getValue, which cuts out the text
 * between the braces. toString puts the three values back into the same format.
 */
package com.tormetra.android.ledu.gamesdk.util;

/**
 * The payment app's result string, e.g. "resultStatus={9000};memo={};result={...}".
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		for (String resultParam : rawResult.split(";")) {
			// "resultStatus" must be tested before "result", because it also starts with "result"
			// and would otherwise be read as the result value.
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			} else if (resultParam.startsWith("memo")) {
				memo = getValue(resultParam, "memo");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// The value runs from just after "key={" up to the last "}" of the piece, so
		// "resultStatus={9000}" gives "9000" and "memo={}" gives an empty string.
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
