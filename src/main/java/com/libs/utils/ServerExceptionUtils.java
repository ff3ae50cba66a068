/*
 * Reports server-side failures to Umeng analytics. Every call counts an event, and a full text
 * report is also logged and sent as an error only when the remote config switch reads "true". init
 * must run first; until then both methods return without doing anything.
 */
package com.libs.utils;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/**
 * 服务端异常的记录和上报
 *
 */
public class ServerExceptionUtils {

    /**
     * Set by init and kept for the process; while it is null, reporting is off.
     */
    private static Context context;
    private static final String TAG = "ServerExceptionUtils";

    public static void init(Context mContext) {
        context = mContext;
    }

    private static final String SERVER_EXCEPTION_EVENT_ID = "serverExcepton";

    //上报服务端异常信息的开关
    private static final String UMENG_PARAMS_REPORT_SERVER_ERROR = "上报服务端异常信息";

    public static final String REASON_HTTP_REQUEST_ERROR = "HTTP Request Error";
    public static final String REASON_PARSE_DATA_ERROR = "Data Parse Error";

    //手机信息
    private static final String DEVICE_INFO = "VersionName = 1.0.0, VersionCode = 1, Market = anzhuo";

    //服务端相关异常信息
    public static void reportHttpRequestException(String exceptionUrl, String responseCode, String responseMessage) {
        if (context == null) {
            return;
        }
        // The event is counted before the switch is checked, so counting happens even when the
        // detailed report is off.
        MobclickAgent.onEvent(context, SERVER_EXCEPTION_EVENT_ID, REASON_HTTP_REQUEST_ERROR);
        String shouldReportException = MobclickAgent.getConfigParams(context, UMENG_PARAMS_REPORT_SERVER_ERROR);
        // Comparing from the literal side treats a missing or null parameter as false.
        boolean shouldReportFlag = "true".equals(shouldReportException);
        if (shouldReportFlag) {
            // The text gives the URL, then the response code and message on separate lines, then
            // the device info.
            String reportMessage = "ServerException----"
                    + "" + ">"
                    + REASON_HTTP_REQUEST_ERROR + ", Exception message is as blow:\n"
                    + "Url = " + exceptionUrl + "\n"
                    + "Detail reason: " + "\n"
                    + responseCode + "\n"
                    + responseMessage + "\n"
                    + "Device info:\n"
                    + DEVICE_INFO;
            Log.w(TAG, "reportException, " + REASON_HTTP_REQUEST_ERROR + "; " + reportMessage);
            MobclickAgent.reportError(context, reportMessage);
        }
    }

    /**
     * Same flow as the HTTP case, but the event and report carry the parse reason, a Type line,
     * and the raw response under data.
     */
    public static void reportParseDataException(String dataType, String responseCode, String responseMessage) {
        if (context == null) {
            return;
        }
        MobclickAgent.onEvent(context, SERVER_EXCEPTION_EVENT_ID, REASON_PARSE_DATA_ERROR);
        String shouldReportException = MobclickAgent.getConfigParams(context, UMENG_PARAMS_REPORT_SERVER_ERROR);
        boolean shouldReportFlag = "true".equals(shouldReportException);
        if (shouldReportFlag) {
            String reportMessage = "ServerException----"
                    + "" + ">"
                    + REASON_PARSE_DATA_ERROR + ", Exception message is as blow:\n"
                    + "Type = " + dataType + "\n"
                    + "Detail reason: " + "\n"
                    + responseCode + "\n"
                    + "data = " + "\n"
                    + responseMessage + "\n"
                    + "Device info:\n"
                    + DEVICE_INFO;
            Log.w(TAG, "reportException, " + REASON_PARSE_DATA_ERROR + "; " + reportMessage);
            MobclickAgent.reportError(context, reportMessage);
        }
    }
}
