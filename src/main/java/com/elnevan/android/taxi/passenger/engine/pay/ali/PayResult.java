// The app's counterpart of the Alipay SDK sample's PayResult, written from its caller (PayMainFragment):
// splits the string AliPay.pay returns into resultStatus, memo and result.
package com.elnevan.android.taxi.passenger.engine.pay.ali;

/**
 * 支付宝支付结果：解析 "resultStatus={9000};memo={..};result={..}"。
 * resultStatus 9000 成功，8000 等待确认，其他为失败。
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A null input leaves all three fields null; parts with unknown keys are ignored.
     */
    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // The string is cut at every ';', and each part is matched by its leading key.
        for (String resultParam : rawResult.split(";")) {
            // resultStatus is tested before result because "resultStatus" also starts with
            // "result"; in the other order the status would be parsed as result and come back
            // null.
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
        // Takes the text between "key={" and the last "}": for "memo={ok}" the prefix length is 6
        // and end is 8, so substring(6, 8) gives "ok". A missing prefix or closing brace gives
        // null.
        int end = content.lastIndexOf("}");
        if (!content.startsWith(prefix) || end < prefix.length()) {
            return null;
        }
        return content.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // Rebuilds the raw format; null fields print as "null".
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
